/*
 * Builds the home screen: a banner carousel, a scrolling notice marquee, a navigation strip, a
 * footer strip and a short list of financing projects, all filled from three independent POST
 * requests. refreshAll clears three completion flags, shows the pull-to-refresh spinner and starts
 * the notice, project and navigation requests. Each callback sets its flag after success, a
 * network error or a parse failure and then calls stopRefreshIfAllLoaded, so the spinner stops
 * only once the last of the three has returned. The navigation response fills the banner, strip
 * and footer together, and showBanner records whether the carousel may cycle so the visibility
 * hooks can pause and resume it.
 */
package com.gallanix.licai.deposit;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gallanix.licai.R;
import com.gallanix.licai.activity.PlatformNoticeActivity;
import com.gallanix.licai.activity.ProjectDetailActivity;
import com.gallanix.licai.adapter.FinancingAdapter;
import com.gallanix.licai.adapter.FooterAdapter;
import com.gallanix.licai.adapter.NavigationAdapter;
import com.gallanix.licai.basemodule.BaseFragment;
import com.gallanix.licai.basemodule.GzipResponseCallback;
import com.gallanix.licai.basemodule.NetworkClient;
import com.gallanix.licai.constants.ApiEndpoints;
import com.gallanix.licai.entry.FinancingModelItem;
import com.gallanix.licai.entry.NavigationModel;
import com.gallanix.licai.entry.PlatformNoticeHomePageModel;
import com.gallanix.licai.util.ImageLoader;
import com.gallanix.licai.util.Logger;
import com.gallanix.licai.util.UserPreferences;
import com.gallanix.licai.util.WebViewNavigator;
import com.gallanix.licai.view.DialogUtils;
import com.gallanix.licai.view.FadingScrollView;
import com.gallanix.licai.view.ImageCycleView;
import com.gallanix.licai.view.MarqueeView;
import com.gallanix.licai.view.NoScrollLinearLayoutManager;
import com.gallanix.licai.view.SmoothSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 首页
 */
public class HomePageFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "HomePageFragment";
    private SmoothSwipeRefreshLayout swipeRefresh;
    private ImageCycleView cycleView;//轮播图
    /**
     * Written only by showBanner and read by onVisible, so a page with zero or one banner is never
     * set cycling again when it becomes visible.
     */
    private boolean bannerCycling;//多于一张轮播图时才可滑动和自动轮播
    private RecyclerView billList; //详单列表
    private FinancingAdapter billAdapter; //详单列表适配器
    private NavigationAdapter navigationAdapter;//首页导航适配器
    private MarqueeView marqueeView; //公告
    private FooterAdapter footAdapter;

    /**
     * The three load flags are cleared together by refreshAll and each is set by its own request
     * callback whatever the outcome; stopRefreshIfAllLoaded needs all three set before it hides
     * the spinner.
     */
    private boolean noticeLoaded;

    private boolean navigationLoaded;

    private boolean projectLoaded;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_page, container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * Resumes the paging and auto cycling of more than one banner and the notice marquee whenever
     * the page becomes visible.
     */
    @Override
    protected void onVisible() {
        super.onVisible();
        if (bannerCycling) {
            cycleView.setNoScroll(false);
            cycleView.startCycle();
        }
        marqueeView.startFlipping();
    }

    /**
     * Pauses the carousel and the marquee unconditionally, whatever the banner count, since
     * stopping an already stopped carousel does no harm to the later resume in onVisible.
     */
    @Override
    protected void onInvisible() {
        super.onInvisible();
        cycleView.setNoScroll(true);
        cycleView.stopCycle();
        marqueeView.stopFlipping();
    }
    /**
     * 监听公告更多，拨打客服电话的点击事件
     */
    @Override
    public void onClick(View v) {
        // Only the two ids registered in initViews, the notice "more" icon and the service phone
        // row, are handled; any other view is ignored.
        switch (v.getId()) {
            case R.id.img_more_notice://跳转进入公告页面
                openActivity(PlatformNoticeActivity.class);
                break;
            case R.id.layout_service_tel://客服电话点击拨打
                // Shows the service number as the dialog text; the positive button opens the
                // number and the negative button only closes the dialog.
                DialogUtils.showConfirmDialog(getContext(), "是否拨打客服热线？", getString(R.string.service_tel), "呼叫", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String number = getString(R.string.service_tel);
                        // ACTION_VIEW on a tel: URI passes the number to whichever app handles
                        // that scheme rather than calling it directly.
                        Intent phoneIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("tel:" + number));
                        //激活系统的拨号组件
                        startActivity(phoneIntent);
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Views and adapters must all exist before the final refreshAll, because the request callbacks
     * write straight into swipeRefresh, cycleView, marqueeView and the three adapters.
     */
    private void initViews(View rootView) {
        // 设置刷新
        swipeRefresh = (SmoothSwipeRefreshLayout) rootView.findViewById(R.id.swipeLayout_container);
        // Same teal spinner colour as the invest list page.
        swipeRefresh.setColorSchemeColors(Color.rgb(47, 223, 189));
        // 下拉刷新
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshAll();
            }
        });
        final FadingScrollView scrollView = (FadingScrollView) rootView.findViewById(R.id.scroll_container);
        // Starts the page at the top; the title text begins fully transparent and is handed to the
        // scroll view to fade.
        scrollView.smoothScrollTo(0, 0);
        TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        tvTitle.setAlpha(0);
        scrollView.setFadingView(tvTitle);
        // Pull-to-refresh is enabled only while the scroll view sits at scrollY 0, so a downward
        // drag in scrolled content scrolls back up instead of starting a refresh.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                swipeRefresh.setEnabled(scrollView.getScrollY() == 0);
            }
        });
        // 设置轮播图的高度
        cycleView = (ImageCycleView) rootView.findViewById(R.id.img_cycle);
        Display defaultDisplay = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = defaultDisplay.getWidth();
        // Banner height keeps a 1.8 : 1 ratio to the screen width, truncated to int; for example a
        // 1080 px wide screen gives 1080 / 1.8 = 600 px.
        int height = (int) (width / 1.8);
        ViewGroup.LayoutParams params = cycleView.getLayoutParams();
        params.height = height;
        cycleView.setLayoutParams(params);
        marqueeView = (MarqueeView) rootView.findViewById(R.id.view_marquee);
        ImageView moreNotice = (ImageView) rootView.findViewById(R.id.img_more_notice);
        moreNotice.setOnClickListener(this);
        // 设置导航
        RecyclerView rcvNavigation = (RecyclerView) rootView.findViewById(R.id.recyclerview_navigation);
        // Each adapter starts with an empty list; real rows arrive later through setNewData in the
        // response handlers.
        navigationAdapter = new NavigationAdapter(new ArrayList<NavigationModel.DataBean.WaterBean>());
        final NoScrollLinearLayoutManager layoutManager = new NoScrollLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.setScrollEnabled(false);
        rcvNavigation.setLayoutManager(layoutManager);
        rcvNavigation.setAdapter(navigationAdapter);
        // 设置底部导航RecyclerView
        RecyclerView recyclerViewFoot = (RecyclerView) rootView.findViewById(R.id.recyclerview_foot);
        footAdapter = new FooterAdapter(new ArrayList<NavigationModel.DataBean.FooterBean>());
        final LinearLayoutManager footLayoutManager = new LinearLayoutManager(getContext());
        footLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerViewFoot.setLayoutManager(footLayoutManager);
        recyclerViewFoot.setAdapter(footAdapter);
        // 初始化详单列表RecyclerView
        billList = (RecyclerView) rootView.findViewById(R.id.recyclerview_bill);
        billAdapter = new FinancingAdapter(new ArrayList<FinancingModelItem>());
        final LinearLayoutManager billLayoutManager = new LinearLayoutManager(getContext());
        billLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // With nested scrolling off the project list moves with the outer scroll view, which is
        // why loadProjects sets its height explicitly to fit all rows.
        billList.setNestedScrollingEnabled(false);
        billList.setLayoutManager(billLayoutManager);
        billList.setAdapter(billAdapter);

        LinearLayout layoutServiceTel = (LinearLayout) rootView.findViewById(R.id.layout_service_tel);
        layoutServiceTel.setOnClickListener(this);
        // First load happens as soon as the views are built, with the spinner already showing.
        refreshAll();
    }

    /**
     * A reload requested through clearNeedLoad refetches all three sections and restarts the
     * spinner.
     */
    @Override
    protected void clearNeedLoad() {
        super.clearNeedLoad();
        refreshAll();
    }

    /**
     * Flags are cleared before any request is sent so that no callback of the new round can find a
     * stale true flag and stop the spinner early. The three requests run independently and may
     * finish in any order.
     */
    private void refreshAll() {
        noticeLoaded = false;
        navigationLoaded = false;
        projectLoaded = false;
        swipeRefresh.setRefreshing(true);
        loadNotices();
        // 加载首页理财项目
        loadProjects();
        // 加载首页导航
        loadNavigation();
    }

    private void loadProjects() {
        // Asks the home financing endpoint for at most three projects for the APP_HOME position.
        String path = ApiEndpoints.sPathFinancingHome;
        ConcurrentHashMap<String, String> paramMap = new ConcurrentHashMap<>();
        paramMap.put("position", "APP_HOME");
        paramMap.put("limit", "3");
        NetworkClient.getInstance().postParamsWithTag(this, path, paramMap, new GzipResponseCallback() {
            @Override
            public void handleResponse(String response, int id) {
                super.handleResponse(response, id);
                if (response != null) {
                    try {
                        JSONObject json = JSON.parseObject(response);
                        // getInteger yields an Integer; if "code" is missing, unboxing it into int
                        // throws, and the catch below logs it without touching the list.
                        int code = json.getInteger("code");
                        if (code == 0 && json.getString("data") != null) {
                            String data = json.getString("data");
                            // 获取屏幕密度信息
                            DisplayMetrics metrics = new DisplayMetrics();
                            // Display density converts the dp row heights below into pixels.
                            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                            // dp与像素的转化比例
                            float density = metrics.density;
                            // 获取数据列表
                            final List<FinancingModelItem> items = JSON.parseArray(data, FinancingModelItem.class);
                            // 根据项目类型设置列表项类型
                            int recyclerHeight = 0;
                            // New-investor projects become item type 1 and count 250 dp of height,
                            // all others type 2 and 180 dp; the compound assignment truncates each
                            // step to int. At density 3 with one new-investor and two regular
                            // projects: 750 + 540 + 540 = 1830 px. An empty list gives height 0.
                            for (FinancingModelItem item : items) {
                                if (item.isNewInvestor()) {
                                    item.setItemType(1);
                                    recyclerHeight += density * 250;
                                } else {//非新手项目
                                    item.setItemType(2);
                                    recyclerHeight += density * 180;
                                }
                            }
                            //重置RecyclerView的高度
                            ViewGroup.LayoutParams params = billList.getLayoutParams();
                            params.height = recyclerHeight;
                            billList.setLayoutParams(params);
                            // 重新设置投资项目列表
                            billAdapter.setNewData(items);
                            billAdapter.notifyDataSetChanged();
                            // The listener captures this response's items, the same list handed to
                            // setNewData, so position i matches the tapped row; only the project
                            // id is passed on, under request code 2.
                            billAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                                    FinancingModelItem item = items.get(i);
                                    Intent intent = new Intent(getActivity(), ProjectDetailActivity.class);
                                    intent.putExtra("manager_money_item", item.getId());
                                    startActivityForResult(intent, 2);
                                }
                            });
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "exception: " + e);
                    }
                }
                // Reached after success, a non-zero code, a null response or a caught exception
                // alike, so the spinner cannot wait forever on this request.
                projectLoaded = true;
                stopRefreshIfAllLoaded();
            }

            @Override
            public void handleError(okhttp3.Call request, Exception e, int id) {
                super.handleError(request, e, id);
                projectLoaded = true;
                stopRefreshIfAllLoaded();
            }
        });
    }

    /**
     * 获取滚动的公告栏内容
     */
    private void loadNotices() {
        // The notice request sends no parameters.
        ConcurrentHashMap<String, String> requestParams = new ConcurrentHashMap<>();
        NetworkClient.getInstance().postParamsWithTag(this, "/lxj_api/notice_carousel.htm", requestParams, new GzipResponseCallback() {
            @Override
            public void handleResponse(String response, int id) {
                super.handleResponse(response, id);
                if (response != null) {
                    try {
                        final PlatformNoticeHomePageModel model = JSON.parseObject(response, PlatformNoticeHomePageModel.class);
                        if (model.getCode() == 0) {
                            List<String> datas = new ArrayList<>();
                            // Titles are added in response order, so a marquee position is also
                            // the index into model.getData() used by the click listener.
                            for (int i = 0; i < model.getData().size(); i++) {
                                datas.add(model.getData().get(i).getTitle());
                            }
                            marqueeView.setItems(datas);
                            marqueeView.setOnItemClickListener(new MarqueeView.MarqueeItemClickListener() {
                                @Override
                                public void onItemClick(int position, TextView textView) {
                                    // Opens the notice detail page for the tapped notice's id and
                                    // stores that id in user preferences.
                                    String url = "/h5/lxj/page/notice_detail.htm?id=" + model.getData().get(position).getId();
                                    WebViewNavigator.openPaymentWeb(getActivity(), url, "");
                                    UserPreferences.getInstance().setNoticeUrl(model.getData().get(position).getId());
                                }
                            });
                        } else {
                            // A non-zero code logs the server message and leaves the marquee with
                            // whatever items it already had.
                            Logger.error(model.getMsg());
                        }
                    } catch (Exception e) {
                        Logger.error(e.getMessage());
                    }
                }
                noticeLoaded = true;
                stopRefreshIfAllLoaded();
            }

            @Override
            public void handleError(okhttp3.Call request, Exception e, int id) {
                super.handleError(request, e, id);
                noticeLoaded = true;
                stopRefreshIfAllLoaded();
            }
        });
    }

    /**
     * Example: notices and projects have returned but navigation has not, so the spinner keeps
     * spinning until the navigation callback sets its flag.
     */
    private void stopRefreshIfAllLoaded() {
        if (noticeLoaded && navigationLoaded && projectLoaded) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * 加载首页导航
     */
    private void loadNavigation() {
        // The navigation request asks for the app layout with orientation "1".
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("action", "app");
        params.put("orientation", "1");
        NetworkClient.getInstance().postParamsWithTag(this, "/lxj_api/navigation_list.htm", params, new GzipResponseCallback() {
            @Override
            public void handleResponse(String response, int id) {
                super.handleResponse(response, id);
                if (response != null) {
                    try {
                        NavigationModel model = JSON.parseObject(response, NavigationModel.class);
                        if (model.getCode() == 0) {
                            // Banner, navigation strip and footer all come from this single
                            // response. An exception in one of them skips the ones after it, and
                            // it is logged.
                            showBanner(model.getData().getBanner());
                            showNavigation(model.getData().getWater());
                            showFooter(model.getData().getFooter());
                        } else {
                            Logger.error(model.getMsg());
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "exception: " + e);
                    }
                }
                // Set after any outcome, including a logged parse failure.
                navigationLoaded = true;
                stopRefreshIfAllLoaded();
            }

            @Override
            public void handleError(okhttp3.Call request, Exception e, int id) {
                super.handleError(request, e, id);
                navigationLoaded = true;
                stopRefreshIfAllLoaded();
            }
        });
    }

    /**
     * Replaces the navigation strip contents with the response list as a whole.
     */
    private void showNavigation(List<NavigationModel.DataBean.WaterBean> water) {
        navigationAdapter.setNewData(water);
        navigationAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the footer contents with the response list as a whole.
     */
    private void showFooter(List<NavigationModel.DataBean.FooterBean> water) {
        footAdapter.setNewData(water);
        footAdapter.notifyDataSetChanged();
    }
    /**
     * 设置轮播图
     * @param banners
     */
    private void showBanner(final List<NavigationModel.DataBean.BannerBean> banners) {
        // Image paths are collected in banner order, so the click position reported by the
        // carousel indexes the same banners list.
        ArrayList<String> picList = new ArrayList<>();
        for (NavigationModel.DataBean.BannerBean bannerBean : banners) {
            picList.add(bannerBean.getPic());
        }
        // With zero or one banner the carousel is frozen and stopped; with two or more it can be
        // swiped and cycles on its own. A null list throws in the loop above, before any of this
        // runs.
        bannerCycling = banners.size() > 1;
        if (banners.size() <= 1) {
            cycleView.setNoScroll(true);
            cycleView.stopCycle();
        } else {
            cycleView.setNoScroll(false);
            cycleView.startCycle();
        }
        cycleView.setImages(picList, new ImageCycleView.ImageCycleCallback() {
            @Override
            public void onImageClick(int position, View imageView) {
                // 设置轮播图的点击事件
                String href = banners.get(position).getHref();
                WebViewNavigator.openBannerWeb(getActivity(), href, "");
            }

            @Override
            public void loadImage(String path, ImageView imageView) {
                // Each banner image is loaded with a placeholder drawable shown until it arrives.
                ImageLoader.loadSized(getActivity(), path, imageView, R.drawable.banner_placeholder);
            }
        });
    }

}
