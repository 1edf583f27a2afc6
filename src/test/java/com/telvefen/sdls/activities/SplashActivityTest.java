/*
 * Tests the two entry screens. The package's launch intent resolves to SplashActivity; under test,
 * that screen finishes after its fade with a toast and starts nothing else. StartupActivity shows
 * a picture loaded from the stub server and then opens MainActivity.
 */
package com.telvefen.sdls.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.telvefen.sdls.MainActivity;
import com.telvefen.sdls.R;
import com.telvefen.sdls.StartupActivity;
import com.telvefen.sdls.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherRefusesWithoutTheReleaseSignature() throws Exception {
        TestApp.servers();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // This asserts that the manifest's launcher entry points at the splash screen itself.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = TestApp.start(SplashActivity.class, launch);
        TestApp.idle(3000); // through the fade

        // After the fade, the finishing flag, the toast and the null next activity together show
        // that the screen stopped without opening anything.
        assertTrue(splash.isFinishing());
        assertEquals("应用已被篡改，请重新下载安装", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void startupShowsTheStartPictureThenOpensMain() throws Exception {
        TestApp.servers();
        StartupActivity startup = TestApp.start(StartupActivity.class);
        // The wait below ends only when the image is a bitmap 480 pixels wide, the one served by
        // the stub, and not any drawable set by the layout.
        ImageView picture = startup.findViewById(R.id.iv_index_pic);
        // getIndexPic names the picture about a second in; BitmapUtils then loads it from the server
        assertTrue(TestApp.until(() -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 480));
        TestApp.idle(2000); // the rest of the fade
        assertTrue(startup.isFinishing());
        // The startup screen finishes after the fade, and the next activity it started is
        // MainActivity.
        assertEquals(MainActivity.class, TestApp.next().getClass());
    }
}
