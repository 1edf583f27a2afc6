/*
 * Checks the member-reward screens against the stub portal server. It covers the reward list's
 * paging, the links from its items and from flag-based entries, and the two detail screens opened
 * directly with flag or rid extras. Screens are reached through PersonExchangeTest.open or started
 * with intents built by intent(). Each check waits with TestApp.until for the screen's
 * asynchronous load.
 */
package com.telvefen.sdls.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvefen.sdls.R;
import com.telvefen.sdls.TestApp;
import com.telvefen.sdls.model.MemberRewardContentItemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MemberRewardTest {

    @Test
    public void rewardListLoadsMoreAndOpensItsItems() throws Exception {
        TestApp.servers();
        TestApp.login("10", "zhangwei", "Lawyer@2026");
        // The cast fails the test if open(2) yields any screen other than the reward main screen.
        MemberRewardMainActivity rewards = (MemberRewardMainActivity) PersonExchangeTest.open(2);
        rewards.findViewById(R.id.ly_0).performClick();
        MemberRewardListActivity list = (MemberRewardListActivity) TestApp.next();
        assertEquals("律师执业责任保险", text(list, R.id.tv_title));
        ListView lv = list.findViewById(R.id.lv_rewardList);
        // The first page has to hold at least 15 rows before the test scrolls for more.
        assertTrue(TestApp.until(() -> lv.getAdapter().getCount() >= 15));
        lv.setSelection(14); // to the end: the next page
        // Scrolling to row 14 loads the next page, after which the list holds exactly 16 rows.
        assertTrue(TestApp.until(() -> lv.getAdapter().getCount() == 16));
        lv.setSelection(15); // a short page was the last
        // After idling, the count is still 16. This shows that no further page is requested after
        // the short one.
        TestApp.idle(300);
        assertEquals(16, lv.getAdapter().getCount());

        // The item is taken before the click so its title can be compared with the detail screen's
        // title.
        MemberRewardContentItemInfo item = (MemberRewardContentItemInfo) lv.getAdapter().getItem(15);
        lv.performItemClick(null, 15, 15);
        AllNoticeDetailActivity detail = (AllNoticeDetailActivity) TestApp.next();
        assertTrue(TestApp.until(() -> item.getTitles().equals(text(detail, R.id.tv_titles))));

        rewards.findViewById(R.id.ly_8).performClick(); // a page by flag
        AllNoticeDetailActivity page = (AllNoticeDetailActivity) TestApp.next();
        assertTrue(TestApp.until(() -> "软件团购服务".equals(text(page, R.id.tv_titles))));
    }

    @Test
    public void detailScreensByFlagAndByRid() throws Exception {
        TestApp.servers();
        // The title is asserted at once, but the content only after waiting, because the content
        // arrives with the server reply.
        MemberRewardDetailActivity byFlag = TestApp.start(MemberRewardDetailActivity.class, intent(MemberRewardDetailActivity.class, "flag", "dbbz"));
        assertEquals("大病再诊断保障", text(byFlag, R.id.tv_title));
        assertTrue(TestApp.until(() -> "会员确诊大病后可申请专家再诊断。".equals(text(byFlag, R.id.tv_content).trim())));
        // For this flag the server has no data, so the screen shows the 暂无数据 toast.
        TestApp.start(MemberRewardDetailActivity.class, intent(MemberRewardDetailActivity.class, "flag", "bdfb2"));
        assertTrue(TestApp.until(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast())));

        MemberRewardDetail1Activity byRid = TestApp.start(MemberRewardDetail1Activity.class,
                intent(MemberRewardDetail1Activity.class, "rid", "5103").putExtra("title", "会员福利"));
        assertTrue(TestApp.until(() -> "律师意外保险说明".equals(text(byRid, R.id.tv_titles))));
        // The WebView is given the server's HTML unchanged through loadDataWithBaseURL.
        assertEquals("<p>会员享有意外伤害保险。</p>", shadowOf((WebView) byRid.findViewById(R.id.tv_content)).getLastLoadDataWithBaseURL().data);
        MemberRewardDetail1Activity page = TestApp.start(MemberRewardDetail1Activity.class,
                intent(MemberRewardDetail1Activity.class, "flag", "sztsg").putExtra("title", "律师数字图书馆"));
        assertTrue(TestApp.until(() -> "律师数字图书馆".equals(text(page, R.id.tv_titles))));
    }

    /**
     * Builds an explicit intent with one string extra. putExtra returns the intent, so callers can
     * chain further extras onto it.
     */
    private static Intent intent(Class<?> cls, String key, String value) {
        return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra(key, value);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
