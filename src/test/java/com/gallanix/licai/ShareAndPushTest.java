/*
 * Tests the share screen reached from its own launcher entry and the app's handling of opened
 * JPush notifications. openPush sends the NOTIFICATION_OPENED broadcast with a JSON extras string,
 * idles the main looper, and returns the next started activity or null. Each case therefore
 * asserts either the screen the extras' href or app_view leads to, or that nothing opened. Login
 * state from AppTestCase and the shadow ConnectivityManager decide which branch the receiver
 * takes.
 */
package com.gallanix.licai;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static com.gallanix.licai.WebPageTest.assertOpens;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;

import com.gallanix.licai.activity.Activity_WebView;
import com.gallanix.licai.activity.LoginActivity;
import com.gallanix.licai.activity.MainActivity;
import com.gallanix.licai.activity.ProjectDetailActivity;
import com.gallanix.licai.activity.TestShareActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

/**
 * The share screen from its launcher entry, and push notifications opened by the user: JPush
 * broadcasts NOTIFICATION_OPENED with the message's extras, and CustomJpushReceiver opens what
 * they name.
 */
public class ShareAndPushTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void shareScreenFromItsLauncherEntrySaysTheAppIsNotInstalled() {
        Intent launch = null;
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(main, 0)) {
            // The entry is matched by class name rather than by label.
            if (info.activityInfo.name.equals(TestShareActivity.class.getName())) {
                launch = new Intent(main).setClassName(app, info.activityInfo.name);
            }
        }
        assertNotNull(launch);
        Activity share = Robolectric.buildActivity(TestShareActivity.class, launch).setup().get();
        share.findViewById(R.id.tv).performClick();
        AlertDialog board = WebPageTest.shareBoard();
        // Item 1 is the second platform on the board; shareBoard has already checked that there
        // are four.
        shadowOf(board).clickOnItem(1);
        shadowOf(getMainLooper()).idle();
        // no social app on this device: Umeng reports error 2008, which the screen tells the user
        assertEquals("没有安装应用", ShadowToast.getTextOfLatestToast());
    }

    private Intent openPush(String extras) {
        // setPackage limits delivery to this app's receivers, and the category is the package
        // name.
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_EXTRA, extras);
        app.sendBroadcast(opened);
        shadowOf(getMainLooper()).idle();
        // Returns null when the receiver started nothing. A returned intent is removed from the
        // shadow's list, so successive calls do not see it again.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void pushLinkOpensTheWebPage() {
        // Both links come through href: the first opens the in-app web screen with a fixed title,
        // and the second goes to the system as ACTION_VIEW.
        Intent page = openPush("{\"href\":\"https://m.finance-app.example/h5/notice.htm?id=3\",\"app_view\":null}");
        assertOpens(Activity_WebView.class, page);
        assertEquals("消息通知", page.getStringExtra("payment_web_title"));
        assertEquals("https://m.finance-app.example/h5/notice.htm?id=3", page.getStringExtra("payment_web_url"));

        Intent outside = openPush("{\"href\":\"https://news.example/a\",\"app_view\":\"null\"}");
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://news.example/a", outside.getDataString());

        // a link without a scheme that no app on the device opens
        shadowOf(app).checkActivities(true);
        assertNull(openPush("{\"href\":\"news.example/a\"}"));
    }

    @Test
    public void pushDetailOpensTheProductFromTheServer() throws Exception {
        openPush("{\"app_view\":\"detail,1003\"}");
        // Opening a detail first looks up the product on the server, so the start is polled; peek
        // leaves the intent for the read below.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertOpens(ProjectDetailActivity.class, detail);
        assertEquals("1003", detail.getStringExtra("manager_money_item"));
    }

    @Test
    public void pushViewsOpenTheirTabs() {
        // Home maps to tab 0, "d" to tab 1 and account to tab 2, all via the target_fragment
        // extra. An unknown view starts nothing.
        assertEquals(0, openPush("{\"app_view\":\"home\"}").getIntExtra("target_fragment", -1));
        assertEquals(1, openPush("{\"app_view\":\"d\"}").getIntExtra("target_fragment", -1));
        Intent account = openPush("{\"app_view\":\"account\"}");
        assertOpens(MainActivity.class, account);
        assertEquals(2, account.getIntExtra("target_fragment", -1));
        assertNull(openPush("{\"app_view\":\"lottery\"}"));
    }

    @Test
    public void accountPushesAskLoggedOutUsersToLogIn() throws Exception {
        assertOpens(LoginActivity.class, openPush("{\"app_view\":\"coupon\"}"));
        assertOpens(LoginActivity.class, openPush("{\"app_view\":\"invite\"}"));
        login("13900139000", "qwe12345");
        // Once logged in, these views start no activity.
        assertNull(openPush("{\"app_view\":\"coupon\"}"));
        assertNull(openPush("{\"app_view\":\"feedback\"}"));
    }

    @Test
    public void detailPushOfflineSaysTheNetworkIsDown() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline, so the detail push opens nothing and shows the
        // network_error toast instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(openPush("{\"app_view\":\"detail,1003\"}"));
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }
}
