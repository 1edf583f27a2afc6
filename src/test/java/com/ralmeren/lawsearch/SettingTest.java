/*
 * Checks the law-search settings screen and the home screen's menu, with a user logged in first.
 * Update and version items each show a prompt dialog, read through dialogText. Back finishes the
 * settings screen, and confirming the exit menu item finishes the home.
 */
package com.ralmeren.lawsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.telvefen.sdls.R;
import com.telvefen.sdls.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Law search's settings and about (job 30). */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * Asserts that the latest dialog is showing, then returns its prompt_text, so a dialog that
     * has already closed fails here.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.getWindow().findViewById(R.id.prompt_text)).getText().toString();
    }

    @Test
    public void settingsAndAboutFromTheHomeScreen() throws Exception {
        TestApp.servers();
        TestApp.login("10", "zhangwei", "Lawyer@2026");
        Main main = TestApp.start(Main.class);

        main.findViewById(R.id.setting).performClick();
        Activity setting = TestApp.next();
        // Checks the exact class, so a subclass or another screen opened by the click would not
        // pass.
        assertEquals(Setting.class, setting.getClass());
        setting.findViewById(R.id.relative_update).performClick();
        assertEquals("已经是最新版本", dialogText());
        setting.findViewById(R.id.relative_version).performClick();
        assertEquals(setting.getString(R.string.system_tip), dialogText());
        setting.findViewById(R.id.search_list_backButton).performClick();
        assertTrue(setting.isFinishing());

        // Item id 4 is treated as the about item and shows the lawsearch_about text.
        main.onOptionsItemSelected(new RoboMenuItem(4));
        assertEquals(main.getString(R.string.lawsearch_about), dialogText());
        shadowOf(main).clickMenuItem(3); // 退出, confirmed: every law-search screen closes
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(100);
        assertTrue(main.isFinishing());
    }
}
