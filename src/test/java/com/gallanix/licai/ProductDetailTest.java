/*
 * Drives ProjectDetailActivity under Robolectric against the server held by AppTestCase. Each test
 * builds the screen through controller, which passes the product id in the "manager_money_item"
 * extra and runs the activity up to resumed. Each test then polls with waitFor until the
 * asynchronously loaded text appears. text reads either a plain TextView or the title inside a
 * compound item view, nextStarted flushes the main looper before taking the next started intent,
 * and network replaces the shadow ConnectivityManager's active network. Server-side changes such
 * as a new investment or a login are picked up through a pause/resume cycle of the controller.
 */
package com.gallanix.licai;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.gallanix.licai.activity.Activity_Enlargea;
import com.gallanix.licai.activity.Activity_WebView;
import com.gallanix.licai.activity.Activity_zhiyawu;
import com.gallanix.licai.activity.LoginActivity;
import com.gallanix.licai.activity.ProjectDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import server.StandInServer;

/** Product detail (ProjectDetailActivity) and its collateral photos, against the stand-in server. */
public class ProductDetailTest extends AppTestCase {

    @Test
    public void detailShowsTheProductItsRankingAndTheRepaymentLabelFromTheRegistry() throws Exception {
        final ProjectDetailActivity detail = open("1003");
        // Waits on both the masked ranking phone and the repayment label, because asserting on
        // either before it is filled would compare against empty text.
        waitFor(() -> text(detail, R.id.ll_first).contains("*") && !text(detail, R.id.ll_repayment).isEmpty());
        assertEquals("稳盈90天", text(detail, R.id.custom_title_middle_tx));
        assertEquals("90天", text(detail, R.id.tv_time));
        assertEquals("8.00", text(detail, R.id.tv_total_earnings));
        assertEquals("+0.50", text(detail, R.id.tv_add_earnings));
        assertEquals("360000元", text(detail, R.id.tv_residue_money));
        assertEquals("到期一次性还本付息", text(detail, R.id.ll_repayment));
        assertEquals("138****8000", text(detail, R.id.ll_first));
        assertEquals("￥10000.00", text(detail, R.id.tv_first));
        assertEquals("137****7000", text(detail, R.id.ll_second));
        assertEquals("￥8000.00", text(detail, R.id.tv_second));
        // Product 1003 starts with two ranked investors, so the third row is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.rl_third).getVisibility());
        assertTrue(detail.findViewById(R.id.tv_bottom).isEnabled());
        detail.findViewById(R.id.tv_project_info).performClick();
        // The extra carries the relative description path with the id appended; no server root is
        // prefixed here.
        assertEquals("/h5/financial_description.htm?id=1003", nextStarted().getStringExtra("payment_web_url"));
    }

    @Test
    public void rankingGrowsToThreeRowsAfterAPurchase() throws Exception {
        ActivityController<ProjectDetailActivity> controller = controller("1003");
        final ProjectDetailActivity detail = controller.get();
        waitFor(() -> text(detail, R.id.ll_second).contains("*"));
        assertEquals(View.GONE, detail.findViewById(R.id.rl_third).getVisibility());
        // the user goes to the invest page, buys, and comes back
        server.invest("13900139000", "1003", 9000);
        // Pausing and resuming re-runs the screen's resume path, which reloads the ranking. The
        // 9000 investment sorts between 10000 and 8000, so the new investor takes second place and
        // 137****7000 drops to third.
        controller.pause().resume();
        waitFor(() -> text(detail, R.id.ll_third).contains("*"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_third).getVisibility());
        assertEquals("139****9000", text(detail, R.id.ll_second));
        assertEquals("137****7000", text(detail, R.id.ll_third));
        assertEquals("￥8000.00", text(detail, R.id.tv_third));
    }

    @Test
    public void newInvestorProductIsClosedToAnInvestorWhoHasInvested() throws Exception {
        login("13800138000", "abc12345");
        final ProjectDetailActivity detail = open("1001");
        // For a logged-in user who has already invested, the new-investor product's bottom button
        // shows the refusal text and is disabled.
        waitFor(() -> text(detail, R.id.tv_bottom).equals("您已参加过新手专享标"));
        assertFalse(detail.findViewById(R.id.tv_bottom).isEnabled());
    }

    @Test
    public void soldOutProductCannotBeBoughtAndReportsItOnBack() throws Exception {
        final ProjectDetailActivity detail = open("1004");
        waitFor(() -> text(detail, R.id.tv_bottom).equals("已售罄"));
        assertFalse(detail.findViewById(R.id.tv_bottom).isEnabled());
        detail.findViewById(R.id.custom_title_left_ll).performClick();
        assertTrue(detail.isFinishing());
        // Leaving a sold-out product finishes with result code 1 instead of the default
        // RESULT_CANCELED (0).
        assertEquals(1, shadowOf(detail).getResultCode());
    }

    @Test
    public void buyAsksForLoginFirstThenOpensThePurchasePage() throws Exception {
        ActivityController<ProjectDetailActivity> controller = controller("1002");
        final ProjectDetailActivity detail = controller.get();
        waitFor(() -> text(detail, R.id.custom_title_middle_tx).equals("稳盈30天"));
        detail.findViewById(R.id.tv_bottom).performClick();
        // Without a session, the buy button routes to LoginActivity rather than to the purchase
        // page.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        login("13900139000", "qwe12345");
        // The login happened after the screen was created, so only the pause/resume makes this
        // open screen see it.
        controller.pause().resume();
        detail.findViewById(R.id.tv_bottom).performClick();
        Intent buy = nextStarted();
        assertEquals(Activity_WebView.class.getName(), buy.getComponent().getClassName());
        assertEquals("/h5/toConfirmInvest.htm?id=1002", buy.getStringExtra("payment_web_url"));
        assertEquals("确认投资", buy.getStringExtra("payment_web_title"));
    }

    @Test
    public void collateralPhotosOpenFromTheStoredPictureDomainAndOnePhotoFull() throws Exception {
        final ProjectDetailActivity detail = open("1001");
        waitFor(() -> text(detail, R.id.custom_title_middle_tx).equals("新手专享7天"));
        detail.findViewById(R.id.tv_borrow_materials).performClick();
        Intent photos = nextStarted();
        assertEquals(Activity_zhiyawu.class.getName(), photos.getComponent().getClassName());

        // Robolectric records started intents but does not launch them, so the photo screen is
        // built from the captured intent.
        Activity zhiyawu = Robolectric.buildActivity(Activity_zhiyawu.class, photos).setup().get();
        // Product 1001 is expected to yield two children in viewGroup.
        assertEquals(2, ((ViewGroup) zhiyawu.findViewById(R.id.viewGroup)).getChildCount());
        ViewGroup pager = (ViewGroup) zhiyawu.findViewById(R.id.pager_banner);
        // Only the page whose left edge equals the pager's scroll offset is on screen, so exactly
        // one photo is clicked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) pager.getChildAt(i).performClick();
        }
        Intent one = nextStarted();
        assertEquals(Activity_Enlargea.class.getName(), one.getComponent().getClassName());
        // The enlarged image's URL is built from the stored picture domain, which here is the
        // server's own root.
        assertEquals(server.url() + "/img/zhiyawu/1001_1.png", one.getStringExtra("image"));

        Activity enlarged = Robolectric.buildActivity(Activity_Enlargea.class, one).setup().get();
        final ImageView image = (ImageView) enlarged.findViewById(R.id.enlargea_image);
        // Glide shows a cross-fade TransitionDrawable whose second layer becomes the decoded
        // bitmap, so layer 1 being a GlideBitmapDrawable means the download finished.
        waitFor(() -> image.getDrawable() instanceof TransitionDrawable
                && ((TransitionDrawable) image.getDrawable()).getDrawable(1) instanceof GlideBitmapDrawable);
    }

    @Test
    public void lostNetworkShowsTheErrorViewAndReloadBringsTheDetailBack() throws Exception {
        // The connection drops while the detail request is on its way: the server answers only
        // after the device has gone offline.
        Field api = StandInServer.class.getDeclaredField("api");
        // The server's private api object is taken by reflection so that its monitor can be held
        // below.
        api.setAccessible(true);
        final ProjectDetailActivity detail;
        // While this block holds the monitor, server code that synchronizes on the same object
        // cannot answer. The device therefore goes offline before the detail response can arrive.
        synchronized (api.get(server)) {
            detail = open("1002");
            network(detail, false);
        }
        waitFor(() -> detail.findViewById(R.id.net_error).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.rl_content).getVisibility());
        // The loss shows up in two places: the error view replaces the content, and a toast shows
        // the network_error string.
        assertEquals(detail.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());

        network(detail, true);
        // After connectivity is restored, reload retries the request; the content view comes back
        // and the error view hides again.
        detail.findViewById(R.id.tv_reload).performClick();
        waitFor(() -> detail.findViewById(R.id.rl_content).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.net_error).getVisibility());
        assertEquals("稳盈30天", text(detail, R.id.custom_title_middle_tx));
    }

    /**
     * setup runs create, start and resume; callers that need later lifecycle steps keep the
     * returned controller.
     */
    private static ActivityController<ProjectDetailActivity> controller(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProjectDetailActivity.class);
        intent.putExtra("manager_money_item", id);
        return Robolectric.buildActivity(ProjectDetailActivity.class, intent).setup();
    }

    private static ProjectDetailActivity open(String id) {
        return controller(id).get();
    }

    /** The text of a TextView, or of the title of a CustomSimpleItemView. */
    private static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        // For a non-TextView, the title is looked up inside it. If that title is missing too, the
        // result is a NullPointerException or a ClassCastException rather than an empty string.
        if (!(view instanceof TextView)) view = view.findViewById(R.id.custom_view_simple_set_item_txt_title);
        return ((TextView) view).getText().toString();
    }

    private static void network(Context context, boolean up) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        // Arguments are detailed state, TYPE_WIFI, subtype 0, availability and state. Going
        // offline installs an explicit DISCONNECTED info rather than null.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, up, state));
    }

    private static Intent nextStarted() {
        // Idling first lets click handlers that post their activity start run. The shadow returns
        // null if nothing was started and removes the intent it returns.
        shadowOf(getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
