/*
 * Exercises the third main tab without logging in. It covers lawyer search through the result
 * list, QR code page and web page; law firm search through the firm detail; and the complaint
 * notice, complaint centre and public welfare list with its paging. Each test begins with
 * publicServiceTab, which starts the stub servers and the main activity, switches tabs and clears
 * the started-activity record. After that, tap and TestApp.next see only launches made from the
 * grid.
 */
package com.telvefen.sdls.fragment.main;

import static com.telvefen.sdls.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvefen.sdls.MainActivity;
import com.telvefen.sdls.R;
import com.telvefen.sdls.TestApp;
import com.telvefen.sdls.activities.AllNoticeDetailActivity;
import com.telvefen.sdls.activities.LawyerFirmSearchDetailActivity;
import com.telvefen.sdls.activities.LawyerSearchQrCodeActivity;
import com.telvefen.sdls.activities.PublicWelfareActivity;
import com.telvefen.sdls.activities.WebActivity;
import com.telvefen.sdls.pullrefreshview.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PublicServiceTest {
    /**
     * Set by publicServiceTab; the tests read the grid through it.
     */
    private MainActivity main;

    /** Starts the app's main screen and opens its third tab, 公共服务. */
    private GridView publicServiceTab() throws Exception {
        TestApp.servers();
        main = TestApp.start(MainActivity.class);
        main.findViewById(R.id.rb_public_service).performClick();
        // Commits the tab's fragment transaction synchronously, so the grid exists when
        // findViewById runs on the next line.
        main.getSupportFragmentManager().executePendingTransactions();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Uses the same grid id as the member center fragment; only the public service fragment is
        // attached here.
        return main.findViewById(R.id.gv_member_center);
    }

    /**
     * Passes a null view, so the click depends only on position. The result is whatever
     * TestApp.next returns, which is null when the click starts nothing, as the complaints test
     * expects.
     */
    private static Activity tap(GridView grid, int pos) throws Exception {
        grid.performItemClick(null, pos, pos);
        return TestApp.next();
    }

    @Test
    public void lawyerSearchToQrCodeToLawyerPage() throws Exception {
        GridView grid = publicServiceTab();
        TestApp.idle(300);
        Activity search = tap(grid, 0);
        // The update date shown comes from the stub server's data.
        assertEquals("2026-12-01", text(search, R.id.tv_updateDate));
        search.findViewById(R.id.bt_search).performClick();
        // An empty form shows a toast and starts no activity.
        assertEquals("请输入检索条件", ShadowToast.getTextOfLatestToast());
        search.findViewById(R.id.ck_sexFemale).performClick();
        search.findViewById(R.id.bt_search).performClick(); // sex alone is not enough
        assertEquals("请添加检索条件，以便结果更精确", ShadowToast.getTextOfLatestToast());
        // peekNextStartedActivity returning null proves that the sex-only search started no result
        // list.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        ((EditText) search.findViewById(R.id.et_searchFirmName)).setText("京华");
        search.findViewById(R.id.bt_search).performClick();

        // A firm name makes the form valid, and the search opens the result list.
        Activity list = TestApp.next();
        GridView lawyers = list.findViewById(R.id.gv_lawyersList);
        // The grid fills after the reply arrives; exactly one lawyer matches.
        assertTrue(TestApp.until(() -> lawyers.getChildCount() == 1));
        assertEquals("1", text(list, R.id.tv_resultCount));
        lawyers.getChildAt(0).performClick();

        LawyerSearchQrCodeActivity qr = (LawyerSearchQrCodeActivity) TestApp.next();
        assertEquals("王丽", text(qr, R.id.tv_lawyerName));
        // The QR image is set asynchronously, so the test waits for a drawable.
        assertTrue(TestApp.until(() -> ((android.widget.ImageView) qr.findViewById(R.id.iv_qrCode)).getDrawable() != null));
        qr.findViewById(R.id.iv_qrCode).performLongClick();
        Activity web = TestApp.next();
        assertEquals(WebActivity.class, web.getClass());
        String url = shadowOf((WebView) web.findViewById(R.id.wv_web)).getLastLoadedUrl();
        // The long press opens WebActivity, whose last loaded URL ends in the lawyer's code.
        assertTrue(url, url.endsWith("/lawyer/11101201210004"));

        // The first search activity is still alive, so its form is reused. Clicking the checkbox
        // again clears it.
        search.findViewById(R.id.ck_sexFemale).performClick(); // any sex: 21 lawyers, pages of 20
        ((EditText) search.findViewById(R.id.et_searchFirmName)).setText("律师事务所");
        search.findViewById(R.id.bt_search).performClick();
        GridView all = TestApp.next().findViewById(R.id.gv_lawyersList);
        // getCount is the adapter size, so it counts all loaded lawyers, not just the laid-out
        // ones.
        assertTrue(TestApp.until(() -> all.getCount() == 20));
        all.smoothScrollToPosition(19); // reaching the end loads page 2, the last
        assertTrue(TestApp.until(() -> all.getCount() == 21));
    }

    @Test
    public void lawFirmSearchToDetail() throws Exception {
        // Position 1 is the law firm search.
        Activity search = tap(publicServiceTab(), 1);
        search.findViewById(R.id.bt_search).performClick();
        assertEquals("请输入检索条件", ShadowToast.getTextOfLatestToast());
        ViewGroup districts = search.findViewById(R.id.flow_quxian);
        districts.getChildAt(3).performClick(); // 海淀
        districts.getChildAt(2).performClick(); // then 朝阳 instead
        // The district chips act as a single choice: selecting index 2 clears index 3.
        assertTrue(districts.getChildAt(2).isSelected() && !districts.getChildAt(3).isSelected());
        search.findViewById(R.id.bt_search).performClick();

        Activity list = TestApp.next();
        ListView firms = list.findViewById(R.id.lv_searchLawyerFirms);
        // One firm matches the chosen district.
        assertTrue(TestApp.until(() -> firms.getChildCount() == 1));
        assertEquals("1", text(list, R.id.tv_resultCount));
        assertEquals("京华律师事务所", ((TextView) firms.getChildAt(0).findViewById(R.id.tv_firmName)).getText().toString());
        firms.getChildAt(0).performClick();

        LawyerFirmSearchDetailActivity detail = (LawyerFirmSearchDetailActivity) TestApp.next();
        // Detail fields load asynchronously; the firm name appearing marks the reply as applied,
        // so the later fields are read without waiting.
        assertTrue(TestApp.until(() -> "京华律师事务所".equals(text(detail, R.id.tv_xm))));
        assertEquals("朝阳区", text(detail, R.id.tv_cname));
        assertEquals("王明", text(detail, R.id.tv_zr));
        assertEquals("300万元", text(detail, R.id.tv_zczj));
        ViewGroup partners = detail.findViewById(R.id.flow_coperateLawyers);
        assertEquals(2, partners.getChildCount());
        ((ViewGroup) detail.findViewById(R.id.flow_otherLawyers)).getChildAt(0).performClick();
        Intent qr = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LawyerSearchQrCodeActivity.class.getName(), qr.getComponent().getClassName());
    }

    @Test
    public void complaintsAndPublicWelfare() throws Exception {
        GridView grid = publicServiceTab();
        // Before the public info reply arrives, tile 2 starts nothing and shows 暂无数据. idle(500)
        // then gives the reply time to arrive.
        assertNull(tap(grid, 2)); // 律师投诉 before getPublicInfo answered
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
        TestApp.idle(500);

        Activity complaint = tap(grid, 2);
        assertTrue(TestApp.until(() -> "律师投诉须知".equals(text(complaint, R.id.tv_titles))));
        // Tile 4 opens the generic notice detail screen titled 投诉中心.
        Activity centre = tap(grid, 4);
        assertTrue(TestApp.until(() -> "投诉中心".equals(text(centre, R.id.tv_titles))));
        assertEquals(AllNoticeDetailActivity.class, centre.getClass());

        PublicWelfareActivity welfare = (PublicWelfareActivity) tap(grid, 3);
        ListView items = ((PullToRefreshListView) welfare.findViewById(R.id.list_view)).getRefreshableView();
        // Waits until at least three rows are laid out and the third is a data row with a title.
        assertTrue(TestApp.until(() -> items.getChildCount() > 2 && items.getChildAt(2).findViewById(R.id.tv_question) != null));
        assertEquals("律师走进社区提供免费法律咨询", ((TextView) items.getChildAt(0).findViewById(R.id.tv_question)).getText().toString());
        // The adapter is a HeaderViewListAdapter because the list has a footer; its wrapped
        // adapter counts data rows only.
        android.widget.HeaderViewListAdapter rows = (android.widget.HeaderViewListAdapter) items.getAdapter();
        assertEquals(20, rows.getWrappedAdapter().getCount());
        // With 20 data rows, position 20 is the footer, whose first child is the load-more text.
        TextView more = (TextView) ((ViewGroup) rows.getView(20, null, items)).getChildAt(0);
        assertEquals("加载更多", more.getText().toString());
        more.performClick(); // page 2 holds the 21st and last item
        assertTrue(TestApp.until(() -> rows.getWrappedAdapter().getCount() == 21));
        // Once the last page is loaded, the load-more footer is hidden.
        assertEquals(View.GONE, more.getVisibility());
        // The third row opens a detail screen for that item.
        items.getChildAt(2).performClick();
        Activity news = TestApp.next();
        assertTrue(TestApp.until(() -> "青年律师公益讲堂开讲".equals(text(news, R.id.tv_titles))));
    }
}
