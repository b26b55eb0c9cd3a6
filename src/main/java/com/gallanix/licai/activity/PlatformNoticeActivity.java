/*
 * Shows the platform notice list, fetched page by page from the server, with pull-to-refresh and
 * load-more on scroll. A refresh resets pageIndex to 1 and turns load-more off. loadNotices then
 * posts pageIndex and PAGE_SIZE, and on a successful reply appendNotices merges the page, advances
 * pageIndex and tells the adapter whether more pages remain. The response and error handlers
 * re-enable load-more and stop the refresh spinner, so the list does not stay stuck in a loading
 * state. pageIndex is the state that refresh and load-more requests share.
 */
package com.gallanix.licai.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gallanix.licai.R;
import com.gallanix.licai.adapter.NoticeAdapter;
import com.gallanix.licai.basemodule.BaseActivity;
import com.gallanix.licai.basemodule.GzipResponseCallback;
import com.gallanix.licai.basemodule.NetworkClient;
import com.gallanix.licai.util.ToastUtils;
import com.gallanix.licai.util.Logger;
import com.gallanix.licai.entry.PlatformNoticeModel;
import com.gallanix.licai.view.CustomTitle;
import com.gallanix.licai.view.CustomLoadMoreView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class PlatformNoticeActivity extends BaseActivity {

    private CustomTitle titleBar;
    /**
     * 1-based number of the page the next request asks for. It is reset to 1 by refresh() and
     * advanced only in appendNotices, so a failed request asks for the same page again next time.
     */
    private int pageIndex = 1;
    /**
     * Sent to the server as the page size, and also the threshold in appendNotices: a page with
     * fewer items than this ends load-more.
     */
    private static final int PAGE_SIZE = 10;
    private NoticeAdapter noticeAdapter;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView noticeRecycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_platform_notice);
        initViews();

        initTitle();
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout_notice);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        noticeRecycler = (RecyclerView) findViewById(R.id.recyclerview_notice);
        // The adapter starts with an empty list; the first successful refresh replaces it through
        // setNewData.
        noticeAdapter = new NoticeAdapter(new ArrayList<PlatformNoticeModel.DataBean.DatasBean>());
        // Bound to the recycler, so the adapter calls loadNextPage when the user scrolls to the
        // end of the list.
        noticeAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadNextPage();
            }
        }, noticeRecycler);
        noticeAdapter.setLoadMoreView(new CustomLoadMoreView());

        // The parent is passed with attachToRoot false so the empty layout gets the parent's
        // layout params without being added to it; the adapter shows it while the list has no
        // items.
        View emptyLayout = LayoutInflater.from(PlatformNoticeActivity.this).inflate(R.layout.layout_empty, (ViewGroup) noticeRecycler.getParent(), false);
        noticeAdapter.setEmptyView(emptyLayout);
        noticeRecycler.setLayoutManager(new LinearLayoutManager(PlatformNoticeActivity.this, OrientationHelper.VERTICAL, false));
        noticeRecycler.setAdapter(noticeAdapter);
        // The spinner is turned on by hand because setRefreshing(true) does not fire the swipe
        // listener; refresh() is then called directly for the first page.
        refreshLayout.setRefreshing(true);
        refresh();
    }

    private void refresh() {
        pageIndex = 1;
        // Load-more is off while page 1 loads, so a scroll cannot start a page-2 request at the
        // same time; both callbacks turn it back on.
        noticeAdapter.setEnableLoadMore(false);
        loadNotices(true);
    }

    /**
     * The refresh flag is captured by the callback and passed to appendNotices, where it chooses
     * between replacing the list and appending to it.
     */
    private void loadNotices(final boolean refresh) {
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("pageIndex", pageIndex + "");
        params.put("pageSize", PAGE_SIZE + "");
        NetworkClient.getInstance().postParamsWithTag(this, "/lxj_api/notice_list.htm", params, new GzipResponseCallback() {
            @Override
            public void handleResponse(String response, int id) {
                super.handleResponse(response, id);
                if (response != null) {
                    try {
                        PlatformNoticeModel noticeModel = JSON.parseObject(response, PlatformNoticeModel.class);
                        // Only code 0 reaches appendNotices, so pageIndex advances only on
                        // success; any other code just shows the server's message.
                        if (noticeModel.getCode() == 0) {
                            appendNotices(refresh, noticeModel.getData().getDatas());
                            // The server's hasNext flag can end paging even after a full page, for
                            // example when the last page holds exactly 10 notices.
                            if (!noticeModel.getData().isHasNext()) {
                                noticeAdapter.loadMoreEnd();
                            }
                        } else {
                            ToastUtils.showShort(noticeModel.getMsg());
                        }
                    } catch (Exception e) {
                        Logger.error(e.getMessage());
                        ToastUtils.showShort("平台公告数据异常，请升级至最新版本");
                    } finally {
                        noticeAdapter.setEnableLoadMore(true);
                        refreshLayout.setRefreshing(false);
                    }
                } else {
                    noticeAdapter.setEnableLoadMore(true);
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void handleError(okhttp3.Call call, Exception e, int id) {
                super.handleError(call, e, id);
                noticeAdapter.setEnableLoadMore(true);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Merges one page into the adapter. A refresh passes the list through as is, null included. A
     * later page is added only when it is non-empty. A null list counts as size 0, so null, empty
     * and short pages (for example 7 of 10) all take the loadMoreEnd(refresh) branch.
     */
    private void appendNotices(boolean refresh, List<PlatformNoticeModel.DataBean.DatasBean> data) {
        // Advanced before merging, so after a refresh (page 1) the next load-more asks for page 2,
        // then 3, and so on.
        pageIndex++;
        int size = data == null ? 0 : data.size();
        if (refresh) {
            noticeAdapter.setNewData(data);
        } else {
            if (size > 0) {
                // Appends the page after the notices already shown.
                noticeAdapter.addData(data);
            }
        }
        if (size < PAGE_SIZE) {
            // With refresh true the end footer is hidden instead of shown, so a short first page
            // shows no end-of-list marker.
            noticeAdapter.loadMoreEnd(refresh);
        } else {
            // Lets the adapter ask for the next page on further scrolling.
            noticeAdapter.loadMoreComplete();
        }
    }

    private void loadNextPage() {
        // Uses the current pageIndex without resetting it, unlike refresh().
        loadNotices(false);
    }

    private void initTitle() {
        titleBar = (CustomTitle) findViewById(R.id.layout_title);
        titleBar.setTitle("平台公告");
        titleBar.setLeftTextAndImage(null, R.drawable.back_common, null);
        // The back control only closes the screen.
        titleBar.setLeftLinearLayout(new CustomTitle.OnLeftClickListener() {
            @Override
            public void onItemClick(View v) {
                finish();
            }
        });
    }
}
