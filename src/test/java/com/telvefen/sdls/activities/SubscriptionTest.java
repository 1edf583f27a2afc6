/*
 * Tests the member subscription screen, which is opened from the main screen's menu. Its
 * checkboxes first mirror the subscriptions stored on the stub server for the account. The push
 * toggle writes ToggleOn to SharePreUtil and, after saving, clears the token kept in the
 * "xg_push_stub" preferences. Saving sends the chosen boards and items to the server, and a fresh
 * screen reads them back. LawyerInfoTest.find locates a board checkbox by its label.
 */
package com.telvefen.sdls.activities;

import static com.telvefen.sdls.activities.LawyerInfoTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.telvefen.sdls.MainActivity;
import com.telvefen.sdls.R;
import com.telvefen.sdls.TestApp;
import com.telvefen.sdls.utils.SharePreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    private static String pushToken() {
        // A null token means push is not registered; a value means it is.
        return RuntimeEnvironment.getApplication().getSharedPreferences("xg_push_stub", Context.MODE_PRIVATE).getString("token", null);
    }

    private static boolean checked(MemberSubscriptionActivity a, int id) {
        // The cast assumes that id names a CheckBox in the subscription layout.
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    @Test
    public void subscribeAndSwitchPushOff() throws Exception {
        // The server is kept so the stored subscriptions can be read back after saving.
        PortalServer server = TestApp.servers();
        TestApp.login("10", "zhangwei", "Lawyer@2026");
        MainActivity main = TestApp.start(MainActivity.class);
        assertNotNull(pushToken()); // push is on until switched off
        // LawyerInfoTest.menu opens the menu entry that carries this label.
        LawyerInfoTest.menu(main, "会员订阅");
        MemberSubscriptionActivity sub = (MemberSubscriptionActivity) TestApp.next();
        ViewGroup boards = sub.findViewById(R.id.ll_add_container);
        // The board checkboxes are added only when the server replies, so two children and a
        // checked cb_apply together mark the loaded state.
        assertTrue(TestApp.until(() -> boards.getChildCount() == 2 && checked(sub, R.id.cb_apply)));
        assertTrue(checked(sub, R.id.cb_importance) && !checked(sub, R.id.cb_train));
        assertTrue(((CheckBox) find(boards, "民商事专业委员会")).isChecked());
        assertFalse(((CheckBox) find(boards, "知识产权专业委员会")).isChecked());

        sub.findViewById(R.id.toggle_button).performClick(); // push off
        // The toggle writes ToggleOn=false at once, before anything is saved.
        assertFalse(SharePreUtil.getInstance().getBoolean("ToggleOn", true));
        ((CheckBox) sub.findViewById(R.id.cb_apply)).setChecked(false);
        ((CheckBox) find(boards, "知识产权专业委员会")).setChecked(true);
        // ll_right saves the choices to the server.
        sub.findViewById(R.id.ll_right).performClick();
        assertTrue(TestApp.until(() -> "修改成功!".equals(ShadowToast.getTextOfLatestToast())));
        // The stored list reflects the new choices: the board checked above is included, and the
        // code of the unchecked cb_apply is gone.
        assertEquals("[\"101\",\"104\",\"001\"]", server.account("zhangwei").get("subs").toString());
        // The push token is cleared only on save, because the toggle alone left it in place until
        // then.
        assertNull(pushToken());

        // A second screen instance loads from the server, so its state proves the change was
        // stored and not merely kept in the views.
        MemberSubscriptionActivity again = TestApp.start(MemberSubscriptionActivity.class);
        ViewGroup boards2 = again.findViewById(R.id.ll_add_container);
        assertTrue(TestApp.until(() -> boards2.getChildCount() == 2 && checked(again, R.id.cb_importance)));
        assertFalse(checked(again, R.id.cb_apply));
        assertTrue(((CheckBox) find(boards2, "知识产权专业委员会")).isChecked());
    }
}
