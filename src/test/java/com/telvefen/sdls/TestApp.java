package com.telvefen.sdls;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.LawSearchServer;
import stubserver.PortalServer;

/** What the screen tests share: the server stand-ins, running the main looper, following started screens. */
public final class TestApp {

    private TestApp() {
    }

    private static PortalServer portal;
    private static LawSearchServer lawSearch;

    /**
     * Starts both server stand-ins afresh on loopback, from their seed data, and points the code's hosts at
     * them; signs out the user a test before may have left (Robolectric keeps static fields between tests).
     */
    public static PortalServer servers() throws Exception {
        if (portal != null) {
            portal.stop();
            lawSearch.stop();
        }
        portal = PortalServer.startLocal();
        lawSearch = LawSearchServer.startForTests();
        LayerApplication.mUser = new com.telvefen.sdls.model.User();
        return portal;
    }

    /** Runs the main looper for the given time while the network threads answer. */
    public static void idle(long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the main looper until the condition holds (at most 20 s); returns whether it did. While waiting, a
     * condition that throws (a view or list not filled yet) counts as not holding; the last check throws on.
     */
    public static boolean until(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !holds(condition); i++) {
            idle(50);
        }
        return condition.getAsBoolean();
    }

    private static boolean holds(BooleanSupplier condition) {
        try {
            return condition.getAsBoolean();
        } catch (RuntimeException notYet) {
            return false;
        }
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Starts a screen as Android would and lets its first requests answer. */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle(300);
        return activity;
    }

    /**
     * Signs in through the Login screen as a user does: identity from its popup ("10" lawyer, "20" law firm),
     * name, password, the agreement box, then 登录. Returns the Login screen (finished when it worked).
     */
    public static Login login(String parnt, String name, String password) {
        Login login = start(Login.class);
        login.findViewById(R.id.rl_identity_arr).performClick();
        android.widget.PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById("20".equals(parnt) ? R.id.tv_lawyer_office : R.id.tv_lawyer).performClick();
        ((android.widget.EditText) login.findViewById(R.id.et_name)).setText(name);
        ((android.widget.EditText) login.findViewById(R.id.et_yanzhengma)).setText(password);
        ((android.widget.CheckBox) login.findViewById(R.id.cb_yinsi)).setChecked(true);
        login.findViewById(R.id.tv_login).performClick();
        until(login::isFinishing);
        return login;
    }

    /** The text a TextView of the screen shows. */
    public static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /** Marks the main screen's first-run dialogs (privacy statement, tips) as seen. */
    public static void firstRunDone() {
        com.telvefen.sdls.utils.SharePreUtil.getInstance().putBoolean("yinsiautoshow", true);
        com.telvefen.sdls.utils.SharePreUtil.getInstance().putBoolean("index_tips", true);
    }

    /** The next screen the app asked for (null if none), started like {@link #start}. */
    public static Activity next() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }
}
