/*
 * Shows a paged list of the account's transaction records, fetched from a server endpoint that
 * takes the account type as its "status" parameter. onCreate wires the views, reads the type from
 * the intent, builds the title bar and filter popup, then loads page 1. Pull-to-refresh and a
 * filter change both reset to page 1 and replace the list, while the adapter's load-more callback
 * requests the page at pageIndex and appends it. pageIndex and accountType are shared by all of
 * these paths: pageIndex advances only when a page arrives with code 0, and the popup rewrites
 * accountType to 1, 2 or 3.
 */
package com.gallanix.licai.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gallanix.licai.R;
import com.gallanix.licai.adapter.AccountDetailAdapter;
import com.gallanix.licai.basemodule.BaseActivity;
import com.gallanix.licai.basemodule.GzipResponseCallback;
import com.gallanix.licai.basemodule.NetworkClient;
import com.gallanix.licai.util.Logger;
import com.gallanix.licai.util.ToastUtils;
import com.gallanix.licai.entry.AccountDetailModel;
import com.gallanix.licai.view.CustomTitle;
import com.gallanix.licai.view.CustomLoadMoreView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class AccountDetailActivity extends BaseActivity {

    /**
     * Intent key for the int account type; when it is absent, or the intent is null,
     * readAccountType falls back to 1, the unfiltered type.
     */
    public static final String EXTRA_ACCOUNT_TYPE = "account_type";

    /**
     * Records requested per page; in showRecords a page shorter than this ends load-more.
     */
    private static final int PAGE_SIZE = 10;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CustomTitle titleBar;

    private AccountDetailAdapter adapter;
    private PopupWindow filterPopup;

    private int accountType;
    /**
     * One-based number of the next page to request; refreshData resets it and showRecords
     * increments it, so a page that fails is retried with the same index.
     */
    private int pageIndex = 1;
    /**
     * Right-hand title texts indexed by accountType - 1, so they cover only types 1 to 3, the ones
     * the popup can set.
     */
    private String[] filterLabels = {
            "全部",
            "转入",
            "转出"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_platform_notice);
        // readAccountType must run before initTitleBar, which reads accountType for the title
        // and filter. initViews must run before refreshData, which uses the adapter.
        initViews();
        readAccountType();
        initTitleBar();
        initFilterPopup();
        refreshData();
    }

    private void readAccountType() {
        if (getIntent() == null) {
            accountType = 1;
        } else {
            accountType = getIntent().getIntExtra(EXTRA_ACCOUNT_TYPE, 1);
        }
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout_notice);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_notice);
        adapter = new AccountDetailAdapter(new ArrayList<AccountDetailModel.DataBean.DatasBean>());
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadNextPage();
            }
        }, recyclerView);
        adapter.setLoadMoreView(new CustomLoadMoreView());
        View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty,
                (ViewGroup) recyclerView.getParent(), false);
        adapter.setEmptyView(emptyView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        refreshLayout.setRefreshing(true);
    }

    /**
     * Load-more is disabled so that scrolling cannot request a later page while page 1 is in
     * flight; the response or error handler enables it again.
     */
    private void refreshData() {
        pageIndex = 1;
        adapter.setEnableLoadMore(false);
        refreshLayout.setRefreshing(true);
        loadRecords(true);
    }

    /**
     * refresh selects replace or append in showRecords. All values are sent as strings, e.g. type
     * 2 on page 3 sends status "2", pageIndex "3", pageSize "10".
     */
    private void loadRecords(final boolean refresh) {
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("status", "" + accountType);
        params.put("pageIndex", "" + pageIndex);
        params.put("pageSize", "" + PAGE_SIZE);
        NetworkClient.getInstance().postParamsWithTag(this, "/lxj_api/transaction_records.htm", params,
                new GzipResponseCallback() {
                    @Override
                    public void handleResponse(String response, int id) {
                        super.handleResponse(response, id);
                        if (response == null) {
                            return;
                        }
                        try {
                            // A parse failure or a missing data object throws into the catch block
                            // below, which shows a toast and marks the footer failed.
                            AccountDetailModel model = JSON.parseObject(response, AccountDetailModel.class);
                            if (model.getCode() == 0) {
                                showRecords(refresh, model.getData().getDatas());
                                // The server's hasNext flag can end load-more even when a full
                                // page of PAGE_SIZE records came back.
                                if (!model.getData().isHasNext()) {
                                    adapter.loadMoreEnd();
                                }
                            } else {
                                // On a nonzero code the server's message is shown and pageIndex
                                // stays unchanged.
                                ToastUtils.showShort(model.getMsg());
                                adapter.loadMoreFail();
                            }
                        } catch (Exception e) {
                            Logger.error(e.getMessage());
                            ToastUtils.showShort("平台公告数据异常，请升级至最新版本");
                            adapter.loadMoreFail();
                        } finally {
                            // Runs on both success and failure, so load-more, disabled by
                            // refreshData, comes back and the spinner stops.
                            adapter.setEnableLoadMore(true);
                            refreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void handleError(okhttp3.Call call, Exception e, int id) {
                        super.handleError(call, e, id);
                        // As for a server error above, a failed page marks the footer failed; then
                        // the network failure path restores the same state as the finally block.
                        adapter.loadMoreFail();
                        adapter.setEnableLoadMore(true);
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * pageIndex moves here rather than when the request is sent, so only a page that arrived
     * advances it. A refresh replaces the list even when data is null, and an empty appended page
     * adds nothing. For example, 7 records are fewer than 10, so loadMoreEnd is called, with true
     * on a refresh so a short first page ends without a visible end footer; 10 records call
     * loadMoreComplete, so scrolling can request the next page.
     */
    private void showRecords(boolean isRefresh, List<AccountDetailModel.DataBean.DatasBean> data) {
        pageIndex++;
        int size = data == null ? 0 : data.size();
        if (isRefresh) {
            adapter.setNewData(data);
        } else if (size > 0) {
            adapter.addData(data);
        }
        if (size < PAGE_SIZE) {
            adapter.loadMoreEnd(isRefresh);
        } else {
            adapter.loadMoreComplete();
        }
    }

    private void loadNextPage() {
        loadRecords(false);
    }

    private void initTitleBar() {
        titleBar = (CustomTitle) findViewById(R.id.layout_title);
        // The title depends on accountType, so readAccountType has to run first.
        titleBar.setTitle(getTitleForType(accountType));
        titleBar.setLeftTextAndImage(null, R.drawable.back_common, null);
        titleBar.setLeftLinearLayout(new CustomTitle.OnLeftClickListener() {
            @Override
            public void onItemClick(View view) {
                finish();
            }
        });
        // Recharge (4) and withdraw (5) details have no filter
        if (4 != accountType && 5 != accountType) {
            titleBar.setRightText("全部", null);
            final LinearLayout rightLayout = (LinearLayout) titleBar.findViewById(R.id.custom_title_right_ll);
            titleBar.setRightLinearLayout(new CustomTitle.OnRightClickListener() {
                @Override
                public void onItemClick(View view) {
                    // filterPopup is only built in initFilterPopup after this method, but a click
                    // can only happen later. The x offset shifts the popup 50 pixels left of the
                    // right-hand title area.
                    filterPopup.showAsDropDown(rightLayout, -50, 0);
                }
            });
        }
    }

    /**
     * Type 4 gives the recharge title, 5 the withdrawal title, and any other value, including
     * filter types 1 to 3, the account-details title.
     */
    private String getTitleForType(int type) {
        String title = "账户明细";
        switch (type) {
            case 4:
                title = "充值明细";
                break;
            case 5:
                title = "提现明细";
                break;
            default:
                break;
        }
        return title;
    }

    private void initFilterPopup() {
        filterPopup = new PopupWindow(this);
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_account_detail_select, null);
        filterPopup.setContentView(popupView);
        filterPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        filterPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        filterPopup.setBackgroundDrawable(dw);
        filterPopup.setFocusable(true);

        final RadioGroup selectSwitchRG = (RadioGroup) popupView.findViewById(R.id.radio_group_switch);
        // Checking "all" before the listener is attached keeps this initial selection from
        // triggering a reload.
        selectSwitchRG.check(R.id.radio_btn_all);
        selectSwitchRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                // Maps the chosen button to a type; an unknown id falls back to 1.
                switch (checkedId) {
                    case R.id.radio_btn_all:
                        accountType = 1;
                        break;
                    case R.id.radio_btn_in:
                        accountType = 2;
                        break;
                    case R.id.radio_btn_out:
                        accountType = 3;
                        break;
                    default:
                        accountType = 1;
                        break;
                }
                filterPopup.dismiss();
                // E.g. radio_btn_out sets type 3, which shows filterLabels[2], "转出"; refreshData
                // then reloads from page 1 with status "3".
                titleBar.setRightText(filterLabels[accountType - 1], null);
                refreshData();
            }
        });

    }

}
