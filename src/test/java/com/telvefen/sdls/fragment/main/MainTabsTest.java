/*
 * Tests the main screen's tabs. The industry trends list has a carousel header; news opens from
 * the carousel and from the list, and a refresh marks the opened item read. The association intro
 * tab has a more popup whose entries each open a screen. setUp starts the stub servers and marks
 * the first run done before every test.
 */
package com.telvefen.sdls.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvefen.sdls.MainActivity;
import com.telvefen.sdls.R;
import com.telvefen.sdls.TestApp;
import com.telvefen.sdls.activities.AllNoticeDetailActivity;
import com.telvefen.sdls.activities.AssociationConstituteActivity;
import com.telvefen.sdls.activities.ContactWayActivity;
import com.telvefen.sdls.activities.PersonConstituteActivity;
import com.telvefen.sdls.model.IndustryTrends.Industry;
import com.telvefen.sdls.pullrefreshview.PullToRefreshListView;
import com.telvefen.sdls.view.RollViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    /**
     * Set in setUp, so each test gets the server started for that test.
     */
    private PortalServer portal;

    @Before
    public void setUp() throws Exception {
        portal = TestApp.servers();
        // The first run is marked done before any screen starts.
        TestApp.firstRunDone();
    }

    private static String text(Activity a, int id) {
        TextView v = a.findViewById(id);
        // Returns "" for a missing view, so polling can begin before the view exists.
        return v == null ? "" : v.getText().toString();
    }

    @Test
    public void industryTrendsShowsCarouselAndNewsThatOpen() throws Exception {
        TestApp.login("10", "zhangwei", "Lawyer@2026");
        MainActivity main = TestApp.start(MainActivity.class);
        PullToRefreshListView ptr = main.findViewById(R.id.lv_industry_trends);
        ListView list = ptr.getRefreshableView();
        // One header view holds the carousel.
        assertEquals(1, list.getHeaderViewsCount()); // the carousel
        // Unwrapping the HeaderViewListAdapter gives positions without the header, so row r here
        // is child r plus the header count in the ListView.
        ListAdapter lv = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The adapter reports four news items once the reply is in.
        assertTrue(TestApp.until(() -> lv.getCount() == 4));

        // the carousel: the news with pictures; a tap opens the one shown
        RollViewPager pager = (RollViewPager) ((LinearLayout) main.findViewById(R.id.top_news_viewpager)).getChildAt(0);
        // The pager adapter counts three pages.
        assertEquals(3, pager.getAdapter().getCount());
        String shown = text(main, R.id.top_news_title);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, form a tap and not a swipe, so the
        // pager opens the item it is showing.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        AllNoticeDetailActivity fromPager = (AllNoticeDetailActivity) TestApp.next();
        assertTrue(TestApp.until(() -> shown.equals(text(fromPager, R.id.tv_titles))));

        // a news item zhangwei has not read opens its detail, which the server then counts as read
        Industry item = null;
        int row = 0;
        for (; row < lv.getCount(); row++) {
            item = (Industry) lv.getItem(row);
            if ("1".equals(item.yflag) && !shown.equals(item.titles)) {
                break;
            }
        }
        String rid = item.rid;
        // A fresh row view from getView is clicked, so the tap relies on the row's own click
        // handling and not on the ListView's item click.
        lv.getView(row, null, list).performClick();
        AllNoticeDetailActivity detail = (AllNoticeDetailActivity) TestApp.next();
        // The detail screen receives the item's rid as an extra.
        assertEquals(rid, detail.getIntent().getStringExtra("rid"));
        String title = item.titles;
        assertTrue(TestApp.until(() -> title.equals(text(detail, R.id.tv_titles))));

        // The pull-to-refresh reload fetches the list again, and the read state now comes from the
        // server.
        ptr.doPullRefreshing(true, 0);
        final int r = row;
        // The polling waits until the same rid, at the same row, comes back with yflag "0".
        assertTrue(TestApp.until(() -> rid.equals(((Industry) lv.getItem(r)).rid) && "0".equals(((Industry) lv.getItem(r)).yflag)));
        TestApp.idle(100);
        // Child index is header count plus r minus the first visible position; for example, 1
        // header, r = 2 and first visible 0 give child 3.
        View shownRow = list.getChildAt(list.getHeaderViewsCount() + r - list.getFirstVisiblePosition()); // the same row view, read now
        // A read row hides its red point and uses the read text size.
        assertEquals(View.GONE, shownRow.findViewById(R.id.iv_red).getVisibility());
        assertEquals(16f, ((TextView) shownRow.findViewById(R.id.tv_question)).getTextSize(), 0.01f);
    }

    @Test
    public void associationIntroAndItsMorePopup() throws Exception {
        MainActivity main = TestApp.start(MainActivity.class);
        main.findViewById(R.id.rb_lawyer_intro).performClick();
        // The intro tab fills tv_titles from the server, so the test polls for its opening text.
        assertTrue(TestApp.until(() -> text(main, R.id.tv_titles).startsWith("律师协会是律师的自律性组织")));

        main.findViewById(R.id.ll_right_more).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView more = pop.getContentView().findViewById(R.id.lv_pop_more);

        // Popup position 0 opens the person structure screen.
        more.performItemClick(null, 0, 0);
        PersonConstituteActivity persons = (PersonConstituteActivity) TestApp.next();
        ExpandableListView groups = persons.findViewById(R.id.listView);
        // The grouped list has three groups once loaded, and group 1 is checked by label.
        assertTrue(TestApp.until(() -> groups.getExpandableListAdapter().getGroupCount() == 3));
        assertEquals("副会长", groups.getExpandableListAdapter().getGroup(1));
        groups.expandGroup(1);
        // Group 1 is expanded, then its first child's text is searched for the expected entry.
        assertTrue(TestApp.until(() -> String.valueOf(groups.getExpandableListAdapter().getChild(1, 0)).contains("孙燕、周平")));

        // Expected opening text for popup positions 1 to 5, so expected[position - 1] matches each
        // position.
        String[] expected = {"保障律师依法执业", "会员代表大会", "规范委员会", "民事、刑事", "办公室、会员部"};
        for (int position = 1; position <= 5; position++) {
            more.performItemClick(null, position, position);
            AssociationConstituteActivity page = (AssociationConstituteActivity) TestApp.next();
            // Each page's title is the label of the popup entry that opened it.
            assertEquals(more.getAdapter().getItem(position), text(page, R.id.tv_title));
            String want = expected[position - 1];
            assertTrue(TestApp.until(() -> text(page, R.id.tv_titles).startsWith(want)));
        }

        // Position 6 opens the contact screen, which loads HTML into a WebView.
        more.performItemClick(null, 6, 6);
        ContactWayActivity contact = (ContactWayActivity) TestApp.next();
        WebView web = contact.findViewById(R.id.tv_content);
        // The polling waits until the WebView has been given data before its content is checked.
        assertTrue(TestApp.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("电话：010-12340000"));
    }
}
