/*
 * Shows the login password and gesture password settings and starts the screens that set, change
 * or delete them. The login item's title, and the extra it passes on, depend on the
 * is_exist_password flag read from the starting intent. The gesture switch and the change gesture
 * row mirror the user store's hasGestureLock. Turning the switch on starts the set flow, and
 * turning it off starts the delete flow. On return, onRestart pulls the switch back to the stored
 * state and uses skipSwitchListener to swallow the one callback this causes.
 */
package com.gallanix.licai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.gallanix.licai.AppController;
import com.gallanix.licai.R;
import com.gallanix.licai.basemodule.BaseActivity;
import com.gallanix.licai.view.CustomTitle;

/**
 * Manage password: set / change / reset / delete
 */
public class ManagePasswordActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_IS_EXIST_PASSWORD = "is_exist_password";

    private boolean isExistPassword;
    private RelativeLayout changeGesturePasswordLayout;
    private Switch gestureSwitch;
    /**
     * True when a programmatic setChecked is about to fire the listener; the listener then clears
     * it instead of starting a screen.
     */
    private boolean skipSwitchListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_manage_password);
        // Extras are read before the views are built because the login item title depends on
        // isExistPassword.
        readIntentExtras();
        initViews();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // setChecked calls the listener only when the state changes, so skip is set exactly when
        // the switch differs from the store. For example, a checked switch with no stored lock,
        // after returning from the set screen, gives skip true, and setChecked(false) then fires
        // once without opening the delete screen.
        if (gestureSwitch.isChecked()) {
            skipSwitchListener = !AppController.getInstance().getUserStore().hasGestureLock();
        } else {
            skipSwitchListener = AppController.getInstance().getUserStore().hasGestureLock();
        }
        gestureSwitch.setChecked(AppController.getInstance().getUserStore().hasGestureLock());
        changeGesturePasswordLayout.setVisibility(AppController.getInstance().getUserStore().hasGestureLock() ? View.VISIBLE : View.GONE);
    }

    private void readIntentExtras() {

        if (getIntent() != null) {
            // Defaults to false when the extra is missing.
            isExistPassword = getIntent().getBooleanExtra(EXTRA_IS_EXIST_PASSWORD, false);
        }
    }

    private void initViews() {
        initTitle();
        TextView tvLoginPwdTitle = (TextView) findViewById(R.id.tv_change_login_password);
        tvLoginPwdTitle.setText(isExistPassword ? "修改登录密码" : "设置登录密码");
        findViewById(R.id.layout_change_login_password).setOnClickListener(this);
        findViewById(R.id.layout_open_gesture_password).setOnClickListener(this);
        changeGesturePasswordLayout = (RelativeLayout) findViewById(R.id.layout_change_gesture_password);
        // The change row is visible only while a gesture lock is stored, and onRestart updates it
        // after each return.
        changeGesturePasswordLayout.setVisibility(AppController.getInstance().getUserStore().hasGestureLock() ? View.VISIBLE : View.GONE);
        changeGesturePasswordLayout.setOnClickListener(this);
        gestureSwitch = (Switch) findViewById(R.id.switch_gesture_password);
        gestureSwitch.setChecked(AppController.getInstance().getUserStore().hasGestureLock());
        gestureSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //防止重复触发
                if (!skipSwitchListener) {
                    // On starts the set screen. Off opens the change screen with the delete flag,
                    // and the switch stays off until onRestart matches it to the store again.
                    if (isChecked) {
                        navigateTo(SetGesturePasswordActivity.class);
                    } else {
                        Intent deletePasswordIntent = new Intent(ManagePasswordActivity.this, ChangeGesturePasswordActivity.class);
                        deletePasswordIntent.putExtra("is_delete_gesture_password", true);
                        startActivity(deletePasswordIntent);
                    }
                } else {
                    skipSwitchListener = false;
                }
            }
        });

    }

    private void initTitle() {
        CustomTitle titleBar = (CustomTitle) findViewById(R.id.layout_title);
        titleBar.setTitle("密码管理");
        titleBar.setLeftTextAndImage(null,
                R.drawable.back_common, null);
        titleBar.setLeftLinearLayout(new CustomTitle.OnLeftClickListener() {

            @Override
            public void onItemClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_change_login_password:
                Intent intent = new Intent(this, ResetPasswordActivity.class);
                // Only an existing password adds the title extra; otherwise no title is passed.
                if (isExistPassword) {
                    intent.putExtra("title", "修改密码");
                }
                startActivity(intent);
                break;
            case R.id.layout_open_gesture_password:
                // Tapping the row flips the switch, which runs the same listener as tapping the
                // switch itself.
                gestureSwitch.setChecked(!gestureSwitch.isChecked() ? true : false);
                break;
            case R.id.layout_change_gesture_password:
                Intent gestureIntent = new Intent(ManagePasswordActivity.this, ChangeGesturePasswordActivity.class);
                // The same screen the switch opens for deletion, here with the delete flag false.
                gestureIntent.putExtra("is_delete_gesture_password", false);
                startActivity(gestureIntent);
                break;
        }
    }

}
