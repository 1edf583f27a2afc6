/*
 * Drives the business-training screen against the portal server through its four tabs: spot
 * training, net training, video training and the training record, at pager indexes 0 to 3. open()
 * reseeds the servers, signs in and starts the screen with unread0 to unread2 all 0, keeping it in
 * the training field that the other helpers use. tab() turns the pager and finds the tab's
 * fragment by class. row() builds each adapter row to find one by its title. back() hands a
 * finished child screen's result to the screen that started it, since Robolectric does not. Child
 * screens are started one by one from queued intents through TestApp.next, in the order the app
 * asked for them.
 */
package com.telvefen.sdls.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.telvefen.sdls.Login;
import com.telvefen.sdls.R;
import com.telvefen.sdls.TestApp;
import com.telvefen.sdls.fragment.businesstraining.NetTrainingFragment;
import com.telvefen.sdls.fragment.businesstraining.SpotTrainingFragment;
import com.telvefen.sdls.fragment.businesstraining.TrainingRecordFragment;
import com.telvefen.sdls.fragment.businesstraining.VideoTrainingFragment;
import com.telvefen.sdls.pullrefreshview.PullToRefreshListView;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Year;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.PortalServer;

/** Business training as the member center opens it (unread0…2 in the intent), against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BusinessTrainingTest {

    /**
     * Set by open(); every test calls open before any tab or back() uses it.
     */
    private BusinessTrainingActivity training;

    private PortalServer open(String parnt, String name, String password) throws Exception {
        // Reseeds the servers on every call, so a second open in one test starts from the seed
        // data with nobody signed in.
        PortalServer portal = TestApp.servers();
        Login login = TestApp.login(parnt, name, password);
        assertTrue(TestApp.until(login::isFinishing));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusinessTrainingActivity.class);
        // Sets unread0, unread1 and unread2, the three extras the screen is started with.
        for (int i = 0; i < 3; i++) {
            intent.putExtra("unread" + i, 0);
        }
        training = TestApp.start(BusinessTrainingActivity.class, intent);
        return portal;
    }

    /** Turns to a tab (which then loads its list) and returns its fragment's view. */
    private View tab(int index, Class<? extends Fragment> cls) {
        ((ViewPager) training.findViewById(R.id.pager)).setCurrentItem(index);
        // The idle lets the pager create the fragment and start its load; the list may still be
        // empty afterwards, so callers wait on tv_num.
        TestApp.idle(300);
        // The first fragment that is an instance of the class is taken, whatever its tag.
        for (Fragment f : training.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        // Fails with the class name when no such fragment was created.
        throw new AssertionError(cls.getSimpleName());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        // Looks up the view from the screen's decor view.
        return text(a.getWindow().getDecorView(), id);
    }

    private static ListView list(View tab) {
        // The pull-to-refresh view wraps a ListView; the inner list holds the adapter whose rows
        // are searched.
        return ((PullToRefreshListView) tab.findViewById(R.id.lv_recruit_infor)).getRefreshableView();
    }

    /** The list row (as the list's adapter makes it) whose title shows the given text. */
    private static View row(View tab, String title) {
        ListView lv = list(tab);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // A new row is built for each position rather than read from laid-out children;
            // positions include any list header, whose view has no title view and is passed over.
            View row = lv.getAdapter().getView(i, null, lv);
            TextView t = row == null ? null : row.findViewById(R.id.tv_training_title);
            if (t != null && title.equals(t.getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Clicks a search button and waits for the count the list then shows. */
    private static void search(View tab, int button, String count) {
        tab.findViewById(button).performClick();
        // The awaited count is the assertion message, so a failure shows which count never came.
        assertTrue(count, TestApp.until(() -> count.equals(text(tab, R.id.tv_num))));
    }

    /** Chooses an entry of the category dialog the video tab just showed. */
    private static void choose(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's RecyclerView has no size in the test, so measuring and laying it out at
        // 1000 by 2000 makes it create child views; only entries that fit in that area can be
        // found.
        RecyclerView rv = dialog.getWindow().findViewById(R.id.recyclerview);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (label.equals(text(rv.getChildAt(i), R.id.tv_content))) {
                rv.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no choice " + label);
    }

    /** Sets a date field through its picker popup. */
    private static void date(View field, int year, int month, int day) {
        field.performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((DatePicker) pop.findViewById(R.id.datePicker)).updateDate(year, month - 1, day);
        // Confirming writes the chosen date into the field as year-month-day, as the check of
        // tv_end_time shows.
        pop.findViewById(R.id.confirm_button).performClick();
    }

    /** Waits until a screen closes, then hands its result to the screen that started it. */
    private static void back(Activity to, Activity from) {
        // Waits for the child screen to finish, then delivers its result code and intent, with its
        // own start intent, as Android would on return.
        assertTrue(TestApp.until(from::isFinishing));
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        // Lets the parent's result handling and any reload it starts run.
        TestApp.idle(300);
    }

    @Test
    public void videoTraining() throws Exception {
        PortalServer portal = open("10", "zhangwei", "Lawyer@2026");
        // Opening the screen sends saveModLog for the signed-in account with type=4.
        assertTrue(TestApp.until(() -> portal.log().stream().anyMatch(l -> l.startsWith("LogService.saveModLog")
                && l.contains("uid=zhangwei") && l.contains("type=4"))));
        // The video tab starts with three courses.
        View video = tab(2, VideoTrainingFragment.class);
        assertTrue(TestApp.until(() -> "3".equals(text(video, R.id.tv_num))));
        video.findViewById(R.id.search2).performClick(); // a second level before a first
        // The second-level picker refuses to open before a first level is chosen and shows a
        // prompt instead.
        assertEquals("请选择一级分类！", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.prompt_text));
        video.findViewById(R.id.search1).performClick();
        choose("民商事");
        video.findViewById(R.id.search2).performClick();
        choose("公司业务");
        assertEquals("公司业务", text(video, R.id.search2));
        // Filtering by both levels leaves one course.
        search(video, R.id.bt_ok, "1");

        ListView lv = list(video);
        lv.performItemClick(lv.getChildAt(0), 0, 0); // the header opens nothing
        // Position 1 because the header takes position 0.
        lv.performItemClick(row(video, "公司股权设计实务"), 1, 0); // the row under the header
        Activity web = TestApp.next();
        assertTrue(web instanceof WebActivity);
        // The course address arrives as the url extra of the web screen.
        Uri url = Uri.parse(web.getIntent().getStringExtra("url"));
        assertEquals("V2", url.getQueryParameter("cId"));
        // The sign is recomputed here from the URL's own timestamp: parameter names and values
        // joined in alphabetical name order (app_secret, cId, timestamp, type), then MD5.
        String signed = "app_secretYOUR_APP_SECRETcIdV2timestamp" + url.getQueryParameter("timestamp") + "typeapp";
        // %032x pads the digest to 32 hex digits, which BigInteger alone would not do when it
        // begins with a zero byte.
        assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8")))),
                url.getQueryParameter("sign"));
    }

    @Test
    public void netTrainingWithItsHandout() throws Exception {
        open("10", "zhangwei", "Lawyer@2026");
        View net = tab(1, NetTrainingFragment.class);
        assertTrue(TestApp.until(() -> "2".equals(text(net, R.id.tv_num))));
        ((EditText) net.findViewById(R.id.et_title)).setText("没有这门课");
        // A title that matches no course gives a count of 0.
        search(net, R.id.tv_search, "0");
        ((EditText) net.findViewById(R.id.et_title)).setText("风险");
        // A keyword found in one course title gives 1.
        search(net, R.id.tv_search, "1");
        View r = row(net, "律师执业风险防范（网络课程）");
        assertEquals("我的状态: 未培训", text(r, R.id.tv_my_state));
        // The row's own click listener opens the course; the row comes from the adapter, not from
        // the laid-out list.
        r.performClick();

        Activity course = TestApp.next();
        assertEquals("我的状态: 未培训", text(course, R.id.tv_net_status));
        course.findViewById(R.id.tv_net_study).performClick(); // downloads the handout from the server
        // The next screen is queued only once the handout has been fetched, so this waits for it.
        assertTrue(TestApp.until(() -> shadowOf(course).peekNextStartedActivity() != null));
        Activity pdf = TestApp.next();
        ViewGroup pages = pdf.findViewById(R.id.linearLayout);
        // The handout is shown as three page views.
        assertTrue(TestApp.until(() -> pages.getChildCount() == 3));
        View done = pdf.findViewById(R.id.tv_pdf_next);
        // The done button stays hidden until the last page is clicked.
        assertEquals(View.GONE, done.getVisibility());
        pages.getChildAt(2).performClick(); // the last page
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick(); // WPEnd
        assertTrue(TestApp.until(pdf::isFinishing));
        // Finishing the handout reports the training as done.
        assertEquals("培训成功", ShadowToast.getTextOfLatestToast());

        net.findViewById(R.id.tv_search).performClick(); // the server now holds the course as done
        assertTrue(TestApp.until(() -> "我的状态: 已培训".equals(text(row(net, "律师执业风险防范（网络课程）"), R.id.tv_my_state))));
    }

    @Test
    public void spotTrainingApplyCancelAndLeave() throws Exception {
        open("10", "zhangwei", "Lawyer@2026");
        View spot = tab(0, SpotTrainingFragment.class);
        // Three spot trainings before any filter.
        assertTrue(TestApp.until(() -> "3".equals(text(spot, R.id.tv_num))));
        date(spot.findViewById(R.id.tv_start_time), 2030, 6, 1);
        // An end date earlier than the start date is still accepted into the field; only the
        // search refuses it.
        date(spot.findViewById(R.id.tv_end_time), 2030, 5, 1);
        assertEquals("2030-05-01", text(spot, R.id.tv_end_time));
        spot.findViewById(R.id.tv_search).performClick();
        assertEquals("结束日期小于开始日期", ShadowToast.getTextOfLatestToast());
        date(spot.findViewById(R.id.tv_start_time), 2030, 1, 1);
        date(spot.findViewById(R.id.tv_end_time), 2030, 12, 31);
        // A range spanning the whole year then keeps two trainings.
        search(spot, R.id.tv_search, "2"); // the 2026 training drops out

        // sign-up with the day-by-day form, then cancelled
        row(spot, "青年律师执业技能集中培训").performClick();
        Activity detail = TestApp.next();
        // The detail screen shows sign-up as open and the member as not signed up.
        assertEquals("报名中", text(detail, R.id.tv_status));
        assertEquals("未报名", text(detail, R.id.tv_myStatus));
        detail.findViewById(R.id.tv_apply).performClick();
        Activity apply = TestApp.next();
        apply.findViewById(R.id.tv_apply).performClick();
        // Applying with no choices made asks first for the lodging answer.
        assertEquals("请选择是否住宿", ShadowToast.getTextOfLatestToast());
        ViewGroup days = apply.findViewById(R.id.ll_content);
        // The form has one row per day, each with a yes and a no button; the first day gets yes,
        // the second no.
        days.getChildAt(0).findViewById(R.id.rb_yes).performClick();
        days.getChildAt(1).findViewById(R.id.rb_no).performClick();
        apply.findViewById(R.id.rb_iscar).performClick();
        apply.findViewById(R.id.tv_apply).performClick();
        // The form's result reaches the detail screen, which then shows the new state.
        back(detail, apply);
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已报名", text(detail, R.id.tv_myStatus));
        assertEquals("乘车", text(detail, R.id.tv_iscar_value));
        // The lodging summary joins each day's text with its yes or no answer, comma-separated, in
        // the order of the form's rows.
        assertEquals("2030-06-15 07:30 市律协楼前是,2030-06-15 08:00 地铁站东口否", text(detail, R.id.tv_ishotel_value));
        detail.findViewById(R.id.tv_cancel_apply).performClick();
        // Cancelling goes through the server, so the status is polled for.
        assertTrue(TestApp.until(() -> "未报名".equals(text(detail, R.id.tv_myStatus))));
        assertEquals("取消报名成功", ShadowToast.getTextOfLatestToast());
        // signing up once more on the same screen
        detail.findViewById(R.id.tv_apply).performClick();
        apply = TestApp.next();
        days = apply.findViewById(R.id.ll_content);
        days.getChildAt(0).findViewById(R.id.rb_yes).performClick();
        days.getChildAt(1).findViewById(R.id.rb_no).performClick();
        apply.findViewById(R.id.rb_iscar).performClick();
        apply.findViewById(R.id.tv_apply).performClick();
        back(detail, apply);
        assertTrue(TestApp.until(() -> "已报名".equals(text(detail, R.id.tv_myStatus))));
        // Leaving the detail screen returns its result to the training screen so the list can
        // reflect the sign-up.
        detail.onBackPressed();
        back(training, detail);

        // direct sign-up, then leave
        row(spot, "知识产权业务讲座").performClick();
        Activity lecture = TestApp.next();
        lecture.findViewById(R.id.tv_apply).performClick();
        // This training signs up directly, with no form screen.
        assertTrue(TestApp.until(() -> "已报名".equals(text(lecture, R.id.tv_myStatus))));
        lecture.findViewById(R.id.tv_apply).performClick(); // once more: refused
        assertEquals("您已报名本次培训，请勿重复报名。",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        lecture.findViewById(R.id.tv_leave).performClick();
        Activity leave = TestApp.next();
        leave.findViewById(R.id.ll_complete).performClick();
        // An empty reason is refused with a toast before anything is sent.
        assertEquals("请输入请假原因!", ShadowToast.getTextOfLatestToast());
        ((EditText) leave.findViewById(R.id.et_reason)).setText("当日出庭");
        leave.findViewById(R.id.ll_complete).performClick();
        back(lecture, leave);
        assertEquals("请假成功", ShadowToast.getTextOfLatestToast());
        // After the leave is granted, the status reads as leave and both the leave and cancel
        // buttons stop taking clicks.
        assertEquals("请假", text(lecture, R.id.tv_myStatus));
        assertFalse(lecture.findViewById(R.id.tv_leave).isClickable());
        assertFalse(lecture.findViewById(R.id.tv_cancel_apply).isClickable());
        lecture.onBackPressed();
        back(training, lecture);
        // Once the detail screen's result is back, the list row shows the leave status too.
        assertEquals("我的状态: 请假", text(row(spot, "知识产权业务讲座"), R.id.tv_my_state));
    }

    @Test
    public void trainingRecord() throws Exception {
        open("20", "jinghua", "Firm@2026"); // a member with no training this year
        View record = tab(3, TrainingRecordFragment.class);
        // With no training in the period, the record tab toasts and its count stays 0.
        assertTrue(TestApp.until(() -> "当前周期内未参加任何培训".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("0", text(record, R.id.tv_num));

        // Reopens as the lawyer, which reseeds the servers and signs in afresh.
        open("10", "zhangwei", "Lawyer@2026");
        View mine = tab(3, TrainingRecordFragment.class);
        assertTrue(TestApp.until(() -> "2".equals(text(mine, R.id.tv_num))));
        // The heading carries the current year, so the expected text is built from Year.now().
        String year = Year.now() + "年度培训";
        assertEquals("我的培训记录(" + year + ")", text(mine, R.id.tv_year_title));
        assertEquals(year + "应完成培训 8 学时", text(mine, R.id.tv_completed_total));
        // Completed hours are broken down by training kind: 6 on site, 2 online, 0 in the third
        // kind.
        assertEquals("已完成：现场培训 6 学时，网络培训 2 学时，全国律协网络培训 0 学时", text(mine, R.id.tv_completed));
        View r = row(mine, "年度律师大会专题培训");
        assertEquals("培训类型: 现场大型培训", text(r, R.id.tv_type));
        r.performClick();
        Activity detail = TestApp.next();
        assertEquals("已培训", text(detail, R.id.tv_myStatus));
        // A training already attended shows no bottom action bar.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_bottom).getVisibility());
    }
}
