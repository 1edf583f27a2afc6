/*
 * Tests the screens behind member-center items 4, 5 and 6, opened through PersonExchangeTest.open.
 * On the latest news and study tabs, the subscribed feed shows first, the all radio widens it, and
 * a study row opens its detail. Without a login, choosing the subscribed radio starts Login. The
 * board list and the member guide list are checked, and a guide opens its detail. titles joins the
 * titles of the list's LatestNews.Latest items with commas, so a whole list, in order, is compared
 * with one equals.
 */
package com.telvefen.sdls.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telvefen.sdls.Login;
import com.telvefen.sdls.R;
import com.telvefen.sdls.TestApp;
import com.telvefen.sdls.model.IndustryTrends;
import com.telvefen.sdls.model.LatestNews;
import com.telvefen.sdls.pullrefreshview.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfessionalFieldTest {

    @Test
    public void subscribedAndAllNewsAndStudies() throws Exception {
        TestApp.servers();
        TestApp.login("10", "zhangwei", "Lawyer@2026"); // subscribed to board 101 only
        // Grid item 4 is the professional field screen with its news and study tabs.
        ViewPager pager = PersonExchangeTest.open(4).findViewById(R.id.pager);
        View latest = page(pager, 0);
        assertTrue(TestApp.until(() -> titles(latest).equals("民商事专业委员会年度研讨会综述")));
        TestApp.idle(1500); // showing the page asks for the subscribed feed twice: let the second reply land too
        latest.findViewById(R.id.rb_all_latest).performClick();
        // The all feed adds a second title after the first, so order is part of the check.
        assertTrue(TestApp.until(() -> titles(latest).equals("民商事专业委员会年度研讨会综述,刑事辩护实务交流会举行")));

        pager.setCurrentItem(1);
        View study = page(pager, 1);
        assertTrue(TestApp.until(() -> titles(study).equals("合同纠纷案例研习")));
        TestApp.idle(1500);
        study.findViewById(R.id.rb_all_study).performClick();
        // Like the news tab, the all study feed lists the subscribed item first and adds one more.
        assertTrue(TestApp.until(() -> titles(study).equals("合同纠纷案例研习,商标侵权判定标准研习")));
        // Child 2 is the second data row, so its detail must show the second study title.
        list(study).getChildAt(2).performClick();
        AllNoticeDetailActivity detail = (AllNoticeDetailActivity) TestApp.next();
        assertTrue(TestApp.until(() -> "商标侵权判定标准研习".equals(((TextView) detail.findViewById(R.id.tv_titles)).getText().toString())));
    }

    @Test
    public void subscriptionsNeedALogin() throws Exception {
        TestApp.servers();
        // No login here, so the screen loads the all feed by default.
        ViewPager pager = PersonExchangeTest.open(4).findViewById(R.id.pager);
        View latest = page(pager, 0);
        assertTrue(TestApp.until(() -> titles(latest).equals("民商事专业委员会年度研讨会综述,刑事辩护实务交流会举行")));
        latest.findViewById(R.id.rb_subscibe_latest).performClick();
        // The subscribed radio starts Login instead of loading, and the all radio stays checked,
        // so the tab does not switch.
        assertEquals(Login.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(((android.widget.RadioButton) latest.findViewById(R.id.rb_all_latest)).isChecked());
    }

    @Test
    public void boardListAndMemberGuide() throws Exception {
        TestApp.servers();
        TestApp.login("10", "zhangwei", "Lawyer@2026");
        // Item 5 lists the boards as TextView children of ll_content, one per board.
        LinearLayout boards = PersonExchangeTest.open(5).findViewById(R.id.ll_content);
        assertTrue(TestApp.until(() -> boards.getChildCount() == 4));
        assertEquals("1 民商事专业委员会", ((TextView) boards.getChildAt(0)).getText().toString());

        // Item 6 is the member guide, whose list sits under the list_view id.
        ListView guides = ((PullToRefreshListView) PersonExchangeTest.open(6).findViewById(R.id.list_view)).getRefreshableView();
        assertTrue(TestApp.until(() -> guides.getAdapter().getCount() == 4)); // 3 and the footer
        assertEquals("如何办理执业证年检", ((IndustryTrends.Industry) guides.getAdapter().getItem(0)).titles);
        // Child 1 opens the second guide, whose title differs from the one at adapter item 0.
        guides.getChildAt(1).performClick();
        AllNoticeDetailActivity detail = (AllNoticeDetailActivity) TestApp.next();
        assertTrue(TestApp.until(() -> "如何变更执业机构".equals(((TextView) detail.findViewById(R.id.tv_titles)).getText().toString())));
        // tv_title is the detail screen's header, which is distinct from the notice title in
        // tv_titles.
        assertEquals("办事指南", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
    }

    private static View page(ViewPager pager, int i) {
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    private static ListView list(View page) {
        // Uses the list_view id; PersonExchangeTest's screens use lv_recruit_infor instead.
        return ((PullToRefreshListView) page.findViewById(R.id.list_view)).getRefreshableView();
    }

    /** The titles the list shows, in order. */
    private static String titles(View page) {
        ListView lv = list(page);
        StringBuilder sb = new StringBuilder();
        // The adapter is checked on each pass, so a list with no adapter yet gives an empty string
        // instead of a NullPointerException.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            Object item = lv.getAdapter().getItem(i);
            // Items of other types, such as a footer, are skipped, so they never add a title or a
            // comma.
            if (item instanceof LatestNews.Latest) {
                sb.append(sb.length() > 0 ? "," : "").append(((LatestNews.Latest) item).titles);
            }
        }
        return sb.toString();
    }
}
