/*
 * Shows the logged-in user's savings summary: today's earnings, total assets, accumulated figure,
 * balance, a black-card badge and coupon hints, or a placeholder page when nobody is logged in.
 * onCreateView binds every view and builds the bind-card dialog. Then each onVisible, onResume,
 * pull-to-refresh or retry goes through refreshData. That method chooses the logged-in or
 * logged-out layout and, when logged in, posts the user id to the profit endpoint. The response
 * fills the views and is kept in depositEarnModel, which recharge and withdraw hand to their
 * pages. Those two actions first require login and then a bound card, read from the host
 * MainActivity.
 */
package com.gallanix.licai.deposit;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gallanix.licai.R;
import com.gallanix.licai.AppController;
import com.gallanix.licai.activity.AccountDetailActivity;
import com.gallanix.licai.activity.LoginActivity;
import com.gallanix.licai.activity.MainActivity;
import com.gallanix.licai.activity.RechargeActivity;
import com.gallanix.licai.activity.RegisterActivity;
import com.gallanix.licai.activity.RegularAssetsActivity;
import com.gallanix.licai.activity.WithdrawDepositActivity;
import com.gallanix.licai.basemodule.BaseFragment;
import com.gallanix.licai.basemodule.GzipResponseCallback;
import com.gallanix.licai.basemodule.NetworkClient;
import com.gallanix.licai.constants.ApiEndpoints;
import com.gallanix.licai.listener.Refreshable;
import com.gallanix.licai.entry.DepositEarnModel;
import com.gallanix.licai.util.NetworkUtils;
import com.gallanix.licai.util.Logger;
import com.gallanix.licai.util.StringUtils;
import com.gallanix.licai.util.ToastUtils;
import com.gallanix.licai.util.UserPreferences;
import com.gallanix.licai.util.WebViewNavigator;
import com.gallanix.licai.view.BottomMenuDialog;
import com.gallanix.licai.view.CustomShadowBtn;
import com.gallanix.licai.view.CustomSimpleItemView;
import com.gallanix.licai.view.RiseNumberTextView;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 存钱罐
 */
public class DepositFragment extends BaseFragment implements SwipeRefreshLayout
        .OnRefreshListener, View.OnClickListener, Refreshable, BottomMenuDialog
        .OnMenuClickListener
{
    private TextView tvRecharge;//充值
    private TextView tvWithdraw;//提现
    private RiseNumberTextView tvEarnings;//今日收益
    private LinearLayout llEarning;//累计收益
    private LinearLayout llAssetDetails;//资产详情
    private RelativeLayout underView;//未登录页面
    private CustomSimpleItemView llTransactRecord;//交易记录
    private CustomShadowBtn llAccountLogin;//注册
    private CustomSimpleItemView llRedPacket;//我的红包
    private CustomSimpleItemView customItemViewMyService;//我的客服
    private CustomSimpleItemView calendarItem;//投资日历
    private ImageView zoomBigImg;//附加图片
    private TextView tvAssets;//总资产
    private TextView tvAccEarning;//累计收益
    private ImageView ivAccountEye;//是否显示金额的
    private ImageView ivLeft;//顶部左边按钮
    private SwipeRefreshLayout swipeRefreshLayout;
    private View netError;//无网络显示错误页面
    private BottomMenuDialog dialog;//绑卡对话框
    /**
     * Replaced by every non-empty response, even one whose code is non-zero, because it is
     * assigned before the code check; it stays null until the first such response arrives.
     */
    private DepositEarnModel depositEarnModel;//存钱罐数据封装
    private TextView tvBlack;//黑卡用户
    private ScrollView accountScrollView;//用来处理滚动条
    private LinearLayout llAccEarning;//累计收益
    private RelativeLayout llLogin;
    private TextView tvAccountBalance;//账户余额
    private boolean isViewCreated;//视图是否已经被创建


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // refreshData dereferences view fields, so onVisible and onResume call it only after this
        // flag is set. Nothing in this class clears the flag.
        isViewCreated = true;
        // attachToRoot is false because the fragment returns the view and lets its container
        // attach it.
        View view = inflater.inflate(R.layout.fragment_deposit, container, false);
        initViews(view);
        // Runs after initViews and needs getActivity(), so the dialog exists once onCreateView
        // returns; onClick and onMenuClick both dereference it.
        initDialog();

        return view;

    }


    private void initViews(View view) {
        //初始化id
        llAccEarning = (LinearLayout) view.findViewById(R.id.ll_acc_earning);
        accountScrollView = (ScrollView) view.findViewById(R.id.account_scrollview);

        tvRecharge = (TextView) view.findViewById(R.id.tv_recharge);
        tvWithdraw = (TextView) view.findViewById(R.id.tv_withdraw);
        tvEarnings = (RiseNumberTextView) view.findViewById(R.id.tv_earnings);
        llEarning = (LinearLayout) view.findViewById(R.id.ll_earning);
        llAssetDetails = (LinearLayout) view.findViewById(R.id.ll_asset_details);
        underView = (RelativeLayout) view.findViewById(R.id.underView);
        llTransactRecord = (CustomSimpleItemView) view.findViewById(R.id.ll_transact_record);
        customItemViewMyService = (CustomSimpleItemView) view
                .findViewById(R.id.custom_item_view_my_service);
        calendarItem = (CustomSimpleItemView) view.findViewById(R.id.calendar);
        llRedPacket = (CustomSimpleItemView) view.findViewById(R.id.ll_red_packet);
        zoomBigImg = (ImageView) view.findViewById(R.id.zoom_big_img);
        tvAssets = (TextView) view.findViewById(R.id.tv_assets);
        tvAccEarning = (TextView) view.findViewById(R.id.tv_acc_earning);
        ivAccountEye = (ImageView) view.findViewById(R.id.iv_account_eye);
        llAccountLogin = (CustomShadowBtn) view.findViewById(R.id.ll_account_login);
        ivLeft = (ImageView) view.findViewById(R.id.iv_left);
        swipeRefreshLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.swiperefreshlayout);
        // Sets the spinner colour only; the refresh listener is attached later in initListeners.
        swipeRefreshLayout
                .setColorSchemeColors(Color.rgb(47, 223, 189));
        tvBlack = (TextView) view.findViewById(R.id.tv_black);
        llLogin = (RelativeLayout) view.findViewById(R.id.ll_login);
        tvAccountBalance = (TextView) view.findViewById(R.id.tv_account_balance);
        netError = view.findViewById(R.id.net_error);

        view.findViewById(R.id.tv_earnings).setOnClickListener(this);

        // initListeners wires the click listeners and the refresh listener. initRegisterButton sets
        // up the register button shown on the logged-out page.
        initListeners();
        initRegisterButton();
        // Besides icons and titles, this also resizes the header image, so it needs the activity's
        // window.
        setTitleItems();
    }


    private void initListeners() {
        tvRecharge.setOnClickListener(this);
        tvWithdraw.setOnClickListener(this);
        customItemViewMyService.setOnClickListener(this);
        llTransactRecord.setOnClickListener(this);
        llEarning.setOnClickListener(this);
        llRedPacket.setOnClickListener(this);
        llAssetDetails.setOnClickListener(this);
        calendarItem.setOnClickListener(this);
        ivAccountEye.setOnClickListener(this);
        ivLeft.setOnClickListener(this);
        llAccEarning.setOnClickListener(this);
        llLogin.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
    }


    private void initRegisterButton() {
        llAccountLogin.setBtnText(R.string.register_welfare);
        llAccountLogin.setOnClick(new CustomShadowBtn.OnButtonClickListener() {
            @Override
            public void onClick2(View view) {
                Intent intent = new Intent(getActivity(), RegisterActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * 设置列表的title，包括icon和text
     */
    private void setTitleItems() {
        llTransactRecord.setTitleImage(R.drawable.mine_transaction);
        llRedPacket.setTitleImage(R.drawable.mine_red_packet);
        customItemViewMyService.setTitleImage(R.drawable.service);
        calendarItem.setTitleImage(R.drawable.calendar);
        customItemViewMyService.setTitleText("我的客服");
        llRedPacket.setTitleText("红包加息券");
        llTransactRecord.setTitleText("账户明细");
        calendarItem.setTitleText("投资日历");
        adjustZoomImageSize();
    }


    //根据屏幕自动适应图片大小
    private void adjustZoomImageSize() {
        DisplayMetrics metric = new DisplayMetrics();
        // Reads the current display size through the host activity, which is attached while
        // onCreateView runs.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        ViewGroup.LayoutParams layoutParams = zoomBigImg.getLayoutParams();
        layoutParams.width = metric.widthPixels;
        // Height follows width at a 7:5 ratio with integer division, e.g. widthPixels 1080 gives
        // 1080 * 5 / 7 = 771 (771.43 truncated).
        layoutParams.height = metric.widthPixels * 5 / 7;
        zoomBigImg.setLayoutParams(layoutParams);
    }


    /**
     * 刷新所有数据的方法，全部在这里
     */
    public void refreshData() {
        //设置不同显示状态
        if (!TextUtils.isEmpty(UserPreferences.getInstance().getUserMobile())) {
            // Asynchronous: the overlay is hidden and clicks are enabled right away, while the
            // amounts update only when the response arrives.
            loadAccountData();
            if (underView != null) {
                underView.setVisibility(View.GONE);
            }
            //设置控件可以点击
            setViewsClickable(true);
        }
        //未登录
        else {
            tvEarnings.setText("——");
            tvAssets.setText("——");
            tvAccEarning.setText("——");
            // Shows the logged-out page, stops any running spinner and, through
            // setViewsClickable(false), also disables pull-to-refresh.
            underView.setVisibility(View.VISIBLE);
            tvBlack.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            setViewsClickable(false);
            tvEarnings.setText("——");
            tvAssets.setText("——");
            tvAccEarning.setText("——");
            tvAccountBalance.setText("——");
        }
    }

    private void initDialog() {
        // The dialog layout has two handled ids, the bind-card button and the close icon; both
        // clicks reach onMenuClick through the listener set next.
        dialog = new BottomMenuDialog(getActivity(),
                R.layout.dialog_center_bottombtn_layout, new int[]
                {
                        R.id.tv_band_bank, R.id.iv_close
                });
        dialog.setClickListener(this);
    }


    /**
     * 网络请求账户中心数据，比较多
     */
    private void loadAccountData() {
        // Returns before the network check, so the amounts keep whatever refreshData or the last
        // load set.
        if (TextUtils.isEmpty(UserPreferences.getInstance().getUserId())) {
            ToastUtils.showShort("用户ID获取失败");
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        // With no network, the error view replaces the refresh layout and this fragment becomes
        // the retry listener, so a retry calls onReload and runs refreshData again.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            StringUtils.showToastRes(R.string.network_error);
            showError(swipeRefreshLayout, netError);
            setRetryListener(this);
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        // The spinner is stopped as soon as the request is sent, not when it finishes, so a
        // pull-to-refresh ends at dispatch.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        String fullUrl = ApiEndpoints.sPathUserProfit;
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("userId", UserPreferences.getInstance().getUserId());

        // Posts a single userId parameter, tagged with this fragment's class; the callback below
        // runs with the decompressed body.
        NetworkClient.getInstance().postParamsWithTag(DepositFragment.class, fullUrl, params,
                new GzipResponseCallback() {
                    @Override
                    public void handleResponse(String response, int id) {
                        super.handleResponse(response, id);
                        //隐藏网络错误
                        hideError();
                        swipeRefreshLayout.setRefreshing(false);
                        // An empty body leaves the model and every displayed value unchanged.
                        if (!TextUtils.isEmpty(response)) {
                            //存钱罐模块数据
                            depositEarnModel = JSON.parseObject(response, DepositEarnModel.class);
                            //设置存钱罐数据显示
                            if (depositEarnModel.getCode() == 0) {
                                //返回数据
                                tvEarnings.setNumber(Float.parseFloat
                                        ("" + depositEarnModel.getData().getDayProfit()));//设置动态显示
                                tvEarnings.setDuration(1000);
                                tvEarnings.start();
                                // Two decimals in the default locale, e.g. 1234.5 is shown as
                                // "1234.50"; tvAssets shows getTotalprincipal and tvAccEarning
                                // shows getPrincipal.
                                tvAssets.setText(String.format("%.2f", depositEarnModel.getData()
                                        .getTotalprincipal()));
                                tvAccEarning.setText(String.format("%.2f", depositEarnModel.getData()
                                        .getPrincipal()));
                                tvAccountBalance.setText(String.format("%.2f", depositEarnModel.getData().getBalance()));

                                //黑卡用户显示
                                boolean isBlack = depositEarnModel.getData().isBlack();
                                // The badge's click listener is attached only when the badge is
                                // shown.
                                setBlackCardVisible(isBlack);
                                //优惠券数量
                                double cash = depositEarnModel.getData().getUseableCashCouponTotal();
                                // getString below needs an attached fragment, so the coupon hint
                                // is skipped if the response arrives after detaching.
                                if (isAdded()) {
                                    // A cash coupon total takes priority over interest coupons,
                                    // e.g. a cash total of 20.0 shows "20.0元红包可用" (double
                                    // concatenation keeps the ".0") even when interest coupons
                                    // exist.
                                    if (cash > 0) {
                                        llRedPacket.showRedPacket(cash + "元红包可用");
                                    } else if (depositEarnModel.getData().getUseableCouponTotal
                                            () > 0) {
                                        llRedPacket.showRedPacket(depositEarnModel.getData()
                                                .getUseableCouponTotal() + "张加息券可用");
                                    } else {
                                        llRedPacket.showRedPacket(getString(R.string.free_send));
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onNotLogin() {
                        super.onNotLogin();
                        // refreshData re-reads the stored mobile to choose the logged-in or
                        // logged-out layout.
                        refreshData();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Toggles the black-card badge from the response flag.
     */
    private void setBlackCardVisible(boolean isBlack) {
        if (isBlack) {
            tvBlack.setVisibility(View.VISIBLE);
            tvBlack.setOnClickListener(this);
        } else {
            tvBlack.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // All web destinations are relative paths handed to WebViewNavigator together with a page
        // title.
        switch (v.getId()) {
            case R.id.tv_black:
                WebViewNavigator.openPaymentWeb(getActivity(), "/h5/lxj/page/toBlackCard.htm", "黑卡用户");
                break;
            case R.id.iv_left:
                ((MainActivity) getActivity()).openDrawer();
                break;
            //累计收益item
            case R.id.ll_acc_earning:
                openActivity(RegularAssetsActivity.class);
                break;
            //充值
            case R.id.tv_recharge:
                // Login is read from the user store here, while refreshData decides by the stored
                // mobile. Recharge and withdraw both go through login, then the bound-card check,
                // and only then open their page.
                if (!AppController.getInstance().getUserStore().isLoggedIn()) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                //检验是否绑卡
                if (!isBoundCardChecked()) {
                    dialog.show();
                    return;
                }
                // Passes the last parsed model through, so the recharge page receives whatever the
                // most recent response held.
                startActivity(new Intent(getActivity(), RechargeActivity.class)
                        .putExtra("account_info", depositEarnModel));
                break;
            //提现
            case R.id.tv_withdraw:
                if (!AppController.getInstance().getUserStore().isLoggedIn()) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                //检验是否绑卡
                if (!isBoundCardChecked()) {
                    dialog.show();
                    return;
                }
                // Same extra key and model as recharge, so both pages read the account data the
                // same way.
                Intent intent = new Intent(getActivity(), WithdrawDepositActivity.class);
                intent.putExtra("account_info", depositEarnModel);
                startActivity(intent);
                break;
            //交易记录
            case R.id.ll_transact_record:
                openActivity(AccountDetailActivity.class);
                break;
            //投资日历
            case R.id.calendar:
                WebViewNavigator.openPaymentWeb(getActivity(), "/h5/invest_calendar.htm", "投资日历");
                break;
            //红包加息券
            case R.id.ll_red_packet:
                WebViewNavigator.openPaymentWeb(getActivity(), "/h5/my_coupon_list.htm", "我的优惠券");
                break;
            //我的客服
            case R.id.custom_item_view_my_service:
                WebViewNavigator.openPaymentWeb(getActivity(), "/h5/service_center.htm", "我的客服");
                break;
            // ll_login stays clickable while logged out because setViewsClickable never touches
            // it.
            case R.id.ll_login:
                openActivity(LoginActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * 是否已绑定银行卡
     */
    private boolean isBoundCardChecked() {
        // Bound-card state is owned by the host activity's isExistBank field and is not fetched
        // here.
        return ((MainActivity) getActivity()).isExistBank;
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Logs at error level on every visibility change.
        Logger.error("可见");
        // Visibility can be signalled before the views are bound, and refreshData would then
        // dereference null fields.
        if (isViewCreated) {
            refreshData();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Every resume triggers a reload, so returning from login, recharge or withdraw shows
        // fresh figures.
        if (isViewCreated) {
            refreshData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Nudges the scroll view by one pixel on each start.
        accountScrollView.smoothScrollBy(1, 1);
    }

    /**
     * 隐藏相关控件是否可以点击
     */
    private void setViewsClickable(boolean clickable) {
        llAssetDetails.setClickable(clickable);
        llTransactRecord.setClickable(clickable);
        llEarning.setClickable(clickable);
        llRedPacket.setClickable(clickable);
        customItemViewMyService.setClickable(clickable);
        ivAccountEye.setClickable(clickable);
        calendarItem.setClickable(clickable);
        llAccEarning.setClickable(clickable);
        ivLeft.setClickable(clickable);
        tvWithdraw.setClickable(clickable);
        tvRecharge.setClickable(clickable);
        swipeRefreshLayout.setEnabled(clickable);
    }

    @Override
    public void onRefresh() {
        // ivLeft stays disabled until refreshData's logged-in branch re-enables it through
        // setViewsClickable(true).
        ivLeft.setClickable(false);
        // Same path as any other refresh, so a logged-out user gets the placeholders and no
        // request is sent.
        refreshData();
    }

    @Override
    public void onReload() {
        // Refreshable callback that reloads through refreshData, the same path as pull-to-refresh.
        refreshData();
    }

    /**
     * Only the bind-card button opens a page (with isCloseH5=1 in its query); every click, the
     * close icon included, then cancels the dialog.
     */
    @Override
    public void onMenuClick(BottomMenuDialog menu, View v) {
        switch (v.getId()) {
            case R.id.tv_band_bank:
                WebViewNavigator.openPaymentWeb(getActivity(), "/h5/lxj/page/toBindCard.htm?isCloseH5=1", "绑定银行卡");
                break;
            default:
                break;
        }
        dialog.cancel();
    }
}
