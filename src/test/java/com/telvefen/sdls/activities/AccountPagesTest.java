/*
 * Tests the agreement and privacy web pages reached from the privacy dialog, the menu and the
 * login screen, the app-share QR code and its sharing, and the member's own QR code. qr() decodes
 * the bitmap an ImageView shows with ZXing, so the tests compare the text the code carries. setUp
 * marks only the tips as seen, so the first test still gets the privacy dialog. The portal field
 * keeps the server handle so its request log can be checked.
 */
package com.telvefen.sdls.activities;

import static com.telvefen.sdls.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralmeren.lawsearch.CodeShareActivity;
import com.telvefen.sdls.Login;
import com.telvefen.sdls.MainActivity;
import com.telvefen.sdls.MainActivityTest;
import com.telvefen.sdls.R;
import com.telvefen.sdls.TestApp;
import com.telvefen.sdls.utils.SharePreUtil;

import cn.sharesdk.framework.ShareSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {

    /**
     * Set in setUp; myQrCodeIsOnlyForALawyer reads its request log.
     */
    private PortalServer portal;

    @Before
    public void setUp() throws Exception {
        portal = TestApp.servers();
        SharePreUtil.getInstance().putBoolean("index_tips", true);
    }

    /** The text of the QR code an image view shows. */
    private static String qr(ImageView iv) throws Exception {
        // The view must hold a BitmapDrawable, otherwise the cast throws.
        Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        // One ARGB int per pixel, width times height, in the row order that RGBLuminanceSource
        // reads.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // QRCodeReader throws NotFoundException when it finds no code in the image.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    @Test
    public void agreementAndPrivacyPages() throws Exception {
        MainActivity main = TestApp.start(MainActivity.class);
        // the first-run privacy dialog links to the agreement
        TextView content = MainActivityTest.dialog("同意").findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        // The first clickable span in the dialog text is the agreement link; its click queues
        // WebActivity, which TestApp.next then starts.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);
        WebActivity agreement = (WebActivity) TestApp.next();
        assertEquals("用户协议", text(agreement, R.id.tv_title));
        // The page is checked by the URL its WebView last loaded.
        assertEquals("https://assoc-portal.example/appyhxy.htm",
                shadowOf((WebView) agreement.findViewById(R.id.wv_web)).getLastLoadedUrl());

        // The privacy entry of the menu opens the same WebActivity with the privacy title.
        MainActivityTest.clickMenu(main, "隐私声明");
        WebActivity privacy = (WebActivity) TestApp.next();
        assertEquals("隐私声明", text(privacy, R.id.tv_title));
        assertEquals("https://assoc-portal.example/appyssm.htm",
                shadowOf((WebView) privacy.findViewById(R.id.wv_web)).getLastLoadedUrl());

        // the login screen's links
        TextView links = TestApp.start(Login.class).findViewById(R.id.tv_yinsi);
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
        // The login screen's text carries two links; the second opens the privacy page.
        assertEquals(2, spans.length);
        spans[1].onClick(links);
        assertEquals("隐私声明", text(TestApp.next(), R.id.tv_title));
    }

    @Test
    public void codeShareShowsTheAppAddressAndShares() throws Exception {
        MainActivity main = TestApp.start(MainActivity.class);
        MainActivityTest.clickMenu(main, "二维码分享");
        CodeShareActivity share = (CodeShareActivity) TestApp.next();
        // The expected text comes from the same string resource, so the QR code must carry it
        // exactly.
        String url = share.getString(R.string.code_share_url);
        assertEquals(url, qr(share.findViewById(R.id.iv_code_share)));

        share.findViewById(R.id.tv_code_share).performClick();
        // Picks the first item of the share list dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 微信
        assertTrue(TestApp.until(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast())));
        // The shared parameters carry the same URL, with the image as a Bitmap.
        assertEquals(url, ShareSDK.getPlatform("Wechat").getLastShared().get("url"));
        assertTrue(ShareSDK.getPlatform("Wechat").getLastShared().get("imageData") instanceof Bitmap);
    }

    @Test
    public void myQrCodeIsOnlyForALawyer() throws Exception {
        // Marks the privacy dialog seen as well, so the menu is reachable.
        SharePreUtil.getInstance().putBoolean("yinsiautoshow", true);
        TestApp.login("20", "jinghua", "Firm@2026");
        MainActivity main = TestApp.start(MainActivity.class);
        // Signed in with the law firm identity ("20"), the menu has no QR-code entry.
        assertFalse(MainActivityTest.menu(main).contains("我的二维码")); // a law firm has none

        TestApp.login("10", "zhangwei", "Lawyer@2026");
        // A fresh start after the lawyer's sign-in rebuilds the menu with the entry.
        main = TestApp.start(MainActivity.class);
        MainActivityTest.clickMenu(main, "我的二维码");
        MyErCodeActivity mine = (MyErCodeActivity) TestApp.next();
        ImageView code = mine.findViewById(R.id.iv_erCode);
        // The code image is filled in after a load, so it is polled for.
        assertTrue(TestApp.until(() -> code.getDrawable() instanceof BitmapDrawable));
        assertEquals(View.GONE, mine.findViewById(R.id.tv_noCodeTipText).getVisibility());
        assertTrue(qr(code).endsWith("/lawyer/11101200810001")); // zhangwei's licence number
        // Opening the screen sent the server a saveModLog request with type=9.
        assertTrue(portal.log().stream().anyMatch(l -> l.startsWith("LogService.saveModLog") && l.contains("type=9")));
    }
}
