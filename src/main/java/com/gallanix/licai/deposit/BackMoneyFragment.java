/*
 * Fragment that pages through a list from the financing-bid endpoint and shows it grouped under
 * time headers. onCreateView inflates the layout, starts the first load and builds the recycler;
 * loadData posts one page, and its callback flattens the response into header rows and item rows,
 * which updateList hands to the adapter before advancing pageIndex. Swipe-to-refresh and the error
 * view's reload both call refresh, which returns to page 1, while the adapter's load-more callback
 * asks for the next page. Offline or failed first loads swap in the error view with this fragment
 * as the retry listener.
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

public class BackMoneyFragment extends BaseFragment implements Refreshable {

  private static final String STATUS_ACTIVE = "1";
  private static final int PAGE_SIZE = 10;

  private View rootView;
  private SwipeRefreshLayout refreshLayout;
  private RecyclerView recyclerView;
  private LinearLayoutManager layoutManager;
  private RegularAssetsAdapter adapter;
  private View netErrorView;
  private View emptyView;

  /**
   * Next page to request: starts at 1, is reset by refresh and is increased only after a page with
   * code 0 is shown.
   */
  private int pageIndex = 1;
  private boolean hasNext = false;

  /**
   * Rows built from the latest response alone; a new list is made for each page.
   */
  private List<RegularAssetsNewModel> items;

  /**
   * Times that already have a header since the last refresh, kept across pages so a time continued
   * from the previous page gets no second header.
   */
  private List<String> timeList;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_back_money, container, false);
    initViews();
    initRefreshLayout();
    loadData(true);
    initRecycler();
    initListeners();
    return rootView;
  }

  private void initViews() {
    refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeLayout);
    recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
    netErrorView = rootView.findViewById(R.id.net_error);
    emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty, (ViewGroup) recyclerView.getParent(), false);
  }

  private void initRefreshLayout() {
    refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
    refreshLayout.setRefreshing(true);
  }

  private void loadData(final boolean isRefresh) {
    refreshLayout.setRefreshing(true);
    // Offline: the request is skipped, pageIndex stays as it is, and the error view's reload
    // retries through onReload.
    if (!NetworkUtils.isNetworkAvailable(getActivity())) {
      StringUtils.showToastRes(R.string.network_error);
      showError(refreshLayout, netErrorView);
      setRetryListener(this);
      refreshLayout.setRefreshing(false);
      return;
    }

    String path = ApiEndpoints.sPathFinancingBid;
    ConcurrentHashMap<String, String> param = new ConcurrentHashMap<>();
    param.put("status", STATUS_ACTIVE);
    param.put("pageIndex", String.valueOf(pageIndex));
    param.put("pageSize", String.valueOf(PAGE_SIZE));

    // The request is tagged with RequestTag.class rather than the fragment, so BaseFragment's
    // cancel(this) when the fragment stops does not reach it; onDestroy cancels it.
    NetworkClient.getInstance().postParamsWithTag(RequestTag.class, path, param, new GzipResponseCallback() {
      @Override
      public void handleResponse(String response, int id) {
        super.handleResponse(response, id);
        refreshLayout.setRefreshing(false);
        if (!TextUtils.isEmpty(response)) {
          try {
            hideError();
            MyModel responseModel = com.alibaba.fastjson.JSON.parseObject(response, MyModel.class);
            // Only code 0 changes the list; any other code leaves the rows and pageIndex
            // unchanged.
            if (responseModel.getCode() == 0) {
              List<MyModel.DataBean.DatasBean> data = responseModel.getData().getDatas();
              int dataSize = data.size();
              items = new ArrayList<>();
              // Example: page 1 has times A then B, giving header A, A's items, header B, B's
              // items; if page 2 starts with B again, its items are appended under the existing B
              // header.
              if (isRefresh) {
                timeList = new ArrayList<>();
              }
              for (int i = 0; i < dataSize; i++) {
                MyModel.DataBean.DatasBean datasBean = data.get(i);
                String time = datasBean.getTime();
                if (!timeList.contains(time)) {
                  timeList.add(datasBean.getTime());
                  items.add(new RegularAssetsNewModel(true, time));
                }
                List<MyModel.DataBean.DatasBean.FinancingBean> subData = datasBean.getFinancing();
                int subDataSize = subData.size();
                for (int j = 0; j < subDataSize; j++) {
                  items.add(new RegularAssetsNewModel(subData.get(j)));
                }
              }
              hasNext = responseModel.getData().isHasNext();
              updateList(isRefresh, items);
            }
          } catch (Exception e) {
            // Any failure while building rows, such as missing data, shows a parse-error toast and
            // leaves the list and pageIndex unchanged.
            ToastUtils.showShortRes(R.string.parse_json_error);
          }
        }
      }

      @Override
      public void handleError(okhttp3.Call call, Exception e, int id) {
        super.handleError(call, e, id);
        refreshLayout.setRefreshing(false);
        // A failed first page shows the error view with its reload, as when offline; a failed next
        // page marks the footer failed, and a tap on it asks again.
        if (isRefresh) {
          showError(refreshLayout, netErrorView);
          setRetryListener(BackMoneyFragment.this);
        } else {
          adapter.loadMoreFail();
        }
        System.out.println("abc : error = " + e.toString());
      }
    });

  }

  private void initRecycler() {
    recyclerView.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    recyclerView.setLayoutManager(layoutManager);
    // The adapter takes items as its starting data; rows from later responses reach it through
    // updateList.
    adapter = new RegularAssetsAdapter(R.layout.layout_item_rcv_regular_assets, R.layout.layout_item_rcv_regular_assets_title, items);
    adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
        RegularAssetsNewModel model = (RegularAssetsNewModel) adapter.getData().get(i);
        // Header rows carry only a time and ignore taps; item rows open the bid detail page with
        // their bid id as targetId.
        if (!model.isHeader) {
          String url = ApiEndpoints.sPathBidDetails + "?targetId=" + model.t.getFinancingTargetBidId();
          WebViewNavigator.openPaymentWeb(getActivity(), url, "回款项目");
        }
      }
    });
    adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
      @Override
      public void onLoadMoreRequested() {
        loadMore();
      }
    });
    adapter.openLoadAnimation(1);
    adapter.setEmptyView(emptyView);
    recyclerView.setAdapter(adapter);
    refreshLayout.setRefreshing(false);
  }

  private void initListeners() {
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        refresh();
      }
    });
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    NetworkClient.getInstance().cancel(RequestTag.class);
    refreshLayout.setOnRefreshListener(null);
    adapter.setOnItemClickListener(null);
    adapter.setOnLoadMoreListener(null);
    adapter = null;
    recyclerView.setAdapter(null);
  }

  public void refresh() {
    pageIndex = 1;
    // Load-more is switched off while page 1 reloads, so the footer cannot ask for another page
    // meanwhile.
    adapter.setEnableLoadMore(false);
    loadData(true);
  }

  private void loadMore() {
    loadData(false);
  }

  private void updateList(boolean refresh, List data) {
    // A refresh replaces the adapter's rows; a later page appends its rows only when it has any.
    int size = data == null ? 0 : data.size();
    if (refresh) {
      adapter.setNewData(data);
    } else if (size > 0) {
      adapter.addData(data);
    }
    // With more pages the footer is reset for the next load-more; otherwise load-more ends, with
    // the refresh flag passed on to loadMoreEnd.
    if (hasNext) {
      adapter.loadMoreComplete();
    } else {
      if (pageIndex > 1) {
      }
      adapter.loadMoreEnd(refresh);
    }
    // Example: after page 1 arrives with hasNext true, pageIndex becomes 2, so the next loadMore
    // sends pageIndex=2.
    pageIndex++;
  }

  @Override
  public void onReload() {
    refresh();
  }
}
