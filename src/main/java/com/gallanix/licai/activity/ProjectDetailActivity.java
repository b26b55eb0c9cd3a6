/*
 * Shows one financing project, whose id comes from the intent extra "manager_money_item". Every
 * onResume posts for the project detail; on success the reply is parsed into item, renderProject
 * fills the views, and checkNewUser and loadInvestors each start a further request. The detail
 * handler also marks the project sold out, which disables the bottom button and makes the back
 * button return result 1. Click handlers open web pages or the invest flow using item's id. item
 * stays null until the first successful load, which is why the click handlers check it first.
 */
package com.gallanix.licai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gallanix.licai.AppController;
import com.gallanix.licai.R;
import com.gallanix.licai.basemodule.BaseActivity;
import com.gallanix.licai.basemodule.GzipResponseCallback;
import com.gallanix.licai.basemodule.NetworkClient;
import com.gallanix.licai.constants.ApiEndpoints;
import com.gallanix.licai.listener.Refreshable;
import com.gallanix.licai.util.MaskUtils;
import com.gallanix.licai.util.NetworkUtils;
import com.gallanix.licai.util.NumberUtil;
import com.gallanix.licai.util.StringUtils;
import com.gallanix.licai.util.ToastUtils;
import com.gallanix.licai.util.UserPreferences;
import com.gallanix.licai.util.WebViewNavigator;
import com.gallanix.licai.entry.BaseEntity;
import com.gallanix.licai.entry.FinancingModelItem;
import com.gallanix.licai.entry.IsNewUserModel;
import com.gallanix.licai.entry.Result;
import com.gallanix.licai.view.CountNumberView;
import com.gallanix.licai.view.CustomSimpleItemView;
import com.gallanix.licai.view.CustomTitle;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProjectDetailActivity extends BaseActivity implements View.OnClickListener, Refreshable {

    private static final String LOG_TAG = "ProjectDetailActivity";
    /**
     * The same key is sent to the registry endpoint and then read back from the JSON map it
     * returns.
     */
    private static final String CASH_MARK_KEY = "sys.cash.mark";
    private RelativeLayout contentLayout;
    private CustomTitle titleBar;
    private View netErrorView;
    /**
     * The project id taken from the intent; when it is empty no detail is requested.
     */
    private String moneyItemId;
    private BaseEntity baseResponse;
    private FinancingModelItem item;
    private CustomSimpleItemView repaymentItem, agreementItem, pkItem, firstItem, secondItem, thirdItem;
    private TextView totalEarningsText, firstAmountText, secondAmountText, thirdAmountText, timeText,
            dateText, residueMoneyText, projectInfoText, borrowMaterialsText,
            investTodayText, interestTodayText, addEarningsText, riskControlText, bottomButton;
    private RelativeLayout firstRow, secondRow, thirdRow;
    private View dividerView;
    private ProgressBar loanProgress;
    private CountNumberView investMoneyView;
    /**
     * Set to true only by the detail handler and never cleared here; once set, the back button
     * returns result code 1.
     */
    private boolean soldOut;
    /**
     * Copied from item before renderProject runs. The headline rate is annualizedRate minus
     * incrRate, and incrRate is shown as a bonus; for example 10.00 and 2.00 show 8.00 and +2.00.
     */
    private BigDecimal annualizedRate, incrRate;
    /**
     * Filled from the new-investor reply in checkNewUser.
     */
    private boolean newInvestor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_detail);
        moneyItemId = getIntent().getStringExtra("manager_money_item");
        bindViews();
        initTitleBar();
        bindClickListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading runs on every resume, not just in onCreate, so status, amounts and the button
        // are refreshed after the user returns from another screen.
        loadProjectDetail();
    }

    private void bindViews() {
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
        netErrorView = findViewById(R.id.net_error);
        titleBar = (CustomTitle) findViewById(R.id.rl_title);
        repaymentItem = (CustomSimpleItemView) findViewById(R.id.ll_repayment);
        agreementItem = (CustomSimpleItemView) findViewById(R.id.ll_save_agreement);
        pkItem = (CustomSimpleItemView) findViewById(R.id.ll_pk);
        firstItem = (CustomSimpleItemView) findViewById(R.id.ll_first);
        secondItem = (CustomSimpleItemView) findViewById(R.id.ll_second);
        thirdItem = (CustomSimpleItemView) findViewById(R.id.ll_third);
        totalEarningsText = (TextView) findViewById(R.id.tv_total_earnings);
        loanProgress = (ProgressBar) findViewById(R.id.tv_loan_progress);
        firstAmountText = (TextView) findViewById(R.id.tv_first);
        secondAmountText = (TextView) findViewById(R.id.tv_second);
        thirdAmountText = (TextView) findViewById(R.id.tv_third);
        timeText = (TextView) findViewById(R.id.tv_time);
        investMoneyView = (CountNumberView) findViewById(R.id.tv_invest_money);
        dateText = (TextView) findViewById(R.id.tv_date);
        residueMoneyText = (TextView) findViewById(R.id.tv_residue_money);
        projectInfoText = (TextView) findViewById(R.id.tv_project_info);
        borrowMaterialsText = (TextView) findViewById(R.id.tv_borrow_materials);
        investTodayText = (TextView) findViewById(R.id.tv_invest_today);
        interestTodayText = (TextView) findViewById(R.id.tv_interest_today);
        addEarningsText = (TextView) findViewById(R.id.tv_add_earnings);
        riskControlText = (TextView) findViewById(R.id.tv_risk_control);
        dividerView = findViewById(R.id.view_divider);
        bottomButton = (TextView) findViewById(R.id.tv_bottom);
        firstRow = (RelativeLayout) findViewById(R.id.rl_first);
        secondRow = (RelativeLayout) findViewById(R.id.rl_second);
        thirdRow = (RelativeLayout) findViewById(R.id.rl_third);
    }

    /**
     * Needs item, annualizedRate and incrRate already set; it is called only from the detail
     * handler after those are assigned.
     */
    private void renderProject() {
        titleBar.setTitle(item.getName());
        timeText.setText(StringUtils.safeFormat("%d天", item.getPeriod()));
        String total = StringUtils.safeFormat("%.2f", annualizedRate.subtract(incrRate));
        totalEarningsText.setText(total);
        // Visibility is tested on item's own bonus rate, while the text uses the copied incrRate;
        // both hold the same value because the copy is made just before.
        if (item.getIncrRate().doubleValue() <= 0) {//没有加息
            addEarningsText.setVisibility(View.GONE);
        } else {
            addEarningsText.setVisibility(View.VISIBLE);
            String addInfo = StringUtils.safeFormat("+%.2f", incrRate);
            addEarningsText.setText(addInfo);
        }
        investTodayText.setText(StringUtils.getCurrentDate());
        interestTodayText.setText(StringUtils.getCurrentDate());
        // Shows the date that lies the project period, in days, after today, as computed by
        // NumberUtil.
        dateText.setText(NumberUtil.formatDateOffset(item.getPeriod()));
        // The remaining amount is target minus raised, rounded to whole yuan; for example 100000 -
        // 35000.40 = 64999.60, shown as 65000元.
        String residueMoney = StringUtils.safeFormat("%d元", Math.round(item.getCollectAmount().subtract(item.getFinishAmount()).doubleValue()));
        residueMoneyText.setText(residueMoney);
        repaymentItem.setTitleImage(R.drawable.detail_protect);
        String cashMark = item.getCashMark();
        // When the item has no cash mark of its own, the text is looked up through the registry
        // endpoint under CASH_MARK_KEY; otherwise the item's text is used directly.
        if (TextUtils.isEmpty(cashMark)) {
            String path = ApiEndpoints.sPathRegistry;
            ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>();
            map.put("key", CASH_MARK_KEY);
            NetworkClient.getInstance().postParamsWithTag(this, path, map, new GzipResponseCallback() {
                @Override
                public void handleResponse(String response, int id) {
                    super.handleResponse(response, id);
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            Map map = JSON.parseObject(response, Map.class);
                            // If the key is absent, get returns null and toString throws; the
                            // catch only logs it and the title stays unset.
                            repaymentItem.setTitleText(map.get(CASH_MARK_KEY).toString());
                        } catch (Exception e) {
                            Log.e(LOG_TAG, "Exception: " + e);
                        }
                    }
                }

                @Override
                public void handleError(okhttp3.Call call, Exception e, int id) {
                    super.handleError(call, e, id);
                }
            });
        } else {
            repaymentItem.setTitleText(cashMark);
        }
        agreementItem.setTitleImage(R.drawable.detail_agreement);
        agreementItem.setTitleText(getResources().getString(R.string.save_agreement));
        repaymentItem.hideRightArrow();
        pkItem.setTitleText(getResources().getString(R.string.title_text));
        pkItem.hideTitleImage();
        firstItem.setTitleImage(R.drawable.detail_champion);
        firstItem.hideRightArrow();
        secondItem.setTitleImage(R.drawable.detail_second);
        secondItem.hideRightArrow();
        thirdItem.setTitleImage(R.drawable.detail_third);
        thirdItem.hideRightArrow();
        // The minimum investment is rounded to whole yuan before the counting view shows it.
        String investMoney = StringUtils.safeFormat("%d", Math.round(item.getMinAmount().doubleValue()));
        investMoneyView.setText(investMoney);
        // A max of 100 makes the bar a percentage of the target raised.
        loanProgress.setMax(100);
        // Animates the bar on the AppController executor, one percent every 20 ms. For example,
        // 35000 raised of 100000 gives a bound of 35, so 36 steps take about 0.7 s; the int cast
        // truncates, so 35.9 percent stops at 35.
        AppController.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // the bound is read from the current item on every step
                for (int i = 0; i <= (int) (item.getFinishAmount().doubleValue() / item.getCollectAmount().doubleValue() * 100); i++) {
                    loanProgress.setProgress(i);
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            });
    }

    private void initTitleBar() {
        titleBar.setLeftTextAndImage(null, R.drawable.back_common, null);
        titleBar.setLeftLinearLayout(new CustomTitle.OnLeftClickListener() {
            @Override
            public void onItemClick(View v) {
                // Result code 1 is set only when the project is sold out; otherwise the screen
                // closes without setting a result.
                if (soldOut) {
                    setResult(1);
                }
                finish();
            }
        });
    }

    /**
     * Reads item inside its callback, so it must run only after item is set. It sends nothing when
     * the token is empty and has no error handler.
     */
    private void checkNewUser() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            StringUtils.showToastRes(R.string.network_error);
        } else {
            String token = UserPreferences.getInstance().getToken();
            if (!TextUtils.isEmpty(token)) {
                String path = ApiEndpoints.sPathIsNewInvestor;
                ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>();
                map.put("token", token);
                NetworkClient.getInstance().postParamsWithTag(ProjectDetailActivity.class, path, map, new GzipResponseCallback() {
                    @Override
                    public void handleResponse(String response, int id) {
                        super.handleResponse(response, id);
                        if (!TextUtils.isEmpty(response)) {
                            IsNewUserModel model = JSON.parseObject(response, IsNewUserModel.class);
                            if (model.getCode() == 0) {
                                newInvestor = model.getData().isNewInvestor();
                                // Locks the button only for a user who is no longer new, viewing a
                                // new-investor project that is not sold out. Skipping sold-out
                                // projects keeps the sell-out label that the detail handler sets.
                                if (!newInvestor && item.isNewInvestor() && !item.getStatus().equals("sellout") &&
                                        !(item.getFinishAmount().doubleValue() >= item.getCollectAmount().doubleValue())) {
                                    bottomButton.setText("您已参加过新手专享标");
                                    bottomButton.setEnabled(false);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Called from the network-error view that loadInvestors registers, and restarts the whole
     * load.
     */
    @Override
    public void onReload() {
        loadProjectDetail();
    }

    private void loadProjectDetail() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            StringUtils.showToastRes(R.string.network_error);
        } else if (!TextUtils.isEmpty(moneyItemId)) {
            String path = ApiEndpoints.sPathFinancingById;
            ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>();
            map.put("id", moneyItemId);
            NetworkClient.getInstance().postParamsWithTag(ProjectDetailActivity.class, path, map, new GzipResponseCallback() {
                @Override
                public void handleResponse(String response, int id) {
                    super.handleResponse(response, id);
                    if (!TextUtils.isEmpty(response)) {
                        // The reply is parsed in two stages: first the envelope with code and
                        // message, then its data string into FinancingModelItem.
                        baseResponse = JSON.parseObject(response, BaseEntity.class);
                        if (baseResponse.getCode() == 0) {
                            item = JSON.parseObject(baseResponse.getData(), FinancingModelItem.class);
                            // The rates are copied before renderProject, which reads these fields
                            // rather than item.
                            annualizedRate = item.getAnnualizedRates();
                            incrRate = item.getIncrRate();
                            renderProject();
                            checkNewUser();
                            loadInvestors();
                            // Sold out when the status is "sellout" or the raised amount has
                            // reached the target; for example 100000 raised of 100000 counts.
                            if (item.getStatus().equals("sellout") || item.getFinishAmount().doubleValue() >= item.getCollectAmount().doubleValue()) {
                                soldOut = true;
                                bottomButton.setEnabled(false);
                                bottomButton.setText(getResources().getString(R.string.sell_out));
                            }
                        } else {
                            ToastUtils.showShort(baseResponse.getMsg());
                        }
                    }
                }

                @Override
                public void handleError(okhttp3.Call call, Exception e, int id) {
                    super.handleError(call, e, id);
                }
            });
        }
    }

    private void loadInvestors() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            StringUtils.showToastRes(R.string.network_error);
            // With no network the error view replaces the content and this activity becomes the
            // reload listener, so a retry runs onReload and then loadProjectDetail.
            showErrorView(contentLayout, netErrorView);
            setReloadListener(this);
        } else {
            String path = ApiEndpoints.sPathBidDetails;
            ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>();
            map.put("id", moneyItemId);
            NetworkClient.getInstance().postParamsWithTag(ProjectDetailActivity.class, path, map, new GzipResponseCallback() {
                @Override
                public void handleResponse(String response, int id) {
                    super.handleResponse(response, id);
                    // Any reply restores the content view that the error view may have replaced
                    // earlier.
                    showContentView();
                    if (!TextUtils.isEmpty(response)) {
                        Result result = JSON.parseObject(response, Result.class);
                        if (result != null && result.getCode() == 0) {
                            showInvestors(result.getData());
                        }
                    } else {
                        // An empty reply hides the whole ranking block; a reply with a non-zero
                        // code leaves the rows as they were.
                        setRowsVisible(false);
                    }
                }
            });
        }
    }

    /**
     * Expects a non-null list; its size decides how many of the three rows are filled. For
     * example, two entries fill rows one and two and hide the third, while zero entries hide the
     * header, rows and divider.
     */
    private void showInvestors(List<Result.InvestPkModel> data) {
        int count = data.size();
        // Rows hidden by an earlier, shorter list are shown again before the unused ones hide.
        setRowsVisible(true);
        if (count >= 3) {
            firstItem.setTitleText(MaskUtils.maskPhoneNumber(data.get(0).getMobile()));
            secondItem.setTitleText(MaskUtils.maskPhoneNumber(data.get(1).getMobile()));
            thirdItem.setTitleText(MaskUtils.maskPhoneNumber(data.get(2).getMobile()));
            // Amounts show two decimals after a yuan sign, and phone numbers are masked by
            // MaskUtils before display.
            String firstAmount = StringUtils.safeFormat("￥%.2f", data.get(0).getBuyAmount());
            String secondAmount = StringUtils.safeFormat("￥%.2f", data.get(1).getBuyAmount());
            String thirdAmount = StringUtils.safeFormat("￥%.2f", data.get(2).getBuyAmount());
            firstAmountText.setText(firstAmount);
            secondAmountText.setText(secondAmount);
            thirdAmountText.setText(thirdAmount);
        } else if (count == 2) {
            firstItem.setTitleText(MaskUtils.maskPhoneNumber(data.get(0).getMobile()));
            secondItem.setTitleText(MaskUtils.maskPhoneNumber(data.get(1).getMobile()));
            String firstAmount = StringUtils.safeFormat("￥%.2f", data.get(0).getBuyAmount());
            String secondAmount = StringUtils.safeFormat("￥%.2f", data.get(1).getBuyAmount());
            firstAmountText.setText(firstAmount);
            secondAmountText.setText(secondAmount);
            thirdRow.setVisibility(View.GONE);
        } else if (count == 1) {
            firstItem.setTitleText(MaskUtils.maskPhoneNumber(data.get(0).getMobile()));
            String firstAmount = StringUtils.safeFormat("￥%.2f", data.get(0).getBuyAmount());
            firstAmountText.setText(firstAmount);
            thirdRow.setVisibility(View.GONE);
            secondRow.setVisibility(View.GONE);
        } else {
            setRowsVisible(false);
        }
    }

    /**
     * Shows or hides the ranking header, the three name items, their rows and the divider
     * together.
     */
    private void setRowsVisible(boolean visible) {
        pkItem.setVisibility(visible ? View.VISIBLE : View.GONE);
        firstItem.setVisibility(visible ? View.VISIBLE : View.GONE);
        secondItem.setVisibility(visible ? View.VISIBLE : View.GONE);
        thirdItem.setVisibility(visible ? View.VISIBLE : View.GONE);
        pkItem.setVisibility(visible ? View.VISIBLE : View.GONE);
        firstRow.setVisibility(visible ? View.VISIBLE : View.GONE);
        secondRow.setVisibility(visible ? View.VISIBLE : View.GONE);
        thirdRow.setVisibility(visible ? View.VISIBLE : View.GONE);
        dividerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void bindClickListeners() {
        pkItem.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
        riskControlText.setOnClickListener(this);
        projectInfoText.setOnClickListener(this);
        borrowMaterialsText.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The ranking item and project info open H5 pages with item's id, and risk control opens a
        // fixed page whether or not item is loaded. Borrow materials passes item's picture
        // description and pictures to Activity_zhiyawu.
        switch (v.getId()) {
            case R.id.ll_pk: {
                if (item != null && !TextUtils.isEmpty(item.getId())) {
                    WebViewNavigator.openPaymentWeb(this, "/h5/financial_buy_history.htm?id=" + item.getId(), getResources().getString(R.string.invest_record));
                }
            }
            break;
            case R.id.tv_bottom: {
                startInvest();
            }
            break;
            case R.id.tv_project_info:
                if (item != null && !TextUtils.isEmpty(item.getId())) {
                    WebViewNavigator.openPaymentWeb(this, "/h5/financial_description.htm?id=" + item.getId(), getResources().getString(R.string.project_info));
                }
                break;
            case R.id.tv_risk_control:
                WebViewNavigator.openPaymentWeb(this, "/h5/lxj/page/risk_control.html", getResources().getString(R.string.risk_control));
                break;
            case R.id.tv_borrow_materials:
                if (item != null) {
                    Intent intent = new Intent(this, Activity_zhiyawu.class);
                    intent.putExtra("picsDescription", item.getPicsDescription());
                    intent.putExtra("pics", item.getPics());
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Does nothing until a project with an id is loaded. A logged-out user goes to LoginActivity;
     * a logged-in user gets the confirm-invest page for this id.
     */
    private void startInvest() {
        if (item != null && !TextUtils.isEmpty(item.getId())) {
            if (!AppController.getInstance().getUserStore().isLoggedIn()) {
                navigateTo(LoginActivity.class);
            } else {
                WebViewNavigator.openPaymentWeb(this, "/h5/toConfirmInvest.htm?id=" + item.getId(), getResources().getString(R.string.buy));
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the click listener set on the title bar view when the screen is destroyed.
        titleBar.setOnClickListener(null);
    }
}
