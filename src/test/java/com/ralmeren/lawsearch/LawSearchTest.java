/*
 * Drives the law-search screens end to end under Robolectric, from the member centre's grid entry
 * to the home page, result tabs, law text and collection screens. Three shadows are installed so
 * that real tab activities run inside the TabHost: tab views and specs run the framework's code,
 * and each tab's activity is built once through Robolectric's lifecycle. The home helper logs in,
 * adds collections one by one in a fixed order and opens the law-search home. Every test starts
 * from that state and then reads rows, dialogs and web content through the small helpers. Most
 * steps wait with TestApp.until for asynchronous replies before asserting.
 */
package com.ralmeren.lawsearch;

import static com.telvefen.sdls.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ralmeren.lawsearch.util.HttpClintGet;
import com.telvefen.sdls.MainActivity;
import com.telvefen.sdls.R;
import com.telvefen.sdls.TestApp;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

/** Law search from the member centre: home (26), search lists (27), law text (28), collections (29). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LawSearchTest.RealTabHost.class, LawSearchTest.RealTabSpec.class, LawSearchTest.TabActivities.class})
public class LawSearchTest {

    /** Robolectric's TabHost shadow keeps tabs in a list (no indicators, no tab activities): run the framework's. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    // An empty shadow still replaces Robolectric's default TabSpec shadow, so tab specs get the
    // framework's indicator and content handling alongside RealTabHost.
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** The framework starts a tab's activity through ActivityThread, which Robolectric lacks: build it as Robolectric does. */
    @Implements(LocalActivityManager.class)
    public static class TabActivities {
        /**
         * Maps each tab id to the activity built for it, so switching back to a tab reuses its
         * activity and state instead of building a new one.
         */
        private final Map<String, Activity> started = new HashMap<>();

        /**
         * Stands in for the framework's startActivity and returns the window that the TabHost
         * shows as the tab's content.
         */
        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            // Only the first request for an id builds an activity, and later calls with the same
            // id ignore the new intent.
            if (!started.containsKey(id)) {
                // The component's class must be an Activity subclass, or asSubclass throws a
                // ClassCastException.
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // The activity is taken through create, start and resume, so its views and data
                // loading are live before its window is handed back.
                started.put(id, Robolectric.buildActivity(cls, intent).create().start().resume().get());
            }
            return started.get(id).getWindow();
        }
    }

    // One account serves every test, and the collection requests below send the password under the
    // court key.
    private static final String USER = "zhangwei", PWD = "Lawyer@2026";

    /** Signs in, collects the given laws (file names, oldest first) and opens 法规检索 in the member centre. */
    private static Main home(String... collect) throws Exception {
        // Servers are set up before logging in, and the login uses the "10" value as its first
        // argument.
        TestApp.servers();
        TestApp.login("10", USER, PWD);
        AtomicInteger added = new AtomicInteger();
        // Counts every reply on the main looper, whatever its message, so a failed add also
        // advances the count and only later title checks would show it.
        Handler replies = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                added.incrementAndGet();
            }
        };
        for (int i = 0; i < collect.length; i++) { // one at a time, so the order is kept
            Map<String, String> law = new HashMap<>();
            law.put("username", USER);
            law.put("court", PWD);
            law.put("textPath", collect[i]);
            new HttpClintGet(replies).addCollectionLaw(law);
            // A copy of i + 1 is needed because the lambda can only capture an effectively final
            // value. With six laws the loop waits in turn for counts 1 through 6.
            int n = i + 1;
            assertTrue(TestApp.until(() -> added.get() == n));
        }
        MainActivity app = TestApp.start(MainActivity.class);
        ((RadioButton) app.findViewById(R.id.rb_member_center)).setChecked(true);
        TestApp.idle(200);
        // Clears the activities recorded so far, so TestApp.next returns the screen opened by the
        // grid click and not one queued by login or startup.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        GridView grid = app.findViewById(R.id.gv_member_center);
        // Position 7 must hold the law-search entry, or the click below would open some other
        // screen.
        assertEquals("法规检索", grid.getAdapter().getItem(7));
        grid.performItemClick(null, 7, 7);
        Main main = (Main) TestApp.next();
        // The update-date line only appears after the home page's data arrives, so the wait here
        // marks the home as loaded.
        assertTrue(TestApp.until(() -> text(main, R.id.up_time).startsWith("最新更新日期：2023-12-05")));
        return main;
    }

    // Builds a fresh row with no recycled view, so the row reflects the adapter's current data
    // even if the ListView has not laid it out.
    private static View row(Activity a, int list, int position) {
        ListView lv = a.findViewById(list);
        return lv.getAdapter().getView(position, null, lv);
    }

    // Reads the label colour of tab number tab as an ARGB int through the menu TextView in that
    // tab's indicator.
    private static int label(ResultTabActivity tabs, int tab) {
        return ((TextView) tabs.tabWidget.getChildAt(tab).findViewById(R.id.menu)).getCurrentTextColor();
    }

    // Returns an empty string for rows without a title view, which is how the tests tell a
    // placeholder row from a law row.
    private static String title(Activity a, int list, int position) {
        TextView t = row(a, list, position).findViewById(R.id.law_title_s);
        return t == null ? "" : t.getText().toString();
    }

    /** Waits for a prompt dialog, returns its text and closes it with its first button (确定). */
    private static String prompt() {
        // Waits until the latest dialog exists and is showing, because some prompts appear only
        // after a server reply.
        assertTrue(TestApp.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog d = ShadowDialog.getLatestDialog();
        String s = ((TextView) d.findViewById(R.id.prompt_text)).getText().toString();
        d.findViewById(R.id.prompt_button).performClick();
        // The short idle lets the click's follow-up work run, such as a delete request or the next
        // prompt.
        TestApp.idle(100);
        return s;
    }

    // Returns whatever TestApp.next yields after the click. Callers expect null when a blank
    // keyword starts no activity.
    private static Activity search(Activity from, int box, int button, String keyword) throws Exception {
        ((EditText) from.findViewById(box)).setText(keyword);
        from.findViewById(button).performClick();
        return TestApp.next();
    }

    @Test
    public void homeShowsFiveLatestCollectedAndDeletes() throws Exception {
        // Six laws are collected, but the home list only titles five rows.
        Main main = home("chl1001", "chl1002", "chl1003", "chl1004", "chl1005", "chl1006");
        assertTrue(TestApp.until(() -> title(main, R.id.my_collection_list, 0).equals("1.法律援助条例")));
        assertEquals("5.中华人民共和国劳动合同法", title(main, R.id.my_collection_list, 4));
        // The sixth row exists but has no title view, so the list shows a cap of five laws.
        assertNull(row(main, R.id.my_collection_list, 5).findViewById(R.id.law_title_s));

        // Tapping a row's button asks to delete that law, and prompt() confirms it with 确定.
        row(main, R.id.my_collection_list, 0).findViewById(R.id.law_but_layout).performClick();
        assertEquals("是否确定从我的常用法规中删除？", prompt());
        assertTrue(TestApp.until(() -> title(main, R.id.my_collection_list, 0).equals("1.中华人民共和国合同法")));
        // The success prompt is read without closing it, so the latest dialog is still that
        // message.
        assertEquals("删除成功！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.prompt_text)).getText().toString());
        // After the delete the fifth row holds a different law, so the next older collection moved
        // up to fill the five.
        assertEquals("5.中华人民共和国民法典", title(main, R.id.my_collection_list, 4));

        // A keyword of only spaces counts as empty: no activity starts, and a prompt asks for a
        // search term instead.
        assertNull(search(main, R.id.main_key_word, R.id.main_search_button, "  "));
        assertEquals("请输入检索条件！", prompt());
    }

    @Test
    public void searchTabsPagingAndSortOrders() throws Exception {
        Main main = home();
        search(main, R.id.main_key_word, R.id.main_search_button, "律师");
        // The tab activities are reached through their static self fields, since the tab shadow
        // builds them outside TestApp.next.
        ResultList1Activity all = ResultList1Activity.self;
        assertTrue(TestApp.until(() -> "8".equals(text(all, R.id.laws_count))));
        assertEquals("1.中华人民共和国律师法", title(all, R.id.lawsListView, 0));
        all.findViewById(R.id.search_list_sort2).performClick(); // 按时间排序
        assertTrue(TestApp.until(() -> title(all, R.id.lawsListView, 0).equals("1.中华人民共和国民事诉讼法")));

        ResultTabActivity tabs = ResultTabActivity.self;
        tabs.tabWidget.getChildAt(2).performClick(); // 地方法规
        // Tapping a tab builds its activity on first use, and each tab loads its own count for the
        // same keyword, so this tab loads 3.
        assertTrue(TestApp.until(() -> "3".equals(text(ResultList3Activity.self, R.id.laws_count))));
        tabs.tabWidget.getChildAt(3).performClick(); // 法院文件
        assertTrue(TestApp.until(() -> "2".equals(text(ResultList4Activity.self, R.id.laws_count))));
        assertEquals(0xfffd6b54, label(tabs, 3)); // the tapped tab's label is highlighted, the others not
        assertEquals(0xff404040, label(tabs, 2));

        // a new keyword from the tab screen: 13 hits, the second page loads as the list scrolls to its end
        ((EditText) tabs.findViewById(R.id.search_list_key_word)).setText("法");
        tabs.findViewById(R.id.search_list_searchButton).performClick();
        assertTrue(TestApp.until(() -> "13".equals(text(all, R.id.laws_count))));
        // A new search resets the highlight, so tab 3's label goes back to the base colour.
        assertEquals(0xff404040, label(tabs, 3));
        ListView list = all.findViewById(R.id.lawsListView);
        // The first page holds 10 of the 13 hits.
        assertTrue(TestApp.until(() -> all.data.size() == 10));
        tabs.tabWidget.getChildAt(0).performClick(); // the up-to-date tab keeps the new keyword for its next page
        // Scrolling to the last row asks for the next page, which adds the remaining 3 (10 + 3 =
        // 13).
        list.setSelection(list.getAdapter().getCount() - 1);
        assertTrue(TestApp.until(() -> all.data.size() == 13));
        assertTrue(title(all, R.id.lawsListView, 12).startsWith("13."));

        // 法院文件: its own list, then a search there opens the 法院文件 tab
        main.findViewById(R.id.flwj).performClick();
        // The court-documents entry on the home opens its own list, which shows 2 documents before
        // any search.
        LegalActivity legal = (LegalActivity) TestApp.next();
        assertTrue(TestApp.until(() -> "2".equals(text(legal, R.id.laws_count))));
        // Empty keyword: no screen opens, only the prompt.
        assertNull(search(legal, R.id.search_list_key_word, R.id.search_list_searchButton, ""));
        assertEquals("请输入检索条件！", prompt());
        search(legal, R.id.search_list_key_word, R.id.search_list_searchButton, "立案");
        // The search from the court-documents list lands on the fourth result tab with 1 hit.
        assertTrue(TestApp.until(() -> "1".equals(text(ResultList4Activity.self, R.id.laws_count))));

        main.findViewById(R.id.sfjs).performClick();
        JudicialActivity judicial = (JudicialActivity) TestApp.next();
        assertTrue(TestApp.until(() -> "2".equals(text(judicial, R.id.laws_count))));
        // The judicial-interpretation list loads 2 entries, and its first title contains the
        // keyword passed in its intent.
        assertTrue(title(judicial, R.id.lawsListView, 0).contains("合同编"));
    }

    @Test
    public void lawTextCollectShareAndAbolishedLink() throws Exception {
        Main main = home();
        search(main, R.id.main_key_word, R.id.main_search_button, "律师");
        ResultList1Activity all = ResultList1Activity.self;
        assertTrue(TestApp.until(() -> "8".equals(text(all, R.id.laws_count))));
        // Tapping the first result's title opens its full text in SearchListInfoActivity.
        row(all, R.id.lawsListView, 0).findViewById(R.id.law_title_s).performClick();
        SearchListInfoActivity info = (SearchListInfoActivity) TestApp.next();
        WebView web = info.findViewById(R.id.law_text);
        // The text arrives asynchronously and is shown through loadDataWithBaseURL, so the test
        // waits for that call.
        assertTrue(TestApp.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
        String shown = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The search keyword is wrapped in a font tag inside the law text, so hits are
        // highlighted.
        assertTrue(shown, shown.startsWith("第一条 为了完善<font color=#CC0000>律师</font>制度"));

        info.findViewById(R.id.search_list_searchButton).performClick(); // empty box: the page stays
        assertEquals(shown, shadowOf(web).getLastLoadDataWithBaseURL().data);

        // Collecting takes two prompts, a confirmation and then the result.
        info.findViewById(R.id.add_to_my_collection).performClick();
        assertEquals("是否确定添加到我的常用法规？", prompt());
        assertEquals("添加成功！", prompt());
        // The home screen behind refreshes too, with the new law at the top of its collection
        // list.
        assertTrue(TestApp.until(() -> title(main, R.id.my_collection_list, 0).equals("1.中华人民共和国律师法")));
        // A second add of the same law is still asked for, but the server reply says it is already
        // collected.
        info.findViewById(R.id.add_to_my_collection).performClick();
        prompt();
        assertEquals("本篇法规已经添加！", prompt());

        info.findViewById(R.id.share_button).performClick();
        // The share dialog offers channels, and this picks the one with the tv_dialog_weixin view.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_weixin).performClick();
        TestApp.idle(200);
        // The shared link carries the law's file name as a query parameter.
        assertEquals("http://m.legal-search.example/bjc/SearchActionshare.do?filename=chl1003", OnekeyShare.getLastShown().get("url"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        info.findViewById(R.id.go_detail).performClick();
        assertTrue(TestApp.next() instanceof DetailActivity);

        // an abolished law's date line leads to the law that replaced it
        ((EditText) ResultTabActivity.self.findViewById(R.id.search_list_key_word)).setText("合同法");
        // The search here starts again from the tab screen, so the first tab reloads with the new
        // keyword.
        ResultTabActivity.self.findViewById(R.id.search_list_searchButton).performClick();
        assertTrue(TestApp.until(() -> "2".equals(text(all, R.id.laws_count))));
        View abolished = row(all, R.id.lawsListView, 1);
        // An abolished law is marked at the end of its issuer-and-date line.
        assertTrue(((TextView) abolished.findViewById(R.id.law_release_unit_and_time)).getText().toString().endsWith("已废止"));
        // Tapping that line's layout opens the replacing law's text and not the abolished one.
        abolished.findViewById(R.id.law_info_layout).performClick();
        SearchListInfoActivity replaced = (SearchListInfoActivity) TestApp.next();
        WebView web2 = replaced.findViewById(R.id.law_text);
        assertTrue(TestApp.until(() -> shadowOf(web2).getLastLoadDataWithBaseURL() != null));
        assertTrue(shadowOf(web2).getLastLoadDataWithBaseURL().data.contains("民事主体"));
    }

    @Test
    public void collectionsSortDeleteAndSearch() throws Exception {
        // Collected in this order, so the later-added law is expected first in the list.
        Main main = home("chl1004", "chl1003");
        main.findViewById(R.id.cyfg).performClick();
        MyCollectionListActivity mine = (MyCollectionListActivity) TestApp.next();
        assertTrue(TestApp.until(() -> "共2件".equals(text(mine, R.id.laws_count))));
        assertEquals("1.中华人民共和国律师法", title(mine, R.id.lawsListView, 0)); // latest collected first
        // Sorting by time puts the other law first, which shows the two orders differ.
        mine.findViewById(R.id.my_collection_sort1).performClick(); // 按时间排序
        assertTrue(TestApp.until(() -> title(mine, R.id.lawsListView, 0).equals("1.中华人民共和国民事诉讼法")));

        row(mine, R.id.lawsListView, 0).findViewById(R.id.law_but_layout).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The second button cancels, and after the idle the count must still read two.
        ask.findViewById(R.id.prompt_button2).performClick(); // 取消: nothing deleted
        TestApp.idle(300);
        assertEquals("共2件", text(mine, R.id.laws_count));
        row(mine, R.id.lawsListView, 0).findViewById(R.id.law_but_layout).performClick();
        // Here the first button confirms, and the count drops before the success prompt is read.
        prompt();
        assertTrue(TestApp.until(() -> "共1件".equals(text(mine, R.id.laws_count))));
        assertEquals("删除成功！", prompt());
        assertEquals("1.中华人民共和国律师法", title(mine, R.id.lawsListView, 0));
        // The home list behind also drops the deleted law.
        assertTrue(TestApp.until(() -> title(main, R.id.my_collection_list, 0).equals("1.中华人民共和国律师法")));

        // from the collection screen's search box to the results, and a result collected there shows up in the collection
        Activity tabs = search(mine, R.id.search_list_key_word, R.id.search_list_searchButton, "援助");
        assertTrue(tabs instanceof ResultTabActivity);
        ResultList1Activity found = ResultList1Activity.self;
        assertTrue(TestApp.until(() -> "2".equals(text(found, R.id.laws_count))));
        // The button on a result row collects that law from the list, with no need to open it.
        row(found, R.id.lawsListView, 0).findViewById(R.id.law_but_layout).performClick();
        assertEquals("是否确定添加到我的常用法规？", prompt());
        // The collection screen, still open behind the results, updates its count to include the
        // new law.
        assertTrue(TestApp.until(() -> "共2件".equals(text(mine, R.id.laws_count))));
        assertEquals("添加成功！", prompt());
        // The newly added law now heads the collection list, matching the latest-first order.
        assertEquals("1.法律援助条例", title(mine, R.id.lawsListView, 0));
    }

    @Test
    public void collectionPagesEndAtTheTotalAndSurviveACancelledDelete() throws Exception {
        // Ten collections fill exactly one page.
        Main main = home("chl1001", "chl1002", "chl1003", "chl1004", "chl1005", "jit1007", "jit1008", "lar1010", "lar1011", "nbk1012");
        main.findViewById(R.id.cyfg).performClick();
        MyCollectionListActivity mine = (MyCollectionListActivity) TestApp.next();
        assertTrue(TestApp.until(() -> "共10件".equals(text(mine, R.id.laws_count))));
        ListView list = mine.findViewById(R.id.lawsListView);
        int shown = list.getAdapter().getCount();
        list.setSelection(shown - 1); // ten of ten: no page after the last, so no blank rows
        TestApp.idle(500);
        // The row count stays the same after scrolling, so no empty page was appended.
        assertEquals(shown, list.getAdapter().getCount());

        search(mine, R.id.search_list_key_word, R.id.search_list_searchButton, "援助");
        assertTrue(TestApp.until(() -> "2".equals(text(ResultList1Activity.self, R.id.laws_count))));
        row(ResultList1Activity.self, R.id.lawsListView, 0).findViewById(R.id.law_but_layout).performClick();
        prompt();
        // A law collected from the search results brings the total to 11.
        assertTrue(TestApp.until(() -> "共11件".equals(text(mine, R.id.laws_count))));
        prompt();
        row(mine, R.id.lawsListView, 0).findViewById(R.id.law_but_layout).performClick();
        // A cancelled delete must leave the paging state as it was.
        ShadowDialog.getLatestDialog().findViewById(R.id.prompt_button2).performClick(); // 取消
        list.setSelection(list.getAdapter().getCount() - 1); // the second page still joins the list
        // Row index 10, the eleventh, only exists once the second page has been appended to the
        // first ten.
        assertTrue(TestApp.until(() -> title(mine, R.id.lawsListView, 10).startsWith("11.")));
    }
}
