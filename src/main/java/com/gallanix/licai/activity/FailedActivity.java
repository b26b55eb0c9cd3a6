/*
 * Shows the failed result of a withdrawal or a recharge, choosing the title, notice, reminder and
 * retry-button text from one boolean intent extra. onCreate finds the views, fills them and then
 * attaches the listeners, in that order.
 */
package com.gallanix.licai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gallanix.licai.R;
import com.gallanix.licai.basemodule.BaseActivity;
import com.gallanix.licai.view.CustomTitle;

/**
 * 操作失败界面
 */
public class FailedActivity extends BaseActivity implements View.OnClickListener {

    private boolean fromWithdraw;
    private TextView selectAssetsView;
    private TextView noticeView;	//提现或充值失败的说明
    private TextView reminderView;  //提现失败或者充值失败 的提醒

    private CustomTitle customTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_failed);
        // A missing extra means false, so the recharge texts are the default.
        fromWithdraw = getIntent().getBooleanExtra("from_withdraw_deposit", false);
        findViews();
        setupContent();
        setupListeners();
    }

    private void findViews() {

        customTitle = (CustomTitle) findViewById(R.id.title);
        selectAssetsView = (TextView) findViewById(R.id.tv_select_my_assets);
        noticeView = (TextView) findViewById(R.id.tv_notice);
        reminderView = (TextView) findViewById(R.id.tv_reminder);
    }

    private void setupContent() {
        // The right title button is labelled before either branch runs, so both cases share it.
        customTitle.setRightText("完成",null);

        if (fromWithdraw) {
            customTitle.setTitle("提现");
            noticeView.setText(R.string.notice_withdraw_deposit_failed);
            selectAssetsView.setText("重新提现");
            reminderView.setText("很抱歉！提现失败！");
        } else {
            customTitle.setTitle("充值");
            noticeView.setText(R.string.notice_recharge_failed);
            selectAssetsView.setText("重新充值");
            reminderView.setText("很抱歉！充值失败！");
        }
    }

    private void setupListeners() {
        // "完成" leaves through openMainActivity(TAB_MY) rather than going back to the previous screen.
        customTitle.setRightLinearLayout(new CustomTitle.OnRightClickListener() {
            @Override
            public void onItemClick(View v) {
                openMainActivity(MainActivity.TAB_MY);
            }
        });
        // The activity itself handles the retry button through onClick.
        selectAssetsView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_select_my_assets:
                // Retry only finishes this screen, returning to whatever opened it, and does not
                // start a new withdrawal or recharge itself.
                finish();
                break;
            default:
                break;
        }
    }

}
