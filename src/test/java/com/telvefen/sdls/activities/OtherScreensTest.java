/*
 * Robolectric tests that start four screens by intent, with no path through the app, and check
 * what each shows. The notice detail screen is driven by its "rid" extra and reads its content
 * from the stub servers. The share screen is checked through ShareSDK's record of the last share
 * on each platform and through the one-key share. The raw-data screen is tried once with an active
 * network and once with none. The address picker's adapter is compared against the string array
 * resource.
 */
package com.telvefen.sdls.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qzone.QZone;

import com.telvefen.sdls.R;
import com.telvefen.sdls.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The screens nothing in the app opens, started from their manifest declaration. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    @Test
    public void oldNoticeDetailShowsANoticeAndNothingForAnUnknownOne() throws Exception {
        // The stub servers must be running before the activity starts, because the screen sends
        // its request while it is being created.
        TestApp.servers();
        OldAllNoticeDetailActivity old = TestApp.start(OldAllNoticeDetailActivity.class, notice("2002"));
        // The title arrives from an asynchronous reply, so the test polls with until instead of
        // asserting at once.
        assertTrue(TestApp.until(() -> "关于申请律师执业的提请公告".equals(text(old, R.id.tv_titles))));
        assertEquals("<p>以下人员申请律师执业，现予公告。</p>",
                shadowOf((WebView) old.findViewById(R.id.news_detail_wv)).getLastLoadDataWithBaseURL().data);
        // A second rid that the server has no notice for: the screen keeps an empty title and
        // never loads the WebView.
        OldAllNoticeDetailActivity none = TestApp.start(OldAllNoticeDetailActivity.class, notice("2999"));
        // A fixed wait replaces until here, because the expected result is that nothing changes,
        // and there is no state to poll for.
        TestApp.idle(500);
        assertEquals("", text(none, R.id.tv_titles));
        assertNull(shadowOf((WebView) none.findViewById(R.id.news_detail_wv)).getLastLoadDataWithBaseURL());
    }

    @Test
    public void shareTestSendsToEachTarget() {
        ShareTestActivity share = TestApp.start(ShareTestActivity.class);
        // buttons and names are parallel arrays: the click on buttons[i] must leave a non-null
        // last share on the platform named names[i].
        int[] buttons = {R.id.bt_mail, R.id.bt_qq, R.id.bt_qqZone, R.id.bt_weibo, R.id.bt_pengyou};
        String[] names = {"Email", "QQ", QZone.NAME, "SinaWeibo", "WechatMoments"};
        for (int i = 0; i < buttons.length; i++) {
            share.findViewById(buttons[i]).performClick();
            assertTrue(names[i], ShareSDK.getPlatform(names[i]).getLastShared() != null);
        }
        share.findViewById(R.id.bt_wechart).performClick(); // through the one-key share, silently
        // The one-key share does its work in posted steps, so the looper must run before the
        // dialog and platform records can be read.
        TestApp.idle(100);
        // The same title must reach both the one-key dialog and the platform, and the toast shows
        // that the success callback ran.
        assertEquals("ShareSDK--Title", OnekeyShare.getLastShown().get("title"));
        assertEquals("ShareSDK--Title", ShareSDK.getPlatform("Wechat").getLastShared().get("title"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void testDataShowsTheRawReplyAndNeedsANetwork() throws Exception {
        TestApp.servers();
        TestApp.login("10", "zhangwei", "Lawyer@2026");
        TestDataActivity data = TestApp.start(TestDataActivity.class);
        data.findViewById(R.id.bt_test).performClick();
        // The screen shows the server's raw reply, so a leading "{" shows that the reply has
        // replaced the earlier text.
        assertTrue(TestApp.until(() -> text(data, R.id.tv_main).startsWith("{")));
        assertEquals("{\"result\":\"0\",\"content\":[{\"type\":\"001\",\"yflag\":\"1\"},{\"type\":\"002\",\"yflag\":\"1\"}]}",
                text(data, R.id.tv_main));

        ConnectivityManager cm = (ConnectivityManager) data.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app's connectivity check reports that there is no
        // connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        ((TextView) data.findViewById(R.id.tv_main)).setText("");
        data.findViewById(R.id.bt_test).performClick();
        // A fixed wait again, because the expected outcome is that no reply arrives.
        TestApp.idle(500);
        assertEquals("无网络，请检查网络连接！", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(data, R.id.tv_main));
    }

    @Test
    public void selectAddressListsTheRegions() {
        SelectAddressActivity select = TestApp.start(SelectAddressActivity.class);
        assertEquals("地址选择", text(select, R.id.tv_title));
        ListView lv = select.findViewById(R.id.lv_selectAddress);
        String[] all = select.getResources().getStringArray(R.array.address);
        // The adapter has one row for each entry of the address array, with no header or footer
        // rows.
        assertEquals(all.length, lv.getAdapter().getCount());
        assertEquals("北京市", lv.getAdapter().getItem(0));
    }

    /**
     * rid selects which notice the detail screen fetches; title is passed alongside it as a second
     * extra.
     */
    private static Intent notice(String rid) {
        return new Intent(RuntimeEnvironment.getApplication(), OldAllNoticeDetailActivity.class).putExtra("rid", rid).putExtra("title", "通知公告");
    }

    /**
     * Casts without a null check, so id must name a TextView in the activity's layout.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
