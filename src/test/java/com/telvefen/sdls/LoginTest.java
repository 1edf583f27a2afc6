/*
 * Covers login, remembered sessions, logout, password reset and forced password change against
 * stub servers. Each test starts the servers, drives the Login, ResetPW or ChangePwdActivity
 * screens by typing into fields and clicking, and reads the results from toasts and alert dialogs.
 * LayerApplication's isLogin and static mUser hold the session, and calling onCreate again stands
 * for the next app start that reloads the saved user. The stored password is checked by passing it
 * back through EncryptUtil. The portal stub's log and SMS records show what reached the server.
 */
package com.telvefen.sdls;

import static com.telvefen.sdls.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.telvefen.sdls.activities.ChangePwdActivity;
import com.telvefen.sdls.utils.EncryptUtil;
import com.telvefen.sdls.utils.SharePreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The same application object across calls, so onCreate and isLogin act on the live session.
     */
    private final LayerApplication app = (LayerApplication) RuntimeEnvironment.getApplication();

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The message of the showing alert dialog once it is up. */
    private static String alert() {
        // Waits until an alert is up and showing, then returns its message.
        TestApp.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Clicks a button of the latest alert, then idles so that the click's follow-up, such as a
     * logout or a closing screen, can finish.
     */
    private static void press(int button) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(button).performClick();
        TestApp.idle(200);
    }

    @Test
    public void loginIsRememberedUntilLogoutFromTheMenu() throws Exception {
        PortalServer portal = TestApp.servers();
        // An empty username is rejected on the device: Login stays open and shows a toast.
        assertFalse(TestApp.login("10", "", "Lawyer@2026").isFinishing());
        assertEquals("请输入用户名!", ShadowToast.getTextOfLatestToast());
        // A wrong password is rejected by the server with a toast, and the session stays logged
        // out.
        assertFalse(TestApp.login("10", "zhangwei", "wrong").isFinishing());
        assertEquals("用户名或密码错误!", ShadowToast.getTextOfLatestToast());
        assertFalse(app.isLogin);

        Login login = TestApp.start(Login.class);
        type(login, R.id.et_name, "zhangwei");
        type(login, R.id.et_yanzhengma, "Lawyer@2026");
        ((android.widget.CheckBox) login.findViewById(R.id.cb_remember_login)).setChecked(true); // 自动登录
        // The remember-login box alone is not enough: login is refused until the agreement box is
        // also checked.
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("请先勾选协议!", ShadowToast.getTextOfLatestToast());
        ((android.widget.CheckBox) login.findViewById(R.id.cb_yinsi)).setChecked(true);
        login.findViewById(R.id.tv_login).performClick();
        // A successful login finishes Login with RESULT_OK and fills mUser with the server's name
        // for the user.
        assertTrue(TestApp.until(login::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(app.isLogin);
        assertEquals("张伟", LayerApplication.mUser.xm);
        // the password stays plain in memory and is stored transformed once, for law search's court
        assertEquals("Lawyer@2026", LayerApplication.mUser.password);
        // Passing the stored value through encryptOrDecryptContent again gives back the plain
        // password, so the same call both encodes and decodes.
        assertEquals("Lawyer@2026", EncryptUtil.encryptOrDecryptContent(SharePreUtil.getInstance().getString("password")));
        // The login is also reported to the portal, and the wait covers that asynchronous
        // saveUserLog call.
        assertTrue(TestApp.until(() -> portal.log().stream().anyMatch(l -> l.startsWith("LogService.saveUserLog") && l.contains("uid=zhangwei"))));

        // the next start brings the user back
        LayerApplication.mUser = new com.telvefen.sdls.model.User();
        app.isLogin = false;
        app.onCreate();
        assertTrue(app.isLogin);
        assertEquals("zhangwei", LayerApplication.mUser.username);
        assertEquals("Lawyer@2026", LayerApplication.mUser.password);
        // A new Login screen is prefilled with the remembered username.
        assertEquals("zhangwei", text(TestApp.start(Login.class), R.id.et_name));

        TestApp.firstRunDone();
        MainActivity main = TestApp.start(MainActivity.class);
        // The lawyer panel on the main screen only shows while logged in.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_lawyer).getVisibility());
        main.findViewById(R.id.tv_lawyer_exit).performClick();
        assertTrue(alert().contains("确定退出"));
        // The negative button cancels the exit, so the session survives.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(app.isLogin);
        main.findViewById(R.id.tv_lawyer_exit).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming clears the session, hides the panel and changes the first menu item to the
        // login entry.
        assertFalse(app.isLogin);
        assertEquals(View.GONE, main.findViewById(R.id.ll_lawyer).getVisibility());
        assertEquals("登录", MainActivityTest.menu(main).get(0));
        app.onCreate();
        // After logout the next start does not restore the user, so logout also cleared the stored
        // login.
        assertFalse(app.isLogin);
    }

    @Test
    public void resetPasswordSendsANewOneThatMustBeChanged() throws Exception {
        PortalServer portal = TestApp.servers();
        Login login = TestApp.start(Login.class);
        login.findViewById(R.id.reset_pw).performClick();
        ResetPW reset = (ResetPW) TestApp.next();
        // An empty phone number is rejected before any request, with a toast.
        reset.findViewById(R.id.tv_ok).performClick();
        assertEquals("请输入手机号!", ShadowToast.getTextOfLatestToast());

        type(reset, R.id.et_name, "13900009999");
        reset.findViewById(R.id.tv_getyanzhengma).performClick();
        // An unknown number gets a server answer in an alert, and the screen stays open.
        assertEquals("该手机号未注册", alert());
        press(DialogInterface.BUTTON_POSITIVE);

        String phone = "13800000001";
        type(reset, R.id.et_name, phone);
        reset.findViewById(R.id.tv_getyanzhengma).performClick();
        assertEquals("验证码已发送，请注意查收", alert());
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(reset.isFinishing());
        // Keeps only the digits of the SMS, which yields the verification code.
        String code = portal.sms(phone).replaceAll("\\D", "");

        reset.findViewById(R.id.tv_ok).performClick();
        assertEquals("请输入验证码!", ShadowToast.getTextOfLatestToast());
        // Adding a digit makes the code wrong while keeping it numeric.
        type(reset, R.id.et_yanzhengma, code + "0");
        reset.findViewById(R.id.tv_ok).performClick();
        assertEquals("验证码错误", alert());
        // The error alert is dismissed directly, with no button, before the right code is typed.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        type(reset, R.id.et_yanzhengma, code);
        reset.findViewById(R.id.tv_ok).performClick();
        assertTrue(alert().startsWith("新密码已通过短信发送"));
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming the success alert closes the reset screen.
        assertTrue(reset.isFinishing());

        String sent = portal.sms(phone);
        // The new password is the text after the 是 character in the second SMS.
        String password = sent.substring(sent.indexOf("是") + 1);
        // The old password no longer works once the reset has gone through.
        assertFalse(TestApp.login("10", "zhangwei", "Lawyer@2026").isFinishing()); // the old one is gone
        assertFalse(TestApp.login("10", "zhangwei", password).isFinishing());
        // A reset password counts as an initial one, so login stays open and asks for a change
        // instead of finishing.
        assertTrue(alert().contains("初始密码"));
        press(DialogInterface.BUTTON_NEGATIVE); // 取消: back on the main screen, signed out
        TestApp.firstRunDone();
        assertEquals("登录", MainActivityTest.menu(TestApp.start(MainActivity.class)).get(0));
    }

    @Test
    public void changePasswordFollowsTheRules() throws Exception {
        TestApp.servers();
        // This account still has its initial password, so login asks for a change and does not
        // sign in.
        Login login = TestApp.login("10", "lisi", "Start@2026");
        assertFalse(login.isFinishing());
        assertFalse(app.isLogin);
        assertTrue(alert().contains("初始密码"));
        press(DialogInterface.BUTTON_POSITIVE);
        // The intent is kept so the change screen's result can be handed back to Login by hand
        // below.
        Intent started = shadowOf(login).peekNextStartedActivityForResult().intent;
        ChangePwdActivity change = (ChangePwdActivity) TestApp.next();
        assertEquals("李思", text(change, R.id.name));
        assertEquals("lisi", text(change, R.id.userName));

        type(change, R.id.oldPwd, "Start@2026");
        // Each row gives new password, repeat and expected toast. The rows are checked in that
        // order: length first (6 characters is under 8), then the character rules, then the match,
        // then the code.
        String[][] wrong = {
                {"New@27", "New@27", "密码长度必须在8位以上"},
                {"abcdefgh", "abcdefgh", "新密码不符合规则"},
                {"New@2027x", "New@2027y", "两次密码输入不一致，请重新输入"},
                {"New@2027x", "New@2027x", "验证码输入不正确，请重新输入"}};
        for (String[] w : wrong) {
            type(change, R.id.newPwd, w[0]);
            type(change, R.id.againPwd, w[1]);
            // "1" stands as the verification code, which does not match the shown code, so only
            // the last row reaches the code check.
            type(change, R.id.code, "1");
            change.findViewById(R.id.save).performClick();
            assertEquals(w[2], ShadowToast.getTextOfLatestToast());
        }
        // With a correct code, a wrong old password passes the local checks and is refused by the
        // server, and the screen stays open.
        type(change, R.id.oldPwd, "Start@2025");
        // The verification code is the number shown on the screen itself, copied into the code
        // field.
        type(change, R.id.code, text(change, R.id.randomNum));
        change.findViewById(R.id.save).performClick();
        assertTrue(TestApp.until(() -> "原始密码错误!".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(change.isFinishing());

        type(change, R.id.oldPwd, "Start@2026");
        type(change, R.id.code, text(change, R.id.randomNum));
        change.findViewById(R.id.save).performClick();
        assertTrue(TestApp.until(change::isFinishing));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Robolectric does not deliver results between activities on its own, so the change
        // screen's result is passed to Login here.
        shadowOf(login).receiveResult(started, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        // Login treats a successful change as a completed login and finishes with the session set.
        assertTrue(login.isFinishing());
        assertTrue(app.isLogin);
        assertEquals("lisi", LayerApplication.mUser.username);
        app.onCreate(); // the next start reads back the new password, stored transformed like a login's
        assertEquals("New@2027x", LayerApplication.mUser.password);
        assertEquals("New@2027x", EncryptUtil.encryptOrDecryptContent(SharePreUtil.getInstance().getString("password")));

        // the server took the new password: it signs in straight away now
        assertTrue(TestApp.login("10", "lisi", "New@2027x").isFinishing());
    }
}
