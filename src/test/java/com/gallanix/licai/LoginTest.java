/*
 * Robolectric tests of the login, registration and password-setting screens, opened from
 * MainActivity's My tab or built directly, with SMS codes read back from the server through
 * lastSmsCode. Flows move between screens by consuming started intents with assertStarted and
 * building the next activity from one with start, so calls must match the order the app started
 * those screens. Results are checked through toasts, dialogs, finishing state and the values
 * UserPreferences holds afterwards. userTypes adds a real two-second pause where a second toast
 * would otherwise be suppressed.
 */
package com.gallanix.licai;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.gallanix.licai.activity.LoginActivity;
import com.gallanix.licai.activity.MainActivity;
import com.gallanix.licai.activity.RegisterActivity;
import com.gallanix.licai.activity.ResetPasswordActivity;
import com.gallanix.licai.activity.SetGesturePasswordActivity;
import com.gallanix.licai.activity.SettingPasswordActivity;
import com.gallanix.licai.util.UserPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/**
 * Login (password and SMS code), registration, forgotten and first login password, reached from
 * the app's start and answered by the stand-in server.
 */
public class LoginTest extends AppTestCase {

    @Test
    public void passwordLoginStoresLoginAndGoesToGestureSetup() throws Exception {
        // Finishing is the sign of success; the mobile number and a non-empty token must then be
        // stored, and gesture setup is the screen started next.
        LoginActivity login = openLogin();
        login.findViewById(R.id.radio_btn_login_password).performClick();
        type(login, R.id.edt_phone_number, "13800138000");
        type(login, R.id.edt_password, "abc12345");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        assertEquals("13800138000", UserPreferences.getInstance().getUserMobile());
        assertFalse(UserPreferences.getInstance().getToken().isEmpty());
        assertStarted(SetGesturePasswordActivity.class);
    }

    @Test
    public void smsLoginOfNewPhoneStoresLoginAndAsksForLoginPassword() throws Exception {
        LoginActivity login = openLogin();
        type(login, R.id.edt_phone_number, "13600136000");
        login.findViewById(R.id.tv_get_verification_code).performClick();
        // The code is read only after the success toast, once the server has sent and recorded it.
        waitFor(() -> "验证码发送成功！".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.edt_verification_code, server.lastSmsCode("13600136000"));
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        assertEquals("13600136000", UserPreferences.getInstance().getUserMobile());
        // start consumes the most recently started screen, SettingPasswordActivity, and
        // assertStarted the one started before it.
        SettingPasswordActivity setting = start(SettingPasswordActivity.class);
        assertStarted(SetGesturePasswordActivity.class);
        // The underscore breaks the letters-and-digits rule, so the toast refuses it; img_clear
        // then empties the field.
        type(setting, R.id.edt_password, "abc_1234");
        setting.findViewById(R.id.btn_setting).performClick();
        assertEquals("请输入6-16位数字及字母组成的密码", ShadowToast.getTextOfLatestToast());
        setting.findViewById(R.id.img_clear).performClick();
        assertEquals("", text(setting, R.id.edt_password));
        // The trailing space is dropped before saving, as the stored "set12345" shows.
        type(setting, R.id.edt_password, "set12345 ");
        setting.findViewById(R.id.btn_setting).performClick();
        waitFor(setting::isFinishing);
        assertEquals("登录密码设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("set12345", UserPreferences.getInstance().getPassword());

        // A fresh password login with the new password proves the server took it.
        LoginActivity again = passwordLogin("13600136000", "set12345");
        waitFor(again::isFinishing);
    }

    @Test
    public void loginRefusesMalformedPhoneWrongPasswordUnknownUserAndWrongCode() throws Exception {
        LoginActivity login = openLogin();
        // The 11 digits fail the app's format check: the code request and the login each show
        // their own message and send nothing.
        type(login, R.id.edt_phone_number, "12345678901");
        login.findViewById(R.id.tv_get_verification_code).performClick();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edt_verification_code, "123456");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());

        // Only the last code sent is good: one sent before it is refused.
        type(login, R.id.edt_phone_number, "13700137000");
        login.findViewById(R.id.tv_get_verification_code).performClick();
        waitFor(() -> "验证码发送成功！".equals(ShadowToast.getTextOfLatestToast()));
        String first = server.lastSmsCode("13700137000");
        // 61 seconds lets the countdown run out so the label reads 重新获取 and can be pressed again;
        // the toast reset keeps waitFor from matching the earlier success toast.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取", text(login, R.id.tv_get_verification_code));
        ShadowToast.reset();
        login.findViewById(R.id.tv_get_verification_code).performClick();
        waitFor(() -> "验证码发送成功！".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.edt_verification_code, first);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> "验证码错误或已失效".equals(ShadowToast.getTextOfLatestToast()));

        // Switching to password mode keeps the phone 13700137000 typed above.
        login.findViewById(R.id.radio_btn_login_password).performClick();
        type(login, R.id.edt_password, "wrong123");
        // Without the pause, the wrong-password toast would fall within two seconds of the
        // previous toast and not be shown.
        userTypes();
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));

        type(login, R.id.edt_phone_number, "13500135000");
        login.findViewById(R.id.btn_login).performClick();
        // An unknown phone gets a dialog instead of a toast, and no token is stored; its negative
        // button leads to registration.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("", UserPreferences.getInstance().getToken());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(text(dialog, android.R.id.message).contains("用户不存在"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertStarted(RegisterActivity.class);
    }

    @Test
    public void registerSendsCodeCreatesUserLogsInAndAsksToBindCard() throws Exception {
        RegisterActivity register = openRegister();
        type(register, R.id.edt_phone_number, "13600136000");
        register.findViewById(R.id.tv_get_verification_code).performClick();
        // The test waits on the server's record of the code, since no toast is checked here.
        waitFor(() -> server.lastSmsCode("13600136000") != null);
        type(register, R.id.edt_verification_code, server.lastSmsCode("13600136000"));
        type(register, R.id.edt_password, "new12345");
        ((CheckBox) register.findViewById(R.id.checkbox_agree)).setChecked(true);
        register.findViewById(R.id.btn_register).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否绑定银行卡？", text(dialog, android.R.id.message));
        assertEquals("13600136000", UserPreferences.getInstance().getUserMobile());
        assertFalse(UserPreferences.getInstance().getToken().isEmpty());
        // The negative answer to binding a card goes on to gesture setup and closes the register
        // screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertStarted(SetGesturePasswordActivity.class);
        assertTrue(register.isFinishing());
    }

    @Test
    public void registerRefusesMalformedAndRegisteredPhone() throws Exception {
        RegisterActivity register = openRegister();
        // Ten digits are refused locally; 13800138000 is already registered, so the server's
        // answer is a dialog whose negative button opens login.
        type(register, R.id.edt_phone_number, "1380013800");
        register.findViewById(R.id.tv_get_verification_code).performClick();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        type(register, R.id.edt_phone_number, "13800138000");
        register.findViewById(R.id.tv_get_verification_code).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("手机号码已被注册，是否登录？", text(dialog, android.R.id.message));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertStarted(LoginActivity.class);
        assertTrue(register.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetWithSmsCodeAndLogsIn() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.radio_btn_login_password).performClick();
        // The forgotten-password link is pressed after switching to password mode.
        login.findViewById(R.id.tv_forget_password).performClick();
        ResetPasswordActivity reset = start(ResetPasswordActivity.class);
        type(reset, R.id.edt_phone_number, "13800138000");
        reset.findViewById(R.id.tv_get_verification_code).performClick();
        waitFor(() -> server.lastSmsCode("13800138000") != null);
        type(reset, R.id.edt_verification_code, server.lastSmsCode("13800138000"));
        // The leading space is dropped, and "reset888" is what gets saved.
        type(reset, R.id.edt_password, " reset888");
        reset.findViewById(R.id.btn_reset_password).performClick();
        waitFor(reset::isFinishing);
        assertEquals("reset888", UserPreferences.getInstance().getPassword());

        LoginActivity again = passwordLogin("13800138000", "reset888");
        waitFor(again::isFinishing);
        assertEquals("13800138000", UserPreferences.getInstance().getUserMobile());
    }

    /** Leaving a screen whose code countdown runs stops the countdown with it. */
    @Test
    public void codeCountdownStopsWhenItsScreenCloses() throws Exception {
        // Each screen requests a code, runs one second, records the label, is finished and
        // destroyed, then runs two more seconds; a countdown still ticking would change the label.
        // Register gets an unregistered number because a registered one gets a dialog instead of a
        // countdown.
        for (Class<? extends Activity> cls : Arrays.asList(LoginActivity.class, RegisterActivity.class, ResetPasswordActivity.class)) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls).setup();
            type(screen.get(), R.id.edt_phone_number, cls == RegisterActivity.class ? "13600136000" : "13800138000");
            screen.get().findViewById(R.id.tv_get_verification_code).performClick();
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            TextView code = (TextView) screen.get().findViewById(R.id.tv_get_verification_code);
            String shown = code.getText().toString();
            screen.get().finish();
            screen.pause().stop().destroy();
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(cls.getSimpleName(), shown, code.getText().toString());
        }
    }

    /** Each password field's eye shows its own hidden password, whatever another screen's eye did. */
    @Test
    public void eyeShowsThePasswordOfEachScreen() {
        // Login's eye is pressed first, so register's eye must still start from the hidden state:
        // its first press shows the text and its second hides it again.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.img_show_hide_password).performClick();
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        register.findViewById(R.id.img_show_hide_password).performClick();
        EditText password = (EditText) register.findViewById(R.id.edt_password);
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        register.findViewById(R.id.img_show_hide_password).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    // ---- helpers

    /** The app's start (which fetches the server's public key), then the My tab's login entry. */
    private LoginActivity openLogin() throws Exception {
        startAppOnMyTab().findViewById(R.id.ll_login).performClick();
        return start(LoginActivity.class);
    }

    /** The My tab's register button. */
    private RegisterActivity openRegister() throws Exception {
        startAppOnMyTab().findViewById(R.id.cus_btn).performClick();
        return start(RegisterActivity.class);
    }

    private static MainActivity startAppOnMyTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for a non-empty public key in UserPreferences makes sure the start-up fetch has
        // finished before any login screen sends a request.
        waitFor(() -> !UserPreferences.getInstance().getPublicKey().isEmpty());
        main.findViewById(R.id.radio_btn_my).performClick();
        shadowOf(getMainLooper()).idle();
        return main;
    }

    /** A fresh login screen, password mode, filled in and submitted. */
    private static LoginActivity passwordLogin(String mobile, String password) {
        // The login is submitted but not awaited; callers wait for isFinishing themselves.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.radio_btn_login_password).performClick();
        type(login, R.id.edt_phone_number, mobile);
        type(login, R.id.edt_password, password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Typing takes the user a moment; StringUtils shows no toast within two seconds of its last. */
    private static void userTypes() throws InterruptedException {
        // A real sleep is used rather than a looper idle; 2100 ms clears the two-second window
        // with 100 ms to spare.
        Thread.sleep(2100);
    }

    private static <T extends Activity> T start(Class<T> cls) {
        Intent intent = assertStarted(cls);
        // Building from the started Intent carries its extras into the new activity.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The activity started last (of those not yet looked at). */
    private static Intent assertStarted(Class<?> cls) {
        // With nothing started, intent is null and getComponent throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * setText fills the field directly, without key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
