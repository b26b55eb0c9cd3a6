/*
 * Builds the home screen and fills it from three POST requests. One request puts notice titles
 * into a scrolling marquee, one puts up to three financing items into a list, and one returns the
 * banners, the navigation row and the footer entries. initViews looks up and sets up the views,
 * gives each adapter an empty list and starts the first refresh; a pull-to-refresh gesture runs
 * the same refresh again. Each request sets its own loaded flag in both its success and its error
 * callback, and the spinner stops once all three flags are true. The visibility callbacks start
 * and stop the banner cycle and the marquee, using the flag that bindBanner sets.
 */
package com.gallanix.licai.fake;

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

public class HomePageFragment extends BaseFragment implements View.OnClickListener {

    private FooterAdapter footerAdapter;
    private NavigationAdapter navigationAdapter;
    private FinancingAdapter billAdapter;
    /**
     * Kept as a field so that the financing callback can resize the list after the items arrive.
     */
    private RecyclerView billRecycler;
    /**
     * refreshAll clears these three flags. Each one is set to true by one request's callbacks, on
     * success or on error, and stopRefreshIfAllLoaded reads all three together.
     */
    private boolean noticeLoaded;
    private boolean financeLoaded;
    private boolean navigationLoaded;
    private MarqueeView marquee;
    private SmoothSwipeRefreshLayout refreshLayout;
    private ImageCycleView bannerCycle;
    /**
     * Set by bindBanner: only more than one banner cycles.
     */
    private boolean bannerCycling;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_home_page, container, false);
        initViews(view);
        return view;
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // The field starts false, so the banner stays still until a navigation response has bound
        // more than one banner.
        if (bannerCycling) {
            bannerCycle.startCycle();
        }
        // The marquee restarts on every visibility change, whether or not any notices have loaded.
        marquee.startFlipping();
    }

    /**
     * Swiping is switched off here as well as cycling. onVisible restarts the cycle of more than
     * one banner but leaves that setting as it is; bindBanner switches swiping back on.
     */
    @Override
    protected void onInvisible() {
        super.onInvisible();
        bannerCycle.setNoScroll(true);
        bannerCycle.stopCycle();
        marquee.stopFlipping();
    }

    @Override
    public void onClick(View v) {
        // Only two views register this fragment as their click listener in initViews: the
        // more-notices icon and the service phone row.
        switch (v.getId()) {
            case R.id.img_more_notice:
                openActivity(PlatformNoticeActivity.class);
                break;
            case R.id.layout_service_tel:
                // The confirm dialog shows the service number from resources. Both buttons dismiss
                // it. The positive button sends ACTION_VIEW with a tel: URI, which opens the
                // dialer with the number filled in but does not place the call.
                DialogUtils.showConfirmDialog(getContext(),
                        "是否拨打客服热线？",
                        getString(R.string.service_tel),
                        "呼叫", "取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String phone = getString(R.string.service_tel); // 要呼叫的电话
                                Intent phoneIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + phone));
                                startActivity(phoneIntent);  //启动这个意图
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

    private void initViews(View rootView) {
        refreshLayout = (SmoothSwipeRefreshLayout) rootView.findViewById(R.id.swipeLayout_container);
        // The spinner colour is given as an RGB triple.
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshAll();
            }
        });
        final FadingScrollView scrollView = (FadingScrollView) rootView.findViewById(R.id.scroll_container);
        scrollView.smoothScrollTo(0, 0);
        final TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        // The title starts fully transparent and is passed to the scroll view as its fading view.
        tvTitle.setAlpha(0);
        scrollView.setFadingView(tvTitle);
        final ViewTreeObserver vto = scrollView.getViewTreeObserver();
        // Pull-to-refresh is enabled only while the scroll view is at the very top. Otherwise a
        // downward drag inside scrolled content would start a refresh instead of scrolling back
        // up.
        vto.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                refreshLayout.setEnabled(scrollView.getScrollY() == 0);
            }
        });
        bannerCycle = (ImageCycleView) rootView.findViewById(R.id.img_cycle);
        Display display = ((WindowManager) getActivity()
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The banner height is the display width divided by 1.8, truncated to an int. For a
        // display 1080 pixels wide that gives 600 pixels.
        int height = (int) (display.getWidth() / 1.8);
        ViewGroup.LayoutParams layoutParams = bannerCycle.getLayoutParams();
        layoutParams.height = height;
        bannerCycle.setLayoutParams(layoutParams);
        marquee = (MarqueeView) rootView.findViewById(R.id.view_marquee);
        ImageView imgMoreNotice = (ImageView) rootView.findViewById(R.id.img_more_notice);
        imgMoreNotice.setOnClickListener(this);

        RecyclerView navigationRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_navigation);
        // Every adapter starts with an empty list; the response callbacks later replace it through
        // setNewData.
        navigationAdapter = new NavigationAdapter(new ArrayList<NavigationModel.DataBean.WaterBean>());
        NoScrollLinearLayoutManager navigationLayoutManager = new NoScrollLinearLayoutManager(getContext());
        navigationLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // The navigation row is laid out horizontally with its own scrolling turned off, so it
        // shows only what fits across the screen.
        navigationLayoutManager.setScrollEnabled(false);
        navigationRecyclerView.setLayoutManager(navigationLayoutManager);
        navigationRecyclerView.setAdapter(navigationAdapter);

        RecyclerView footRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerview_foot);
        footerAdapter = new FooterAdapter(new ArrayList<NavigationModel.DataBean.FooterBean>());
        LinearLayoutManager footLayoutManager = new LinearLayoutManager(getContext());
        footLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        footRecycler.setLayoutManager(footLayoutManager);
        footRecycler.setAdapter(footerAdapter);

        billRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerview_bill);
        billAdapter = new FinancingAdapter(new ArrayList<FinancingModelItem>());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // With nested scrolling off, the bill list moves with the outer scroll view instead of
        // scrolling on its own.
        billRecycler.setNestedScrollingEnabled(false);
        billRecycler.setLayoutManager(linearLayoutManager);
        billRecycler.setAdapter(billAdapter);
        LinearLayout layoutServiceTel = (LinearLayout) rootView.findViewById(R.id.layout_service_tel);
        layoutServiceTel.setOnClickListener(this);
        TextView textView = (TextView) rootView.findViewById(R.id.tv_copyright);
        textView.setVisibility(View.VISIBLE);
        // The first load runs as soon as every view and adapter exists, since the callbacks write
        // into them.
        refreshAll();
    }

    /**
     * Flags are cleared before any request starts. Otherwise stopRefreshIfAllLoaded could end the
     * new spinner on flags left true from the previous round.
     */
    private void refreshAll() {
        noticeLoaded = false;
        navigationLoaded = false;
        financeLoaded = false;
        // The spinner is shown before the requests go out. The request callbacks are the only
        // place that hides it, through stopRefreshIfAllLoaded.
        refreshLayout.setRefreshing(true);
        loadNotices();
        loadFinancing();
        loadNavigation();
    }

    private void loadFinancing() {

        String path = ApiEndpoints.sPathFinancingHome;
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("position", "APP_HOME");
        params.put("limit", "3");
        // The request is tagged with this fragment and asks for at most three items for the home
        // position.
        NetworkClient.getInstance().postParamsWithTag(this, path, params, new GzipResponseCallback() {
            @Override
            public void handleResponse(String response, int id) {
                super.handleResponse(response, id);
                if (response != null) {
                    try {
                        // The items are parsed from the response's data field. Each item gets type
                        // 1 when it is flagged for new investors and type 2 otherwise.
                        final List<FinancingModelItem> items =
                                JSON.parseArray(JSON.parseObject(response).getString("data"), FinancingModelItem.class);
                        for (FinancingModelItem item : items) {
                            if (item.isNewInvestor()) {
                                item.setItemType(1);
                            } else {
                                item.setItemType(2);
                            }
                        }
                        DisplayMetrics metrics = new DisplayMetrics();
                        getActivity().getWindowManager()
                                .getDefaultDisplay()
                                .getMetrics(metrics);
                        ViewGroup.LayoutParams params = billRecycler.getLayoutParams();
                        // A list of more than two items gets a fixed height of 520 dp, converted
                        // with the display density; at density 3 that is 1560 pixels. A list of
                        // two or fewer wraps its content.
                        if (items.size() > 2) {
                            params.height = (int) (metrics.density * 520);
                        } else {
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        }
                        billRecycler.setLayoutParams(params);
                        billAdapter.setNewData(items);
                        billAdapter.notifyDataSetChanged();
                        // The listener is registered again after each successful load and captures
                        // that load's list. A click opens the detail screen with the id of the
                        // item at the clicked position.
                        billAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                Intent intent = new Intent(
                                        getActivity(), ProjectDetailActivity.class);
                                intent.putExtra("manager_money_item", items.get(position).getId());
                                startActivity(intent);
                            }
                        });
                    } catch (Exception ignored) {
                    }
                }
                // This runs whether the response was null, parsed or threw. The failure itself is
                // swallowed silently, but one bad response cannot keep the spinner running.
                financeLoaded = true;
                stopRefreshIfAllLoaded();
            }

            @Override
            public void handleError(okhttp3.Call call, Exception e, int id) {
                super.handleError(call, e, id);
                // A failed request still counts as loaded, so the other two can still end the
                // refresh.
                financeLoaded = true;
                stopRefreshIfAllLoaded();
            }
        });
    }

    private void loadNotices() {
        // The notice request sends an empty parameter map.
        String path = "/lxj_api/notice_carousel.htm";
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();

        NetworkClient.getInstance().postParamsWithTag(this, path, params, new GzipResponseCallback() {
            @Override
            public void handleResponse(String response, int id) {
                super.handleResponse(response, id);
                if (response != null) {
                    try {
                        final PlatformNoticeHomePageModel model=
                                JSON.parseObject(response,PlatformNoticeHomePageModel.class);
                        // Only a code of 0 updates the marquee. Any other code logs the server
                        // message and leaves the previous items in place.
                        if (model.getCode() == 0){
                            List<String> stringList = new ArrayList<>();
                            // The titles are added in response order, so a marquee position is
                            // also an index into model.getData().
                            for (int i = 0;i < model.getData().size();i ++){
                                stringList.add(model.getData().get(i).getTitle());
                            }
                            marquee.setItems(stringList);
                            // A click builds the notice detail path from the id at the clicked
                            // position, opens it in the web view, and saves the same id in user
                            // preferences.
                            marquee.setOnItemClickListener(new MarqueeView.MarqueeItemClickListener() {
                                @Override
                                public void onItemClick(int position, TextView textView) {
                                    String url = "/h5/lxj/page/notice_detail.htm?id=" +
                                            model.getData().get(position).getId();
                                    WebViewNavigator.openPaymentWeb(getActivity(), url, "");
                                    UserPreferences.getInstance()
                                            .setNoticeUrl(model.getData().get(position).getId());
                                }
                            });
                        } else {
                            Logger.error(model.getMsg());
                        }
                    } catch (Exception e) {
                        // A parse failure is logged here, whereas the financing callback swallows
                        // its failures.
                        Logger.error(e.getMessage());
                    }
                }
                noticeLoaded = true;
                stopRefreshIfAllLoaded();
            }

            @Override
            public void handleError(okhttp3.Call call, Exception e, int id) {
                super.handleError(call, e, id);
                noticeLoaded = true;
                stopRefreshIfAllLoaded();
            }
        });
    }

    private void stopRefreshIfAllLoaded() {
        // Six callbacks call this method. Whichever of the three requests finishes last hides the
        // spinner; earlier calls do nothing.
        if (noticeLoaded && navigationLoaded && financeLoaded) {
            refreshLayout.setRefreshing(false);
        }
    }

    private void loadNavigation() {
        String path = "/lxj_api/navigation_list.htm";
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        // These parameters select the entry set that the navigation list returns.
        params.put("action", "app");
        params.put("orientation", "1");

        NetworkClient.getInstance().postParamsWithTag(this, path, params, new GzipResponseCallback() {
            @Override
            public void handleResponse(String response, int id) {
                super.handleResponse(response, id);
                if (response != null) {
                    try {
                        final NavigationModel model = JSON.parseObject(response, NavigationModel.class);
                        // One response fills three areas, bound in order: banner, navigation row,
                        // footer. An exception in one area is ignored and leaves the areas after
                        // it unchanged. A non-zero code changes none of them.
                        if (model.getCode() == 0) {
                            List<NavigationModel.DataBean.BannerBean> banners = model.getData().getBanner();
                            bindBanner(banners);
                            List<NavigationModel.DataBean.WaterBean> waters = model.getData().getWater();
                            bindWaterNavigation(waters);
                            List<NavigationModel.DataBean.FooterBean> footers = model.getData().getFooter();
                            bindFooter(footers);
                        } else {
                            Logger.error(model.getMsg());
                        }
                    } catch (Exception ignored) {

                    }
                }
                // Like the other two loaders, this sets its flag even when parsing failed or the
                // response was null.
                navigationLoaded = true;
                stopRefreshIfAllLoaded();
            }

            @Override
            public void handleError(okhttp3.Call call, Exception e, int id) {
                super.handleError(call, e, id);
                navigationLoaded = true;
                stopRefreshIfAllLoaded();
            }
        });
    }

    /**
     * Copies every entry into a new list. Entries whose explain text matches one of three known
     * values get that value's fixed local page as their href; all other entries keep the href they
     * came with. A null explain throws in the string switch, and the caller's catch absorbs it.
     */
    private void bindWaterNavigation(List<NavigationModel.DataBean.WaterBean> waters) {
        List<NavigationModel.DataBean.WaterBean> list = new ArrayList<>();
        for (NavigationModel.DataBean.WaterBean bean : waters) {
            switch (bean.getExplain()) {
                case "平台实力":
                    bean.setHref("/h5/lxj/page/fake_strength.html");
                    break;
                case "安全保障":
                    bean.setHref("/h5/lxj/page/fake_safe.html");
                    break;
                case "新手福利":
                    bean.setHref("/h5/lxj/page/fake_fresh.html");
                    break;
                default:
                    break;
            }
            list.add(bean);
        }
        navigationAdapter.setNewData(list);
        navigationAdapter.notifyDataSetChanged();
    }

    /**
     * The entry whose explain text matches the one literal gets the about page; every other
     * entry's href is set to an empty string. Calling equals on the literal means a null explain
     * does not throw.
     */
    private void bindFooter(List<NavigationModel.DataBean.FooterBean> footers) {
        List<NavigationModel.DataBean.FooterBean> list = new ArrayList<>();
        for (NavigationModel.DataBean.FooterBean bean : footers) {
            if ("关于我们".equals(bean.getExplain())) {
                bean.setHref("/h5/lxj/page/fake_about.html");
            } else {
                bean.setHref("");
            }
            list.add(bean);
        }
        footerAdapter.setNewData(list);
        footerAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps only banners whose explain text matches one value and points each of them at the
     * safety page. imgUrls and selected are filled in the same order, so an image position indexes
     * the matching bean in selected.
     */
    private void bindBanner(final List<NavigationModel.DataBean.BannerBean> banners) {
        final ArrayList<String> imgUrls = new ArrayList<>();
        final List<NavigationModel.DataBean.BannerBean> selected = new ArrayList<>();
        for (NavigationModel.DataBean.BannerBean bean : banners) {
            if ("国企背景银行承兑".equals(bean.getExplain())) {
                bean.setHref("/h5/lxj/page/fake_safe.html");
                imgUrls.add(bean.getPic());
                selected.add(bean);
            }
        }
        // onVisible reads this flag to decide whether to restart cycling.
        bannerCycling = selected.size() > 1;
        // With zero or one match, swiping and cycling are both off. With two or more, both are on;
        // this also undoes the swipe lock that onInvisible applies.
        if (selected.size() <= 1) {
            bannerCycle.setNoScroll(true);
            bannerCycle.stopCycle();
        } else {
            bannerCycle.setNoScroll(false);
            bannerCycle.startCycle();
        }
        // The images are set even when the list is empty, which replaces whatever banners the last
        // load showed.
        bannerCycle.setImages(imgUrls, new ImageCycleView.ImageCycleCallback() {
            @Override
            public void onImageClick(int position, View imageView) {
                String href = selected.get(position).getHref();
                WebViewNavigator.openPaymentWeb(getActivity(), href, "");
            }

            @Override
            public void loadImage(String pic, ImageView imageView) {
                // Each image is loaded with the banner placeholder shown until it arrives.
                ImageLoader.loadSized(getActivity(), pic, imageView, R.drawable.banner_placeholder);
            }
        });
    }
}
