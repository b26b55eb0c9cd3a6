/*
 * Runs the login screen, where a user signs in by phone number with either an SMS verification
 * code or a password. Clicks go through onClick, which switches between the two modes, requests a
 * code and starts a 60-second countdown, or sends the login request. Text watchers keep the login
 * button and the clear icon in step with the input. The two login callbacks parse the server reply
 * with fastjson and save the token and user flags in UserPreferences. They also store or clear a
 * gesture pattern in the app's user store before leaving the screen.
 */
package com.gallanix.licai.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.gallanix.licai.AppController;
import com.gallanix.licai.R;
import com.gallanix.licai.basemodule.BaseActivity;
import com.gallanix.licai.basemodule.GzipResponseCallback;
import com.gallanix.licai.basemodule.NetworkClient;
import com.gallanix.licai.constants.ApiEndpoints;
import com.gallanix.licai.deposit.VerificationCodeHelpDialog;
import com.gallanix.licai.entry.LoginReturnModel;
import com.gallanix.licai.entry.UserTokenModel;
import com.gallanix.licai.entry.VerificationCodeModel;
import com.gallanix.licai.util.InputValidator;
import com.gallanix.licai.util.Logger;
import com.gallanix.licai.util.PasswordVisibilityToggle;
import com.gallanix.licai.util.StringUtils;
import com.gallanix.licai.util.ToastUtils;
import com.gallanix.licai.util.UserPreferences;
import com.gallanix.licai.view.CustomTitle;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private CustomTitle titleBar;
    private RadioButton smsRadioButton;
    private EditText phoneNumberEdit;
    private EditText verificationCodeEdit;
    private EditText passwordEdit;
    private ImageView clearIcon;
    private TextView getCodeText;
    private RelativeLayout smsLoginContainer;
    private RelativeLayout passwordLoginContainer;
    private TextView forgetPasswordText;
    private LinearLayout registerContainer;
    private TextView unableToGetCodeText;
    private Button loginButton;
    private ImageView showHidePasswordIcon;
    /**
     * Holds this activity so the Umeng analytics calls in onCreate and handleLoginResponse have a
     * Context.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initViews binds every view, and initTitleBar and
        // switchLoginMode use those fields. switchLoginMode also reads smsRadioButton, which is
        // already checked by then.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login);
        context = this;
        // Umeng analytics settings: debug logging on, automatic activity-duration tracking off,
        // normal scenario type.
        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
        initViews();
        initTitleBar();
        // Starts in SMS mode to match the radio button that initViews checks. switchLoginMode also
        // sets the login button's initial state.
        switchLoginMode(true);
        updateLoginButtonState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the code countdown, which would otherwise keep reposting on a closed screen.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        // Each case matches a view that initViews registered with this listener. Any other id
        // falls through and does nothing.
        switch (v.getId()) {
            case R.id.radio_btn_login_sms: {
                switchLoginMode(true);
                break;
            }
            case R.id.radio_btn_login_password: {
                switchLoginMode(false);
                break;
            }
            case R.id.img_clear: {
                phoneNumberEdit.setText("");
                break;
            }
            case R.id.tv_get_verification_code: {
                requestVerificationCode();
                break;
            }
            case R.id.img_show_hide_password: {
                PasswordVisibilityToggle.togglePasswordVisibility(showHidePasswordIcon, passwordEdit);
                break;
            }
            case R.id.tv_unable_to_obtain_verification_code: {
                // The help dialog is shown with an empty fragment tag, so it cannot be looked up
                // by tag later.
                new VerificationCodeHelpDialog().show(getSupportFragmentManager(), "");
                break;
            }
            case R.id.tv_forget_password: {
                // ResetPasswordActivity is reused for the forgotten-password flow, and the "title"
                // extra carries the heading it should show.
                final Intent forgotPasswordTitleIntent = new Intent(this, ResetPasswordActivity.class);
                forgotPasswordTitleIntent.putExtra("title", "忘记密码");
                startActivity(forgotPasswordTitleIntent);
                break;
            }
            case R.id.btn_login: {
                login();
                break;
            }
            // Going to registration closes the login screen rather than leaving it on the back
            // stack.
            case R.id.tv_register: {
                navigateTo(RegisterActivity.class);
                finish();
                break;
            }
        }
    }

    /**
     * Seconds left before another code may be requested. requestVerificationCode resets it to 60,
     * and the countdown Runnable lowers it once per tick.
     */
    private int countdownSeconds;


    /**
     * 初始化控件
     */
    private void initViews() {
        titleBar = (CustomTitle) findViewById(R.id.layout_title);

        smsRadioButton = (RadioButton) findViewById(R.id.radio_btn_login_sms);
        //默认选中短信登录
        smsRadioButton.setChecked(true);
        smsRadioButton.setOnClickListener(this);

        final RadioButton passwordRadioButton = (RadioButton) findViewById(R.id.radio_btn_login_password);
        passwordRadioButton.setOnClickListener(this);

        phoneNumberEdit = (EditText) findViewById(R.id.edt_phone_number);
        verificationCodeEdit = (EditText) findViewById(R.id.edt_verification_code);
        passwordEdit = (EditText) findViewById(R.id.edt_password);

        getCodeText = (TextView) findViewById(R.id.tv_get_verification_code);
        getCodeText.setOnClickListener(this);

        forgetPasswordText = (TextView) findViewById(R.id.tv_forget_password);
        forgetPasswordText.setOnClickListener(this);

        final TextView registerText = (TextView) findViewById(R.id.tv_register);
        registerText.setOnClickListener(this);

        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);

        clearIcon = (ImageView) findViewById(R.id.img_clear);
        // Hidden at first. Because the watcher is attached below before the saved account is
        // filled in, a non-empty prefill makes it visible again.
        clearIcon.setVisibility(View.GONE);

        showHidePasswordIcon = (ImageView) findViewById(R.id.img_show_hide_password);
        showHidePasswordIcon.setOnClickListener(this);

        smsLoginContainer = (RelativeLayout) findViewById(R.id.layout_sms_login_container);
        passwordLoginContainer = (RelativeLayout) findViewById(R.id.layout_password_login_container);

        registerContainer = (LinearLayout) findViewById(R.id.layout_register_container);

        unableToGetCodeText = (TextView) findViewById(R.id.tv_unable_to_obtain_verification_code);
        unableToGetCodeText.setOnClickListener(this);

        // Each field gets its own watcher, but every watcher reads the phone field for the clear
        // icon and rechecks the button state for the current mode.
        phoneNumberEdit.addTextChangedListener(new InputWatcher());
        verificationCodeEdit.addTextChangedListener(new InputWatcher());
        passwordEdit.addTextChangedListener(new InputWatcher());

        clearIcon.setOnClickListener(this);

        // Must run last: setText fires the watchers, which need loginButton, smsRadioButton and
        // clearIcon already bound. An empty saved account leaves the icon hidden and the button
        // disabled.
        phoneNumberEdit.setText(UserPreferences.getInstance().getAccount());
    }

    /**
     * 登录
     */
    private void login() {
        if (InputValidator.isValidPhone(phoneNumberEdit.getText().toString().trim()) == false) {
            ToastUtils.showShort("手机号码格式错误");
        } else {
            UserPreferences.getInstance().saveAccount(phoneNumberEdit.getText().toString());
            // The checked radio button, not the visible container, decides which request is sent.
            if (smsRadioButton.isChecked()) {
                loginWithSms();
            } else {
                loginWithPassword();
            }
        }
    }

    private void loginWithPassword() {
        // The password is trimmed before the user store encrypts it together with a timestamp, and
        // only that encrypted form is sent as loginPwd.
        String encryptedPassword = AppController.getInstance().getUserStore().encryptWithTimestamp(passwordEdit.getText().toString().trim());
        final String url = ApiEndpoints.sPathUserToken;
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("mobile", phoneNumberEdit.getText().toString().trim());
        params.put("loginPwd", encryptedPassword);
        params.put("forceRefresh", "true");
        // The JPush registration id goes with the request, which lets the server tie this device's
        // push channel to the account.
        params.put("push_id", JPushInterface.getRegistrationID(this));
        NetworkClient.getInstance().postParamsWithTag(this, url, params, new GzipResponseCallback() {
            @Override
            public void handleResponse(String response, int id) {
                super.handleResponse(response, id);
                // An empty body is ignored silently, with no toast.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        handleLoginResponse(response);
                    } catch (Exception e) {
                        ToastUtils.showShort(getString(R.string.data_parsing_error));
                    }
                }
            }

            @Override
            public void handleError(Call call, Exception e, int id) {
                super.handleError(call, e, id);
                // A transport failure always shows the same fixed hint to check that the app is up
                // to date, whatever the exception was.
                ToastUtils.showShort("登录未知错误：请确认你的app已经升级到最新版本！");
            }
        });
    }

    private void handleLoginResponse(String response) {
        // The password endpoint answers with a string status code, unlike the SMS endpoint's
        // numeric one.
        UserTokenModel userToken = com.alibaba.fastjson.JSON.parseObject(response, UserTokenModel.class);
        // SUCCESS, USER_NOT_EXIST and PWD_ERROR are matched ignoring case, while LOGINPWD_ERROR
        // must match exactly. Any other code gets no feedback and the screen stays open.
        if ("SUCCESS".equalsIgnoreCase(userToken.getCode())) {
            MobclickAgent.onEvent(context, "user_login");
            StringUtils.showToastRes(R.string.login_success);
            UserTokenModel.UservoBean data = userToken.getUservo();
            // Saves the trimmed phone number with the token, the user id and the flags for an
            // existing bank card and an existing password.
            UserPreferences.getInstance().saveLoginInfo(phoneNumberEdit.getText().toString().trim(),
                    data.getToken(), data.getUserId(), data.isExistBank(), data.isExistPassword());
            // A non-empty signCipher is turned into digits. Any length other than one enables the
            // gesture lock with those digits. A single digit disables it and stores an empty
            // pattern.
            if (!TextUtils.isEmpty(data.getSignCipher())) {
                int[] digits = StringUtils.parseDigits(data.getSignCipher());
                if (digits.length != 1) {
                    AppController.getInstance().getUserStore().setGestureEnabled(true);
                    AppController.getInstance().getUserStore().saveGesturePattern(digits);
                } else {
                    AppController.getInstance().getUserStore().setGestureEnabled(false);
                    AppController.getInstance().getUserStore().saveGesturePattern(new int[0]);
                }
            } else {
                // With no signCipher, the gesture lock is cleared and the user is sent to set one
                // up.
                AppController.getInstance().getUserStore().setGestureEnabled(false);
                AppController.getInstance().getUserStore().saveGesturePattern(new int[0]);
                navigateTo(SetGesturePasswordActivity.class);
            }
            // The login screen closes on every SUCCESS path, whether or not a gesture screen was
            // opened.
            finish();
        } else if ("USER_NOT_EXIST".equalsIgnoreCase(userToken.getCode())) {
            showUserNotExistDialog();
        } else if ("PWD_ERROR".equalsIgnoreCase(userToken.getCode())) {
            StringUtils.showToastRes(R.string.pwd_error);
        } else if ("LOGINPWD_ERROR".equals(userToken.getCode())) {
            ToastUtils.showShort("请输入6-16位字母及数字组合的密码");
        }
    }

    private void showUserNotExistDialog() {
        // Offers registration when the server reports an unknown user.
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this, R.style.AppTheme_Dialog);
        builder.setTitle("提示");
        builder.setMessage("用户不存在，是否注册？");
        // The positive button only dismisses the dialog. The negative button leads to
        // registration.
        builder.setPositiveButton("取消", null);
        // The dialog cannot be dismissed by back or an outside tap, so the user must pick one of
        // the two buttons.
        builder.setCancelable(false);
        builder.setNegativeButton("前往注册", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                navigateTo(RegisterActivity.class);
                finish();
            }
        });
        builder.show();
    }

    private void loginWithSms() {
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        // The phone number is sent untrimmed here, while the code is trimmed. The parameter names
        // differ from the password request's.
        params.put("phoneNumber", phoneNumberEdit.getText().toString());
        params.put("verfiyCode", verificationCodeEdit.getText().toString().trim());
        params.put("forceRefresh", "true");
        NetworkClient.getInstance().postParamsWithTag(this,
                "/lxj_api/login.htm", params, new GzipResponseCallback() {
                    @Override
                    public void handleResponse(String response, int id) {
                        super.handleResponse(response, id);
                        if (!TextUtils.isEmpty(response)) {
                            Logger.error(response);
                            try {
                                LoginReturnModel restReturn = com.alibaba.fastjson.JSON.parseObject(response, LoginReturnModel.class);
                                // A code of 0 means success. Any other value shows the server's
                                // msg text.
                                if (restReturn.getCode() == 0) {
                                    MobclickAgent.onEvent(LoginActivity.this, "user_login");
                                    LoginReturnModel.DataBean data = restReturn.getData();
                                    UserTokenModel.UservoBean model = data.getUservo();
                                    UserPreferences.getInstance().saveLoginInfo(phoneNumberEdit.getText().toString().trim(),
                                            model.getToken(), model.getUserId(), model.isExistBank(), model.isExistPassword());
                                    if (!TextUtils.isEmpty(model.getSignCipher())) {
                                        int[] digits = StringUtils.parseDigits(model.getSignCipher());
                                        // Same gesture handling as handleLoginResponse: length one
                                        // disables, other lengths enable and store the digits, and
                                        // an empty cipher clears the lock and opens gesture setup.
                                        if (digits.length != 1) {
                                            AppController.getInstance().getUserStore().setGestureEnabled(true);
                                            AppController.getInstance().getUserStore().saveGesturePattern(digits);
                                        } else {
                                            AppController.getInstance().getUserStore().setGestureEnabled(false);
                                            AppController.getInstance().getUserStore().saveGesturePattern(new int[0]);
                                        }
                                    } else {
                                        AppController.getInstance().getUserStore().setGestureEnabled(false);
                                        AppController.getInstance().getUserStore().saveGesturePattern(new int[0]);
                                        navigateTo(SetGesturePasswordActivity.class);
                                    }
                                    // An account without a password is sent to set one, so both
                                    // SetGesturePasswordActivity and SettingPasswordActivity can
                                    // be opened in the same login.
                                    if (!restReturn.getData().getUservo().isExistPassword()) {
                                        navigateTo(SettingPasswordActivity.class);
                                    } else {
                                        ToastUtils.showShort("登录成功");
                                    }
                                    finish();
                                } else {
                                    ToastUtils.showShort(restReturn.getMsg());
                                }
                            } catch (Exception e) {
                                // Covers parse failures and null data or uservo. No handleError
                                // override exists here, so network failures get only what
                                // GzipResponseCallback does by default.
                                ToastUtils.showShort("返回数据异常：请确认你的APP已经升级到最新版本！");
                            }
                        }
                    }
                });
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        titleBar.setTitle("登录");
        titleBar.setLeftTextAndImage(null, R.drawable.back_common, null);
        // Back in the title bar opens MainActivity and closes this screen, instead of simply
        // finishing.
        titleBar.setLeftLinearLayout(new CustomTitle.OnLeftClickListener() {
            @Override
            public void onItemClick(View itemView) {
                navigateTo(MainActivity.class);
                finish();
            }
        });
    }

    private void switchLoginMode(boolean isSMS) {
        // SMS mode shows the code field and the help link. Password mode shows the password field,
        // the forgot-password link and the register link.
        smsLoginContainer.setVisibility(isSMS ? View.VISIBLE : View.GONE);
        passwordLoginContainer.setVisibility(isSMS ? View.GONE : View.VISIBLE);
        forgetPasswordText.setVisibility(isSMS ? View.GONE : View.VISIBLE);
        registerContainer.setVisibility(isSMS ? View.GONE : View.VISIBLE);
        unableToGetCodeText.setVisibility(isSMS ? View.VISIBLE : View.GONE);
        updateLoginButtonState();

    }

    private void updateLoginButtonState() {
        // The rule depends on the mode, so it runs on every mode switch as well as on every text
        // change.
        if (smsRadioButton.isChecked() == true) {
            // SMS mode needs exactly 11 characters of phone number and exactly 6 of code, both
            // untrimmed. For example, a 10-digit number keeps the button disabled whatever the
            // code is.
            if (phoneNumberEdit.getText().toString().length() == 11
                    && verificationCodeEdit.getText().toString().length() == 6
                    ) {
                loginButton.setEnabled(true);
            } else {
                loginButton.setEnabled(false);
            }
        } else {
            // Password mode needs an 11-character phone number and any non-empty password. Length
            // and format rules for the password are left to the server's LOGINPWD_ERROR reply.
            if (phoneNumberEdit.getText().toString().length() == 11
                    && !"".equals(passwordEdit.getText().toString())) {
                loginButton.setEnabled(true);
            } else {
                loginButton.setEnabled(false);
            }
        }
    }

    /**
     * 获取验证码
     */
    private void requestVerificationCode() {

        final String phoneNumber = phoneNumberEdit.getText().toString();
        // An empty field gets its own message before the format check.
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.showShort("手机号不能为空");
        } else if (InputValidator.isValidPhone(phoneNumber) == false) {
            ToastUtils.showShort("手机号格式不正确");
        } else {
            // The countdown starts before the request is sent and runs whatever the server
            // answers.
            countdownSeconds = 60;
            // Posted with no delay so "60秒后获取" appears at once. Each tick reposts itself after one
            // second. After showing 60 down to 1, the tick that finds 0 re-enables the text, stops
            // reposting and leaves the count at -1.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The text is disabled while counting, which keeps another request from
                    // starting during the countdown.
                    if (countdownSeconds <= 0) {
                        getCodeText.setText("重新获取");
                        getCodeText.setEnabled(true);
                    } else {
                        getCodeText.setText(countdownSeconds + "秒后获取");
                        getCodeText.setEnabled(false);
                        handler.postDelayed(this, 1000);
                    }
                    countdownSeconds--;
                }
            }, 0);
            // The request sends only the phone number. Only a SUCCESS reply is acknowledged, and
            // other replies give no message.
            ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
            params.put("phoneNumber", phoneNumberEdit.getText().toString());
            NetworkClient.getInstance().postParamsWithTag(this,
                    "/lxj_api/send_mobile_verifycode.htm", params, new GzipResponseCallback() {
                        @Override
                        public void handleResponse(String response, int id) {
                            super.handleResponse(response, id);
                            if (!TextUtils.isEmpty(response)) {
                                VerificationCodeModel verificationCode = com.alibaba.fastjson.JSON
                                        .parseObject(response, VerificationCodeModel.class);
                                if ("SUCCESS".equals(verificationCode.getCode())) {
                                    ToastUtils.showShort("验证码发送成功！");
                                }
                            }
                        }
                    });
        }


    }

    /**
     * Created while the activity is built on the main thread, so the countdown Runnables run there
     * and may touch views. onDestroy clears its pending posts.
     */
    private Handler handler = new Handler();

    /**
     * Both hooks recheck the button. The call in beforeTextChanged sees the old text, and the one
     * in onTextChanged sees the new text, which decides the final state.
     */
    private class InputWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            updateLoginButtonState();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Shows the clear icon only while the phone field has text, even when the edit
            // happened in the code or password field.
            clearIcon.setVisibility(phoneNumberEdit.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
            updateLoginButtonState();
        }

        @Override
        public void afterTextChanged(Editable s) {


        }
    }
}
