/*
 * Drives the member center tab of the main screen under Robolectric, against the stub servers that
 * TestApp.servers() starts, after a login that must finish first. The first test checks that the
 * grid shows one tile per expected screen and that only the first tile carries the right-hand
 * unread marker. It then clicks each tile and checks that the activity it starts has the mapped
 * class-name fragment. The second test opens the 办事指南 list, opens one guide, refreshes the list
 * and checks that the same row loses its red marker and gets smaller title text.
 */
package com.telvefen.sdls.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvefen.sdls.MainActivity;
import com.telvefen.sdls.R;
import com.telvefen.sdls.TestApp;
import com.telvefen.sdls.activities.AllNoticeDetailActivity;
import com.telvefen.sdls.pullrefreshview.PullToRefreshListView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MemberCenterTest {

    /** The member center tab of the main screen: unread notices mark 通知公告, every item opens its screen. */
    @Test
    public void eachItemOpensItsScreen() throws Exception {
        // Keyed by the label each tile shows, so the loop below finds the expected screen by text
        // and not by position. Each value is a fragment matched with contains against the started
        // activity's class name, so "lawsearch" matches any class whose name holds that segment.
        // The map's size is the expected tile count.
        Map<String, String> screens = new LinkedHashMap<>();
        screens.put("通知公告", "activities.NoticeActivity");
        screens.put("业务培训", "activities.BusinessTrainingActivity");
        screens.put("会员福利", "activities.MemberRewardMainActivity");
        screens.put("人才交流", "activities.PersonExchangeActivity");
        screens.put("专业领域", "activities.ProfessionalFieldActivity");
        screens.put("专业委员会", "activities.ProfessionalBoardActivity");
        screens.put("办事指南", "activities.MemberGuideActivity");
        screens.put("法规检索", "lawsearch");
        TestApp.servers();
        // The login activity finishing is taken as the sign that login is done. until polls the
        // condition, and the assertion fails if it never becomes true.
        assertTrue(TestApp.until(TestApp.login("10", "zhangwei", "Lawyer@2026")::isFinishing));
        MainActivity main = TestApp.start(MainActivity.class);
        main.findViewById(R.id.rb_member_center).performClick();
        TestApp.idle(300);
        // The grid is reached through the fragment registered under MemberCenterFragment.TAG
        // because the public service tab uses the same gv_member_center id.
        GridView grid = main.getSupportFragmentManager().findFragmentByTag(MemberCenterFragment.TAG).getView()
                .findViewById(R.id.gv_member_center);
        // getChildCount counts laid-out child views only, so this holds only while all eight tiles
        // fit on screen.
        assertEquals(screens.size(), grid.getChildCount());
        // the seed's notices are all unread for this member: 通知公告 gets the red point
        assertTrue(TestApp.until(() -> ((TextView) grid.getChildAt(0).findViewById(R.id.tv_under_title)).getCompoundDrawables()[2] != null));
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView label = grid.getChildAt(i).findViewById(R.id.tv_under_title);
            // A label missing from the map gives a null screen, and contains(null) then throws,
            // which fails the test.
            String screen = screens.get(label.getText().toString());
            if (i > 0) {
                // The first tile is skipped because it is the one expected to carry the marker.
                assertNull(label.getCompoundDrawables()[2]);
            }
            // Position and id are both the index. The tile's own view is passed so the grid's
            // click listener sees a real child.
            grid.performItemClick(grid.getChildAt(i), i, i);
            Activity opened = TestApp.next();
            assertTrue(label.getText() + " opened " + opened, opened.getClass().getName().contains(screen));
            assertFalse(opened.isFinishing());
            // Drops the record of started activities so that the next tile's launch is the one
            // TestApp.next returns.
            shadowOf(app).clearNextStartedActivities();
        }
    }

    /** 办事指南: a guide once opened shows as read after a pull-down, on the same row view. */
    @Test
    public void memberGuideShowsAReadRowPlainly() throws Exception {
        TestApp.servers();
        assertTrue(TestApp.until(TestApp.login("10", "zhangwei", "Lawyer@2026")::isFinishing));
        MainActivity main = TestApp.start(MainActivity.class);
        main.findViewById(R.id.rb_member_center).performClick();
        TestApp.idle(300);
        GridView grid = main.findViewById(R.id.gv_member_center);
        // Clears the activities recorded so far, so TestApp.next below returns the guide list.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Index 6 relies on the grid order, in which 办事指南 is the seventh tile.
        grid.performItemClick(grid.getChildAt(6), 6, 6); // 办事指南
        // getRefreshableView gives the inner ListView that holds the rows.
        PullToRefreshListView ptr = TestApp.next().findViewById(R.id.list_view);
        ListView lv = ptr.getRefreshableView();
        // The rows load after the list opens, so the test waits until the guide's row is laid out.
        assertTrue(TestApp.until(() -> row(lv, "会费缴纳方式说明") != null));
        View guide = row(lv, "会费缴纳方式说明");
        assertEquals(View.VISIBLE, guide.findViewById(R.id.iv_red).getVisibility());
        guide.performClick();
        AllNoticeDetailActivity detail = (AllNoticeDetailActivity) TestApp.next();
        // Waiting for the detail title ensures the detail has loaded before the list is refreshed.
        assertTrue(TestApp.until(() -> "会费缴纳方式说明".equals(TestApp.text(detail, R.id.tv_titles))));
        ptr.doPullRefreshing(true, 0);
        assertTrue(TestApp.until(() -> row(lv, "会费缴纳方式说明").findViewById(R.id.iv_red).getVisibility() == View.GONE));
        // 16 is the read-row text size; NoticeListTest expects 18.4 for unread rows.
        assertEquals(16f, ((TextView) row(lv, "会费缴纳方式说明").findViewById(R.id.tv_question)).getTextSize(), 0.01f);
    }

    /**
     * Scans only laid-out children and matches titles by suffix, so a prefix such as 【重要】 still
     * matches. It returns null when no row matches, which the until conditions treat as not yet
     * loaded.
     */
    private static View row(ListView lv, String title) {
        for (int r = 0; r < lv.getChildCount(); r++) {
            TextView tv = lv.getChildAt(r).findViewById(R.id.tv_question);
            if (tv != null && tv.getText().toString().endsWith(title)) {
                return lv.getChildAt(r);
            }
        }
        return null;
    }
}
