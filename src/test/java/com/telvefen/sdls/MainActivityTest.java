/*
 * Exercises the main screen: the first-run privacy and tips dialogs, the four bottom tabs and
 * their title-bar buttons, the side menu as it changes with sign-in, the more popup and the double
 * back press that exits. The public static helpers menu, clickMenu and dialog are shared with
 * UpdateTest and AccountPagesTest, which read and tap the same menu and find dialogs by their
 * button text. Each test starts from setUp's freshly seeded servers and empty user. Tests that
 * must not meet the first-run dialogs call TestApp.firstRunDone before starting the screen.
 */
package com.telvefen.sdls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telvefen.sdls.activities.LawExpressActivity;
import com.telvefen.sdls.fragment.main.IndustryTrendsFragment;
import com.telvefen.sdls.fragment.main.LawyerIntroFragment;
import com.telvefen.sdls.fragment.main.MemberCenterFragment;
import com.telvefen.sdls.fragment.main.PublicServiceFragment;
import com.telvefen.sdls.utils.SharePreUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs before every test, so no test sees a sign-in or server data left by another; a user
     * left signed in would change the menu entries.
     */
    @Before
    public void setUp() throws Exception {
        TestApp.servers();
    }

    /** The menu's entries as the list shows them. */
    public static List<String> menu(MainActivity main) {
        // Entries are read through the adapter rather than the laid-out child rows, so entries off
        // screen are included; each item is cast to String, so a non-string item throws
        // ClassCastException.
        ListAdapter a = ((ListView) main.findViewById(R.id.lv)).getAdapter();
        List<String> l = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            l.add((String) a.getItem(i));
        }
        return l;
    }

    /** Taps a menu entry by its text, as the list hands on the tapped row. */
    public static void clickMenu(MainActivity main, String entry) {
        ListView lv = main.findViewById(R.id.lv);
        // The entry must be one that menu() lists, since indexOf gives -1 for any other text.
        int i = menu(main).indexOf(entry);
        // A row built by the adapter stands for the tapped row, because the list need not have
        // laid out its children in the test; the index is passed as both position and id.
        View row = lv.getAdapter().getView(i, null, lv);
        lv.performItemClick(row, i, i);
        // Gives the click handler 200 ms of main-looper time, so any screen it starts is queued
        // before the caller looks.
        TestApp.idle(200);
    }

    /** The class name of the screen the app asked for last. */
    static String started() {
        // getNextStartedActivity removes the intent it returns, so successive calls walk through
        // the started screens in order; with none left it returns null and getComponent throws.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void opensWithItsFourTabs() {
        MainActivity main = TestApp.start(MainActivity.class);
        // first run: the privacy dialog, then the tips
        Dialog privacy = dialog("同意");
        assertNull(dialog("确定")); // the tips wait for the privacy dialog
        // Pressing the privacy dialog's button stores the yinsiautoshow flag, which the next line
        // checks, and only then does the tips dialog come up.
        privacy.findViewById(R.id.index_sure).performClick();
        assertTrue(SharePreUtil.getInstance().getBoolean("yinsiautoshow"));
        Dialog tips = dialog("确定");
        ((android.widget.CheckBox) tips.findViewById(R.id.index_cbk_no_more)).setChecked(true);
        tips.findViewById(R.id.index_sure).performClick();
        assertFalse(tips.isShowing());
        assertNull(dialog("同意"));

        // The first tab's fragment is in place without any click.
        assertTrue(fragment(main) instanceof IndustryTrendsFragment);
        main.findViewById(R.id.rb_lawyer_intro).performClick();
        // The idle lets the tab change commit its fragment before the container is read.
        TestApp.idle(300);
        assertTrue(fragment(main) instanceof LawyerIntroFragment);
        // On the lawyer tab the title bar offers the more button and hides search; the member
        // center tab hides more again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_right_more).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_right_search).getVisibility());
        main.findViewById(R.id.rb_public_service).performClick();
        TestApp.idle(300);
        assertTrue(fragment(main) instanceof PublicServiceFragment);
        main.findViewById(R.id.rb_member_center).performClick();
        TestApp.idle(300);
        assertTrue(fragment(main) instanceof MemberCenterFragment);
        assertEquals(View.GONE, main.findViewById(R.id.ll_right_more).getVisibility());

        // the next start asks no more ("no more" ticked): neither dialog
        TestApp.start(MainActivity.class);
        // This start reads the same stored flags, so neither dialog is shown.
        assertNull(dialog("同意"));
        assertNull(dialog("确定"));
    }

    /** The showing dialog whose button (index_sure) reads text, else null. */
    public static Dialog dialog(String text) {
        // Dialogs stay in the shown list after they close, so only those still showing count, and
        // those without an index_sure view are passed over.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View b = d.isShowing() ? d.findViewById(R.id.index_sure) : null;
            if (b != null && text.equals(((android.widget.TextView) b).getText().toString())) {
                return d;
            }
        }
        return null;
    }

    private static Object fragment(MainActivity main) {
        // The fragment the selected tab put in the main_fragment container.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    @Test
    public void menuFollowsTheLoginStateAndRedDotsShowUnread() throws Exception {
        // Marks both dialogs seen, so the menu is reachable at once.
        TestApp.firstRunDone();
        MainActivity main = TestApp.start(MainActivity.class);
        List<String> out = menu(main);
        // Signed out, the first entry is the login entry, there is no QR-code entry, and the
        // unread dot stays hidden.
        assertEquals("登录", out.get(0));
        assertFalse(out.contains("我的二维码"));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_redPoint_industry_trends).getVisibility());

        // member entries ask for the login first
        clickMenu(main, "会员信息");
        // A member entry opens Login instead of the member page.
        assertEquals(Login.class.getName(), started());
        // Signs in with the lawyer identity ("10") and waits until Login finishes.
        Login login = TestApp.login("10", "zhangwei", "Lawyer@2026");
        assertTrue(login.isFinishing());
        // Robolectric does not hand results back between screens itself, so Login's result is
        // delivered to main as it would be on return.
        shadowOf(main).receiveResult(new Intent(main, Login.class), Activity.RESULT_OK, shadowOf(login).getResultIntent());
        TestApp.idle(300);

        List<String> in = menu(main);
        assertFalse(in.contains("登录"));
        // Signed in as a lawyer, the QR-code entry is third from the end.
        assertEquals("我的二维码", in.get(in.size() - 3));
        // The name the server holds for the account is shown in the menu header.
        assertEquals("张伟", ((android.widget.TextView) main.findViewById(R.id.tv_lawyer_xm)).getText().toString());
        // zhangwei has news he has not opened
        main.findViewById(R.id.rb_member_center).performClick();
        // The unread counts arrive from the server later, so the dot is polled for; the member
        // center dot is checked once the trends dot shows.
        assertTrue(TestApp.until(() -> main.findViewById(R.id.iv_redPoint_industry_trends).getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_redPoint_member_center).getVisibility());
    }

    @Test
    public void morePopupSearchAndBackTwice() throws Exception {
        TestApp.firstRunDone();
        MainActivity main = TestApp.start(MainActivity.class);
        main.findViewById(R.id.ll_right_search).performClick();
        // The search button of the first tab opens LawExpressActivity.
        assertEquals(LawExpressActivity.class.getName(), started());

        main.findViewById(R.id.rb_lawyer_intro).performClick();
        main.findViewById(R.id.ll_right_more).performClick();
        // The more button on the lawyer tab opens a popup whose list holds seven entries, the
        // contact entry last at index 6.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        ListView lv = pop.getContentView().findViewById(R.id.lv_pop_more);
        assertEquals(7, lv.getAdapter().getCount());
        assertEquals("联系方式", lv.getAdapter().getItem(6));

        TestApp.idle(2100); // the clock starts near 0 here; a user has been on the screen a while
        // The first back press only shows the toast; the second, with no looper time between them,
        // finishes the screen.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals("再按一次退出首都律师", ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
