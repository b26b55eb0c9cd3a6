/*
 * Drives a resend button from a CountDownTimer. While counting, it greys the button out, blocks
 * clicks and shows the seconds left; when done it restores an orange background and re-enables
 * clicks.
 */
package com.gallanix.licai.util;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.Button;

import com.gallanix.licai.R;

public class CountDownButtonTimer extends CountDownTimer {

	private Button button;

	/**
	 * @param millisInFuture  单位是毫秒
	 * @param countDownInterval 倒计时的频率
	 */
	public CountDownButtonTimer(long millisInFuture, long countDownInterval,Button button) {
		super(millisInFuture, countDownInterval);
		this.button = button;
	}

	/**
	 * 计时过程显示
	 */
	@Override
	public void onTick(long millisUntilFinished) {
		button.setBackgroundResource(R.drawable.button_grey_timeutils);
		button.setTextColor(Color.parseColor("#b3b3b3"));
		button.setClickable(false);
		// Integer division truncates, so 59999 ms left shows 59.
		button.setText(millisUntilFinished / 1000+"秒后重发");
	}

	/**
	 * 计时完毕时触发
	 */
	@Override
	public void onFinish() {
		button.setText("重新获取验证码");
		button.setClickable(true);
		button.setTextColor(Color.parseColor("#b3b3b3"));
		button.setBackgroundResource(R.drawable.button_orange_small_raid);
	}

}
