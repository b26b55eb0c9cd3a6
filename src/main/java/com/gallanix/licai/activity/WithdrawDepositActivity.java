/*
 * Lets the user withdraw account balance to the bound bank card. onCreate loads the card, the
 * balance and the free-withdrawal count from the server, and showWithdrawInfo fills the screen and
 * stores balance and withdrawCount for later checks. Typing runs afterTextChanged, which trims
 * input to two decimals and calls checkAmount. The shared warningShown flag records whether a
 * warning is up, and submitWithdraw won't post while it is. The checkbox fills in the whole
 * balance, with userEdited deciding whether unchecking clears typed text. A successful post opens
 * SuccessActivity and a failed code opens FailedActivity, both marked as coming from a withdrawal.
 */
package com.gallanix.licai.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alibaba.fastjson.JSON;
import com.gallanix.licai.R;
import com.gallanix.licai.basemodule.BaseActivity;
import com.gallanix.licai.basemodule.GzipResponseCallback;
import com.gallanix.licai.basemodule.NetworkClient;
import com.gallanix.licai.constants.AppConfig;
import com.gallanix.licai.entry.ResultModel;
import com.gallanix.licai.entry.WithdrawDepositModel;
import com.gallanix.licai.util.ToastUtils;
import com.gallanix.licai.view.BottomMenuDialog;
import com.gallanix.licai.view.CustomTitle;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class WithdrawDepositActivity extends BaseActivity implements TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener, BottomMenuDialog.OnMenuClickListener {
    private static final String TAG = "WithdrawDepositActivity";
    private EditText etInvestMoney;
    private CustomTitle title;
    private TextView tvAccountBalance;
    private TextView tvConfirmInvest;
    private TextView tvWarning;
    private ObjectAnimator shakeAnimator;
    /**
     * True while tvWarning replaces the balance row; set only by showWarning and read by
     * submitWithdraw to block submission.
     */
    private boolean warningShown = false;
    private TextView tvReminder;
    private TextView tvBalanceTitle;
    private TextView tvUnit;
    private TextView tvAll;
    private ImageView ivBankIcon;
    private CheckBox checkbox;
    private TextView tvBankInfo;
    /**
     * Balance as a two-decimal string such as "1234.50"; null until the info request succeeds.
     */
    private String balance;
    /**
     * Free withdrawals left this month as the server reports them; forwarded to SuccessActivity as
     * "count".
     */
    private int withdrawCount = 0;
    private BottomMenuDialog confirmDialog;
    private LinearLayout llBottom;
    private LinearLayout llCheckbox;
    /**
     * Set when the typed amount differs from the displayed balance; while set, unchecking the box
     * keeps the typed text instead of clearing it.
     */
    private boolean userEdited = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_deposit);
        initViews();
        // showWithdrawInfo runs later, on the response; initDialog and initListeners do not wait
        // for it.
        loadWithdrawInfo();
        initDialog();
        initListeners();
    }

    private void initViews() {
        title = (CustomTitle) findViewById(R.id.title);
        etInvestMoney = (EditText) findViewById(R.id.et_invest_money);
        tvAccountBalance = (TextView) findViewById(R.id.tv_account_balance);
        tvConfirmInvest = (TextView) findViewById(R.id.tv_confirm_invest);
        tvWarning = (TextView) findViewById(R.id.tv_warning);
        tvReminder = (TextView) findViewById(R.id.tv_reminder);
        tvBalanceTitle = (TextView) findViewById(R.id.tv_balance_title);
        tvUnit = (TextView) findViewById(R.id.tv_unit);
        tvAll = (TextView) findViewById(R.id.tv_all);
        ivBankIcon = (ImageView) findViewById(R.id.iv_bank_icon);
        checkbox = (CheckBox) findViewById(R.id.checkbox);
        tvBankInfo = (TextView) findViewById(R.id.tv_bank_info);
        llBottom = (LinearLayout) findViewById(R.id.ll_bottom);
        llCheckbox = (LinearLayout) findViewById(R.id.ll_checkbox);
        title.setTitle(R.string.withdraw);
        title.setLeftTextAndImage(null, R.drawable.back_common, null);
        title.setRightText("明细", null);
    }

    private void loadWithdrawInfo() {
        ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>();
        // Posts with no parameters; when the result is empty or the code isn't 0, nothing is shown
        // and balance stays null.
        NetworkClient.getInstance().postParamsWithTag(this, "/lxj_api/to_withdraw.htm", map, new GzipResponseCallback() {
            @Override
            public void handleResponse(String result, int id) {
                super.handleResponse(result, id);
                if (!TextUtils.isEmpty(result)) {
                    WithdrawDepositModel withdrawDepositModel = JSON.parseObject(result, WithdrawDepositModel.class);
                    if (withdrawDepositModel.getCode() == 0) {
                        WithdrawDepositModel.WithdrawDepositModelItem data = withdrawDepositModel.getData();
                        showWithdrawInfo(data);
                    }
                }
            }
        });
    }


    private void showWithdrawInfo(WithdrawDepositModel.WithdrawDepositModelItem data) {
        tvBankInfo.setText(data.getBankName() + " (尾号" + data.getBankCardNo() + ")");
        // Formats the server balance to two decimals with a Chinese locale, so "1234.5" becomes
        // "1234.50" and zero becomes "0.00".
        balance = String.format(Locale.CHINA, "%.2f", Double.valueOf(data.getBalance()));
        if (TextUtils.isEmpty(balance) || balance.equals("0.00")) {
            // A zero balance puts the warning in place of the balance row, which sets
            // warningShown, and the next line then disables the field, so no amount can be
            // entered.
            setInputEnabled(true, "账户无余额");
            etInvestMoney.setEnabled(false);
        } else {
            tvAccountBalance.setText(balance);
        }

        withdrawCount = data.getWithdrawCount();
        // A count of 1 to 3 shows how many free withdrawals remain; 0, a negative count or
        // anything above 3 shows the fee message instead.
        if ( data.getWithdrawCount()<=3 && data.getWithdrawCount() >0) {
            tvReminder.setText(Html.fromHtml("本月还有<font color='#FF2800'>" + withdrawCount + "</font>次免费提现机会!"));
        } else {
            tvReminder.setText(Html.fromHtml("本月已无免费提现次数，需支付提现手续费<font color='#FF2800'>" + 2 + "</font>元!"));
        }
        Glide.with(this).load(data.getBankIconPath()).into(ivBankIcon);
    }

    private void initDialog(){
        confirmDialog = new BottomMenuDialog(this, R.layout.dialog_center_layout, new int[]{R.id.dialog_cancel, R.id.dialog_sure});
        confirmDialog.setClickListener(this);
    }

    private void initListeners() {
        etInvestMoney.addTextChangedListener(this);
        tvConfirmInvest.setOnClickListener(this);
        checkbox.setOnCheckedChangeListener(this);
        llBottom.setOnClickListener(this);
        llCheckbox.setOnClickListener(this);
        title.setLeftLinearLayout(new CustomTitle.OnLeftClickListener() {
            @Override
            public void onItemClick(View v) {
                WithdrawDepositActivity.this.finish();
            }
        });
        title.setRightLinearLayout(new CustomTitle.OnRightClickListener() {
            @Override
            public void onItemClick(View v) {
                Intent intent = new Intent(WithdrawDepositActivity.this,AccountDetailActivity.class);
                // Opens the detail list with a fixed account_type of 5.
                intent.putExtra("account_type",5);
                startActivity(intent);
            }
        });
    }

    /**
     * isShow both enables the field and shows the warning, so a caller that wants a disabled field
     * with a warning has to disable it afterwards, as showWithdrawInfo does.
     */
    private void setInputEnabled(boolean isShow, String text) {
        etInvestMoney.setEnabled(isShow);
        showWarning(isShow, text);
    }

    /**
     * Toggles tvWarning against the balance title, amount, unit, "all" label and checkbox, which
     * are shown or hidden together; the text is set only when showing.
     */
    private void showWarning(boolean isShow, String text) {
        warningShown = isShow;
        if (!isShow) {
            tvWarning.setVisibility(View.GONE);
            tvBalanceTitle.setVisibility(View.VISIBLE);
            tvAccountBalance.setVisibility(View.VISIBLE);
            tvUnit.setVisibility(View.VISIBLE);
            tvAll.setVisibility(View.VISIBLE);
            checkbox.setVisibility(View.VISIBLE);
        } else {
            tvWarning.setVisibility(View.VISIBLE);
            tvBalanceTitle.setVisibility(View.GONE);
            tvUnit.setVisibility(View.GONE);
            tvAccountBalance.setVisibility(View.GONE);
            tvAll.setVisibility(View.GONE);
            checkbox.setVisibility(View.GONE);
            tvWarning.setText(text);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm_invest:
                submitWithdraw();
                break;
            case R.id.ll_checkbox:
                // Cleared before toggling so that unchecking from here also empties the field in
                // onCheckedChanged.
                userEdited = false;
                checkbox.setChecked(!checkbox.isChecked());
                break;
            case R.id.ll_bottom:
                // The dialog is shown before its text views are looked up and filled with the
                // service phone number and the prompt.
                confirmDialog.show();
                TextView dialogText = (TextView) confirmDialog.findViewById(R.id.dialog_text);
                TextView tvAccount = (TextView) confirmDialog.findViewById(R.id.tv_account);
                tvAccount.setText(AppConfig.SERVICE_PHONE);
                dialogText.setText("拨打客服电话");
                break;
        }
    }


    private void submitWithdraw() {
        // Checks run in order: empty input, then an amount under 100, then any visible warning,
        // and the request is posted only when all pass. For example "99.5" gets the toast and a
        // shake, and "150" with the balance warning up only shakes.
        if (TextUtils.isEmpty(etInvestMoney.getText())) {
            showWarning(false,"");
            ToastUtils.showShort("请输入提现金额");
        } else {
            if (Double.valueOf(etInvestMoney.getText().toString()) < 100) {
                ToastUtils.showShort("100元起提");
                shakeWarning();
            } else if (warningShown) {
                shakeWarning();
            } else {
                ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>();
                map.put("withdrawAmount", etInvestMoney.getText().toString());
                // Off until the reply arrives, so a second tap posts no second withdrawal.
                tvConfirmInvest.setEnabled(false);
                NetworkClient.getInstance().postParamsWithTag(this, "/lxj_api/withdraw.htm", map, new GzipResponseCallback() {
                    @Override
                    public void handleResponse(String result, int id) {
                        super.handleResponse(result, id);
                        tvConfirmInvest.setEnabled(true);
                        if (!TextUtils.isEmpty(result)) {
                             ResultModel resultModel = JSON.parseObject(result,ResultModel.class);
                            if (resultModel != null) {
                                if (resultModel.getCode() == 0) {
                                    // The amount is read from the field here, before the lines
                                    // below clear it; status 0 means success, and any other status
                                    // toasts the server message and stays on this screen.
                                    if (resultModel.getData().getStatus() == 0) {
                                        Intent intent = new Intent(WithdrawDepositActivity.this, SuccessActivity.class);
                                        intent.putExtra("money", etInvestMoney.getText().toString());
                                        intent.putExtra("count", withdrawCount);
                                        intent.putExtra("from_withdraw_deposit", true);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        ToastUtils.showShort(resultModel.getMsg());
                                    }
                                } else {
                                    // A non-zero code logs the message and swaps this screen for
                                    // FailedActivity.
                                    Log.e(TAG,resultModel.getMsg());
                                    finish();
                                    startActivity(new Intent(WithdrawDepositActivity.this, FailedActivity.class)
                                            .putExtra("from_withdraw_deposit", true));
                                }
                            }
                            // Runs for any non-empty result, including one that parsed to null, so
                            // the field is emptied and the box unchecked after every answer.
                            etInvestMoney.setText("");
                            checkbox.setChecked(false);
                        }
                    }

                    @Override
                    public void handleError(okhttp3.Call call, Exception e, int id) {
                        super.handleError(call, e, id);
                        // A network error only re-enables the button; the entered amount is kept.
                        tvConfirmInvest.setEnabled(true);
                    }
                });

            }
        }
    }

    private void shakeWarning() {
        // Built once on first use and reused, so repeated shakes restart the same 500 ms animation
        // of tvWarning's horizontal offset between -10 and 10.
        if(shakeAnimator == null){
            shakeAnimator = ObjectAnimator.ofFloat(tvWarning, "translationX",
                    -10F, 0F, 10F, 0F,-10F, 0F, 10F,
                    0F, -10F, 0F, 10F, 0F, -10F, 0F,
                    10F, 0F,-10F, 0F, 10F, -10F, 0,  10F, -10F,  0F);
            shakeAnimator.setDuration(500);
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
        // Changing s inside this method calls it again with the new text, so each branch that
        // edits s is followed by a second pass over the edited value.
        String string = s.toString();
        try {
            if (!TextUtils.isEmpty(string)) {
                // Any text other than the displayed balance counts as user input and unchecks the
                // box; text copied in by the checkbox matches and leaves it checked.
                if (!string.equals(tvAccountBalance.getText().toString())) {
                    userEdited = true;
                    checkbox.setChecked(false);
                }
                //删除从0开始的一笔
                if (string.length() == 1 && (string.equals("0") || string.equals("."))) {
                    s.clear();
                } else if (string.contains(".") && string.length() - string.indexOf(".") - 1 > 2) {
                    s.delete(string.indexOf(".") + 3, string.length());
                } else {
                    // Input that doesn't parse as a number throws and is only logged by the catch
                    // below, leaving the button state unchanged.
                    Double amount = Double.valueOf(s.toString());
                    tvConfirmInvest.setEnabled(true);
                    checkAmount(amount);
                }
            } else {
                // Empty input disables the confirm button and resets its label.
                tvConfirmInvest.setText("确认投资");
                tvConfirmInvest.setEnabled(false);
            }
        } catch (Exception e ){
            Log.e(TAG,e.toString());
        }

    }

    private void checkAmount(Double amount) {
        // The balance check comes first, so an amount over both the balance and the 1,000,000
        // limit shows the balance message; with balance "500.00", 600 triggers it.
        if (amount > Double.valueOf(balance)) {
            showWarning(true, "输入金额超出可提现余额！");
            shakeWarning();
        }else if(amount > 1000000){
            showWarning(true, "单笔限额100万！");
            shakeWarning();
        }else{
            showWarning(false, "");
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Copies the displayed balance into the field, which runs afterTextChanged with
            // matching text, and moves the cursor to the end.
            etInvestMoney.setText(tvAccountBalance.getText().toString());
            etInvestMoney.setSelection(etInvestMoney.getText().toString().length());
        } else {
            // Unchecking clears the field only when the text was not typed by the user.
            if(!userEdited){
                etInvestMoney.setText("");
            }
        }
    }

    @Override
    public void onMenuClick(BottomMenuDialog dialog, View v) {
        switch (v.getId()){
            case R.id.dialog_sure:
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + AppConfig.SERVICE_PHONE));
                startActivity(intent);
                break;
        }
        // Runs after the switch, so the dialog is cancelled after any click on it.
        confirmDialog.cancel();
    }
}
