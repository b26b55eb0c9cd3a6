/*
 * Shows the result screen after a recharge or a withdrawal, chosen by the boolean extra
 * "from_withdraw_deposit" read once in onCreate. For a withdrawal it also reads "money" and
 * "count" from the same intent to build the reminder line. For a recharge the reminder is left as
 * laid out. Both the title bar's right button and the assets link lead to the main screen's "my"
 * tab.
 */
package com.gallanix.licai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gallanix.licai.R;
import com.gallanix.licai.basemodule.BaseActivity;
import com.gallanix.licai.view.CustomTitle;

public class SuccessActivity extends BaseActivity implements View.OnClickListener {

	private CustomTitle titleBar;
	private TextView tvSelectMyAssets;
	private TextView tvNotice;
	private TextView tvReminder;
	private Intent intent;
	private boolean fromWithdrawDeposit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_success);
		// Kept in a field because showResult reads the other extras from it later.
		intent = getIntent();
		fromWithdrawDeposit = intent.getBooleanExtra("from_withdraw_deposit", false);
		initViews();
		showResult();
		initListeners();
	}

	private void initViews() {
		titleBar = (CustomTitle) findViewById(R.id.title);
		tvSelectMyAssets = (TextView) findViewById(R.id.tv_select_my_assets);
		tvNotice = (TextView) findViewById(R.id.tv_notice);
		tvReminder = (TextView) findViewById(R.id.tv_reminder);
		titleBar.setRightText("完成", null);
	}

	private void showResult() {
		if (fromWithdrawDeposit) {
			String money = intent.getStringExtra("money");
			int count = intent.getIntExtra("count", 0);
			StringBuilder sb = new StringBuilder();
			sb.append("已经提现成功").append(money).append("元,")
					.append("手续费").append(count <= 0 ? "2" : "0").append("元");
			tvReminder.setText(sb.toString());
			titleBar.setTitle("提现");
			tvNotice.setText(R.string.notice_withdraw_deposit);
		} else {
			titleBar.setTitle("充值");
			tvNotice.setText(R.string.notice_recharge);
		}
	}

	private void initListeners() {
		// "完成" and the "my assets" link both call openMainActivity(TAB_MY).
		titleBar.setRightLinearLayout(new CustomTitle.OnRightClickListener() {
			@Override
			public void onItemClick(View v) {
				openMainActivity(MainActivity.TAB_MY);
			}
		});
		tvSelectMyAssets.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_select_my_assets:
				openMainActivity(MainActivity.TAB_MY);
				break;
		}
	}
}
