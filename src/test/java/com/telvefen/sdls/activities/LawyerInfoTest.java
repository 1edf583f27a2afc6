/*
 * Tests the lawyer member-info screen and its edit screens with Robolectric and the stub portal
 * server, and provides the static helpers that FirmInfoTest reuses. Before each test, openInfo
 * signs in and opens the screen through menu. Each edit opens a child screen with forResult and
 * completes it. giveBack then delivers the child's result, so the info screen shows the change,
 * which the tests also check in the account stored by the server. swipeMenu and find reach
 * swipe-list menu entries and checkboxes by their visible text instead of by ids.
 */
package com.telvefen.sdls.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvefen.sdls.MainActivity;
import com.telvefen.sdls.R;
import com.telvefen.sdls.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class LawyerInfoTest {
    /**
     * Stub server whose stored account data the saved helper reads.
     */
    private PortalServer server;
    /**
     * The info screen under test, opened again before each test.
     */
    private MemberLawyerInfoActivity info;

    /** Signs in as the lawyer and opens 会员信息 from the main screen's left menu. */
    @Before
    public void openInfo() throws Exception {
        server = TestApp.servers();
        TestApp.login("10", "zhangwei", "Lawyer@2026");
        MainActivity main = TestApp.start(MainActivity.class);
        menu(main, "会员信息");
        info = (MemberLawyerInfoActivity) TestApp.next();
        // Setup waits until the lawyer's name has loaded, so no test starts against an empty
        // screen.
        assertTrue(TestApp.until(() -> "张伟".equals(text(info, R.id.tv_xm))));
    }

    /** Taps the left-menu entry with this label, as MenuAdapter shows it. */
    static void menu(MainActivity main, String label) {
        ListView lv = main.findViewById(R.id.lv);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (label.equals(lv.getAdapter().getItem(i))) {
                // performItemClick needs a row view. getView with a null convertView builds a
                // fresh one for that position.
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                return;
            }
        }
        throw new AssertionError("no menu entry " + label);
    }

    /**
     * Reads a view's text. If the id belongs to a view that is not a TextView, the cast throws
     * ClassCastException.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Starts the screen `from` asked for with startActivityForResult, checking it is a cls. */
    static <T extends Activity> T forResult(Activity from, Class<T> cls) {
        // Takes the next startActivityForResult request that the parent's shadow recorded. The
        // class-name check fails the test if the tap started a different screen.
        ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(cls.getName(), r.intent.getComponent().getClassName());
        // Starting the screen with the recorded intent carries over the extras the parent set,
        // such as the current value shown in the edit field.
        return cls.cast(TestApp.start(cls, r.intent));
    }

    /** Hands the result the finished screen `to` set back to the screen `from` that started it. */
    static void giveBack(Activity from, Activity to) {
        // Reads the code and data the child set with setResult. The child's own intent is passed
        // as the request intent, so the parent's shadow can match it to the pending request before
        // calling onActivityResult.
        ShadowActivity s = shadowOf(to);
        shadowOf(from).receiveResult(to.getIntent(), s.getResultCode(), s.getResultIntent());
        // Lets work posted by onActivityResult run, such as list reloads, before callers assert on
        // the refreshed views.
        TestApp.idle(100);
    }

    /**
     * Reads one string field of the account's stored info. A missing key gives null from get, so
     * the call throws NullPointerException.
     */
    private String saved(String key) {
        return server.account("zhangwei").getAsJsonObject("info").get(key).getAsString();
    }

    @Test
    public void modifyAFieldAndLeave() throws Exception {
        info.findViewById(R.id.ll_email).performClick();
        LawyerInfoModifyActivity modify = forResult(info, LawyerInfoModifyActivity.class);
        EditText et = modify.findViewById(R.id.et_modify_content);
        assertEquals("zhangwei@jinghua.example", et.getText().toString());
        // A value of only spaces counts as empty and raises the same required-fields dialog.
        et.setText("  ");
        modify.findViewById(R.id.ll_complete).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("所有信息均为必填项"));
        et.setText("zw@new.example");
        modify.findViewById(R.id.ll_complete).performClick();
        assertTrue(TestApp.until(modify::isFinishing));
        giveBack(info, modify);
        assertEquals("zw@new.example", text(info, R.id.tv_email));
        assertEquals("zw@new.example", saved("email"));

        info.findViewById(R.id.ll_back).performClick(); // all required fields filled: isWanshan lets it close
        assertTrue(TestApp.until(info::isFinishing));
    }

    @Test
    public void workExperienceAddAndDelete() throws Exception {
        info.findViewById(R.id.rl_jlist).performClick();
        WorkExperienceActivity list = forResult(info, WorkExperienceActivity.class);
        ListView lv = list.findViewById(R.id.listView);
        // The seeded account has one work entry.
        assertEquals(1, lv.getAdapter().getCount());

        list.findViewById(R.id.ll_right).performClick();
        AddWorkExperienceActivity add = forResult(list, AddWorkExperienceActivity.class);
        // With nothing filled in, the start-date prompt is shown first.
        add.findViewById(R.id.ll_complete).performClick();
        assertEquals("请选择开始日期", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.rl_start_date).performClick();
        // Confirming the date popup keeps its preset date, which the saved text later records as
        // year.month.
        shadowOf(add.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.confirm_button).performClick();
        add.findViewById(R.id.rl_end_date).performClick();
        // Cancelling the end-date popup leaves no end date. The saved text records that as 至今.
        shadowOf(add.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.cancel_button).performClick();
        ((EditText) add.findViewById(R.id.et_lawyer_office)).setText("京华律师事务所");
        add.findViewById(R.id.ll_complete).performClick();
        assertEquals("请输入职务", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_post)).setText("合伙人");
        add.findViewById(R.id.ll_complete).performClick();
        assertTrue(TestApp.until(add::isFinishing));
        giveBack(list, add);
        assertEquals(2, lv.getAdapter().getCount());
        // The server appends the new entry after the seeded one, so it sits at index 1.
        String saved = server.account("zhangwei").getAsJsonArray("items").get(1).getAsJsonObject().get("bgxx").getAsString();
        // The saved text joins the period, the office and the post with #%. The start part is four
        // digits, a dot and two digits, and depends on the date the test runs, so it is matched by
        // pattern.
        assertTrue(saved, saved.matches("\\d{4}\\.\\d{2}-至今#%京华律师事务所#%合伙人"));

        swipeMenu(lv, 1, "删除").performClick(); // the new entry, by the id the server gave it
        assertTrue(TestApp.until(() -> lv.getAdapter().getCount() == 1));
        assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.account("zhangwei").getAsJsonArray("items").size());

        list.onBackPressed();
        giveBack(info, list);
        ViewGroup rows = info.findViewById(R.id.ll_work_experience);
        assertEquals(1, rows.getChildCount());
        // The row that remains is the seeded one.
        assertEquals("专职律师", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_post)).getText().toString());
    }

    /** Swipes row i of a swipe-menu list to the left and returns its menu entry with this text. */
    static View swipeMenu(ListView lv, int i, String entry) {
        TestApp.idle(100);
        View row = lv.getChildAt(i);
        // The touch height is the row's centre: a row with top 100 and height 80 gives y = 140.
        float y = row.getTop() + row.getHeight() / 2f, x = lv.getWidth() - 20;
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x - 100, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x - 600, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, x - 600, y, 0));
        View found = find(row, entry);
        assertNotNull(found);
        // The entry's parent must be visible. This shows that the menu really opened, rather than
        // the label only existing inside a hidden menu.
        assertEquals(View.VISIBLE, ((View) found.getParent()).getVisibility());
        return found;
    }

    /**
     * Searches depth-first, visiting children in order, and returns the first TextView (a CheckBox
     * is one) whose text equals the label. Returns null if nothing matches.
     */
    static View find(View v, String label) {
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), label);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    @Test
    public void speciality() throws Exception {
        info.findViewById(R.id.ll_ywzc).performClick();
        SpecialityActivity sp = forResult(info, SpecialityActivity.class);
        ViewGroup rows = sp.findViewById(R.id.ll_add_container);
        assertTrue(TestApp.until(() -> rows.getChildCount() == 5));
        // The seeded account has 民事 and 公司 checked.
        CheckBox civil = (CheckBox) find(rows, "民事"), company = (CheckBox) find(rows, "公司");
        assertTrue(civil.isChecked() && company.isChecked());
        civil.setChecked(false);
        company.setChecked(false);
        sp.findViewById(R.id.ll_right).performClick();
        // With no box checked, confirming shows the 请选择 toast and the screen stays open.
        assertEquals("请选择", ShadowToast.getTextOfLatestToast());
        ((CheckBox) find(rows, "刑事")).setChecked(true);
        ((CheckBox) find(rows, "劳动")).setChecked(true);
        sp.findViewById(R.id.ll_right).performClick();
        assertTrue(TestApp.until(sp::isFinishing));
        giveBack(info, sp);
        // The chosen labels are saved and shown joined by commas.
        assertEquals("刑事,劳动", text(info, R.id.tv_ywzc));
        assertEquals("刑事,劳动", saved("ywzc"));
    }
}
