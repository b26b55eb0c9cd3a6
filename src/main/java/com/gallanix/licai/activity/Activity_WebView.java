/*
 * Hosts one in-app WebView page whose address and title arrive as Intent extras, loading it with
 * the user's token cookie and turning certain page links into native screens. onCreate wires the
 * views and loads the decoded URL. The custom WebViewClient then intercepts every link: marker
 * strings such as app_view=login or app_view=detail open activities, a call dialog or a server
 * lookup, and anything else is loaded in the same view. Page scripts can call the JsBridge object
 * to close the screen, start a share or show an invite QR code. The sharePending flag links the
 * share calls and the QR save path, so a permission grant saves the QR image only after the save
 * button asked for it. When the network is missing or a load fails, an error view replaces the
 * page, and its reload retries the address stored in the url field.
 */
package com.gallanix.licai.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.zxing.WriterException;
import com.gallanix.licai.AppController;
import com.gallanix.licai.R;
import com.gallanix.licai.basemodule.BaseActivity;
import com.gallanix.licai.basemodule.GzipResponseCallback;
import com.gallanix.licai.basemodule.NetworkClient;
import com.gallanix.licai.listener.Refreshable;
import com.gallanix.licai.constants.ApiEndpoints;
import com.gallanix.licai.constants.AppConfig;
import com.gallanix.licai.entry.BaseEntity;
import com.gallanix.licai.entry.FinancingModelItem;
import com.gallanix.licai.entry.ShareBean;
import com.gallanix.licai.util.BitmapUtils;
import com.gallanix.licai.util.DensityUtil;
import com.gallanix.licai.util.Logger;
import com.gallanix.licai.util.NetworkUtils;
import com.gallanix.licai.util.PermissionUtils;
import com.gallanix.licai.util.QrCodeUtils;
import com.gallanix.licai.util.StringUtils;
import com.gallanix.licai.util.ToastUtils;
import com.gallanix.licai.util.UrlUtils;
import com.gallanix.licai.util.UserPreferences;
import com.gallanix.licai.util.WebViewNavigator;
import com.gallanix.licai.view.BottomMenuDialog;
import com.gallanix.licai.view.CenterItemDialog;
import com.umeng.socialize.UMShareAPI;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.concurrent.ConcurrentHashMap;

public class Activity_WebView extends BaseActivity implements View.OnClickListener, View.OnLayoutChangeListener, Refreshable, BottomMenuDialog.OnMenuClickListener, CenterItemDialog.CenterItemClickListener {

    private static final String TAG = "Activity_WebView";

    public static final String EXTRA_TITLE = "payment_web_title";
    //goto webView need's data
    public static final String EXTRA_URL = "payment_web_url";
    /**
     * Read from the Intent in initData, where it also decides which of the two header links is
     * shown.
     */
    private String title;
    /**
     * Starts as the decoded Intent URL and is overwritten with the failing URL on load errors, so
     * onReload retries the page that failed rather than the first one.
     */
    private String url;
    private LinearLayout backIcon, rootLayout;
    private TextView titleView, finishView;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Minimum change in the root layout's bottom edge that counts as the soft keyboard opening or
     * closing: one third of the display height.
     */
    private int keyboardThreshold;
    private RelativeLayout webContainer;
    private View netErrorView, qrCodeView;
    private TextView explainView, payDetailView;
    private ImageView rightIcon;
    private TextView buttonView;
    private CenterItemDialog qrDialog;
    /**
     * Kept after a QR dialog is built so onPermissionGranted can capture its content view; it is
     * null until the first QR code is shown.
     */
    private CenterItemDialog.CenterItemDialogBuilder qrDialogBuilder;
    private BottomMenuDialog centerDialog;
    private boolean sharePending = false; // 为true时授权回调不保存二维码


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_tixian);
        // The threshold is computed before initListeners registers the layout listener that reads
        // it. Views are found before initData because initData sets their texts and starts
        // loading.
        keyboardThreshold = getWindowManager().getDefaultDisplay().getHeight() / 3;
        initViews();
        initData();
        initCenterDialog();
        initListeners();
    }


    private void initViews() {
        rootLayout = findViewById(R.id.ll_root);
        webContainer = findViewById(R.id.rl_webview);
        netErrorView = findViewById(R.id.net_error);
        explainView = findViewById(R.id.tv_explain);
        payDetailView = findViewById(R.id.tv_pay_detail);
        rightIcon = findViewById(R.id.image_right);
        buttonView = findViewById(R.id.textview_button);
        backIcon = findViewById(R.id.webView_backIcon);
        titleView = findViewById(R.id.webView_title);
        webView = findViewById(R.id.webView_webView);
        finishView = findViewById(R.id.tv_finish);
        progressBar = findViewById(R.id.webView_pgs_bar);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        // 移除系统注入的JS接口
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        // Both clients are set before initData loads the first page, so that load's callbacks
        // reach them.
        webView.setWebViewClient(new CustomWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
        backIcon.setOnClickListener(this);
        explainView.setOnClickListener(this);
        payDetailView.setOnClickListener(this);

        // Registered before any page loads, so scripts on the first page can already call it.
        webView.addJavascriptInterface(new JsBridge(), "button");

        //设置webView缓存
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        String ua = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(ua + ";missLu");

    }

    private void initData() {
        try {
            title = getIntent().getStringExtra(EXTRA_TITLE);
            // The URL extra is URL-decoded as UTF-8 before use, so a caller may pass an encoded
            // address; for example %2F comes back as a slash.
            url = URLDecoder.decode(getIntent().getStringExtra(EXTRA_URL), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        // The coupon explanation link and the recharge detail link appear only when the title
        // exactly equals one of these two literals; any other title, or null, hides both.
        explainView.setVisibility("我的优惠券".equals(title) ? View.VISIBLE : View.GONE);
        payDetailView.setVisibility("充值".equals(title) ? View.VISIBLE : View.GONE);
        // A null or empty URL leaves the page blank and does not show the error view.
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }

    /**
     * 用二维码bitmap显示弹窗
     */
    private void showQrCodeDialog(Bitmap bitmap) {
        // A fresh builder and dialog are made on each call and replace any earlier ones. The
        // builder is kept for onPermissionGranted, and clicks on the save and close ids come back
        // through OnCenterItemClick.
        qrDialogBuilder = new CenterItemDialog.CenterItemDialogBuilder(this, R.layout.layout_webview_qrcode_dialog);
        qrDialog = qrDialogBuilder.setImageBitmap(R.id.iv_qrcode, bitmap)
                .setClickableIds(new int[]{R.id.tv_save, R.id.iv_close})
                .create();
        qrDialog.show();
        qrDialog.setOnCenterItemClickListener(this);
    }


    private void initCenterDialog() {
        // Built once and reused whenever a page link asks for the service call dialog; its cancel
        // and confirm buttons both report to onMenuClick.
        centerDialog = new BottomMenuDialog(this, R.layout.dialog_center_layout,
                new int[]{R.id.dialog_cancel, R.id.dialog_sure});
        centerDialog.setClickListener(this);
    }

    private void initListeners() {
        rootLayout.addOnLayoutChangeListener(this);
    }

    /**
     * The parameter shadows the field, so prefixing a relative path changes only this call; for
     * example "/h5/a.htm" becomes the app base URL followed by "/h5/a.htm". An address containing
     * "http" anywhere is loaded unchanged.
     */
    private void loadUrl(String url) {
        // Without a network the error view replaces the web container and this activity becomes
        // the reload target.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            StringUtils.showToastRes(R.string.network_error);
            showErrorView(webContainer, netErrorView);
            setReloadListener(this);
        } else {
            if (!url.contains("http")) {
                url = AppController.getInstance().getBaseUrl() + url;
            }
            // The cache and every cookie are wiped first, so the token cookie has to be set after
            // this call or it would be removed before the page loads.
            clearWebCache();
            // The token cookie is set for the base URL, so pages on that host receive it.
            setCookie(AppController.getInstance().getBaseUrl(), "token=" + UserPreferences.getInstance().getToken());
            Logger.error("加载的原链接:" + url);
            webView.loadUrl(url);
            showContentView();
        }
    }

    /**
     * Handles load failures, resets the header after each page, and intercepts every link the page
     * follows.
     */
    private class CustomWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the request, so the page does not load over a
            // connection the system rejected.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Stores the failing address in the activity field so onReload retries that page.
            url = failingUrl;
            showErrorView(webContainer, netErrorView);
            setReloadListener(Activity_WebView.this);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The header button and right icon are hidden after every finished page, including
            // pages reached through back navigation.
            buttonView.setVisibility(View.GONE);
            rightIcon.setVisibility(View.GONE);
        }

        /**
         * Always returns true, so the WebView never follows a link by itself. Links that match a
         * marker open native screens or dialogs. Every other link goes back to view.loadUrl, which
         * skips this activity's loadUrl and therefore its network check, cache clearing and cookie
         * reset.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.error("拦截的url = " + url);
            rightIcon.setVisibility(View.GONE);
            buttonView.setVisibility(View.GONE);
            payDetailView.setVisibility(View.GONE);
            // The recharge detail link is shown only on the recharge page; this line overrides the
            // GONE on the line before it in every case.
            payDetailView.setVisibility(url.contains("/h5/lxj/page/toRecharge.htm") ? View.VISIBLE : View.GONE);
            // On the payment home page the back icon is replaced by a finish view that closes the
            // activity; nothing in this class makes the back icon visible again.
            if (url.contains("/h5/lxj/page/fuiou_homeurl.htm")){
                finishView.setVisibility(View.VISIBLE);
                backIcon.setVisibility(View.GONE);
                finishView.setOnClickListener(Activity_WebView.this);
            }
            // Markers are tested in this order and only the first match acts, so a URL carrying
            // both a login path and another app_view value goes to login. Each branch that opens
            // another screen also finishes this activity.
            if (url.contains("app_view=login") || url.contains("#/login") || url.contains("#/Login") ||
                    url.contains("h5/login") || url.contains("h5/Login")) {
                navigateTo(LoginActivity.class);
                finish();
            } else if (url.contains("app_view=scb")) {
                Intent intent = new Intent(Activity_WebView.this, MainActivity.class);
                intent.putExtra("target_fragment", MainActivity.TAB_MANAGE_MONEY);
                startActivity(intent);
                finish();
            } else if (url.contains("app_view=acc")) {
                Intent intent = new Intent(Activity_WebView.this, MainActivity.class);
                intent.putExtra("target_fragment", MainActivity.TAB_MY);
                startActivity(intent);
                finish();
            } else if (url.contains("app_view=regist")) {
                Intent intent = new Intent(Activity_WebView.this, RegisterActivity.class);
                startActivity(intent);
                finish();
            } else if (url.contains("app_view=tel")) {
                // The dialog's title and service number are filled in after it is shown; the web
                // page stays where it was, because this link is not loaded.
                centerDialog.show();
                TextView title = centerDialog.findViewById(R.id.dialog_text);
                TextView serviceTel = centerDialog.findViewById(R.id.tv_account);
                serviceTel.setText(AppConfig.SERVICE_PHONE);
                title.setText("拨打客服电话");
            } else if (url.contains("app_view=detail")) {
                // For example, a link ending in app_view=detail&financing_target_id=12 requests
                // target 12; without that parameter nothing happens and the current page stays.
                String id = UrlUtils.getQueryParam(url, "financing_target_id");
                if (!TextUtils.isEmpty(id)) {
                    // 有标的id的情况下
                    loadFinancingDetail(id);
                }
            } else if (url.contains("app_view=invest_list")) {
                navigateTo(RegularAssetsActivity.class);
                finish();
            } else if (url.contains("app_view=withdraw")) {
                navigateTo(WithdrawDepositActivity.class);
                finish();
            } else {
                view.loadUrl(url);
            }
            return true;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.webView_backIcon:
                if (webView.canGoBack()) {
                    // Going back hides the recharge detail link; it comes back only when a
                    // recharge page link is followed.
                    if (payDetailView.getVisibility() != View.GONE) {
                        payDetailView.setVisibility(View.GONE);
                    }
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.tv_explain:
                //优惠券说明
                WebViewNavigator.openPaymentWeb(this, ApiEndpoints.sPathCouponExplain, "优惠券说明");
                break;
            case R.id.tv_pay_detail:
                Intent intent = new Intent(this, AccountDetailActivity.class);
                //充值明细
                intent.putExtra("account_type", 4);
                startActivity(intent);
                break;
            case R.id.tv_finish:
                finish();
                break;
        }
    }

    /**
     * 设置webView的Cookie
     */
    private boolean setCookie(String url, String value) {
        // Before Lollipop, a CookieSyncManager instance has to exist before CookieManager is used;
        // later releases sync cookies by themselves.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(url, value);
        // Returns true when any cookie is now stored for the URL, which also counts cookies set
        // earlier for that address.
        return !TextUtils.isEmpty(cookieManager.getCookie(url));
    }

    private void clearWebCache() {
        webView.clearCache(true);

        CookieManager cookieManager = CookieManager.getInstance();
        // Cookies stay accepted, but every stored cookie, session or persistent, is cleared.
        // CookieManager is process-wide, so other WebViews in the app lose them too.
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
    }


    @Override
    public void onReload() {
        // Retries whatever the url field holds: the original address or the last one that failed.
        loadUrl(url);
    }

    @Override
    public void OnCenterItemClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                if (qrDialog != null) qrDialog.dismiss();
                break;
            case R.id.tv_save:
                sharePending = false; // 授权后保存二维码
                // sharePending is cleared first, so the grant that follows saves the QR image even
                // if a share ran earlier.
                PermissionUtils.requestPermission(this, 8, mPermissionGrant);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Share results come back as activity results and are forwarded to the share SDK.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPermissionGranted() {
        // Nothing is saved if no QR dialog was ever built, or if a share set sharePending after
        // the last press of the save button.
        if (qrDialogBuilder == null || sharePending) return;
        qrCodeView = qrDialogBuilder.getContentView();
        // The drawing cache settings make the captured bitmap high quality with a white background
        // instead of a transparent one.
        qrCodeView.setDrawingCacheEnabled(true);
        qrCodeView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        qrCodeView.setDrawingCacheBackgroundColor(Color.WHITE);
        // The capture and save run inside the scheduled task; the toast goes through
        // runOnUiThread, so it appears on the UI thread whichever thread runs the task.
        AppController.getInstance().scheduleDelayed(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = BitmapUtils.captureView(qrCodeView);
                BitmapUtils.saveBitmap(qrCodeView.getContext(), bitmap);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShort("保存成功");
                    }
                });
            }
        }, 0L);
    }

    @Override
    public void onMenuClick(BottomMenuDialog dialog, View btn) {
        switch (btn.getId()) {
            case R.id.dialog_sure:
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + AppConfig.SERVICE_PHONE)));
                break;
        }
        // Any button, cancel included, closes the dialog.
        centerDialog.cancel();
    }

    /**
     * 监听软键盘的弹起与收起
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Zero bottoms come from a first layout pass and are ignored. On a 1920-pixel display the
        // threshold is 640, so a root bottom dropping from 1800 to 1000 (a change of 800) counts
        // as the keyboard opening, and a rise of more than 640 counts as it closing.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyboardThreshold)) {
            Log.e(TAG, "软键盘弹起");
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyboardThreshold)) {
            webView.scrollBy(1, 1);
        }
    }

    private void handleDetailResponse(String response) {
        try {
            // An empty body or the literal "error" is dropped without any message.
            if (TextUtils.isEmpty(response) || response.equals("error")) return;
            BaseEntity base = JSON.parseObject(response, BaseEntity.class);
            // Code 0 is success: the data field is parsed again as a financing item, and only its
            // id is passed to the detail screen. Any other code shows the server's message.
            if (base.getCode() == 0) {
                FinancingModelItem item = JSON.parseObject(base.getData(), FinancingModelItem.class);
                Intent intent = new Intent(this, ProjectDetailActivity.class);
                intent.putExtra("manager_money_item", item.getId());
                startActivity(intent);
            } else {
                ToastUtils.showShort(base.getMsg());
            }
        } catch (Exception e) {
            // Malformed JSON, or missing data that leaves the item null, ends here with a generic
            // toast instead of a crash.
            ToastUtils.showShort("标的获取异常，请稍候再试");
            e.printStackTrace();
        }
    }

    private void loadFinancingDetail(String id) {
        // When offline, a toast is shown and no request is sent.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            StringUtils.showToastRes(R.string.network_error);
            return;
        }
        String url = ApiEndpoints.sPathFinancingById;
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("id", id);
        NetworkClient.getInstance().postParams(url, params, new GzipResponseCallback() {
            @Override
            public void handleResponse(String response, int id) {
                super.handleResponse(response, id);
                // Null responses are skipped here; handleDetailResponse then filters out empty and
                // error bodies.
                if (response != null) {
                    handleDetailResponse(response);
                }
            }
        });
    }

    class JsBridge {

        /**
         * 结束当前activity
         */
        @JavascriptInterface
        public void onClose() {
            finish();
        }

        /**
         * 主动分享
         */
        @JavascriptInterface
        public void onShare(final String shareJson) {
            // Once the user is logged in, both share methods set sharePending, so a later
            // permission grant does not save the QR image until the save button is pressed again.
            checkLoginStatus(new LoginCallback() {
                @Override
                public void onLoggedIn() {
                    sharePending = true;
                    // The JSON is parsed on the bridge thread; a bean whose isEmpty is true shows
                    // an error toast instead of opening the share.
                    final ShareBean shareBean =  JSON.parseObject(shareJson, ShareBean.class);
                    // The page calls in on the bridge thread; the share board is shown on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!shareBean.isEmpty()) {
                                shareContent(shareBean.getLink(), shareBean.getTitle(), shareBean.getDesc(), shareBean.getImgUrl(), shareBean.isShareRequestBackState());
                            } else {
                                ToastUtils.showShort("不好意思出错了！请联系客服！");
                            }
                        }
                    });
                }
            });
        }

        /**
         * 通用主动分享到各大平台
         */
        @JavascriptInterface
        public void onShare() {
            checkLoginStatus(new LoginCallback() {
                @Override
                public void onLoggedIn() {
                    sharePending = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            shareInvite();
                        }
                    });
                }
            });
        }

        /**
         * 生成二维码，并显示出来
         */
        @JavascriptInterface
        public void onShowQrCode(String shareJson) {
            // The invite link carries the current user's id and a fixed channel label, and is
            // passed through StringUtils.urlEncodeNonAscii before being drawn as a QR code.
            String url = AppController.getInstance().getBaseUrl() + "/h5/lxj/page/registJsp.htm?inviteFrom=" + UserPreferences.getInstance().getUserId() + "&channel=邀请好友";
            final String encodedUrl = StringUtils.urlEncodeNonAscii(url);
            // The page calls in on the bridge thread; the dialog is made on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createQrCode(encodedUrl);
                }
            });
        }


    }

    /**
     * 生成对应的二维码，并使用返回的bitmap显示出来
     */
    private void createQrCode(String qrCodeContent) {
        Bitmap bitmap = null;
        try {
            // Width and height are both 130 dp, converted to pixels through DensityUtil, so the
            // code is square on any screen density.
            bitmap = QrCodeUtils.createQrCodeWithMargin(qrCodeContent, DensityUtil.dpToPx(this, 130f), DensityUtil.dpToPx(this, 130f));
        } catch (WriterException e) {
            e.printStackTrace();
        }
        showQrCodeDialog(bitmap);
    }

    @Override
    public void onBackPressed() {
        // The hardware back key steps through the page history first, like the back icon, but
        // leaves the recharge detail link as it is.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 进度条Client
     */
    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Each page's own title replaces the title that came with the Intent.
            titleView.setText(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; any lower value shows it again, so the next load brings it
            // back.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // The WebView is detached from its parent and emptied before destroy, so it is torn
            // down after leaving the view tree and before the base activity's teardown.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
        UMShareAPI.get(this).release();
    }
}
