/*
 * Lets a signed-in user change the gesture lock or turn it off. The user first redraws the stored
 * pattern. In change mode they then draw a new pattern twice, and it is posted to the server and
 * kept locally only if the server accepts it. The LockViewGroup reports each stage through its
 * listener, and the firstDrawDone flag decides whether a callback belongs to checking the old
 * pattern or to entering the new one. deleteMode is read from the launching intent before the
 * views are built, and it sends the first confirmation straight to the disable request.
 */
package com.gallanix.licai.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gallanix.licai.AppController;
import com.gallanix.licai.R;
import com.gallanix.licai.basemodule.BaseActivity;
import com.gallanix.licai.basemodule.GzipResponseCallback;
import com.gallanix.licai.basemodule.NetworkClient;
import com.gallanix.licai.constants.AppConfig;
import com.gallanix.licai.util.MaskUtils;
import com.gallanix.licai.util.StringUtils;
import com.gallanix.licai.util.ToastUtils;
import com.gallanix.licai.util.UserPreferences;
import com.gallanix.licai.view.CustomTitle;
import com.gallanix.licai.view.DialogUtils;
import com.gallanix.licai.view.lock.IndicatorStyle;
import com.gallanix.licai.view.lock.LockIndicatorView;
import com.gallanix.licai.view.lock.LockViewGroup;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 修改手势密码界面
 */
public class ChangeGesturePasswordActivity extends BaseActivity {

    /**
     * Boolean intent extra key. When it is true the screen turns the gesture lock off instead of
     * changing it, and when it is absent the screen is in change mode.
     */
    public static final String EXTRA_DELETE_GESTURE_PASSWORD = "is_delete_gesture_password";

    /**
     * Stays false when there is no intent or the extra is missing.
     */
    private boolean deleteMode;
    /**
     * Preview of the drawn points. Before firstDrawDone it is filled one point at a time, and
     * after that it holds the whole first new pattern.
     */
    private LockIndicatorView lockIndicator;
    private LockViewGroup lockViewGroup;
    /**
     * 用于区分是首次还是再次绘制
     */
    private boolean firstDrawDone;

    // 剩余可尝试次数
    private int remainingTries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_set_gesture_password);
        // Extras are read before initViews because initTitle and the confirm callback both read
        // deleteMode.
        readIntentExtras();
        initViews();
    }

    private void readIntentExtras() {
        if (getIntent() != null) {
            deleteMode = getIntent().getBooleanExtra(EXTRA_DELETE_GESTURE_PASSWORD, false);
        }
    }

    private void initViews() {
        initTitle();
        // The listener below captures this view, and each callback sets both its colour and its
        // text.
        TextView tipsView = (TextView) findViewById(R.id.tv_tips);
        tipsView.setText("请输入旧手势密码");
        ((TextView) findViewById(R.id.tv_phone)).setText(MaskUtils.maskPhoneNumber(UserPreferences.getInstance().getUserMobile()));

        // 初始化一个显示各个点的viewGroup
        lockIndicator = (LockIndicatorView) findViewById(R.id.lock_indicator);
        // 初始化一个LockView
        lockViewGroup = (LockViewGroup) findViewById(R.id.lock_group);

        lockViewGroup.setConfig(IndicatorStyle.createDefault());
        lockViewGroup.setMaxTryTimes(5);
        // The locally stored pattern becomes the answer that the first, checking drawing is tested
        // against.
        lockViewGroup.setAnswer(AppController.getInstance().getUserStore().getGesturePattern());
        // 绘制过程的回调
        lockViewGroup.setOnLockListener(new LockViewGroup.LockListener() {
            @Override
            public void onPointSelected(int number) {
                // Points go to the preview only while the old pattern is being checked; after that
                // the preview keeps showing the first new pattern.
                if (!firstDrawDone) {
                    lockIndicator.appendAnswer(number);
                }
            }

            @Override
            public void onPatternTooShort() {
                if (!firstDrawDone) {
                    lockIndicator.clearAnswer();
                }
                lockViewGroup.clearPatternDelayed(1);
                tipsView.setTextColor(Color.RED);
                tipsView.setText("至少连接4个点 , 请重新输入");
            }

            @Override
            public void onFirstPatternDrawn(int[] gesture) {
                // Puts the whole first new pattern in the preview, and setting firstDrawDone sends
                // every later callback into its second-drawing branch.
                lockIndicator.setAnswer(gesture);
                tipsView.setTextColor(Color.GRAY);
                tipsView.setText("再次绘制 , 确认解锁图案");
                firstDrawDone = true;
            }

            @Override
            public void onPatternConfirmed(int[] gesture) {
                // In delete mode one confirmed drawing is enough: no new pattern is asked for and
                // the disable request goes out at once.
                if (deleteMode) {
                    tipsView.setTextColor(Color.BLUE);
                    tipsView.setText("关闭成功");
                    disableGesture();
                } else {
                    // A confirmation while firstDrawDone is false is treated as the old pattern
                    // being accepted. The preview and drawing are wiped and the user is asked for
                    // a new pattern, and the flag stays false until the group reports the first
                    // new drawing.
                    if (!firstDrawDone) {
                        lockIndicator.clearAnswer();
                        lockViewGroup.clearPattern();
                        tipsView.setTextColor(Color.BLACK);
                        tipsView.setText("请绘制新手势密码");
                    } else {
                        tipsView.setTextColor(Color.BLUE);
                        tipsView.setText("绘制成功");
                        // Only a confirmation after firstDrawDone reaches the server; the local
                        // store is updated in saveGesture's success path, not here.
                        saveGesture(gesture);
                    }
                }
            }

            @Override
            public void onWrongPattern(int times) {
                // Kept so the cancel button of the forgot-password dialog can restore the try
                // limit once it has reached zero.
                remainingTries = times;
                // Before firstDrawDone the count refers to the old pattern and is shown, so a
                // count of 3 gives a tip saying 3 tries remain. After that, a mismatch is between
                // the two new drawings and no count is shown.
                if (!firstDrawDone) {
                    lockIndicator.clearAnswer();
                    tipsView.setText("密码错误，还可以再输入" + times + "次");
                } else {
                    tipsView.setText("与上次绘制不一致，请重新绘制");
                }
                lockViewGroup.clearPatternDelayed(1);
                tipsView.setTextColor(Color.RED);

                // At zero the gesture password is reset before the dialog appears, so the reset
                // does not depend on the user tapping the button.
                if (times == 0) {
                    AppController.getInstance().getUserStore().resetGesturePassword();
                    DialogUtils.showConfirmDialog(ChangeGesturePasswordActivity.this, "提示", "您已经连续5次输错手势，请重新登录", "好", "", new
                            DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    navigateTo(LoginActivity.class);
                                    finish();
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
        TextView forgetPasswordView = (TextView) findViewById(R.id.tv_forget_gesture_password);
        // The link is made visible in code, so it does not depend on the layout's default.
        forgetPasswordView.setVisibility(View.VISIBLE);
        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showConfirmDialog(ChangeGesturePasswordActivity.this, "忘记手势密码?请重新登录", "确定", "取消", new
                        DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 清除所有的账户信息
                                AppController.getInstance().getUserStore().resetGesturePassword();
                                // Reset comes first, then the login screen opens and finish
                                // removes this screen from the back stack.
                                navigateTo(LoginActivity.class);
                                finish();
                                dialog.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel restores the limit of 5 only when the tries had run out;
                                // otherwise the current count is left as it is.
                                if (remainingTries == 0) {
                                    lockViewGroup.setMaxTryTimes(5);
                                }
                                dialog.dismiss();
                            }
                        });
            }
        });
    }

    /**
     * Posts the new pattern, with its digits joined into one string by StringUtils.joinDigits, and
     * commits it locally only when the server answers with code 0.
     */
    private void saveGesture(final int[] gesture) {
        final ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("gesture", StringUtils.joinDigits(gesture));
        NetworkClient.getInstance().postParamsWithTag(this, "/lxj_api/saveGesturePassword.htm",
                params, new GzipResponseCallback() {
                    @Override
                    public void handleResponse(String response, int id) {
                        super.handleResponse(response, id);
                        com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSON.parseObject(response);
                        // On code 0 the gesture is enabled, the pattern is stored and the screen
                        // closes. On any other code the preview and drawing are cleared and the
                        // server's msg is shown, while firstDrawDone stays true, so the next
                        // drawings still take the second-drawing branch.
                        if (json.getInteger("code") == 0) {
                            AppController.getInstance().getUserStore().setGestureEnabled(true);
                            AppController.getInstance().getUserStore().saveGesturePattern(gesture);
                            finish();
                        } else {
                            lockIndicator.setAnswer(new int[]{});
                            lockViewGroup.clearPattern();
                            ToastUtils.showShort(json.getString("msg"));
                        }
                    }

                    @Override
                    public void handleError(okhttp3.Call request, Exception e, int id) {
                        // A network failure clears the screen the same way a rejected code does,
                        // but shows a fixed message.
                        super.handleError(request, e, id);
                        lockIndicator.setAnswer(new int[]{});
                        lockViewGroup.clearPattern();
                        ToastUtils.showShort("服务器开了小差,手势密码设置失败,请重新设置");
                    }
                });
    }

    /**
     * Uses the same endpoint as saveGesture. Only after code 0 is the local gesture turned off and
     * its pattern replaced by an empty array.
     */
    private void disableGesture() {
        final ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("gesture", String.valueOf(AppConfig.sRetryCount));
        NetworkClient.getInstance().postParamsWithTag(this, "/lxj_api/saveGesturePassword.htm",
                params, new GzipResponseCallback() {
                    @Override
                    public void handleResponse(String response, int id) {
                        super.handleResponse(response, id);
                        com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSON.parseObject(response);
                        if (json.getInteger("code") == 0) {
                            AppController.getInstance().getUserStore().setGestureEnabled(false);
                            AppController.getInstance().getUserStore().saveGesturePattern(new int[]{});
                            finish();
                        } else {
                            // Failure clears only the preview, not the drawing, and deleteMode
                            // stays set, so the next confirmed drawing sends the request again.
                            lockIndicator.setAnswer(new int[]{});
                            ToastUtils.showShort(json.getString("msg"));
                        }
                    }

                    @Override
                    public void handleError(okhttp3.Call request, Exception e, int id) {
                        super.handleError(request, e, id);
                        lockIndicator.setAnswer(new int[]{});
                        ToastUtils.showShort("服务器开了小差,手势密码删除失败,请重新删除");
                    }
                });
    }

    private void initTitle() {
        CustomTitle customTitle = (CustomTitle) findViewById(R.id.layout_title);
        // The title follows deleteMode, which is why readIntentExtras runs before initViews.
        customTitle.setTitle(deleteMode ? "关闭手势密码" : "修改手势密码");
        customTitle.setLeftTextAndImage(null, R.drawable.back_common, null);
        customTitle.setLeftLinearLayout(new CustomTitle.OnLeftClickListener() {
            @Override
            public void onItemClick(View v) {
                // The back arrow just closes the screen; nothing is sent or stored.
                finish();
            }
        });
    }
}
