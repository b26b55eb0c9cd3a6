/*
 * Shows a paged list of the user's investments, grouped under date header rows, with
 * pull-to-refresh, load-more paging and an error view with reload. Each request posts a fixed
 * status filter, the current pageIndex and the page size; the response is flattened into a header
 * row for each date not seen before, followed by that date's projects. showItems either replaces
 * or appends those rows, tells the adapter whether another page exists and advances pageIndex,
 * while refresh and onReload reset to page 1. Requests are tagged with this class so onDestroy can
 * cancel them before it detaches listeners and the adapter.
 */
package com.gallanix.licai.deposit;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gallanix.licai.R;
import com.gallanix.licai.adapter.RegularAssetsAdapter;
import com.gallanix.licai.basemodule.BaseFragment;
import com.gallanix.licai.basemodule.GzipResponseCallback;
import com.gallanix.licai.basemodule.NetworkClient;
import com.gallanix.licai.constants.ApiEndpoints;
import com.gallanix.licai.listener.Refreshable;
import com.gallanix.licai.entry.MyModel;
import com.gallanix.licai.entry.RegularAssetsNewModel;
import com.gallanix.licai.util.NetworkUtils;
import com.gallanix.licai.util.StringUtils;
import com.gallanix.licai.util.ToastUtils;
import com.gallanix.licai.util.WebViewNavigator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 待收资产页面
 */
public class InvestFragment extends BaseFragment implements Refreshable {
    private View rootView;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private View netErrorView;
    private View emptyView;
    private RegularAssetsAdapter adapter;
    /**
     * Page size and status filter are sent unchanged with every request.
     */
    private static final int PAGE_SIZE = 10;
    private static final String STATUS_FILTER = "0";
    /**
     * 页数
     */
    private int pageIndex = 1;
    /**
     * 是否有下一页
     */
    private boolean hasNextPage = false;

    /**
     * 已加载的日期段，去掉重复的日期
     */
    private List<String> loadedDates;

    /**
     * Rebuilt for each response and holds only that page's rows, headers included.
     */
    private List<RegularAssetsNewModel> items;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_invest, container, false);
        findViews();
        setupRefreshColors();
        setupRecycler();
        // The adapter is set up before this first load because the callbacks call adapter methods;
        // the refresh listener is attached only afterwards.
        loadInvestments(true);
        setupRefreshListener();
        return rootView;
    }

    private void findViews() {
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        netErrorView = rootView.findViewById(R.id.net_error);
        // The empty view is inflated against the list's parent for layout params but not attached;
        // the adapter shows it when it has no rows.
        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty, (ViewGroup) recyclerView.getParent(), false);

    }

    private void setupRefreshColors() {
        swipeRefresh.setColorSchemeColors(Color.rgb(47, 223, 189));
    }

    /**
     * 加载投资项目列表
     *
     * @param isReplaceData , true表示需要替换整个数据集，否则为加载下一页操作
     */
    private void loadInvestments(final boolean isReplaceData) {
        // When offline, no request is sent. The error view is shown, retry is routed back to this
        // fragment's onReload, and the spinner is stopped.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            StringUtils.showToastRes(R.string.network_error);
            showError(swipeRefresh, netErrorView);
            setRetryListener(this);
            swipeRefresh.setRefreshing(false);
            return;
        }
        // Spinner shows for both a replacing load and a load-more.
        swipeRefresh.setRefreshing(true);
        String path = ApiEndpoints.sPathFinancingBid;
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("status", STATUS_FILTER);
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(PAGE_SIZE));
        // The class tag is what onDestroy cancels, so pending requests from this page can be
        // dropped together.
        NetworkClient.getInstance().postParamsWithTag(InvestFragment.class, path, params, new GzipResponseCallback() {
            @Override
            public void handleResponse(String response, int id) {
                super.handleResponse(response, id);
                swipeRefresh.setRefreshing(false);
                // An empty response stops the spinner and returns, leaving the list and any error
                // view as they were.
                if (!TextUtils.isEmpty(response)) {
                    hideError();
                } else {
                    return;
                }
                try {
                    MyModel model = JSON.parseObject(response, MyModel.class);
                    if (model.getCode() == 0) {
                        List<MyModel.DataBean.DatasBean> datas = model.getData().getDatas();
                        int datasCount = datas.size();
                        items = new ArrayList<>();
                        // Seen dates are forgotten only when the data is replaced, so during
                        // load-more a date already shown on an earlier page gets no second header.
                        if (isReplaceData) {
                            loadedDates = new ArrayList<>();
                        }
                        // Example: page 1 has dates A and B, page 2 has B and C; page 2 yields B's
                        // projects with no header, then a C header and C's projects, which end up
                        // appended under the existing B group.
                        for (int i = 0; i < datasCount; i++) {
                            MyModel.DataBean.DatasBean dataItem = datas.get(i);
                            String date = dataItem.getTime();
                            if (!loadedDates.contains(date)) {
                                loadedDates.add(dataItem.getTime());
                                // 把日期段项加入至集合中
                                items.add(new RegularAssetsNewModel(true, date));
                            }
                            List<MyModel.DataBean.DatasBean.FinancingBean> financingBean = dataItem.getFinancing();
                            int financingCount = financingBean.size();
                            for (int fcIndex = 0; fcIndex < financingCount; fcIndex++) {
                                // 把投资项目加入至集合中
                                items.add(new RegularAssetsNewModel(financingBean.get(fcIndex)));
                            }
                        }
                        // Read before showItems, which uses it to choose between loadMoreComplete
                        // and loadMoreEnd.
                        hasNextPage = model.getData().isHasNext();
                        showItems(isReplaceData, items);
                    }

                } catch (Exception e) {
                    ToastUtils.showShortRes(R.string.parse_json_error);
                }
            }

            @Override
            public void handleError(okhttp3.Call request, Exception e, int id) {
                super.handleError(request, e, id);
                swipeRefresh.setRefreshing(false);
                // A failed first page shows the error view with its reload, as when offline; a
                // failed next page marks the footer failed, and a tap on it asks again.
                if (isReplaceData) {
                    showError(swipeRefresh, netErrorView);
                    setRetryListener(InvestFragment.this);
                } else {
                    adapter.loadMoreFail();
                }
                System.out.println("abc : error = " + e.toString());
            }
        });
    }

    private void setupRecycler() {
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        adapter = new RegularAssetsAdapter(R.layout.layout_item_rcv_regular_assets, R.layout.layout_item_rcv_regular_assets_title, items);
        // 设置项目点击的监听器
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // Header rows ignore taps; for project rows the wrapped financing bean supplies
                // the bid id for the detail page.
                RegularAssetsNewModel item = (RegularAssetsNewModel) baseQuickAdapter.getData().get(i);
                if (item.isHeader) return;
                //	targetBidId 项目ID
                String url = ApiEndpoints.sPathBidDetails + "?targetId=" + item.t.getFinancingTargetBidId();
                WebViewNavigator.openPaymentWeb(getActivity(), url,
                        "在投项目");
            }
        });
        // 下滑中的上拉监听器
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        });
        // Load animation type 1 from the adapter library.
        adapter.openLoadAnimation(1);
        adapter.setEmptyView(emptyView);
        recyclerView.setAdapter(adapter);
        swipeRefresh.setRefreshing(false);
    }

    /**
     * 下拉刷新的监听器
     */
    private void setupRefreshListener() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    /**
     * 页面销毁时释放监听器与适配器
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending requests are cancelled by tag first, so no callback arrives after the listeners
        // and adapter below have been released.
        NetworkClient.getInstance().cancel(InvestFragment.class);
        swipeRefresh.setOnRefreshListener(null);
        adapter.setOnItemClickListener(null);
        adapter.setOnLoadMoreListener(null);
        adapter = null;
        recyclerView.setAdapter(null);
    }

    /**
     * 下拉刷新的操作
     */
    public void refresh() {
        // Load-more is switched off during a refresh so a load-more request cannot run alongside
        // the page-1 load that replaces the data.
        pageIndex = 1;
        adapter.setEnableLoadMore(false);
        loadInvestments(true);
    }

    /**
     * 上拉加载更多的操作
     */
    private void loadMore() {
        loadInvestments(false);

    }

    /**
     * Replaces on a first page; on load-more an empty page adds nothing. With more pages the
     * footer is reset for the next load-more, otherwise loadMoreEnd gets isReplaceData as its
     * flag, so a list that is only a first page hides the end footer.
     */
    private void showItems(boolean isReplaceData, List rows) {
        final int datasSize = rows == null ? 0 : rows.size();
        if (isReplaceData) {
            adapter.setNewData(rows);
        } else {
            if (datasSize > 0) {
                adapter.addData(rows);
            }
        }
        if (hasNextPage) {
            adapter.loadMoreComplete();
        } else {
            if (pageIndex > 1) {
            }
            adapter.loadMoreEnd(isReplaceData);
        }
        // 累加页码
        pageIndex++;
    }

    @Override
    public void onReload() {
        refresh();
    }
}
