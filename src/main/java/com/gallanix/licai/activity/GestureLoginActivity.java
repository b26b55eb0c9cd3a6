/*
 * Keeps the app locked until the user draws the stored gesture pattern. The back key is swallowed,
 * so the only other ways out are the forgot-password and other-account links, both leading to
 * LoginActivity. The date panel is filled from a network time callback. A confirmed drawing
 * enables the gesture, stores the drawn pattern and, if the intent asked for it, opens
 * MainActivity before closing. When the group reports no tries left, the gesture password is reset
 * and a dialog sends the user to log in.
 */
package com.gallanix.licai.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.gallanix.licai.AppController;
import com.gallanix.licai.R;
import com.gallanix.licai.adapter.EmptyActivityCallback;
import com.gallanix.licai.basemodule.BaseActivity;
import com.gallanix.licai.util.MaskUtils;
import com.gallanix.licai.util.StatusBarUtil;
import com.gallanix.licai.util.TextFormatter;
import com.gallanix.licai.util.UserPreferences;
import com.gallanix.licai.view.DialogUtils;
import com.gallanix.licai.view.lock.IndicatorStyle;
import com.gallanix.licai.view.lock.LockViewGroup;

import java.util.Calendar;

/**
 * 手势登录界面
 */
public class GestureLoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key. When it is true, a successful unlock starts MainActivity; otherwise the
     * screen just finishes and whatever lies beneath it shows again.
     */
    public static final String EXTRA_GO_TO_MAIN_ACTIVITY = "go_to_main_activity";

    private boolean goToMainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarTransparent(this);
        setContentView(R.layout.layout_gesture_login);
        readIntentExtras();
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_forget_gesture_password:
                // Forgot calls resetGesturePassword, while the other-account link calls
                // clearGesture; both then open the login screen and close this one.
                AppController.getInstance().getUserStore().resetGesturePassword();
                navigateTo(LoginActivity.class);
                finish();
                break;
            case R.id.tv_use_other_account:
                AppController.getInstance().getUserStore().clearGesture();
                navigateTo(LoginActivity.class);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the screen cannot be dismissed without a correct drawing or one of
        // the two links.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void readIntentExtras() {
        if (getIntent() != null) {
            goToMainActivity = getIntent().getBooleanExtra(EXTRA_GO_TO_MAIN_ACTIVITY, false);
        }
    }

    private void initViews() {
        final TextView tipsView = (TextView) findViewById(R.id.tv_tips);
        ((TextView) findViewById(R.id.tv_phone)).setText(MaskUtils.maskPhoneNumber(UserPreferences.getInstance().getUserMobile()));

        final TextView dayView = (TextView) findViewById(R.id.tv_day);
        final TextView monthView = (TextView) findViewById(R.id.tv_month);
        // Day and month are set only when the callback arrives; until then the views keep their
        // layout text. Calendar.MONTH is zero-based and is passed to getMonthName unchanged.
        syncNetworkCalendar(new EmptyActivityCallback() {
            @Override
            public void onTimeReceived(Calendar calendar) {
                dayView.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
                monthView.setText(TextFormatter.getMonthName(calendar.get(Calendar.MONTH)));
            }
        });

        findViewById(R.id.tv_forget_gesture_password).setOnClickListener(this);
        findViewById(R.id.tv_use_other_account).setOnClickListener(this);

        // 初始化一个LockView
        final LockViewGroup group = (LockViewGroup) findViewById(R.id.lock_group);

        group.setConfig(IndicatorStyle.createDefault());
        group.setMaxTryTimes(5);
        // The locally stored pattern is the answer each drawing is checked against.
        group.setAnswer(AppController.getInstance().getUserStore().getGesturePattern());
        // 绘制过程的回调
        group.setOnLockListener(new LockViewGroup.LockListener() {

            // This screen has no preview, so selected points are ignored.
            @Override
            public void onPointSelected(int number) {
            }

            @Override
            public void onPatternTooShort() {
                group.clearPatternDelayed(1);
                tipsView.setTextColor(Color.RED);
                tipsView.setText("至少连接4个点 , 请重新输入");
            }

            @Override
            public void onFirstPatternDrawn(int[] gesture) {
                // Only the tip changes; nothing from this drawing is stored.
                tipsView.setTextColor(Color.GRAY);
                tipsView.setText("再次绘制 , 确认解锁图案");
            }

            @Override
            public void onPatternConfirmed(int[] gestures) {
                tipsView.setTextColor(Color.BLUE);
                tipsView.setText("绘制成功");
                // The gesture flag is set and the drawn pattern is written to the store again on
                // each successful unlock.
                AppController.getInstance().getUserStore().setGestureEnabled(true);
                AppController.getInstance().getUserStore().saveGesturePattern(gestures);
                // MainActivity is started before finish only when the extra asked for it.
                if (goToMainActivity) {
                    navigateTo(MainActivity.class);
                }
                finish();
            }

            @Override
            public void onWrongPattern(int times) {
                group.clearPatternDelayed(1);
                // Haptic feedback is switched on for the group each time a wrong pattern is
                // reported.
                group.setHapticFeedbackEnabled(true);
                tipsView.setTextColor(Color.RED);
                // The count is shown as the group passes it, so 3 gives a tip saying 3 tries
                // remain.
                tipsView.setText("密码错误，还可以再输入" + times + "次");

                // At zero the reset happens before the dialog is shown, whether or not the user
                // taps its button.
                if (times == 0) {
                    AppController.getInstance().getUserStore().resetGesturePassword();
                    DialogUtils.showConfirmDialog(GestureLoginActivity.this, "提示", "您已经连续5次输错手势，请重新登录", "好", "", new
                            DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Here the screen finishes before login is started, the
                                    // reverse of the order used by the forgot link, but both end
                                    // on LoginActivity.
                                    finish();
                                    navigateTo(LoginActivity.class);
                                }
                            }, null);
                }
            }

            @Override
            public void onVerifyTooShort() {
                tipsView.setTextColor(Color.RED);
                tipsView.setText("验证密码不能少于4位");
            }
        });
    }
}
