/*
 * Drives the law-firm member-info screen through Robolectric against the stub portal server,
 * checking each edit both on screen and in the account data the server stores. Before each test,
 * openInfo logs in, taps the left-menu entry and waits for the firm name to load. Each edit then
 * opens a child screen through forResult and completes it. giveBack then hands the child's result
 * to its parent, which refreshes its rows. The forResult, giveBack, text and find helpers come
 * from LawyerInfoTest, so both test classes open screens and pass results back the same way.
 */
package com.telvefen.sdls.activities;

import static com.telvefen.sdls.activities.LawyerInfoTest.find;
import static com.telvefen.sdls.activities.LawyerInfoTest.forResult;
import static com.telvefen.sdls.activities.LawyerInfoTest.giveBack;
import static com.telvefen.sdls.activities.LawyerInfoTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.telvefen.sdls.MainActivity;
import com.telvefen.sdls.R;
import com.telvefen.sdls.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class FirmInfoTest {
    /**
     * Stub server from TestApp.servers(). Its stored account JSON is what the assertions compare
     * the screen against.
     */
    private PortalServer server;
    /**
     * The info screen under test, opened fresh by openInfo before each test.
     */
    private MemberLawyerOfficeInfoActivity info;

    /** Signs in as the law firm and opens 会员信息 from the main screen's left menu. */
    @Before
    public void openInfo() throws Exception {
        // The servers are started before login, so the login and every later screen request reach
        // the stub.
        server = TestApp.servers();
        TestApp.login("20", "jinghua", "Firm@2026");
        MainActivity main = TestApp.start(MainActivity.class);
        LawyerInfoTest.menu(main, "会员信息");
        // TestApp.next gives the screen the menu tap started. The cast fails the test if the menu
        // opened a screen of another type.
        info = (MemberLawyerOfficeInfoActivity) TestApp.next();
        // The info screen loads its data asynchronously. The result of until is asserted, so if
        // the firm name never appears, setup fails before any test step runs.
        assertTrue(TestApp.until(() -> "京华律师事务所".equals(text(info, R.id.tv_xm))));
    }

    /**
     * Counts the entries in the account's items array whose bglx string equals the given code; for
     * example, two matching entries give 2. An entry with no bglx makes get return null, so
     * getAsString throws NullPointerException.
     */
    private int items(String bglx) {
        int n = 0;
        for (JsonElement i : server.account("jinghua").getAsJsonArray("items")) {
            n += bglx.equals(i.getAsJsonObject().get("bglx").getAsString()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void modifyAField() throws Exception {
        assertEquals("300万元", text(info, R.id.tv_zczj));
        // Tapping the phone row starts the modify screen with startActivityForResult. forResult
        // starts it with that same intent, which is how the current number reaches the edit field.
        info.findViewById(R.id.rl_tel).performClick();
        LawyerFirmInfoModifyActivity modify = forResult(info, LawyerFirmInfoModifyActivity.class);
        EditText et = modify.findViewById(R.id.et_modify_content);
        assertEquals("010-65000001", et.getText().toString());
        // An empty value has to be refused with the required-fields dialog, and the screen stays
        // open.
        et.setText("");
        modify.findViewById(R.id.ll_complete).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("所有信息均为必填项"));
        et.setText("010-65009999");
        modify.findViewById(R.id.ll_complete).performClick();
        // The screen finishes asynchronously after the save request, so the result is only handed
        // back once it has finished.
        assertTrue(TestApp.until(modify::isFinishing));
        giveBack(info, modify);
        assertEquals("010-65009999", text(info, R.id.tv_tel));
        // The value is also read from the stub's stored info, which shows the change was sent to
        // the server and not only shown.
        assertEquals("010-65009999", server.account("jinghua").getAsJsonObject("info").get("tel").getAsString());
    }

    @Test
    public void substations() throws Exception {
        assertEquals("有", text(info, R.id.tv_ywfs));
        info.findViewById(R.id.rl_ywfs).performClick();
        SubstationActivity list = forResult(info, SubstationActivity.class);
        ListView lv = list.findViewById(R.id.listView);
        // The seeded account starts with one entry in this list.
        assertEquals(1, lv.getAdapter().getCount());

        list.findViewById(R.id.ll_right).performClick();
        AddSubstationActivity add = forResult(list, AddSubstationActivity.class);
        ((TextView) add.findViewById(R.id.tv_substation_name)).setText("京华律师事务所上海分所");
        add.findViewById(R.id.ll_complete).performClick();
        // Only the name is filled here, so completing the form shows the category prompt first.
        assertEquals("请选择分所类别", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.tv_substation_category).performClick();
        ListView pop = shadowOf(add.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_pop_more);
        // Picks position 1 in the category popup. At the end of the test, the info screen shows
        // that entry's label, 省外分所.
        pop.performItemClick(null, 1, 1);
        ((TextView) add.findViewById(R.id.tv_substation_lawyer_name)).setText("王丽");
        add.findViewById(R.id.ll_complete).performClick();
        assertTrue(TestApp.until(add::isFinishing));
        giveBack(list, add);
        // The result handed back makes the list reload with the added entry. The server's count of
        // code-29 entries grows by one at the same time.
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals(2, items("29"));

        // Deletes row 0, the entry seeded before the test. That is why the info screen later shows
        // only the newly added substation.
        LawyerInfoTest.swipeMenu(lv, 0, "删除").performClick();
        assertTrue(TestApp.until(() -> lv.getAdapter().getCount() == 1));
        assertEquals(1, items("29"));
        // Going back from the list still sets a result. giveBack delivers it, so the info screen
        // rebuilds its substation rows.
        list.onBackPressed();
        giveBack(info, list);
        ViewGroup rows = info.findViewById(R.id.ll_substation_parent);
        assertEquals(1, rows.getChildCount());
        assertEquals("省外分所", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_organization)).getText().toString());
        assertEquals("京华律师事务所上海分所", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_lawfirm_name)).getText().toString());
    }

    @Test
    public void branchPersons() throws Exception {
        info.findViewById(R.id.rl_zbcy).performClick();
        BranchPersonsActivity list = forResult(info, BranchPersonsActivity.class);
        ListView lv = list.findViewById(R.id.listView);
        assertEquals(1, lv.getAdapter().getCount());

        list.findViewById(R.id.ll_right).performClick();
        AddBranchPersonActivity add = forResult(list, AddBranchPersonActivity.class);
        ((TextView) add.findViewById(R.id.tv_lawyer_name)).setText("王丽");
        add.findViewById(R.id.ll_complete).performClick();
        // With only the lawyer name set, completing the form shows the duty prompt.
        assertEquals("请输入律师职务", ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(R.id.tv_duty)).setText("组织委员");
        add.findViewById(R.id.ll_complete).performClick();
        assertTrue(TestApp.until(add::isFinishing));
        giveBack(list, add);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals(2, items("25"));
        list.onBackPressed();
        giveBack(info, list);
        ViewGroup rows = info.findViewById(R.id.ll_branch_persons_parent);
        // The new person is added after the seeded one, so its duty is on child 1.
        assertEquals(2, rows.getChildCount());
        assertEquals("组织委员", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_post)).getText().toString());
    }

    @Test
    public void speciality() throws Exception {
        info.findViewById(R.id.ll_ywmc).performClick();
        SpecialityFirmActivity sp = forResult(info, SpecialityFirmActivity.class);
        ViewGroup rows = sp.findViewById(R.id.ll_add_container);
        // The checkboxes are filled asynchronously. All five rows must be present before find can
        // locate a label.
        assertTrue(TestApp.until(() -> rows.getChildCount() == 5));
        ((CheckBox) find(rows, "刑事")).setChecked(true);
        ((CheckBox) find(rows, "涉外")).setChecked(true); // a fourth one is refused
        // 公司 and 金融 are already saved, so checking 刑事 makes three. Checking 涉外 then shows the
        // limit toast and leaves that box unchecked.
        assertEquals("最多只能选择3种业务专长!", ShadowToast.getTextOfLatestToast());
        assertTrue(!((CheckBox) find(rows, "涉外")).isChecked());
        sp.findViewById(R.id.ll_right).performClick();
        assertTrue(TestApp.until(sp::isFinishing));
        giveBack(info, sp);
        assertEquals("刑事,公司,金融", text(info, R.id.tv_ywmc));
        assertEquals("刑事,公司,金融", server.account("jinghua").getAsJsonObject("info").get("ywzc").getAsString());

        info.findViewById(R.id.ll_ywmc).performClick(); // opens again with the saved choice
        SpecialityFirmActivity again = forResult(info, SpecialityFirmActivity.class);
        ViewGroup rows2 = again.findViewById(R.id.ll_add_container);
        assertTrue(TestApp.until(() -> rows2.getChildCount() == 5));
        // On reopening, the saved value is read back, so the newly chosen box starts checked.
        assertTrue(((CheckBox) find(rows2, "刑事")).isChecked());
    }
}
