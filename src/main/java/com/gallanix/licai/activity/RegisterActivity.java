/*
 * Runs phone registration: the user enters a phone number, SMS code and password, accepts the
 * agreement, requests a code and then submits. Every edit and checkbox change runs
 * updateRegisterButton, which enables the button only when all four inputs are acceptable. A
 * successful register call is followed by loginAfterRegister, which requests a token with the same
 * credentials, saves the login in UserPreferences and asks whether to bind a bank card before
 * moving on to gesture-password setup. countdownSeconds is shared between the Handler-driven
 * resend countdown and handleSendCodeResult, which zeroes it to end the countdown early when the
 * code request fails.
 */
package com.gallanix.licai.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.gallanix.licai.AppController;
import com.gallanix.licai.R;
import com.gallanix.licai.basemodule.BaseActivity;
import com.gallanix.licai.basemodule.BaseResponse;
import com.gallanix.licai.basemodule.GzipResponseCallback;
import com.gallanix.licai.basemodule.NetworkClient;
import com.gallanix.licai.constants.ApiEndpoints;
import com.gallanix.licai.deposit.VerificationCodeHelpDialog;
import com.gallanix.licai.entry.UserTokenModel;
import com.gallanix.licai.util.InputValidator;
import com.gallanix.licai.util.PasswordVisibilityToggle;
import com.gallanix.licai.util.StringUtils;
import com.gallanix.licai.util.ToastUtils;
import com.gallanix.licai.util.UserPreferences;
import com.gallanix.licai.util.WebViewNavigator;
import com.gallanix.licai.view.CustomTitle;
import com.gallanix.licai.view.DialogUtils;

import java.util.concurrent.ConcurrentHashMap;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private CustomTitle titleBar;
    private EditText phoneEdit, verifyCodeEdit, passwordEdit;
    private TextView getCodeButton;
    private Button registerButton;
    private ImageView clearIcon, showPasswordIcon;

    /**
     * Created on the thread that builds the activity, so the countdown runnables posted to it run
     * on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Seconds left on the resend countdown; any value at or below 0 ends the countdown on its next
     * tick.
     */
    private int countdownSeconds;
    private CheckBox agreeCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_register);

        initViews();
        initTitle();

        // With every field empty at start, this leaves the register button disabled before any
        // input arrives.
        updateRegisterButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the code countdown, which would otherwise keep reposting on a closed screen.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_clear:
                phoneEdit.setText("");
                break;
            case R.id.tv_get_verification_code:
                sendVerificationCode();
                break;
            case R.id.img_show_hide_password:
                PasswordVisibilityToggle.togglePasswordVisibility(showPasswordIcon, passwordEdit);
                break;
            case R.id.tv_unable_to_obtain_verification_code:
                new VerificationCodeHelpDialog().show(getSupportFragmentManager(), "");
                break;
            case R.id.btn_register:
                register();
                break;
            case R.id.tv_agreement:
                WebViewNavigator.openPaymentWeb(this, "/h5/lxj/page/register-protocol.html", "注册协议");
                break;
        }
    }

    private void initViews() {
        titleBar = (CustomTitle) findViewById(R.id.layout_title);

        phoneEdit = (EditText) findViewById(R.id.edt_phone_number);
        verifyCodeEdit = (EditText) findViewById(R.id.edt_verification_code);
        passwordEdit = (EditText) findViewById(R.id.edt_password);

        getCodeButton = (TextView) findViewById(R.id.tv_get_verification_code);
        getCodeButton.setOnClickListener(this);

        registerButton = (Button) findViewById(R.id.btn_register);
        registerButton.setOnClickListener(this);

        clearIcon = (ImageView) findViewById(R.id.img_clear);
        // Stays hidden until the phone field has text; InputWatcher shows and hides it.
        clearIcon.setVisibility(View.GONE);

        showPasswordIcon = (ImageView) findViewById(R.id.img_show_hide_password);
        showPasswordIcon.setOnClickListener(this);

        agreeCheckBox = (CheckBox) findViewById(R.id.checkbox_agree);
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateRegisterButton();
            }
        });

        findViewById(R.id.tv_agreement).setOnClickListener(this);

        // Each field gets its own InputWatcher, but every watcher checks the phone field for the
        // clear icon and re-runs the full button check, so any edit re-evaluates all inputs.
        phoneEdit.addTextChangedListener(new InputWatcher());
        verifyCodeEdit.addTextChangedListener(new InputWatcher());
        passwordEdit.addTextChangedListener(new InputWatcher());

        clearIcon.setOnClickListener(this);

        //无法获取验证码提示
        findViewById(R.id.tv_unable_to_obtain_verification_code).setOnClickListener(this);
    }

    private void register() {
        String password = passwordEdit.getText().toString().trim();
        // The password rule is enforced here, not in updateRegisterButton, which only requires the
        // password to be non-empty.
        if (!InputValidator.isValidPassword(password)) {
            StringUtils.showToast("密码错误！密码只能为字母及数字长度为6位到十六位之间！");
            return;
        }

        // Both the check and the encryption use the trimmed text, so leading or trailing spaces
        // never become part of the sent password.
        String pwd = AppController.getInstance().getUserStore().encryptWithTimestamp(passwordEdit.getText().toString().trim());

        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("mobile", phoneEdit.getText().toString().trim());
        params.put("loginPwd", pwd);
        params.put("verifyCode", verifyCodeEdit.getText().toString().trim());
        params.put("push_id", JPushInterface.getRegistrationID(this));

        NetworkClient.getInstance().postParamsWithTag(this, ApiEndpoints.sPathRegister, params, new GzipResponseCallback() {

            @Override
            public void handleResponse(String result, int requestId) {
                super.handleResponse(result, requestId);
                if (result != null) {
                    UserTokenModel model = com.alibaba.fastjson.JSON.parseObject(result, UserTokenModel.class);
                    // Each code is compared with the constant first, so a null code falls through
                    // every branch; an unlisted code shows no message.
                    if ("SUCCESS".equals(model.getCode())) {
                        StringUtils.showToast("注册成功");
                        // Registration alone stores nothing locally; the follow-up token request
                        // saves the login.
                        loginAfterRegister();
                    } else if ("VERIFY_CODE_ERROR".equals(model.getCode())) {
                        StringUtils.showToast("验证码错误");
                    } else if ("NOT_SERVICE_TIME".equals(model.getCode())) {
                        StringUtils.showToastRes(R.string.cannot_use);
                    } else if ("MSG_AMOUNT_LIMITED".equals(model.getCode())) {
                        StringUtils.showToast("今日短信次数已达上限");
                    } else if ("USER_EXIST".equals(model.getCode())) {
                        StringUtils.showToast("该手机号已经注册");
                    }
                }
            }

        });
    }

    private void loginAfterRegister() {
        String url = ApiEndpoints.sPathUserToken;
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("mobile", phoneEdit.getText().toString().trim());
        // The password is encrypted again here rather than reusing the value sent in register.
        params.put("loginPwd", AppController.getInstance().getUserStore().encryptWithTimestamp(passwordEdit.getText().toString().trim()));
        params.put("forceRefresh", "true");
        params.put("push_id", JPushInterface.getRegistrationID(this));
        NetworkClient.getInstance().postParamsWithTag(this, url, params, new GzipResponseCallback() {

            @Override
            public void handleResponse(String result, int requestId) {
                super.handleResponse(result, requestId);

                if (result != null) {
                    // Any exception while parsing or saving, including a SUCCESS response with no
                    // uservo, is caught and reported with the update-your-app toast.
                    try {
                        UserTokenModel model = com.alibaba.fastjson.JSON.parseObject(result, UserTokenModel.class);
                        if ("SUCCESS".equals(model.getCode())) {
                            UserTokenModel.UservoBean data = model.getUservo();

                            // Stores the phone number both as the remembered account and together
                            // with the token, user ID and the bank-card and password flags.
                            UserPreferences.getInstance().saveAccount(phoneEdit.getText().toString().trim());
                            UserPreferences.getInstance().saveLoginInfo(phoneEdit.getText().toString().trim(),
                                    data.getToken(),
                                    data.getUserId(),
                                    data.isExistBank(),
                                    data.isExistPassword());


                            // Both dialog choices open SetGesturePasswordActivity and finish this
                            // screen; confirming also opens the bind-card web page. A code other
                            // than SUCCESS shows nothing here.
                            DialogUtils.showConfirmDialog(RegisterActivity.this, "注册成功", "是否绑定银行卡？", "确定", "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    navigateTo(SetGesturePasswordActivity.class);
                                    WebViewNavigator.openPaymentWeb(RegisterActivity.this, "/h5/lxj/page/toBindCard.htm?isCloseH5=1", "绑定银行卡");
                                    RegisterActivity.this.finish();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    navigateTo(SetGesturePasswordActivity.class);
                                    RegisterActivity.this.finish();
                                }
                            });
                        }
                    } catch (Exception e) {
                        ToastUtils.showShort("返回数据异常，请确认你的app已经升级到最新版本");
                    }
                }
            }

        });
    }

    private void initTitle() {
        titleBar.setTitle("快速注册");
        titleBar.setLeftTextAndImage(null, R.drawable.back_common, null);
        titleBar.setLeftLinearLayout(new CustomTitle.OnLeftClickListener() {
            @Override
            public void onItemClick(View view) {
                RegisterActivity.this.finish();
            }
        });
    }

    /**
     * Re-checks the register button both before and during each change; the before-change call
     * still sees the old text, so the onTextChanged call reflects the new content.
     */
    private class InputWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            updateRegisterButton();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // The clear icon follows the phone field only, whichever field is being edited.
            clearIcon.setVisibility(phoneEdit.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);

            updateRegisterButton();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private void updateRegisterButton() {
        // Lengths use untrimmed text, so 11 digits followed by a space count as 12 characters and
        // keep the button disabled.
        if (phoneEdit.getText().toString().length() != 11
                || verifyCodeEdit.getText().toString().length() != 6
                || TextUtils.isEmpty(passwordEdit.getText().toString())
                || !agreeCheckBox.isChecked()) {
            registerButton.setEnabled(false);
        } else {
            registerButton.setEnabled(true);
        }
    }

    /**
     * Validates the phone, starts the countdown at once and then sends the SMS request; the
     * countdown runs regardless of what the server answers.
     */
    private void sendVerificationCode() {
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort("手机号不能为空");
            return;
        }

        if (!InputValidator.isValidPhone(phone)) {
            ToastUtils.showShort("手机号格式不正确");
            return;
        }

        // Every valid tap resets the counter to 60.
        countdownSeconds = 60;
        // The runnable first runs with no delay and then reposts itself once a second. Trace: it
        // shows 60, reposts and decrements, down to showing 1. On the 61st run it sees 0, shows
        // the retry text, re-enables the button and stops reposting.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (countdownSeconds <= 0) {
                    getCodeButton.setText("重新获取");
                    getCodeButton.setEnabled(true);
                } else {
                    getCodeButton.setText(countdownSeconds + "秒后重试");
                    getCodeButton.setEnabled(false);
                    handler.postDelayed(this, 1000);
                }

                // The counter is decremented even on the final run, leaving it at -1 until the
                // next request resets it to 60.
                countdownSeconds--;
            }
        }, 0);

        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("mobile", phone);
        // REGIST is sent as the verifyType of this code request.
        params.put("verifyType", "REGIST");

        NetworkClient.getInstance().postParamsWithTag(this, ApiEndpoints.sPathSmsCode, params, new GzipResponseCallback() {

            @Override
            public void handleResponse(String result, int requestId) {
                super.handleResponse(result, requestId);
                if (result != null) {
                    handleSendCodeResult(result);
                }
            }

        });
    }

    private void handleSendCodeResult(String result) {
        BaseResponse data = com.alibaba.fastjson.JSON.parseObject(result, BaseResponse.class);

        // Every error code sets countdownSeconds to 0, so the next tick, within about a second,
        // restores the button. SUCCESS leaves the countdown running, and an unlisted code changes
        // nothing.
        switch (data.getCode()) {
            case "SUCCESS":
                StringUtils.showToast("验证码发送成功");
                break;
            case "MOBILE_ERROR":
                countdownSeconds = 0;
                StringUtils.showToast("手机号格式错误");
                break;
            case "VERIFY_TYPE_ERROR":
                countdownSeconds = 0;
                StringUtils.showToast("短信类型错误");
                break;
            case "MSG_AMOUNT_LIMITED":
                countdownSeconds = 0;
                StringUtils.showToast("今日短信发送次数已超限");
                break;
            case "USER_EXIST":
                showUserExistDialog();
                countdownSeconds = 0;
                break;
            case "USER_NOT_EXIST_OR_DISABLE":
                countdownSeconds = 0;
                StringUtils.showToast("用户不存在或被禁用");
                break;
        }
    }

    private void showUserExistDialog() {
        // Not cancelable, so the dialog closes only through its buttons. The positive slot holds a
        // cancel label with no action, while the negative slot opens LoginActivity and finishes
        // this screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
        builder.setCancelable(false);
        builder.setTitle("提示");
        builder.setMessage("手机号码已被注册，是否登录？");

        builder.setPositiveButton("取消", null);
        builder.setNegativeButton("前往登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                navigateTo(LoginActivity.class);
                RegisterActivity.this.finish();
            }
        });
        builder.show();
    }

}
