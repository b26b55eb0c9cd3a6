/*
 * Exercises Activity_WebView and Activity_WebViewBanner without a real page. Robolectric's shadow
 * WebView only records loads, so the test plays the page's part by calling the JavaScript
 * interface objects and the WebViewClient and WebChromeClient by reflection. openPage and
 * openBanner go through WebViewNavigator from a plain activity and build the started screen. call
 * invokes a public method on the test thread and then idles the looper, while callFromPage invokes
 * bridge methods on a separate thread. navigate feeds URLs into shouldOverrideUrlLoading, next
 * takes the next started intent, and shareBoard is also used by ShareAndPushTest.
 */
package com.gallanix.licai;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallanix.licai.activity.Activity_WebView;
import com.gallanix.licai.activity.Activity_WebViewBanner;
import com.gallanix.licai.activity.LoginActivity;
import com.gallanix.licai.activity.MainActivity;
import com.gallanix.licai.activity.ProjectDetailActivity;
import com.gallanix.licai.activity.RegisterActivity;
import com.gallanix.licai.activity.RegularAssetsActivity;
import com.gallanix.licai.activity.WithdrawDepositActivity;
import com.gallanix.licai.util.UserPreferences;
import com.gallanix.licai.util.WebViewNavigator;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;

/**
 * The app's side of its web pages (Activity_WebView) and banner pages (Activity_WebViewBanner).
 * The WebViews load nothing here, so the page's calls are driven as the page makes them: through
 * the JS bridge objects and the WebViewClient's URL interception.
 */
public class WebPageTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();
    /** The screen the user opens the page from (any of the app's screens does it the same way). */
    private final Activity from = Robolectric.setupActivity(Activity.class);

    private Activity_WebView openPage(String url, String title) {
        WebViewNavigator.openPaymentWeb(from, url, title);
        // The navigator only records a start, so the recorded intent is used to build the web
        // screen.
        return Robolectric.buildActivity(Activity_WebView.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static WebView webViewOf(Activity activity) {
        View view = activity.findViewById(R.id.webView_webView);
        // The layout may hold either a platform WebView or an smtt WebView. For the latter, its
        // getView result is cast so that the platform shadow applies.
        return view instanceof WebView ? (WebView) view : (WebView) ((com.tencent.smtt.sdk.WebView) view).getView();
    }

    /** Calls a page-facing method (bridge or client) as the page's script or navigation does. */
    private static Object call(Object target, String name, Object... args) throws Exception {
        // getMethods lists public methods, including inherited ones; the first one whose name and
        // argument types fit is invoked.
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(name) && fits(m.getParameterTypes(), args)) {
                m.setAccessible(true);
                Object result = m.invoke(target, args);
                // Idling runs whatever the call posted to the main looper before the caller
                // asserts.
                shadowOf(getMainLooper()).idle();
                return result;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Calls a bridge method as the page's script does: on the WebView's bridge thread, not the UI thread. */
    private static void callFromPage(final Object bridge, final String name, final Object... args) throws Exception {
        final Exception[] failed = new Exception[1];
        // On its own thread, any UI work the bridge does must be posted to the main looper. join
        // waits for the call, and the idle below then runs what was posted.
        Thread script = new Thread(() -> {
            try {
                for (Method m : bridge.getClass().getMethods()) {
                    if (m.getName().equals(name) && fits(m.getParameterTypes(), args)) {
                        m.setAccessible(true);
                        // Unlike call, this invokes every public method that fits, not only the
                        // first.
                        m.invoke(bridge, args);
                    }
                }
            } catch (Exception e) {
                // Exceptions are stored here and rethrown on the test thread; an exception thrown
                // inside the worker would otherwise not fail the test.
                failed[0] = e;
            }
        });
        script.start();
        script.join();
        if (failed[0] != null) throw failed[0];
        shadowOf(getMainLooper()).idle();
    }

    private static boolean fits(Class<?>[] types, Object[] args) {
        if (types.length != args.length) return false;
        for (int i = 0; i < types.length; i++) {
            // isInstance is always false for a primitive class, so int parameters are matched
            // against Integer arguments, as needed for onProgressChanged with 100. A null argument
            // never fits.
            if (!(types[i] == int.class ? args[i] instanceof Integer : types[i].isInstance(args[i]))) return false;
        }
        return true;
    }

    private static Object bridge(Activity activity, String name) {
        // name is the name the screen registered the object under; the shadow returns null for an
        // unregistered name.
        return shadowOf(webViewOf(activity)).getJavascriptInterface(name);
    }

    private static void navigate(Activity activity, String url) throws Exception {
        WebView web = webViewOf(activity);
        // A navigation is simulated by asking the client whether it overrides the URL, with the
        // WebView as first argument.
        call(shadowOf(web).getWebViewClient(), "shouldOverrideUrlLoading", web, url);
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** The Umeng share board showing its four platforms. */
    static AlertDialog shareBoard() {
        // The cast fails with ClassCastException if the latest dialog is not an AlertDialog.
        AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(board.isShowing());
        assertEquals(4, board.getListView().getAdapter().getCount());
        assertEquals("微信", board.getListView().getAdapter().getItem(0).toString());
        return board;
    }

    @Test
    public void pageOpensFromApiRootWithTokenCookieAndTitle() throws Exception {
        login("13800138000", "abc12345");
        Activity_WebView page = openPage("/h5/service_center.htm", "我的客服");
        assertEquals("我的客服", ((TextView) page.findViewById(R.id.webView_title)).getText().toString());
        // The relative path is resolved against the server root before loading.
        assertEquals(server.url() + "/h5/service_center.htm", shadowOf(webViewOf(page)).getLastLoadedUrl());
        String cookie = CookieManager.getInstance().getCookie(server.url());
        // The cookie for the server root must be exactly the token pair, with no other cookies.
        assertEquals("token=" + UserPreferences.getInstance().getToken(), cookie);
        // Guards against the equality above passing with an empty token on both sides.
        assertFalse(UserPreferences.getInstance().getToken().isEmpty());
    }

    @Test
    public void appViewLinksOpenTheirScreensAndOtherLinksLoad() throws Exception {
        Activity_WebView page = openPage("/h5/activity.htm", "活动");
        navigate(page, "http://h5.example/page?app_view=login");
        assertOpens(LoginActivity.class, next());
        // The login link also finishes the page. Each next() removes one intent, so every link is
        // checked on its own.
        assertTrue(page.isFinishing());
        navigate(page, "http://h5.example/page?app_view=scb");
        Intent tab = next();
        assertOpens(MainActivity.class, tab);
        // scb selects tab 1 and acc tab 2 of MainActivity through target_fragment.
        assertEquals(1, tab.getIntExtra("target_fragment", -1));
        navigate(page, "http://h5.example/page?app_view=acc");
        assertEquals(2, next().getIntExtra("target_fragment", -1));
        navigate(page, "http://h5.example/page?app_view=regist");
        assertOpens(RegisterActivity.class, next());
        navigate(page, "http://h5.example/page?app_view=invest_list");
        assertOpens(RegularAssetsActivity.class, next());
        navigate(page, "http://h5.example/page?app_view=withdraw");
        assertOpens(WithdrawDepositActivity.class, next());
        // an app_view the app does not know is just another page
        navigate(page, "http://h5.example/page?app_view=unknown");
        assertNull(next());
        // An unrecognised value starts nothing and is loaded in the WebView like any other link.
        assertEquals("http://h5.example/page?app_view=unknown", shadowOf(webViewOf(page)).getLastLoadedUrl());
    }

    @Test
    public void serviceLinkAsksBeforeDialing() throws Exception {
        Activity_WebView page = openPage("/h5/service_center.htm", "我的客服");
        navigate(page, "http://h5.example/page?app_view=tel");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("拨打客服电话", ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString());
        assertEquals("400-000-0000", ((TextView) dialog.findViewById(R.id.tv_account)).getText().toString());
        // Confirming starts ACTION_DIAL, which only prefills the dialer, and dismisses the dialog.
        dialog.findViewById(R.id.dialog_sure).performClick();
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void detailLinkOpensTheProductFromTheServer() throws Exception {
        Activity_WebView page = openPage("/h5/activity.htm", "活动");
        navigate(page, "http://h5.example/page?app_view=detail&financing_target_id=1002");
        // The detail link checks the product on the server before opening it, so the start is
        // polled.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent detail = next();
        assertOpens(ProjectDetailActivity.class, detail);
        assertEquals("1002", detail.getStringExtra("manager_money_item"));

        navigate(page, "http://h5.example/page?app_view=detail&financing_target_id=9999");
        // An id the server does not know gives a toast, and no activity starts.
        waitFor(() -> "项目不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(next());
    }

    @Test
    public void backGoesThroughThePageHistoryThenCloses() throws Exception {
        Activity_WebView page = openPage("/h5/a.htm", "A");
        // Nothing actually loads, so history entries are pushed by hand around the navigation.
        shadowOf(webViewOf(page)).pushEntryToHistory(server.url() + "/h5/a.htm");
        navigate(page, server.url() + "/h5/b.htm");
        shadowOf(webViewOf(page)).pushEntryToHistory(server.url() + "/h5/b.htm");
        page.findViewById(R.id.webView_backIcon).performClick();
        // The first back steps through history; the second has no entry left and closes the
        // screen.
        assertEquals(server.url() + "/h5/a.htm", webViewOf(page).getUrl());
        assertFalse(page.isFinishing());
        page.findViewById(R.id.webView_backIcon).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void offlineShowsTheErrorViewAndReloadLoadsThePage() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the same online state can be restored before the reload.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity_WebView page = openPage("/h5/a.htm", "A");
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, page.findViewById(R.id.net_error).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.rl_webview).getVisibility());
        // Offline, the screen never calls loadUrl.
        assertNull(shadowOf(webViewOf(page)).getLastLoadedUrl());

        shadowOf(cm).setActiveNetworkInfo(online);
        page.findViewById(R.id.tv_reload).performClick();
        // Reload loads the URL the page was opened with.
        assertEquals(server.url() + "/h5/a.htm", shadowOf(webViewOf(page)).getLastLoadedUrl());
        assertEquals(View.GONE, page.findViewById(R.id.net_error).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_webview).getVisibility());
    }

    @Test
    public void pageSharesItsContentAndTheInviteWhenLoggedIn() throws Exception {
        login("13800138000", "abc12345");
        Activity_WebView page = openPage("/h5/activity.htm", "活动");
        Object button = bridge(page, "button");
        callFromPage(button, "onShare", "{\"link\":\"http://h5.example/act\",\"title\":\"活动\",\"desc\":\"好礼\","
                + "\"imgUrl\":\"\",\"shareRequestBackState\":true}");
        shadowOf(shareBoard()).clickOnItem(0);
        shadowOf(getMainLooper()).idle();
        // no social app here: the share fails, and the page asked to hear the outcome
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

        // Clearing the latest dialog ensures the shareBoard check below sees a newly shown board.
        ShadowDialog.reset();
        // When logged in, a share call with no argument still shows the board.
        callFromPage(button, "onShare");
        shareBoard();
        // onClose from the page finishes the screen.
        callFromPage(button, "onClose");
        assertTrue(page.isFinishing());
    }

    @Test
    public void shareBranches() throws Exception {
        Activity_WebView page = openPage("/h5/activity.htm", "活动");
        Object button = bridge(page, "button");
        callFromPage(button, "onShare");
        // Logged out, a share request opens LoginActivity and shows no board.
        assertOpens(LoginActivity.class, next());
        assertNull(ShadowDialog.getLatestDialog());

        login("13800138000", "abc12345");
        callFromPage(button, "onShare", "{\"title\":\"活动\"}");
        // A request carrying only a title gets the error toast and no board.
        assertEquals("不好意思出错了！请联系客服！", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void inviteQrCodeCarriesTheInviteLinkAndSaves() throws Exception {
        login("13800138000", "abc12345");
        Activity_WebView page = openPage("/h5/invite.htm", "邀请好友");
        callFromPage(bridge(page, "button"), "onShowQrCode", "{}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Bitmap qr = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // Pixels are copied row by row into an ARGB array, the format RGBLuminanceSource takes for
        // ZXing to decode.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The decoded link joins the server root, the logged-in user's id and a fixed channel
        // parameter.
        assertEquals(server.url() + "/h5/lxj/page/registJsp.htm?inviteFrom=" + UserPreferences.getInstance().getUserId()
                + "&channel=%E9%82%80%E8%AF%B7%E5%A5%BD%E5%8F%8B", text);
        assertFalse(UserPreferences.getInstance().getUserId().isEmpty());

        // save: the app asks for storage, the user allows it, the picture lands in the gallery folder
        dialog.findViewById(R.id.tv_save).performClick();
        // Saving first asks for external-storage write permission.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric never answers a permission request, so both the grant and its result
        // callback are supplied here.
        page.onRequestPermissionsResult(8, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The picture is written to the app's own external Pictures directory, where exactly one
        // non-empty file is expected.
        File[] saved = page.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
    }

    // ---- banner page ----

    private Activity_WebViewBanner openBanner(String url, String title) {
        WebViewNavigator.openBannerWeb(from, url, title);
        // The banner screen is built from the intent the navigator recorded.
        return Robolectric.buildActivity(Activity_WebViewBanner.class, next()).setup().get();
    }

    @Test
    public void bannerPageLoadsWithTokenAndOpensTheProductDetail() throws Exception {
        login("13800138000", "abc12345");
        Activity_WebViewBanner banner = openBanner("/h5/activity.htm", "活动");
        WebView web = webViewOf(banner);
        // The banner screen passes the token as a query parameter rather than as a cookie.
        assertEquals(server.url() + "/h5/activity.htm?token=" + UserPreferences.getInstance().getToken(),
                shadowOf(web).getLastLoadedUrl());
        TextView title = banner.findViewById(R.id.webView_title);
        assertEquals("活动", title.getText().toString());
        // A title the page reports replaces the one passed when opening, and progress 100 hides
        // the progress bar.
        call(shadowOf(web).getWebChromeClient(), "onReceivedTitle", web, "新春活动");
        assertEquals("新春活动", title.getText().toString());
        call(shadowOf(web).getWebChromeClient(), "onProgressChanged", web, 100);
        assertEquals(View.GONE, banner.findViewById(R.id.webView_pgs_bar).getVisibility());

        // Here a financing_target_id alone, without app_view=detail, opens the product after the
        // server lookup.
        navigate(banner, "http://h5.example/page?financing_target_id=1003");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent detail = next();
        assertOpens(ProjectDetailActivity.class, detail);
        assertEquals("1003", detail.getStringExtra("manager_money_item"));

        // The server's own login page is intercepted and opens LoginActivity instead.
        navigate(banner, server.url() + "/h5/login.htm");
        assertOpens(LoginActivity.class, next());
        navigate(banner, "http://h5.example/page?app_view=home");
        assertEquals(0, next().getIntExtra("target_fragment", -1));
    }

    @Test
    public void bannerPageLoadErrorBlanksThePage() throws Exception {
        // An absolute URL on another host is loaded as given, with no server root and no token.
        Activity_WebViewBanner banner = openBanner("http://other.example/a.htm", "活动");
        WebView web = webViewOf(banner);
        assertEquals("http://other.example/a.htm", shadowOf(web).getLastLoadedUrl());
        // The four-argument onReceivedError is passed the error code, description and failing URL.
        // The screen shows the network_error toast and loads about:blank.
        call(shadowOf(web).getWebViewClient(), "onReceivedError", web, -2, "net", "http://other.example/a.htm");
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void bannerShareSummaryReachesTheShare() throws Exception {
        login("13800138000", "abc12345");
        // The has_share_btn query value travels in the opened URL.
        Activity_WebViewBanner banner = openBanner("/h5/invite.htm?app_view=has_share_btn", "邀请");
        WebView web = webViewOf(banner);
        // the page offers a share picture on the right; tapping it asks the page what to share
        call(bridge(banner, "button"), "onSumResults", "http://h5.example/share.png", "http://h5.example/i?app_view=share");
        ImageView right = banner.findViewById(R.id.image_right);
        assertEquals(View.VISIBLE, right.getVisibility());
        right.performClick();
        // Tapping the icon asks the page for its share data by loading a javascript: URL.
        assertEquals("javascript:getShareInfo()", shadowOf(web).getLastLoadedUrl());
        // the page answers with its summary, title and link
        call(bridge(banner, "share"), "onSumResult", "好友注册送红包", "邀请好友", "http://h5.example/invite");
        shareBoard();
    }
}
