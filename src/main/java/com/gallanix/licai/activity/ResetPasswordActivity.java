/*
 * Lets a user reset the login password by phone: request an SMS code, type the code and a new
 * password, then submit. The phone number is prefilled from stored preferences and can be edited
 * only when the screen is opened with a title other than change_password. InputWatcher reapplies
 * the phoneLocked flag on every text change. One Handler drives a 60-second countdown on the code
 * button, and failing replies to the code request cut it short by zeroing the shared countdown
 * field. Submitting sends the password encrypted through the user store and, on success, saves the
 * plain password to preferences and closes the screen.
 */
package com.gallanix.licai.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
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
import com.gallanix.licai.util.Logger;
import com.gallanix.licai.util.PasswordVisibilityToggle;
import com.gallanix.licai.util.StringUtils;
import com.gallanix.licai.util.ToastUtils;
import com.gallanix.licai.util.UserPreferences;
import com.gallanix.licai.view.CustomTitle;

import java.util.concurrent.ConcurrentHashMap;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_TITLE = "title";

    private CustomTitle titleBar;
    private EditText phoneInput;
    private EditText verificationCodeInput;
    private EditText passwordInput;
    private TextView verificationCodeView;
    private Button resetButton;

    private ImageView showHidePasswordButton;
    private ImageView clearButton;

    // 验证码倒计时处理
    private int countdown;
    /**
     * True keeps the phone field disabled and the clear button hidden; only readIntentExtras
     * clears it.
     */
    private boolean phoneLocked = true;

    /**
     * Created during construction on the main thread, so the countdown runnable updates views on
     * that thread.
     */
    private Handler handler = new Handler();

    // 输入监听器
    private class InputWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            updateSubmitState();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every edit of any of the three fields, so the lock state and the clear
            // button are reapplied each time; the clear button shows only when the phone field is
            // unlocked and not empty.
            clearButton.setVisibility(!phoneLocked && phoneInput.getText().toString().length() != 0 ? View.VISIBLE : View.GONE);
            phoneInput.setEnabled(!phoneLocked);
            updateSubmitState();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_reset_password);
        bindViews();
        setupTitle();
        // Runs after setupTitle so that a passed title replaces the default heading, and after
        // bindViews so the fields and watchers already exist.
        readIntentExtras();
        // First evaluation, so the button starts disabled unless the prefilled values already meet
        // the rules.
        updateSubmitState();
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
            case R.id.tv_get_verification_code:
                requestVerificationCode();
                break;
            case R.id.btn_reset_password:
                submitReset();
                break;
            case R.id.tv_unable_to_obtain_verification_code:
                VerificationCodeHelpDialog dialog = new VerificationCodeHelpDialog();
                dialog.show(getSupportFragmentManager(), "");
                break;
            case R.id.img_clear:
                phoneInput.setText("");
                break;
            case R.id.img_show_hide_password:
                PasswordVisibilityToggle.togglePasswordVisibility(showHidePasswordButton, passwordInput);
                break;
        }
    }

    private void readIntentExtras() {
        // With no title extra, the stored account is shown and the phone field stays locked.
        if (getIntent() == null || getIntent().getStringExtra(EXTRA_TITLE) == null) {
            phoneInput.setText(UserPreferences.getInstance().getAccount());
        } else {
            // The change_password title shows the stored user mobile, and the field stays locked.
            if (getString(R.string.change_password).equals(getIntent().getStringExtra(EXTRA_TITLE))
                    || getString(R.string.change_password).equals(getIntent().getStringExtra(EXTRA_TITLE))) {
                phoneInput.setText(UserPreferences.getInstance().getUserMobile());
            } else {
                // Cleared before setText, so the watcher fired by that setText enables the phone
                // field and can show the clear button.
                phoneLocked = false;
                phoneInput.setText(UserPreferences.getInstance().getAccount());
            }
            titleBar.setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        }
    }

    private void bindViews() {
        titleBar = (CustomTitle) findViewById(R.id.layout_title);

        phoneInput = (EditText) findViewById(R.id.edt_phone_number);
        // Watchers are attached further down, so this prefill does not apply the lock;
        // readIntentExtras sets the text again once they are attached.
        phoneInput.setText(UserPreferences.getInstance().getAccount());
        verificationCodeInput = (EditText) findViewById(R.id.edt_verification_code);
        passwordInput = (EditText) findViewById(R.id.edt_password);

        verificationCodeView = (TextView) findViewById(R.id.tv_get_verification_code);
        verificationCodeView.setOnClickListener(this);

        resetButton = (Button) findViewById(R.id.btn_reset_password);
        resetButton.setOnClickListener(this);

        clearButton = (ImageView) findViewById(R.id.img_clear);
        clearButton.setVisibility(View.GONE);

        showHidePasswordButton = (ImageView) findViewById(R.id.img_show_hide_password);
        showHidePasswordButton.setOnClickListener(this);

        TextView unableToGetCodeText = (TextView) findViewById(R.id.tv_unable_to_obtain_verification_code);
        unableToGetCodeText.setOnClickListener(this);

        // Each field gets its own watcher instance, and every one of them rechecks the submit
        // button and reapplies the phone lock.
        phoneInput.addTextChangedListener(new InputWatcher());
        verificationCodeInput.addTextChangedListener(new InputWatcher());
        passwordInput.addTextChangedListener(new InputWatcher());
        clearButton.setOnClickListener(this);
    }

    private void submitReset() {
        // An invalid password only shows a hint and sends nothing.
        if (!InputValidator.isValidPassword(passwordInput.getText().toString().trim())) {
            ToastUtils.showShort("请输入6-16位数字及字母组成的密码");
        } else {
            String url = ApiEndpoints.sPathResetPassword;
            // The server receives the password encrypted by the user store, while the plain text
            // is what handleResetResult saves locally on success.
            String realPass = AppController.getInstance().
                    getUserStore().encryptWithTimestamp(passwordInput.getText().
                    toString().trim());
            // When the user is logged in, the request uses the stored mobile and ignores whatever
            // the phone field holds.
            String phone = AppController.getInstance().getUserStore().isLoggedIn() ? UserPreferences.getInstance().getUserMobile() : phoneInput.getText().
                    toString().
                    trim();

            ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>();
            map.put("mobile", phone);
            map.put("newPwd", realPass);
            map.put("verifyCode", verificationCodeInput.getText().
                    toString().
                    trim());

            Logger.error(map.keySet().toString());
            NetworkClient.getInstance().postParamsWithTag(this, url, map,
                    new GzipResponseCallback() {
                        @Override
                        public void handleResponse(String response, int id) {
                            super.handleResponse(response, id);
                            // Empty replies are ignored, leaving the screen open with no message.
                            if (!TextUtils.isEmpty(response)) {
                                handleResetResult(response);
                            }
                        }
                    });
        }
    }

    private void handleResetResult(String response) {
        UserTokenModel model = JSON.parseObject(response, UserTokenModel.class);
        // Only SUCCESS stores the new password and closes the screen; a code not listed below
        // produces no feedback.
        if ("SUCCESS".equalsIgnoreCase(model.getCode())) {
            UserPreferences.getInstance().savePassword(passwordInput.getText().toString().trim());
            StringUtils.showToast("重置密码成功！");
            finish();
        } else if ("VERIFY_CODE_ERROR".equalsIgnoreCase(model.getCode())) {
            StringUtils.showToastRes(R.string.vercode_format_error);
        } else if ("USER_NOT_EXIST".equalsIgnoreCase(model.getCode())) {
            StringUtils.showToastRes(R.string.user_not_exist);
        } else if ("NOT_SERVICE_TIME".equals(model.getCode())) {
            StringUtils.showToastRes(R.string.cannot_use);
        } else if ("LOGINPWD_ERROR".equals(model.getCode())) {
            ToastUtils.showShort("请输入6-16位字母及数字组合的密码");
        }
    }

    private void setupTitle() {
        titleBar.setTitle("设置密码");
        titleBar.setLeftTextAndImage(null, R.drawable.back_common, null);
        titleBar.setLeftLinearLayout(new CustomTitle.OnLeftClickListener() {
            @Override
            public void onItemClick(View view) {
                finish();
            }
        });
    }

    private void updateSubmitState() {
        // Example: an 11-character phone, a 6-character code and any non-empty password enable the
        // button, while a 10-digit phone keeps it disabled. Lengths are checked untrimmed here,
        // whereas submitting trims the values.
        if (phoneInput.getText().toString().length() == 11
                && verificationCodeInput.getText().toString().length() == 6
                && !TextUtils.isEmpty(passwordInput.getText().toString())) {

            resetButton.setEnabled(true);
        } else {
            resetButton.setEnabled(false);
        }
    }

    private void requestVerificationCode() {
        String phone = phoneInput.getText().toString().trim();
        // Empty and malformed numbers stop here with a toast, so no countdown starts and no
        // request is sent.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort("手机号不能为空");
        } else {
            if (!InputValidator.isValidPhone(phone)) {
                ToastUtils.showShort("手机号格式不正确");
            } else {
                // Posting with delay 0 runs the first tick at once. It shows "60秒后重试", disables
                // the button and decrements the count to 59. It then repeats every second until a
                // tick sees 0, shows "重新获取" and re-enables the button, about 60 seconds later.
                countdown = 60;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (countdown <= 0) {
                            verificationCodeView.setText("重新获取");
                            verificationCodeView.setEnabled(true);
                        } else {
                            verificationCodeView.setText(countdown + "秒后重试");
                            verificationCodeView.setEnabled(false);
                            handler.postDelayed(this, 1000);
                        }
                        // The count decrements even on the final tick, leaving -1; the next
                        // request resets it to 60.
                        countdown--;
                    }
                }, 0);
                String url = ApiEndpoints.sPathSmsCode;
                ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>();
                map.put("mobile", phone);
                map.put("verifyType", "RESET_LOGINPWD");
                NetworkClient.getInstance().postParamsWithTag(this, url, map,
                        new GzipResponseCallback() {
                            @Override
                            public void handleResponse(String response, int id) {
                                super.handleResponse(response, id);
                                if (response != null) {
                                    BaseResponse baseResponse = JSON.parseObject(response,
                                            BaseResponse.class);
                                    // SUCCESS only confirms with a toast, and the countdown keeps
                                    // running.
                                    if ("SUCCESS".equalsIgnoreCase(baseResponse.getCode())) {
                                        StringUtils.showToastRes(R.string.ver_code_sent_succe);
                                    } else if ("MOBILE_ERROR".equalsIgnoreCase(baseResponse.getCode())) {
                                        // Zeroing the counter ends the countdown at the next tick,
                                        // so the user can try again at once.
                                        countdown = 0;
                                        StringUtils.showToastRes(R.string.correct_phone_number);
                                    } else if ("MSG_AMOUNT_LIMITED".equalsIgnoreCase(baseResponse.getCode())) {
                                        countdown = 0;
                                        StringUtils.showToastRes(R.string.send_limit_exceeded);
                                    } else if ("USER_NOT_EXIST_OR_DISABLE".equalsIgnoreCase(baseResponse.getCode())) {
                                        countdown = 0;
                                        StringUtils.showToastRes(R.string.user_not_exist_disabled);
                                    }
                                }
                            }
                        });
            }
        }
    }
}
