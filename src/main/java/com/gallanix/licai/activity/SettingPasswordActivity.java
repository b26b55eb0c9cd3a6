/*
 * Asks the user for a login password and saves it on the server for the stored user id, with an
 * option to skip. The submit button is enabled only while the field holds text, and InputValidator
 * checks the password before any request is sent. A server code of 0 stores the password in
 * preferences, shows the server's data text and closes the screen; any other code shows the
 * server's msg. Both the back arrow and the "跳过" action close the screen without saving.
 */
package com.gallanix.licai.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.gallanix.licai.R;
import com.gallanix.licai.basemodule.BaseActivity;
import com.gallanix.licai.basemodule.GzipResponseCallback;
import com.gallanix.licai.basemodule.NetworkClient;
import com.gallanix.licai.entry.SetPasswordModel;
import com.gallanix.licai.util.InputValidator;
import com.gallanix.licai.util.PasswordVisibilityToggle;
import com.gallanix.licai.util.ToastUtils;
import com.gallanix.licai.util.UserPreferences;
import com.gallanix.licai.view.CustomTitle;

import java.util.concurrent.ConcurrentHashMap;

public class SettingPasswordActivity extends BaseActivity implements View.OnClickListener {
    private CustomTitle titleBar;
    private EditText passwordInput;
    private Button settingButton;

    private String pendingPassword;

    private ImageView showHideButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_password);
        initViews();
        setupTitleBar();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_show_hide_password:
                PasswordVisibilityToggle.togglePasswordVisibility(showHideButton, passwordInput);
                break;
            case R.id.btn_setting:
                submitPassword();
                break;
            case R.id.img_clear:
                passwordInput.setText("");
                break;
        }
    }

    private void initViews() {
        showHideButton = (ImageView) findViewById(R.id.img_show_hide_password);
        showHideButton.setOnClickListener(this);

        titleBar = (CustomTitle) findViewById(R.id.layout_title);

        passwordInput = (EditText) findViewById(R.id.edt_password);

        settingButton = (Button) findViewById(R.id.btn_setting);
        settingButton.setOnClickListener(this);
        // Starts disabled; the watcher below enables it once the field holds any text.
        settingButton.setEnabled(false);

        findViewById(R.id.img_clear).setOnClickListener(this);

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts the untrimmed length, so whitespace alone enables the button; submitting
                // then trims the text before validating it.
                settingButton.setEnabled(s.length() != 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void submitPassword() {
        // Validation runs on the trimmed text; a failure only shows the 6–16 character hint and
        // sends nothing.
        if (!InputValidator.isValidPassword(passwordInput.getText().toString().trim())) {
            ToastUtils.showShort("请输入6-16位数字及字母组成的密码");
        } else {
            ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>();
            // The trimmed password is posted together with the stored user id.
            map.put("password", passwordInput.getText().toString().trim());
            map.put("userId", UserPreferences.getInstance().getUserId());
            NetworkClient.getInstance().postParamsWithTag(SettingPasswordActivity.this,
                    "/lxj_api/modify_login_set_password.htm",
                    map,
                    new GzipResponseCallback() {
                        @Override
                        public void handleResponse(String response, int id) {
                            super.handleResponse(response, id);
                            // Empty replies are ignored, leaving the screen open with no message.
                            if (!TextUtils.isEmpty(response)) {
                                // Any exception while parsing or reading the reply is caught and
                                // shown as the data parsing error toast.
                                try {
                                    SetPasswordModel setPasswordModel = JSON.parseObject(response,
                                            SetPasswordModel.class);
                                    if (setPasswordModel.getCode() == 0) {
                                        // The field is read again here, so the saved value is
                                        // whatever the field holds when the reply arrives.
                                        UserPreferences.getInstance()
                                                .savePassword(passwordInput.getText()
                                                        .toString().trim());
                                        ToastUtils.showShort(setPasswordModel.getData());
                                        finish();
                                    } else {
                                        ToastUtils.showShort(setPasswordModel.getMsg());
                                    }
                                } catch (Exception e) {
                                    ToastUtils.showShort(getResources().getString(R.string.data_parsing_error));
                                }
                            }
                        }
                    });
        }
    }

    private void setupTitleBar() {
        titleBar.setTitle("设置密码");
        titleBar.setLeftTextAndImage(null, R.drawable.back_common, null);
        titleBar.setLeftLinearLayout(new CustomTitle.OnLeftClickListener() {
            @Override
            public void onItemClick(View view) {
                finish();
            }
        });

        // The right-side "跳过" action closes the screen just as back does, with nothing sent.
        titleBar.setRightText("跳过", null);
        titleBar.setRightLinearLayout(new CustomTitle.OnRightClickListener() {
            @Override
            public void onItemClick(View view) {
                finish();
            }
        });
    }
}
