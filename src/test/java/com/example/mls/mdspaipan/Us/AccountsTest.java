/*
 * Tests registration, login, password reset, password change and signed-request refusal through
 * the real account screens talking to a StandInServer. The helpers read what the server produced:
 * captcha() returns the image code it last drew, and sms() takes the code from the last SMS it
 * holds for a phone. toast() and dialogAfter() click a view and wait for the reaction. setUp
 * leaves no user logged in. Stored passwords are compared with StandInServer.sha1 of the expected
 * value.
 */
package com.example.mls.mdspaipan.Us;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.example.mls.mdspaipan.Host;
import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.TkNote;
import com.example.mls.mdspaipan.Util.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** 账号的各个界面，连替身服务器。 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    static final String PHONE = "13800138000", OTHER = "13900139000";
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        Host.phone();
        server = StandInServer.start(0);
        server.pointApp();
        AppConfig.isLoggedIn = false;
        UserSession.clearSession();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Clicks and returns the text of the toast that follows. */
    static String toast(View v) throws Exception {
        // Counting toasts before the click lets the wait tell a new toast from an older one with
        // the same text.
        final int n = ShadowToast.shownToastCount();
        v.performClick();
        Host.until(() -> ShadowToast.shownToastCount() > n);
        return ShadowToast.getTextOfLatestToast();
    }

    static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Waits until the image code is shown (the submit button turns white) and returns the code the server drew. */
    String captcha(final Button submit) throws Exception {
        // The submit text turning white marks that the image code has arrived, and only then does
        // lastCode belong to this screen.
        Host.until(() -> submit.getCurrentTextColor() == Color.WHITE);
        return server.images.lastCode;
    }

    String sms(String phone) {
        // Reads the last SMS the server holds for the phone and has UserSession.extractNumber take
        // the code from it.
        return UserSession.extractNumber(server.sms.last(phone), 6);
    }

    String login(String phone, String pwd) throws Exception {
        ULogin ul = Robolectric.buildActivity(ULogin.class).setup().get();
        type(ul, R.id.et_login_u_id, phone);
        type(ul, R.id.et_login_u_pwd, pwd);
        // Each call builds a fresh ULogin, so one test can log in several times.
        return toast(ul.findViewById(R.id.login_view_login_btn));
    }

    AlertDialog dialogAfter(View v) throws Exception {
        v.performClick();
        Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void registerWithImageAndSmsCode() throws Exception {
        RegOp reg = Robolectric.buildActivity(RegOp.class).setup().get();
        Button next = (Button) reg.findViewById(R.id.reg_view_reg1_btn);
        type(reg, R.id.reg_view_uid_et, PHONE);
        // The image code has to be typed before next is clicked, and captcha(next) waits until it
        // has been drawn.
        type(reg, R.id.reg_view_validate_img_code_et, captcha(next));
        next.performClick();
        Host.until(reg::isFinishing);
        RegOpPwd step2 = Host.follow(reg);
        String code = sms(PHONE);
        type(step2, R.id.reg_pwd_wiew_sm_code_et, code);
        AlertDialog done = dialogAfter(step2.findViewById(R.id.reg_pwd_view_submit_btn));
        assertTrue(shadowOf(done).getMessage().toString().contains("注册成功"));
        // After registration the SMS code becomes the password: the dialog shows it, the session
        // is logged in, and the server stores its sha1.
        assertTrue(shadowOf(done).getMessage().toString().contains(code));
        assertTrue(AppConfig.isLoggedIn);
        assertEquals(StandInServer.sha1(code), server.users.get(PHONE).pwd);
    }

    @Test
    public void registrationRefusals() throws Exception {
        server.addUser(PHONE, "abc123");
        RegOp reg = Robolectric.buildActivity(RegOp.class).setup().get();
        Button next = (Button) reg.findViewById(R.id.reg_view_reg1_btn);
        type(reg, R.id.reg_view_uid_et, PHONE);
        type(reg, R.id.reg_view_validate_img_code_et, captcha(next));
        // A phone that is already registered is refused even with the right image code.
        assertEquals("该手机号码已经被注册了", toast(next));

        type(reg, R.id.reg_view_uid_et, OTHER);
        // The wrong code is the drawn four-digit code plus one, wrapped and zero-padded, so 0042
        // becomes 0043 and 9999 becomes 0000, and it always differs from the drawn code.
        String wrong = String.format("%04d", (Integer.parseInt(captcha(next)) + 1) % 10000);
        type(reg, R.id.reg_view_validate_img_code_et, wrong);
        assertEquals("验证码错误", toast(next));

        type(reg, R.id.reg_view_validate_img_code_et, captcha(next));
        next.performClick();
        Host.until(reg::isFinishing);
        RegOpPwd step2 = Host.follow(reg);
        // Chooses a code that cannot equal the one sent: 000000, or 111111 when 000000 was the
        // code sent.
        type(step2, R.id.reg_pwd_wiew_sm_code_et, sms(OTHER).equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", toast(step2.findViewById(R.id.reg_pwd_view_submit_btn)));
    }

    @Test
    public void termsToggleAndPage() throws Exception {
        RegOp reg = Robolectric.buildActivity(RegOp.class).setup().get();
        Button next = (Button) reg.findViewById(R.id.reg_view_reg1_btn);
        // Waits for the screen's image code first, so its start-up is done before the toggle is
        // tried.
        captcha(next);
        View agree = reg.findViewById(R.id.reg_view_tk_ty_iv);
        // The agree icon toggles: the first click disables next and the second enables it again.
        agree.performClick();
        assertFalse(next.isEnabled());
        agree.performClick();
        assertTrue(next.isEnabled());
        reg.findViewById(R.id.reg_view_tk_note_tv).performClick();
        TkNote note = Host.follow(reg);
        String texts = Host.texts(note.getWindow().getDecorView(), new StringBuilder()).toString();
        // Two numbered headings show that the terms text was loaded.
        assertTrue(texts.contains("1.关于软件"));
        assertTrue(texts.contains("4.用户注册"));
    }

    @Test
    public void loginWithPhoneAndPassword() throws Exception {
        server.addUser(PHONE, "abc123");
        assertEquals("登录成功", login(PHONE, "abc123"));
        assertTrue(AppConfig.isLoggedIn);
        // The session's user number is the server's pnum for that phone, in decimal text.
        assertEquals("" + server.users.get(PHONE).pnum, UserSession.userNumber);
    }

    @Test
    public void loginRefusals() throws Exception {
        server.addUser(PHONE, "abc123");
        assertEquals("用户名或密码有误", login(PHONE, "abc124"));
        assertEquals("用户不存在", login(OTHER, "abc123"));
        // A five-character password is refused on the device, since the request count does not
        // change.
        int sent = server.requests();
        assertEquals("请输入有效的密码", login(PHONE, "abc12"));
        assertEquals(sent, server.requests());
        // A disabled account is refused even with the right password, and the session stays logged
        // out.
        server.disable(PHONE);
        assertEquals("账户已禁用", login(PHONE, "abc123"));
        assertFalse(AppConfig.isLoggedIn);
    }

    @Test
    public void resetPasswordThenLogIn() throws Exception {
        server.addUser(PHONE, "abc123");
        ULogin ul = Robolectric.buildActivity(ULogin.class).setup().get();
        // The forgotten-password link starts at the login screen and follows the same image-code
        // and SMS-code steps as registration.
        ul.findViewById(R.id.login_view_pwd_fogot_tv).performClick();
        ReSetPwd reset = Host.follow(ul);
        Button next = (Button) reset.findViewById(R.id.pwd_reset_view_reg1_btn);
        type(reset, R.id.pwd_reset_view_uid_et, PHONE);
        type(reset, R.id.pwd_reset_view_validate_img_code_et, captcha(next));
        next.performClick();
        Host.until(reset::isFinishing);
        ResetPwdNext step2 = Host.follow(reset);
        String code = sms(PHONE);
        type(step2, R.id.pwd_retnext_wiew_sm_code_et, code);
        AlertDialog done = dialogAfter(step2.findViewById(R.id.pwd_retnext_view_submit_btn));
        assertTrue(shadowOf(done).getMessage().toString().contains(code));
        // the new password and the counter are what is kept
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("ppUULogin", 0);
        // The ppUULogin preferences hold sha1 of the SMS code under pwwdw and the server's dcBase
        // under dcode.
        assertEquals(StandInServer.sha1(code), sp.getString("pwwdw", ""));
        assertEquals(server.users.get(PHONE).dcBase, sp.getLong("dcode", 0));
        // The negative button closes the dialog. After that the old password fails and the SMS
        // code logs in.
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("用户名或密码有误", login(PHONE, "abc123"));
        assertEquals("登录成功", login(PHONE, code));
    }

    @Test
    public void changePassword() throws Exception {
        server.addUser(PHONE, "abc123");
        assertEquals("登录成功", login(PHONE, "abc123"));
        UpdatePwd up = Robolectric.buildActivity(UpdatePwd.class).setup().get();
        View ok = up.findViewById(R.id.update_pwd_view_submit_btn);
        type(up, R.id.update_pwd_wiew_pwd_et, "new456");
        type(up, R.id.update_pwd_wiew_re_pwd_et, "new457");
        assertEquals("两次输入密码不一致", toast(ok));
        type(up, R.id.update_pwd_wiew_pwd_et, "new_456");
        // The re-entry still reads new457 in this try and the next, so the character and length
        // rules are checked before the two entries are compared.
        assertEquals("密码格式为数字、字母或混合", toast(ok));
        type(up, R.id.update_pwd_wiew_pwd_et, "n456");
        assertEquals("密码长度应该是6-16位", toast(ok));
        type(up, R.id.update_pwd_wiew_pwd_et, "new456");
        type(up, R.id.update_pwd_wiew_re_pwd_et, "new456");
        // a public key that cannot be read: the screen says so and takes the next try
        String key = System.getProperty("mdspaipan.rsaPublicKey");
        // The key is taken from this system property at submit time. The saved value is restored
        // before the real try.
        System.setProperty("mdspaipan.rsaPublicKey", "00");
        assertEquals("密码格式不合法", toast(ok));
        System.setProperty("mdspaipan.rsaPublicKey", key);
        assertEquals("密码修改成功", toast(ok));

        // After logout the old password fails and the new one works.
        UserSession.logout(up);
        assertEquals("用户名或密码有误", login(PHONE, "abc123"));
        assertEquals("登录成功", login(PHONE, "new456"));
    }

    /** Signed requests with a wrong hash are refused: UpdatePwd says 更新失败, and a screen that reads code 5 opens ULogin. */
    @Test
    public void signatureCheck() throws Exception {
        server.addUser(PHONE, "abc123");
        assertEquals("登录成功", login(PHONE, "abc123"));
        // Changing only the session's password makes the request signature wrong while the user
        // stays logged in.
        UserSession.setPassword("abc124");
        UpdatePwd up = Robolectric.buildActivity(UpdatePwd.class).setup().get();
        type(up, R.id.update_pwd_wiew_pwd_et, "new456");
        type(up, R.id.update_pwd_wiew_re_pwd_et, "new456");
        assertEquals("更新失败", toast(up.findViewById(R.id.update_pwd_view_submit_btn)));

        final ArticInput in = Robolectric.buildActivity(ArticInput.class).setup().get();
        ((Spinner) in.findViewById(R.id.artic_input_style_sp)).setSelection(1);
        type(in, R.id.artic_input_title_et, "测局");
        type(in, R.id.artic_input_content_et, "甲子年生人，日主甲木，身旺。");
        in.findViewById(R.id.activity_artic_input_title_ok_iv).performClick();
        Host.until(in::isFinishing);
        assertTrue(Host.follow(in) instanceof ULogin);
    }
}
