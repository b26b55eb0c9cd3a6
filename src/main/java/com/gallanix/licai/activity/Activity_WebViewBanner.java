/*
 * Shows a banner web page in a WebView, adds the user's token to links on the app's own server,
 * and turns special links into native screens. onCreate must build the views and JavaScript
 * bridges before reading the title and URL extras, because reading them loads the page; onRestart
 * loads the page again. Pages call back through two JavaScript objects, "button" and "share", and
 * their callbacks post Messages to ShareHandler so that the header's right image, right button and
 * share icon are changed in handleMessage. The back icon and the back key step through history and
 * skip entries whose path matches the current page's original URL path.
 */
package com.gallanix.licai.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alibaba.fastjson.JSON;
import com.gallanix.licai.AppController;
import com.gallanix.licai.R;
import com.gallanix.licai.basemodule.BaseActivity;
import com.gallanix.licai.basemodule.GzipResponseCallback;
import com.gallanix.licai.basemodule.NetworkClient;
import com.gallanix.licai.constants.ApiEndpoints;
import com.gallanix.licai.constants.AppConfig;
import com.gallanix.licai.entry.BaseEntity;
import com.gallanix.licai.entry.FinancingModelItem;
import com.gallanix.licai.util.Logger;
import com.gallanix.licai.util.NetworkUtils;
import com.gallanix.licai.util.StringUtils;
import com.gallanix.licai.util.ToastUtils;
import com.gallanix.licai.util.UrlUtils;
import com.gallanix.licai.util.UserPreferences;
import com.gallanix.licai.view.CustomWebView;
import com.gallanix.licai.view.ErrorWebViewClient;
import com.gallanix.licai.view.ProgressWebChromeClient;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebView;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.concurrent.ConcurrentHashMap;

/**
 * banner的webView界面
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class Activity_WebViewBanner extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys read by readIntentExtras; the URL extra is passed through URLDecoder with
     * UTF-8 before use, so it is expected to arrive URL-encoded.
     */
    public static final String BANNER_WEB_TITLE = "banner_web_title";
    public static final String BANNER_WEB_URL = "banner_web_url";
    private TextView titleView;
    private CustomWebView webView;
    private ProgressBar progressBar;
    private String title;
    private String url;
    private LinearLayout backIcon;
    /**
     * Created at the end of initViews, before any page loads, so it exists by the time a bridge
     * callback posts to it.
     */
    private ShareHandler shareHandler;
    /**
     * Masked mobile number filled by shareInfo; ShareUrlBridge appends it to the shared URL, so it
     * holds null until shareInfo has run once.
     */
    private String mobile;
    private LinearLayout shareIcon;
    private ImageView rightImage;
    private TextView rightButton;

    @JavascriptInterface
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_inviter);
        // Must run before readIntentExtras, which uses shareIcon, titleView and webView and starts
        // the first page load.
        initViews();
        readIntentExtras();
    }

    /** 初始化视图 */
    private void initViews() {
        rightImage = (ImageView) findViewById(R.id.image_right);
        rightButton = (TextView) findViewById(R.id.textview_button);
        backIcon = (LinearLayout) findViewById(R.id.webView_backIcon);
        titleView = (TextView) findViewById(R.id.webView_title);
        webView = (CustomWebView) findViewById(R.id.webView_webView);
        progressBar = (ProgressBar) findViewById(R.id.webView_pgs_bar);
        shareIcon = (LinearLayout) findViewById(R.id.webView_share_icon);
        // The second argument is the global name pages use, so page script calls
        // button.onSumResults(...) and share.onSumResult(...).
        webView.addJavascriptInterface(new ShareSummaryBridge(), "button");
        webView.addJavascriptInterface(new ShareUrlBridge(), "share");
        // UrlInterceptClient decides, for every link the page follows, whether to open a native
        // screen or load it here.
        webView.setWebViewClient(new UrlInterceptClient(this));
        webView.setWebChromeClient(new ProgressWebChromeClient(titleView, progressBar));
        backIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        shareHandler = new ShareHandler();
    }

    /** 读取intent携带的参数 */
    private void readIntentExtras() {
        try {
            title = getIntent().getStringExtra(BANNER_WEB_TITLE);
            url = URLDecoder.decode(getIntent().getStringExtra(BANNER_WEB_URL), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The share icon stays visible only when the decoded URL holds "app_view=has_share_btn" or
        // "invite_info"; otherwise it is hidden from the start.
        if (!url.contains("app_view=has_share_btn") && !url.contains("invite_info")) {
            shareIcon.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        if (!TextUtils.isEmpty(url)) {
            loadPageWithToken(url);

        }
    }

    /** 加载链接地址,携带token拼接结果作为传递过来的url */
    private void loadPageWithToken(String oldUrl) {
        // Any URL without "http" in it is treated as relative to the app's base URL, e.g.
        // "h5/event.htm" becomes getBaseUrl() + "h5/event.htm".
        if (!oldUrl.contains("http")) {
            oldUrl = AppController.getInstance().getBaseUrl() + oldUrl;
        }
        Logger.error("加载的原链接:" + oldUrl);
        // Pages on another host load unchanged, so the token is only added to links whose host
        // matches the base URL's host.
        if (!isAppHost(oldUrl)) {
            webView.loadUrl(oldUrl);
            return;
        }
        StringBuilder sb = new StringBuilder(oldUrl);
        if (oldUrl.contains("?")) {sb.append("&");} else {sb.append("?");}
        sb.append("token=" + UserPreferences.getInstance().getToken());
        String newUrl = sb.toString();
        webView.loadUrl(newUrl);
    }

    /** 判断链接是否属于应用自身的服务器 */
    private boolean isAppHost(String pageUrl) {
        // Compares hosts ignoring case; a URL whose host parses as null, such as a relative path,
        // returns false.
        String baseHost = Uri.parse(AppController.getInstance().getBaseUrl()).getHost();
        String host = Uri.parse(pageUrl).getHost();
        return host != null && host.equalsIgnoreCase(baseHost);
    }


    /** 拉取项目的详情 */
    private void fetchProjectDetail(String projectId) {
        // 判断网络的连通性
        if (!NetworkUtils.isNetworkAvailable(this)) {
            StringUtils.showToastRes(R.string.network_error);
        } else {
            // Posts the project id as the "id" parameter; only a non-null response reaches
            // openProjectDetail.
            String url = ApiEndpoints.sPathFinancingById;
            ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
            params.put("id", projectId);
            NetworkClient.getInstance().postParams(url, params, new GzipResponseCallback() {
                @Override
                public void handleResponse(String response, int id) {
                    super.handleResponse(response, id);
                    if (response != null) {
                        openProjectDetail(response);
                    }
                }
            });
        }
    }

    /** 打开项目详情界面 */
    private void openProjectDetail(String response) {
        try {
            // An empty body or the literal "error" opens nothing.
            if (!TextUtils.isEmpty(response) && !response.equals("error")) {
                // Parses twice: the response as BaseEntity, then its data string as
                // FinancingModelItem, and only that item's id is passed to ProjectDetailActivity.
                FinancingModelItem financeItem = JSON.parseObject(JSON.parseObject(response, BaseEntity.class).getData(), FinancingModelItem.class);
                String money_id = financeItem.getId();
                Intent intent = new Intent(this, ProjectDetailActivity.class);
                intent.putExtra("manager_money_item", money_id);
                this.startActivity(intent);
            }
        } catch (Exception e) {
            // Any failure in parsing or in starting the screen is caught here and shown as a short
            // toast.
            ToastUtils.showShort("标的获取异常，请稍候再试");
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.webView_backIcon:
                // Same history walk as onBackPressed: when the WebView can go back and the current
                // index is above 0, the loop starts at the current entry and moves toward index 0.
                WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
                if (webView.canGoBack()) {
                    if (mWebBackForwardList.getCurrentIndex() > 0) {
                        String url;
                        // 跳过与原始url路径相同的历史记录,找不到时为-1
                        int currentIndex = -1;
                        // Entries whose path equals the path of webView.getOriginalUrl() are
                        // skipped, and an entry whose URL cannot be parsed falls through to the
                        // next index. For example, with history [/home.htm, /pay.htm?step=1,
                        // /pay.htm?step=2] at index 2 and original path /pay.htm, indexes 2 and 1
                        // are skipped and index 0 is chosen.
                        for (int i = mWebBackForwardList.getCurrentIndex(); i >= 0; i--) {
                            url = mWebBackForwardList.getItemAtIndex(i).getUrl();
                            try {
                                String path = new URL(url).getPath();
                                String originalPath = new URL(webView.getOriginalUrl()).getPath();
                                if (path.equals(originalPath)) {
                                    continue;
                                } else {
                                    currentIndex = i;
                                    break;
                                }
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                        }
                        // No entry with a different path exists in history, so the screen closes
                        // instead of moving.
                        if (currentIndex == -1) {
                            finish();
                            return;
                        }
                        // The offset is target minus current, so it is zero or negative; in the
                        // example above 0 - 2 = -2 steps back.
                        webView.goBackOrForward(currentIndex - mWebBackForwardList.getCurrentIndex());
                    }

                } else {
                    finish();
                }

                break;
            case R.id.webView_share_icon:
                shareInfo();
                break;
        }

    }

    /** 分享信息 */
    private void shareInfo() {
        SharedPreferences mSharedPreferences = getSharedPreferences("token", Activity.MODE_PRIVATE);
        String mobile_temp = mSharedPreferences.getString("user_mobile", "");
        // The mobile field must be filled before the page is asked for share data, because
        // ShareUrlBridge reads it when the page answers.
        mobile = StringUtils.maskMiddle(mobile_temp);
        //执行此处js即可取到分享的内容
        webView.loadUrl("javascript:getShareInfo()");
    }


    @Override
    public void onBackPressed() {
        // Does not call super, so the activity only closes through the finish calls below; when
        // the WebView can go back but the index is 0, nothing happens.
        WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
        if (webView.canGoBack()) {

            if (mWebBackForwardList.getCurrentIndex() > 0) {
                // 跳过与原始url路径相同的历史记录,找不到时为-1
                String url;
                int currentIndex = -1;
                // Walks from the current entry toward index 0 and stops at the first entry whose
                // path differs from the current page's original URL path.
                for (int i = mWebBackForwardList.getCurrentIndex(); i >= 0; i--) {
                    url = mWebBackForwardList.getItemAtIndex(i).getUrl();
                    try {
                        String path = new URL(url).getPath();
                        String originalPath = new URL(webView.getOriginalUrl()).getPath();
                        if (path.equals(originalPath)) {
                            continue;
                        } else {
                            currentIndex = i;
                            break;
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        continue;
                    }
                }
                if (currentIndex == -1) {
                    finish();
                    return;
                }
                // Negative offset from the current index to the chosen entry, e.g. chosen 1 and
                // current 3 gives -2.
                webView.goBackOrForward(currentIndex - mWebBackForwardList.getCurrentIndex());

            }

        } else {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }


    @Override
    public void onDestroy() {
        if (webView != null) {
            // The WebView is taken out of its parent and emptied before destroy is called, and
            // super.onDestroy runs last.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            // WebView的销毁
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this screen, for example from the login screen started by a link, reloads
        // the page with whatever token UserPreferences holds now.
        if (!TextUtils.isEmpty(url)) loadPageWithToken(url);
    }

    /** 拦截url */
    class UrlInterceptClient extends ErrorWebViewClient {
        public UrlInterceptClient(Activity activity) {
            super(activity);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final com.tencent.smtt.sdk.WebView view, String url) {
            Logger.error("拦截的url是" + url);
            rightImage.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            shareIcon.setVisibility(View.GONE);

            // Checks are done in order and use contains, so the order matters: a URL with
            // "app_view=scb_withdraw_finish" would also match "app_view=scb" and is therefore
            // tested first.
            if (url.contains("h5/login.htm")) {
                Intent loginIntent = new Intent(Activity_WebViewBanner.this, LoginActivity.class);
                loginIntent.putExtra("banner", url);
                startActivity(loginIntent);
            } else if (url.contains("app_view=login")) {
                navigateTo(LoginActivity.class);
            } else if (url.contains("app_view=acc") || url.contains("h5/my_account.htm?tab=account")) {
                Intent intent = new Intent(Activity_WebViewBanner.this, MainActivity.class);
                intent.putExtra("target_fragment", MainActivity.TAB_MY);
                startActivity(intent);
                finish();
            } else if (url.contains("app_view=scb_withdraw_finish")) {
                Intent intent = new Intent(Activity_WebViewBanner.this, MainActivity.class);
                intent.putExtra("target_fragment", MainActivity.TAB_MANAGE_MONEY);
                // Also resets the shared AppConfig.sTargetFragment to 0, as the "app_view=scb"
                // branch does.
                AppConfig.sTargetFragment = 0;
                startActivity(intent);
                finish();
            } else if (url.contains("app_view=zone")) {
                Intent intent = new Intent(Activity_WebViewBanner.this, MainActivity.class);
                intent.putExtra("target_fragment", MainActivity.TAB_MANAGE_MONEY);
                startActivity(intent);
                finish();
            } else if (url.contains("app_view=regist")) {
                Intent intent = new Intent(Activity_WebViewBanner.this, RegisterActivity.class);
                startActivity(intent);
            } else if (url.contains("app_view=scb")) {
                AppConfig.sTargetFragment = 0;
                Intent intent = new Intent(Activity_WebViewBanner.this, MainActivity.class);
                intent.putExtra("target_fragment", MainActivity.TAB_MANAGE_MONEY);
                startActivity(intent);
                finish();
            } else if (url.contains("app_view=home")) {
                Intent intent = new Intent(Activity_WebViewBanner.this, MainActivity.class);
                intent.putExtra("target_fragment", MainActivity.TAB_HOMEPAGE);
                startActivity(intent);
                finish();
            } else if (url.contains("app_view=detail") || url.contains("financing_target_id")) {
                // The id is read from the "financing_target_id" query parameter; when it is
                // missing or empty, nothing is loaded or opened.
                String target_id = UrlUtils.getQueryParam(url, "financing_target_id");
                if (!TextUtils.isEmpty(target_id)) {
                    fetchProjectDetail(target_id);
                }
            } else if (url.contains("app_view=tel")) {
                String service_tel = Activity_WebViewBanner.this.getString(R.string.service_tel);
                // ACTION_VIEW with a tel: URI opens the dialer with the service number filled in
                // rather than placing the call.
                Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + service_tel));
                startActivity(callIntent);
            } else {
                //加载所有其余的页面
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            // Hides all three header controls on every finished page, then runs the page's
            // android_right_btn function; the right image or button appears again only if the page
            // answers through the "button" bridge.
            super.onPageFinished(webView, s);
            rightButton.setVisibility(View.GONE);
            shareIcon.setVisibility(View.GONE);
            rightImage.setVisibility(View.GONE);

            Activity_WebViewBanner.this.webView.loadUrl("javascript:android_right_btn()");


        }
    }


    /** JavaSctipt分享自己的摘要信息 */
    class ShareSummaryBridge {
        @JavascriptInterface
        public void onSumResults(String shareSummerStr, String shareUrlStr) {
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("shareSummerStr", shareSummerStr);
            data.putString("shareUrlStr", shareUrlStr);
            msg.setData(data);
            msg.what = 3;
            shareHandler.sendMessage(msg);
        }
    }

    /** JavaSctipt分享自己的url地址*/
    class ShareUrlBridge {

        @JavascriptInterface
        public void onSumResult(String shareSummerStr, String shareTitleStr, String shareUrlStr) {
            Message msg = new Message();
            Bundle data = new Bundle();
            StringBuilder sb = new StringBuilder(shareUrlStr);
            if (shareUrlStr.contains("?")) {sb.append("&");} else {sb.append("?");}
            sb.append("mobile=").append(mobile);
            data.putString("shareSummerStr", shareSummerStr);
            data.putString("shareTitleStr", shareTitleStr);
            try {
                data.putString("shareUrlStr", URLDecoder.decode(sb.toString(), "UTF-8").replace(" ", ""));
                msg.setData(data);
                msg.what = 1;
                shareHandler.sendMessage(msg);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /** 分享的处理*/
    class ShareHandler extends Handler {
        private String lastUrl;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                case 2:
                    if (!msg.getData().getBoolean("show_btn", false)) {
                        shareIcon.setVisibility(View.GONE);
                    }
                    break;
                case 1: //分享回调
                    // Passes URL, title and summary to shareContent, with null and false for its
                    // last two arguments.
                    shareContent(msg.getData().getString("shareUrlStr"), msg.getData().getString("shareTitleStr"), msg.getData().getString("shareSummerStr"), null, false);
                    break;
                case 3: //摘要回调
                    final String shareSummerStr = msg.getData().getString("shareSummerStr");
                    final String shareUrlStr = msg.getData().getString("shareUrlStr");
                    Log.d("获取的路径是", shareUrlStr);
                    if (!TextUtils.isEmpty(shareSummerStr)) {
                        if (shareSummerStr.contains(".png") || shareSummerStr.contains("jpg")) {
                            rightImage.setVisibility(View.VISIBLE);
                            Glide.with(Activity_WebViewBanner.this).load(shareSummerStr).into(rightImage);
                        } else {
                            rightButton.setVisibility(View.VISIBLE);
                            rightButton.setText(shareSummerStr);
                        }
                    } else {
                        rightImage.setVisibility(View.GONE);
                        rightButton.setVisibility(View.GONE);
                    }
                    //右侧图片点击事件
                    rightImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (shareUrlStr.contains("app_view=share")) {
                                shareInfo();
                            } else {
                                rightImage.setVisibility(View.GONE);
                            }
                        }
                    });
                    //右侧按钮点击事件
                    rightButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            rightButton.setVisibility(View.GONE);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

}
