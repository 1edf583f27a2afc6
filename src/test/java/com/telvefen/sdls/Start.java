package com.telvefen.sdls;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.LawSearchServer;
import stubserver.PortalServer;

/**
 * The start: runs the app in Robolectric as Android would. LayerApplication comes from the manifest, the
 * stand-in servers of stubs/ start on loopback, then the launcher (or the activity named by -Dactivity=...)
 * starts; the main looper runs (and every activity the screen starts is started in turn) and what the last
 * screen shows is printed. Run: mvn -q test -Dtest=Start [-Dactivity=com.telvefen.sdls.MainActivity]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        PortalServer.startLocal();
        LawSearchServer.startForTests();
        Application app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("activity", "");
        Intent intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        Activity shown = null;
        while (intent != null) {
            if (intent.getComponent() == null) { // an outside app's screen (browser, dialer, …): not ours to start
                System.out.println("== asks another app for " + intent);
            } else {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                shown = Robolectric.buildActivity(cls, intent).setup().get();
                System.out.println("== started " + cls.getName());
                run(Duration.ofSeconds(5));
            }
            intent = shadowOf(app).getNextStartedActivity();
        }
        System.out.println("== " + shown.getClass().getName() + (shown.isFinishing() ? " (finished)" : ""));
        print(shown.getWindow().getDecorView(), "");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== dialog");
                print(dialog.getWindow().getDecorView(), "");
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Runs the main looper for the given time, letting the network threads answer meanwhile. */
    static void run(Duration time) throws InterruptedException {
        for (long ms = 0; ms < time.toMillis(); ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                System.out.println(indent + text);
            } else if (view instanceof EditText && hint != null) {
                System.out.println(indent + "[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
