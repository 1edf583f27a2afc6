/*
 * Tests the news search and the notice detail screen against the stub portal server. It covers
 * search from the main screen, detail opened by rid or by flag, attachment rows, sharing, and the
 * log calls the server records. setUp starts the servers and calls TestApp.firstRunDone before
 * each test. The detail helper builds an intent with one key and a title extra and starts the
 * screen. Assertions read both the screen and portal.log(), the stub's list of received calls.
 */
package com.telvefen.sdls.activities;

import static com.telvefen.sdls.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvefen.sdls.MainActivity;
import com.telvefen.sdls.R;
import com.telvefen.sdls.TestApp;
import com.telvefen.sdls.model.AllNotice;
import com.telvefen.sdls.pullrefreshview.PullToRefreshListView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class NoticeDetailTest {

    /**
     * Stub server whose log() lines the tests search for LogService calls.
     */
    private PortalServer portal;

    @Before
    public void setUp() throws Exception {
        portal = TestApp.servers();
        TestApp.firstRunDone();
    }

    /**
     * In these tests the key is rid or flag. The title extra is always set alongside it.
     */
    private static AllNoticeDetailActivity detail(String key, String value, String title) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AllNoticeDetailActivity.class);
        i.putExtra(key, value);
        i.putExtra("title", title);
        return TestApp.start(AllNoticeDetailActivity.class, i);
    }

    @Test
    public void searchFromTheMainScreenFindsNewsAndOpensThem() throws Exception {
        MainActivity main = TestApp.start(MainActivity.class);
        main.findViewById(R.id.ll_right_search).performClick();
        LawExpressActivity search = (LawExpressActivity) TestApp.next();
        search.findViewById(R.id.tv_search).performClick();
        // An empty key is refused with a toast.
        assertEquals("请输入关键字！", ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(R.id.et_key)).setText(" 律师事务所 ");
        search.findViewById(R.id.tv_search).performClick();
        // The key is entered with spaces around it, and the search still reports 6 results in
        // tv_num.
        assertTrue(TestApp.until(() -> "6".equals(text(search, R.id.tv_num))));
        ListView lv = ((PullToRefreshListView) search.findViewById(R.id.list_view)).getRefreshableView();
        // The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter. Unwrapping it
        // means getCount covers only the results.
        ListAdapter found = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        assertEquals(6, found.getCount());
        AllNotice.Notice first = (AllNotice.Notice) found.getItem(0);
        // Clicking the row view built by getView fires that row's own listener, which opens the
        // detail screen.
        found.getView(0, null, lv).performClick();
        AllNoticeDetailActivity d = (AllNoticeDetailActivity) TestApp.next();
        assertTrue(TestApp.until(() -> first.titles.equals(text(d, R.id.tv_titles))));

        ((EditText) search.findViewById(R.id.et_key)).setText("不存在的词");
        search.findViewById(R.id.tv_search).performClick();
        assertTrue(TestApp.until(() -> "0".equals(text(search, R.id.tv_num))));
        // The new search empties the same adapter object, so the reference kept from before now
        // counts 0.
        assertEquals(0, found.getCount());
    }

    @Test
    public void detailByRidShowsPicturesLogsAndShares() throws Exception {
        // Signing in first makes the detail log carry uid=zhangwei.
        TestApp.login("10", "zhangwei", "Lawyer@2026");
        AllNoticeDetailActivity d = detail("rid", "1001", "行业动态");
        assertTrue(TestApp.until(() -> "律师行业年度发展报告发布".equals(text(d, R.id.tv_titles))));
        assertEquals("市律协", text(d, R.id.tv_author));
        assertEquals("发布时间:  2026-12-10", text(d, R.id.tv_appdate));
        LinearLayout pics = d.findViewById(R.id.ll_image_content);
        assertEquals(1, pics.getChildCount());
        ImageView pic = pics.getChildAt(0).findViewById(R.id.iv_pic);
        assertTrue(TestApp.until(() -> pic.getDrawable() != null));
        // rid 1001 has no attachments, so the attachment section stays hidden.
        assertEquals(android.view.View.GONE, d.findViewById(R.id.ll_accessory).getVisibility());
        // Viewing a detail by rid is logged through LogService.detailLog with the rid and the user
        // id. The log lines are matched by prefix and contents.
        assertTrue(TestApp.until(() -> portal.log().stream().anyMatch(l -> l.startsWith("LogService.detailLog") && l.contains("rid=1001")
                && l.contains("uid=zhangwei"))));

        d.findViewById(R.id.ll_right).performClick();
        // The right button opens the share dialog. Choosing the WeChat row closes the dialog, and
        // the parameters last shared are then read back from the Wechat platform.
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        share.findViewById(R.id.tv_dialog_weixin).performClick();
        assertFalse(share.isShowing());
        assertTrue(TestApp.until(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast())));
        Platform.ShareParams shared = ShareSDK.getPlatform("Wechat").getLastShared();
        assertEquals("律师行业年度发展报告发布", shared.get("title"));
        // The shared link ends with the news path for this rid.
        assertTrue(String.valueOf(shared.get("url")).endsWith("/news/1001"));

        // The server has nothing for rid 0, so the screen shows the 暂无数据 toast and keeps an empty
        // title.
        AllNoticeDetailActivity missing = detail("rid", "0", "行业动态");
        assertTrue(TestApp.until(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("", text(missing, R.id.tv_titles));
        // If the latest dialog is still the same object after the tap, no share dialog was
        // created.
        Dialog last = ShadowDialog.getLatestDialog();
        missing.findViewById(R.id.ll_right).performClick(); // nothing to share
        assertTrue(ShadowDialog.getLatestDialog() == last);
    }

    @Test
    public void attachmentRowOpensItsPath() throws Exception {
        AllNoticeDetailActivity d = detail("rid", "2001", "通知公告");
        LinearLayout files = d.findViewById(R.id.ll_accessory_content);
        assertTrue(TestApp.until(() -> files.getChildCount() == 1));
        // Each attachment row is numbered from 1, with 、 before the attachment name.
        assertEquals("1、年度考核登记表", ((TextView) files.getChildAt(0)).getText().toString());
        // Clearing first makes sure the next started activity comes from the attachment tap, not
        // from starting the detail screen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        files.getChildAt(0).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The attachment opens through ACTION_VIEW on its file URL, not inside this app's screens.
        assertTrue(open.getDataString(), open.getDataString().endsWith("/files/2001-1.html"));
    }

    @Test
    public void detailByFlagAndTheComplaintCentreLog() throws Exception {
        AllNoticeDetailActivity d = detail("flag", "tszx", "投诉中心");
        assertTrue(TestApp.until(() -> "投诉中心".equals(text(d, R.id.tv_titles))));
        // A page opened by flag writes a saveModLog entry with type=6 instead of the per-item
        // detail log.
        assertTrue(TestApp.until(() -> portal.log().stream().anyMatch(l -> l.startsWith("LogService.saveModLog") && l.contains("type=6"))));
        assertFalse(portal.log().stream().anyMatch(l -> l.startsWith("LogService.detailLog")));

        // The reset stops the 暂无数据 check below from matching a toast left over from earlier.
        ShadowToast.reset();
        AllNoticeDetailActivity none = detail("flag", "nothing", "会员福利");
        assertTrue(TestApp.until(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("", text(none, R.id.tv_titles));
    }
}
