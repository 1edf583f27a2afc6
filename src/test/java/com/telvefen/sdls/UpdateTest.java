/*
 * Checks the version check that the main screen runs when it starts, and the menu entries for
 * checking again and for reading the update notes. ask() finds the upgrade question by its
 * AlertDialog message. The second test sets the installed versionCode to 0, so the version the
 * server offers counts as newer. It then goes through a start with no SD card, a declined question
 * and an accepted one. The accepted download leaves a positive number under sdls_1.apk in
 * SharePreUtil's preferences file, and no file is left in place.
 */
package com.telvefen.sdls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.TextView;

import com.telvefen.sdls.activities.UpdateInfoActivity;
import com.telvefen.sdls.utils.SharePreUtil;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Fresh servers before each test, and both first-run dialogs marked seen so neither covers the
     * version question or the menu.
     */
    @Before
    public void setUp() throws Exception {
        TestApp.servers();
        TestApp.firstRunDone();
    }

    /** The showing "new version" question, else null. */
    private static AlertDialog ask() {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            // Only a showing AlertDialog whose message is exactly the upgrade question counts.
            if (d instanceof AlertDialog && d.isShowing() && shadowOf((AlertDialog) d).getMessage() != null
                    && "有新版本，是否升级新版本?".equals(shadowOf((AlertDialog) d).getMessage().toString())) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    @Test
    public void theLatestVersionSaysSoAndNotesOpen() throws Exception {
        MainActivity main = TestApp.start(MainActivity.class);
        // The check runs on start with no tap, answering with the up-to-date toast.
        assertTrue(TestApp.until(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast())));
        // Clears that toast, so the next wait can only pass on the toast from the menu's own
        // check.
        ShadowToast.reset();
        MainActivityTest.clickMenu(main, "更新检查");
        assertTrue(TestApp.until(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(ask());

        MainActivityTest.clickMenu(main, "更新说明");
        // The notes screen is started from the intent the menu tap queued.
        UpdateInfoActivity notes = (UpdateInfoActivity) TestApp.next();
        assertEquals("更新说明", ((TextView) notes.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void aNewerVersionIsDownloadedAndRefusedUnlessSignedLikeTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // this installation is older than the version the server offers (1)
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        TestApp.start(MainActivity.class); // no SD card
        assertTrue(TestApp.until(() -> "没有找到sd卡".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(ask());

        // With storage mounted, a fresh start asks the upgrade question instead of toasting.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestApp.start(MainActivity.class);
        assertTrue(TestApp.until(() -> ask() != null));
        AlertDialog ask = ask();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 以后再说: nothing is fetched
        TestApp.idle(500);
        // Declining fetches nothing, so the key keeps the default 0.
        assertEquals(0, app.getSharedPreferences(SharePreUtil.FILE_NAME, 0).getLong("sdls_1.apk", 0));

        MainActivity main = TestApp.start(MainActivity.class);
        assertTrue(TestApp.until(() -> ask() != null));
        ask = ask();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 立即下载
        assertTrue(TestApp.until(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast())));
        // the whole file came from the server, and, not being signed like the app, was deleted
        assertTrue(app.getSharedPreferences(SharePreUtil.FILE_NAME, 0).getLong("sdls_1.apk", 0) > 0);
        // The download finished, yet the file is gone from lawyerupgrade and the main screen stays
        // open.
        assertFalse(new File(app.getExternalFilesDir("lawyerupgrade"), "sdls_1.apk").exists());
        assertFalse(main.isFinishing());
    }
}
