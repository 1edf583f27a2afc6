/*
 * Tests the member-center exchange screen that open(3) reaches: its ViewPager holds recruit,
 * employ, collected and pushed tabs. Searches are narrowed by popup filters, a recruit posting is
 * collected and then opened from the collected tab, and detail screens are checked. A separate
 * login path forces a password change, and the incomplete profile that follows blocks the employ
 * tab. Tab views are read through the pager's FragmentPagerAdapter. Lists sit inside a
 * PullToRefreshListView, and these tests take data rows from child index 1 onward.
 */
package com.telvefen.sdls.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telvefen.sdls.Login;
import com.telvefen.sdls.MainActivity;
import com.telvefen.sdls.R;
import com.telvefen.sdls.TestApp;
import com.telvefen.sdls.pagerindicator.IconPagerAdapter;
import com.telvefen.sdls.pullrefreshview.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class PersonExchangeTest {

    @Test
    public void recruitSearchCollectAndTheCollectedTab() throws Exception {
        // The PortalServer is kept so that its request log can be searched after the screen opens.
        PortalServer portal = TestApp.servers();
        TestApp.login("10", "zhangwei", "Lawyer@2026");
        // Grid item 3 of the member center leads to this screen.
        ViewPager pager = ((PersonExchangeActivity) open(3)).findViewById(R.id.pager);
        View recruit = page(pager, 0);
        // tv_num shows the result count of the first automatic search, here 3.
        assertTrue(TestApp.until(() -> "3".equals(text(recruit, R.id.tv_num))));
        IconPagerAdapter tabs = (IconPagerAdapter) pager.getAdapter(); // nothing read yet: red dots
        // The red points are set only after the server answers the unread check, so the test polls
        // before it compares the drawables of tabs 0 and 1.
        assertTrue(TestApp.until(() -> tabs.getRedPointTopRight(0) == R.drawable.icon_redpoint_1));
        assertEquals(R.drawable.icon_redpoint_1, tabs.getRedPointTopRight(1));
        // Opening the screen must send a LogService.saveModLog request carrying parnt=10 and
        // type=3.
        assertTrue(portal.log().stream().anyMatch(l -> l.startsWith("LogService.saveModLog") && l.contains("parnt=10") && l.contains("type=3")));

        ((EditText) recruit.findViewById(R.id.et_name)).setText("正信"); // a firm with no openings
        // The search uses the name filter alone, so tv_num drops to 0.
        recruit.findViewById(R.id.tv_search).performClick();
        assertTrue(TestApp.until(() -> "0".equals(text(recruit, R.id.tv_num))));
        ((EditText) recruit.findViewById(R.id.et_name)).setText("京华");
        // tv_epost shows a popup of posts, which is found through the application shadow's latest
        // popup window.
        recruit.findViewById(R.id.tv_epost).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView posts = pop.getContentView().findViewById(R.id.lv_pop_more);
        // performItemClick needs no row view: position 1 and id 1 are enough to choose the entry.
        posts.performItemClick(null, 1, 1); // 律师
        recruit.findViewById(R.id.tv_search).performClick();
        // The name filter and the post filter together leave one match.
        assertTrue(TestApp.until(() -> "1".equals(text(recruit, R.id.tv_num))));

        ListView rows = list(recruit);
        // The list lays out its child views only when the looper runs, so getChildAt would find
        // nothing without this wait.
        TestApp.idle(100);
        View row = rows.getChildAt(1);
        assertEquals("招聘职位 : 律师", text(row, R.id.tv_post));
        row.findViewById(R.id.cb_collect).performClick(); // 完善的会员信息 → 收藏
        // The wait gives the collect request time to finish before the collected tab loads its
        // list.
        TestApp.idle(600);

        pager.setCurrentItem(2);
        View collected = page(pager, 2);
        // The collected tab loads when it is shown, so the test waits until a laid-out data row
        // with tv_post exists.
        assertTrue(TestApp.until(() -> list(collected).getChildCount() > 1 && list(collected).getChildAt(1).findViewById(R.id.tv_post) != null));
        assertEquals("招聘职位 : 律师", text(list(collected).getChildAt(1), R.id.tv_post));
        // Nothing was collected in the employ category, so switching to it yields the no-data
        // toast.
        collected.findViewById(R.id.rb_collect_employ).performClick();
        assertTrue(TestApp.until(() -> "没有查询到数据！".equals(ShadowToast.getTextOfLatestToast())));

        collected.findViewById(R.id.rb_collect_recruit).performClick();
        // Switching back reloads the recruit collections, and the wait lets the rows lay out
        // before the click.
        TestApp.idle(500);
        list(collected).getChildAt(1).performClick();
        // TestApp.next returns the activity that the row click started.
        RecruitInforActivity detail = (RecruitInforActivity) TestApp.next();
        assertEquals("京华律师事务所", ((TextView) detail.findViewById(R.id.tv_lawyer_office_name)).getText().toString());
        assertEquals("律师", ((TextView) detail.findViewById(R.id.tv_post)).getText().toString());
        assertEquals("北京市朝阳区建国路1号", ((TextView) detail.findViewById(R.id.tv_address)).getText().toString());
    }

    @Test
    public void employAndPushedTabsAndAResumeDetail() throws Exception {
        TestApp.servers();
        TestApp.login("10", "zhangwei", "Lawyer@2026");
        ViewPager pager = ((PersonExchangeActivity) open(3)).findViewById(R.id.pager);
        pager.setCurrentItem(1);
        View employ = page(pager, 1);
        // With no filters, the employ tab's first search finds 2.
        assertTrue(TestApp.until(() -> "2".equals(text(employ, R.id.tv_num))));
        employ.findViewById(R.id.tv_syear).performClick();
        ListView years = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_pop_more);
        years.performItemClick(null, 5, 5); // 10年以上
        employ.findViewById(R.id.tv_search).performClick();
        // The years filter narrows the employ results to 1.
        assertTrue(TestApp.until(() -> "1".equals(text(employ, R.id.tv_num))));
        TestApp.idle(100);
        list(employ).getChildAt(1).performClick();
        EmployInforActivity detail = (EmployInforActivity) TestApp.next();
        assertEquals("公司业务律师求职", ((TextView) detail.findViewById(R.id.tv_sname)).getText().toString());
        assertEquals("13800000001", ((TextView) detail.findViewById(R.id.tv_mobile)).getText().toString());

        pager.setCurrentItem(3);
        View pushed = page(pager, 3);
        // The pushed tab fills its list on display, so the test waits for an adapter to exist and
        // report four entries.
        assertTrue(TestApp.until(() -> list(pushed).getAdapter() != null && list(pushed).getAdapter().getCount() == 4));
    }

    @Test
    public void anIncompleteProfileIsSentToCompleteIt() throws Exception {
        TestApp.servers();
        // lisi must change the start password first; then her profile still lacks e-mail and address
        Login login = TestApp.start(Login.class);
        // The identity chooser popup must be set to lawyer before the name and password apply.
        login.findViewById(R.id.rl_identity_arr).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_lawyer).performClick();
        ((EditText) login.findViewById(R.id.et_name)).setText("lisi");
        ((EditText) login.findViewById(R.id.et_yanzhengma)).setText("Start@2026");
        ((android.widget.CheckBox) login.findViewById(R.id.cb_yinsi)).setChecked(true);
        login.findViewById(R.id.tv_login).performClick();
        // Logging in with the start password raises an alert dialog; its positive button leads to
        // ChangePwdActivity.
        assertTrue(TestApp.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(50);
        ChangePwdActivity change = (ChangePwdActivity) TestApp.next();
        ((EditText) change.findViewById(R.id.oldPwd)).setText("Start@2026");
        ((EditText) change.findViewById(R.id.newPwd)).setText("Lisi@2027x");
        ((EditText) change.findViewById(R.id.againPwd)).setText("Lisi@2027x");
        ((EditText) change.findViewById(R.id.code)).setText(((TextView) change.findViewById(R.id.randomNum)).getText());
        change.findViewById(R.id.save).performClick();
        // ChangePwdActivity finishes itself once the server accepts the change.
        assertTrue(TestApp.until(change::isFinishing));
        // Robolectric does not deliver activity results by itself, so the change screen's result
        // is passed back to the login by hand; the login then finishes.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
                shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        assertTrue(login.isFinishing());

        ViewPager pager = ((PersonExchangeActivity) open(3)).findViewById(R.id.pager);
        // The reset makes the dialog found next come from the employ tab and not from the earlier
        // login dialog.
        ShadowAlertDialog.reset();
        pager.setCurrentItem(1);
        assertTrue(TestApp.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您的会员信息尚未完善。请您先完善会员信息后，再使用本功能!", shadowOf(prompt).getMessage().toString());
        // A null adapter shows that the employ tab never ran its search once the prompt appeared.
        assertNull(list(page(pager, 1)).getAdapter()); // nothing searched
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(50);
        // The prompt's positive button starts the member information screen so the profile can be
        // completed.
        assertEquals(MemberLawyerInfoActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    private static View page(ViewPager pager, int i) {
        // Reads the view of the fragment at index i; callers use it only after the pager has shown
        // that tab.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    private static ListView list(View page) {
        // Every tab of this screen uses the same lv_recruit_infor id, so one helper serves them
        // all.
        return ((PullToRefreshListView) page.findViewById(R.id.lv_recruit_infor)).getRefreshableView();
    }

    private static String text(View v, int id) {
        TextView t = v.findViewById(id);
        // Returns null when the view is missing, so until lambdas can poll before a row exists
        // without throwing.
        return t == null ? null : t.getText().toString();
    }

    /** The member center tab of the main screen, then its item. */
    static Activity open(int item) throws Exception {
        // Each call starts a new MainActivity, so open can run several times in one test.
        MainActivity main = TestApp.start(MainActivity.class);
        main.findViewById(R.id.rb_member_center).performClick();
        // The wait lets the member-center grid fill in before its child views are read.
        TestApp.idle(300);
        GridView grid = main.findViewById(R.id.gv_member_center);
        // Clearing the queue of started activities makes TestApp.next return the screen started by
        // the grid click and not an earlier one.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // item serves as both position and id, and grid.getChildAt(item) must already exist after
        // the idle above.
        grid.performItemClick(grid.getChildAt(item), item, item);
        return TestApp.next();
    }
}
