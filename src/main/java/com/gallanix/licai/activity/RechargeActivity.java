/*
 * Drives a recharge screen. The balance comes either from a DepositEarnModel passed in the
 * launching Intent or, when none is passed, from a POST to the user-profit endpoint, and a balance
 * that rounds to zero disables the amount field with a warning. Each edit of the amount runs
 * afterTextChanged, which enables the confirm view and shows or hides the 50000 limit warning. The
 * warningShown flag set by showWarning is what submitRecharge reads to refuse a submission.
 * onCreate runs initViews before loadAccountInfo and bindListeners because both use the views it
 * looks up.
 */
package com.gallanix.licai.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gallanix.licai.R;
import com.gallanix.licai.basemodule.BaseActivity;
import com.gallanix.licai.basemodule.GzipResponseCallback;
import com.gallanix.licai.basemodule.NetworkClient;
import com.gallanix.licai.constants.ApiEndpoints;
import com.gallanix.licai.deposit.DepositFragment;
import com.gallanix.licai.entry.DepositEarnModel;
import com.gallanix.licai.util.NetworkUtils;
import com.gallanix.licai.util.StringUtils;
import com.gallanix.licai.util.ToastUtils;
import com.gallanix.licai.util.UserPreferences;
import com.gallanix.licai.util.VibratorUtils;
import com.gallanix.licai.view.CustomTitle;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class RechargeActivity extends BaseActivity implements TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "WithdrawDepositActivity";

    private CustomTitle titleBar;
    private EditText investMoneyEdit;
    private TextView accountBalanceText, confirmInvestView, warningText, reminderText, balanceTitleText, allText, tipsText;
    private CheckBox agreeCheckBox;
    /**
     * Balance formatted to two decimals with Locale.CHINA, so 1234.5 becomes "1234.50"; it is
     * compared with "0.00" to detect an empty account.
     */
    private String balanceText;
    private DepositEarnModel depositEarnModel;
    /**
     * Created on the first shakeWarning call and reused for every later shake.
     */
    private ObjectAnimator shakeAnimator;
    /**
     * Mirrors whether warningText is showing; only showWarning writes it and submitRecharge reads
     * it to block submission.
     */
    private boolean warningShown = false;
    private ImageView bankIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_deposit);

        // Null when the launcher supplies no account_info extra; loadAccountInfo then fetches the
        // account from the server instead.
        depositEarnModel = (DepositEarnModel) getIntent().getSerializableExtra("account_info");

        initViews();
        loadAccountInfo();
        bindListeners();
    }

    private void initViews() {
        titleBar = (CustomTitle) findViewById(R.id.title);

        investMoneyEdit = (EditText) findViewById(R.id.et_invest_money);

        accountBalanceText = (TextView) findViewById(R.id.tv_account_balance);
        confirmInvestView = (TextView) findViewById(R.id.tv_confirm_invest);
        warningText = (TextView) findViewById(R.id.tv_warning);
        reminderText = (TextView) findViewById(R.id.tv_reminder);
        balanceTitleText = (TextView) findViewById(R.id.tv_balance_title);
        allText = (TextView) findViewById(R.id.tv_all);
        bankIcon = (ImageView) findViewById(R.id.iv_bank_icon);
        agreeCheckBox = (CheckBox) findViewById(R.id.checkbox);
        tipsText = (TextView) findViewById(R.id.tv_tips);

        titleBar.setTitle(R.string.recharge);

        //Set default texts
        investMoneyEdit.setHint("请输入充值金额(大于100元)");
        confirmInvestView.setText("确认充值");
        balanceTitleText.setText("金盈账户余额");
        titleBar.setLeftText(getResources().getString(R.string.cancel), null);

        // These views are hidden, but balance and reminder text are still set on them later, so
        // that text is never visible on this screen.
        agreeCheckBox.setVisibility(View.GONE);
        allText.setVisibility(View.GONE);
        accountBalanceText.setVisibility(View.GONE);
        tipsText.setVisibility(View.GONE);
        reminderText.setVisibility(View.GONE);
    }

    //Load account balance
    private void loadAccountInfo() {
        // The network path fills the balance asynchronously, so the amount field stays enabled
        // until a response reports a zero balance.
        if (depositEarnModel == null) {
            requestAccountInfo();
        } else {
            balanceText = String.format(Locale.CHINA, "%.2f", depositEarnModel.getData().getBalance());
            accountBalanceText.setText(balanceText);
            // A balance that rounds to 0.00, such as 0.004, disables input and shows the
            // no-balance warning in place of the balance title.
            if (TextUtils.isEmpty(balanceText) || balanceText.equals("0.00")) setInputEnabled(false, "账户无余额");
        }

        // Html.fromHtml renders the font tag so the count is drawn in red, though reminderText was
        // hidden in initViews.
        reminderText.setText(Html.fromHtml("本月还有<font color='#FF2800'>3</font>次免费提现机会!"));
        Glide.with(this).load("http://cdn.example/bank/bank_gongshang.png").into(bankIcon);
    }

    private void bindListeners() {

        investMoneyEdit.addTextChangedListener(this);

        confirmInvestView.setOnClickListener(this);

        agreeCheckBox.setOnCheckedChangeListener(this);

        titleBar.setLeftLinearLayout(new CustomTitle.OnLeftClickListener() {
            @Override
            public void onItemClick(View view) {
                finish();
            }
        });
    }

    /**
     * Disabling input always shows the warning and enabling always hides it, keeping warningShown
     * in step with the field state.
     */
    private void setInputEnabled(boolean isEnabled, String warning) {
        investMoneyEdit.setEnabled(isEnabled);

        showWarning(!isEnabled, warning);
    }

    /**
     * warningText and balanceTitleText share one spot; after each call exactly one of them is
     * visible.
     */
    private void showWarning(boolean isShow, String warning) {
        warningShown = isShow;

        if (!isShow) {
            warningText.setVisibility(View.GONE);
            balanceTitleText.setVisibility(View.VISIBLE);
        } else {
            warningText.setVisibility(View.VISIBLE);

            balanceTitleText.setVisibility(View.GONE);
            warningText.setText(warning);
        }
    }

    private void requestAccountInfo() {
        String userId = UserPreferences.getInstance().getUserId();

        // Without a stored user ID, or without a network connection, no request is made and the
        // balance stays unset.
        if (TextUtils.isEmpty(userId)) {
            ToastUtils.showShort("用户ID获取失败");
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(this)) {
            StringUtils.showToastRes(R.string.network_error);
            return;
        }

        String url = ApiEndpoints.sPathUserProfit;
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("userId", UserPreferences.getInstance().getUserId());
        // showContentView runs before parsing; a response whose code is not 0 leaves the balance
        // text and the field state untouched.
        NetworkClient.getInstance().postParamsWithTag(DepositFragment.class, url, params, new GzipResponseCallback() {

            @Override
            public void handleResponse(String result, int requestId) {
                super.handleResponse(result, requestId);
                showContentView();

                if (!TextUtils.isEmpty(result)) {
                    // Replaces any model passed through the Intent with the freshly parsed one.
                    depositEarnModel = com.alibaba.fastjson.JSON.parseObject(result, DepositEarnModel.class);
                    if (depositEarnModel.getCode() == 0) {
                        balanceText = String.format(Locale.CHINA, "%.2f", depositEarnModel.getData().getBalance());

                        if (TextUtils.isEmpty(balanceText) || balanceText.equals("0.00"))
                            setInputEnabled(false, "账户无余额");

                        accountBalanceText.setText(balanceText);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm_invest:
                submitRecharge();
                break;

        }
    }

    private void submitRecharge() {
        // The minimum is checked before the warning flag, so an amount of 99 shows the minimum
        // toast and shakes even when no warning is visible.
        if (Double.valueOf(investMoneyEdit.getText().toString()) < 100) {
            ToastUtils.showShort("100元起充");
            shakeWarning();
            return;
        }

        // warningShown is true after an amount over 50000 or when the balance is zero.
        if (warningShown) {
            shakeWarning();
            return;
        }

        // Opens SuccessActivity directly and then resets the form.
        Intent intent = new Intent(this, SuccessActivity.class);
        startActivity(intent);

        // Clearing the text re-runs afterTextChanged with empty input, which disables the confirm
        // view again.
        investMoneyEdit.setText("");
        agreeCheckBox.setChecked(false);
    }

    private void shakeWarning() {
        // Vibrates for 800 ms and shakes warningText between -10 and 10 pixels horizontally over
        // 600 ms with an accelerating interpolator.
        VibratorUtils.vibrate(this, 800);
        if (shakeAnimator == null) {
            shakeAnimator = ObjectAnimator.ofFloat(warningText, "translationX", -10, 0, 10, 0, -10, 0, 10, 0, -10, 0, 10, 0, -10, 0, 10, 0, -10, 0, 10, -10, 0, 10, -10, 0);
            shakeAnimator.setDuration(600);
            shakeAnimator.setInterpolator(new AccelerateInterpolator());
        }
        shakeAnimator.start();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String str = s.toString();

        try {
            if (!TextUtils.isEmpty(str)) {
                // A lone "0" or "." is cleared at once, so an amount can never begin with either
                // character; the clear re-enters this method with empty text.
                if (str.length() == 1 && (str.equals("0") || str.equals("."))) {
                    s.clear();
                } else {
                    // Text such as "1." parses to 1.0. Text that Double.valueOf rejects throws, is
                    // caught and logged, and leaves the confirm view as it was.
                    Double money = Double.valueOf(s.toString());

                    confirmInvestView.setEnabled(true);

                    checkAmountLimit(money);
                }
            } else {
                confirmInvestView.setText("确认充值");
                confirmInvestView.setEnabled(false);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void checkAmountLimit(Double money) {
        // The check is strict: 50000 passes, while 50000.01 shows the limit warning and sets
        // warningShown.
        if (money > 50000) {
            showWarning(true, "单笔限额5万！");
        } else {
            showWarning(false, "");
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only checking the box copies the balance text into the field and moves the cursor to its
        // end; unchecking leaves the amount as it is.
        if (isChecked) {
            investMoneyEdit.setText(accountBalanceText.getText().toString());
            investMoneyEdit.setSelection(investMoneyEdit.getText().toString().length());
        }
    }
}
