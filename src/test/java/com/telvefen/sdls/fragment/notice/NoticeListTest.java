/*
 * Logs in, opens 通知公告 from the member center, and checks the ViewPager of notice lists. On the
 * all-notices page it checks paging by 20, a refresh that resets to the first page, and the unread
 * marker and text size changing after a notice is opened. On type pages 1 to 7 it checks that each
 * lists only its own type, in the expected numbers. The list, rows and footer helpers reach a
 * page's list, count data rows without footers, and build the footer view.
 */
package com.telvefen.sdls.fragment.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telvefen.sdls.MainActivity;
import com.telvefen.sdls.R;
import com.telvefen.sdls.TestApp;
import com.telvefen.sdls.activities.AllNoticeDetailActivity;
import com.telvefen.sdls.model.AllNotice;
import com.telvefen.sdls.pullrefreshview.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoticeListTest {

    @Test
    public void noticesPageRefreshOpenAndFilterByType() throws Exception {
        TestApp.servers();
        TestApp.login("10", "zhangwei", "Lawyer@2026");
        MainActivity main = TestApp.start(MainActivity.class);
        main.findViewById(R.id.rb_member_center).performClick();
        TestApp.idle(300);
        GridView grid = main.findViewById(R.id.gv_member_center);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        grid.performItemClick(grid.getChildAt(0), 0, 0); // 通知公告
        ViewPager pager = TestApp.next().findViewById(R.id.pager);

        PullToRefreshListView all = list(pager, 0);
        ListView lv = all.getRefreshableView();
        assertTrue(TestApp.until(() -> rows(lv) == 20)); // 21 notices, 20 a page
        // The footer is built through the adapter at its last position; its first child is the
        // load-more text.
        TextView more = (TextView) ((ViewGroup) footer(lv)).getChildAt(0);
        assertEquals("加载更多", more.getText().toString());
        more.performClick();
        assertTrue(TestApp.until(() -> rows(lv) == 21));
        assertEquals(View.GONE, more.getVisibility()); // a short page is the last one
        // A pull-down refresh reloads only the first page, back to 20 rows, and the footer shows
        // load-more again.
        all.doPullRefreshing(true, 0);
        assertTrue(TestApp.until(() -> rows(lv) == 20));
        assertEquals("加载更多", more.getText().toString());

        View first = lv.getChildAt(0); // pinned, unread
        assertEquals("【重要】关于年度考核工作的重要通知", ((TextView) first.findViewById(R.id.tv_question)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_red).getVisibility());
        first.performClick();
        AllNoticeDetailActivity detail = (AllNoticeDetailActivity) TestApp.next();
        // The detail title has no 【重要】 prefix, while the list row shows one.
        assertTrue(TestApp.until(() -> "关于年度考核工作的重要通知".equals(
                ((TextView) detail.findViewById(R.id.tv_titles)).getText().toString())));
        all.doPullRefreshing(true, 0);
        // After the refresh, the first notice's yflag is "0", the read state in this data.
        assertTrue(TestApp.until(() -> "0".equals(((AllNotice.Notice) lv.getAdapter().getItem(0)).yflag))); // now read
        TestApp.idle(100);
        // Excludes the footer from the laid-out children, assuming it is the last child.
        for (int r = 0; r < lv.getChildCount() - lv.getFooterViewsCount(); r++) { // the laid-out row views
            View row = lv.getChildAt(r);
            String title = ((TextView) row.findViewById(R.id.tv_question)).getText().toString();
            boolean unread = !title.endsWith("关于年度考核工作的重要通知");
            assertEquals(title, unread ? View.VISIBLE : View.GONE, row.findViewById(R.id.iv_red).getVisibility());
            // Unread rows use 18.4 and read rows 16, in pixels as returned by getTextSize.
            assertEquals(title, unread ? 18.4f : 16f, ((TextView) row.findViewById(R.id.tv_question)).getTextSize(), 0.01f);
        }

        // counts[i - 1] belongs to page i. "00" + i gives the right code only for single-digit i.
        int[] counts = {4, 2, 4, 3, 3, 3, 2}; // 001 重要 … 007 转发
        for (int i = 1; i <= 7; i++) {
            pager.setCurrentItem(i);
            ListView typed = list(pager, i).getRefreshableView();
            // Copied into a local so the lambda below can capture it.
            int n = counts[i - 1];
            assertTrue(TestApp.until(() -> rows(typed) == n));
            for (int r = 0; r < n; r++) {
                assertEquals("00" + i, ((AllNotice.Notice) typed.getAdapter().getItem(r)).type);
            }
        }
        pager.setCurrentItem(0);
        pager.setCurrentItem(6); // 宣传, back again: its rows are still there
        assertEquals(3, rows(list(pager, 6).getRefreshableView()));
    }

    /**
     * Reaches a page's PullToRefreshListView through the adapter's getItem(page) and that
     * fragment's view.
     */
    private static PullToRefreshListView list(ViewPager pager, int page) {
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.list_view);
    }

    /**
     * A null adapter counts as 0, so until can poll before data arrives. The adapter count
     * includes footer views, so they are subtracted.
     */
    private static int rows(ListView lv) {
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getFooterViewsCount();
    }

    /**
     * The last adapter position is the footer when one is attached.
     */
    private static View footer(ListView lv) {
        return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
    }
}
