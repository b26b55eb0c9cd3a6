/*
 * Records a new unlock gesture by having the user draw the same pattern twice on the lock grid. It
 * then saves the gesture on the server and, on success, in the local user store. The listener
 * callbacks share the hasFirstDrawn flag. Before the first pattern is accepted, the small
 * indicator mirrors each point as it is drawn; afterwards it holds the first pattern while the
 * second attempt is compared. Leaving through the back arrow instead posts a default gesture and
 * closes the screen whatever the server replies.
 */
package com.gallanix.licai.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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
import com.gallanix.licai.view.lock.IndicatorStyle;
import com.gallanix.licai.view.lock.LockIndicatorView;
import com.gallanix.licai.view.lock.LockViewGroup;

import java.util.concurrent.ConcurrentHashMap;

public class SetGesturePasswordActivity extends BaseActivity {

    /**
     * False until the first valid pattern is drawn and never reset afterwards, so failures in the
     * confirm stage no longer echo points on the indicator.
     */
    private boolean hasFirstDrawn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_set_gesture_password);
        initViews();
    }

    private void initViews() {
        setupTitleBar();

        final TextView tipsView = (TextView) findViewById(R.id.tv_tips);
        TextView phoneView = (TextView) findViewById(R.id.tv_phone);
        String userMobile = UserPreferences.getInstance().getUserMobile();
        phoneView.setText(MaskUtils.maskPhoneNumber(userMobile));
        final LockIndicatorView indicatorView =
                (LockIndicatorView) findViewById(R.id.lock_indicator);

        final LockViewGroup lockGroup = (LockViewGroup) findViewById(R.id.lock_group);
        lockGroup.setConfig(IndicatorStyle.createDefault());
        // Passes a limit of 5 attempts to the lock group; how the limit is enforced is up to
        // LockViewGroup.
        lockGroup.setMaxTryTimes(5);

        lockGroup.setOnLockListener(new LockViewGroup.LockListener() {

            /**
             * 选中一个点
             */
            @Override
            public void onPointSelected(int number) {
                // Only the first drawing is echoed on the indicator; during confirmation the
                // indicator keeps showing the first pattern.
                if (!hasFirstDrawn) {
                    indicatorView.appendAnswer(number);
                }
            }

            /**
             * 连接的点数过少
             */
            @Override
            public void onPatternTooShort() {
                if (!hasFirstDrawn) {
                    indicatorView.clearAnswer();
                }

                // Clears the drawn grid with a delay of 1 so the user can draw again.
                lockGroup.clearPatternDelayed(1L);
                tipsView.setTextColor(Color.RED);
                tipsView.setText("至少连接4个点 , 请重新输入");
            }

            /**
             * 完成一次图案
             *
             * @param answer 答案
             */
            @Override
            public void onFirstPatternDrawn(final int[] answer) {
                indicatorView.setAnswer(answer);

                tipsView.setTextColor(Color.GRAY);
                tipsView.setText("再次绘制 , 确认解锁图案");
                // From here on, point events no longer update the indicator, and mismatches leave
                // it intact.
                hasFirstDrawn = true;
            }

            /**
             * 完成两次图案
             *
             * @param answer 答案
             */
            @Override
            public void onPatternConfirmed(final int[] answer) {
                tipsView.setTextColor(Color.BLUE);
                tipsView.setText("绘制成功");

                ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>();
                // Sent as the chosen point numbers joined into one string by
                // StringUtils.joinDigits.
                map.put("gesture", StringUtils.joinDigits(answer));
                NetworkClient.getInstance().postParamsWithTag(SetGesturePasswordActivity.this,
                        "/lxj_api/saveGesturePassword.htm",
                        map,
                        new GzipResponseCallback() {
                            @Override
                            public void handleResponse(String response, int id) {
                                super.handleResponse(response, id);

                                JSONObject object = JSON.parseObject(response);
                                // Server code 0 means the gesture was saved: it is enabled and
                                // stored locally before the screen closes. Otherwise the indicator
                                // and grid are emptied and the server's msg is shown.
                                if (object.getInteger("code") == 0) {

                                    AppController.getInstance().getUserStore().setGestureEnabled(true);
                                    AppController.getInstance().getUserStore().saveGesturePattern(answer);
                                    finish();

                                } else {
                                    indicatorView.setAnswer(new int[] {
                                    });
                                    lockGroup.clearPattern();
                                    ToastUtils.showShort(object.getString("msg"));
                                }
                            }

                            @Override
                            public void handleError(okhttp3.Call call, Exception e,
                                                int id) {
                                super.handleError(call, e, id);
                                // Network failures reset the screen the same way a rejected save
                                // does. hasFirstDrawn stays true, so later drawings are not echoed
                                // on the emptied indicator.
                                indicatorView.setAnswer(new int[] {
                                });
                                lockGroup.clearPattern();
                                ToastUtils.showShort("服务器开了小差,手势密码设置失败,请重新设置");
                            }
                        });
            }

            /**
             * 错误的图案
             */
            @Override
            public void onWrongPattern(int times) {
                if (!hasFirstDrawn) {
                    indicatorView.clearAnswer();
                }

                lockGroup.clearPatternDelayed(1L);
                // Turns on haptic feedback for the group once a mismatch has happened.
                lockGroup.setHapticFeedbackEnabled(true);
                tipsView.setTextColor(Color.RED);
                tipsView.setText("与上一次绘制不一致 , 请重新绘制");
            }

            /**
             * 点数过少
             */
            @Override
            public void onVerifyTooShort() {
                // Only the hint changes here; the grid is not cleared.
                tipsView.setTextColor(Color.RED);
                tipsView.setText("验证密码不能少于4位");
            }
        });
    }

    private void setupTitleBar() {
        CustomTitle customTitle = (CustomTitle) findViewById(R.id.layout_title);
        customTitle.setTitle("绘制手势密码");
        customTitle.setLeftTextAndImage(null, R.drawable.back_common, null);
        customTitle.setLeftLinearLayout(new CustomTitle.OnLeftClickListener() {
            @Override
            public void onItemClick(View view) {
                ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>();
                // Skipping posts AppConfig.DEFAULT_GESTURE as the gesture value. Both a reply and
                // a failure just close the screen, and nothing is written to the local user store.
                map.put("gesture", String.valueOf(AppConfig.DEFAULT_GESTURE));
                NetworkClient.getInstance().postParamsWithTag(SetGesturePasswordActivity.this,
                        "/lxj_api/saveGesturePassword.htm",
                        map,
                        new GzipResponseCallback() {
                            @Override
                            public void handleResponse(String response, int id) {
                                super.handleResponse(response, id);
                                finish();
                            }

                            @Override
                            public void handleError(okhttp3.Call call, Exception e, int id) {
                                super.handleError(call, e, id);
                                finish();
                            }
                        });
            }
        });
    }
}
