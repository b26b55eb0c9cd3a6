/*
 * Robolectric tests of MainActivity's home and manage-money tabs and of PlatformNoticeActivity,
 * run against the HTTP server held in the inherited server field. Each test starts an activity and
 * polls with waitFor until replies have filled the views. It then clicks views and uses
 * nextStarted to check the Intent the app launched next. The private helpers find lists, gather
 * texts and dot colours, and bring a RecyclerView row on screen by scrolling and idling the main
 * looper, so they must run on the test thread after the data has arrived. Several tests change the
 * server's state first (stop, restart, withdrawNotices), and the expected counts depend on that
 * state.
 */
package com.gallanix.licai;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gallanix.licai.activity.Activity_WebView;
import com.gallanix.licai.activity.Activity_WebViewBanner;
import com.gallanix.licai.activity.MainActivity;
import com.gallanix.licai.activity.PlatformNoticeActivity;
import com.gallanix.licai.activity.ProjectDetailActivity;
import com.gallanix.licai.util.UserPreferences;
import com.gallanix.licai.view.MarqueeView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StandInServer;

/** Home tab, manage-money tab and platform notices, against the stand-in server. */
public class HomeTabTest extends AppTestCase {

    @Test
    public void homeTabShowsServerSectionsAndEachOpensItsPage() throws Exception {
        // home() returns only after the bill, foot and marquee lists are filled, so the assertions
        // below read server data rather than empty lists.
        MainActivity main = home();
        RecyclerView bills = list(main, R.id.recyclerview_bill);
        assertEquals(Arrays.asList("新手专享7天", "稳盈30天", "稳盈90天"), texts(bills, R.id.tv_title));
        // The first product shows its rate as one combined string, while the third splits it into
        // an expected rate and a separate added percentage.
        assertEquals("8.0+2.0", ((TextView) bills.getChildAt(0).findViewById(R.id.tv_annual)).getText().toString());
        assertEquals("8.0", ((TextView) bills.getChildAt(2).findViewById(R.id.tv_expect_annual)).getText().toString());
        assertEquals("+0.5%", ((TextView) bills.getChildAt(2).findViewById(R.id.tv_add)).getText().toString());
        // Three dots in viewGroup, one per banner page.
        assertEquals(3, ((ViewGroup) main.findViewById(R.id.viewGroup)).getChildCount());
        assertEquals(Arrays.asList("平台实力", "安全保障", "新手福利", "邀请好友"), texts(list(main, R.id.recyclerview_navigation), R.id.tv_title));
        assertEquals(2, list(main, R.id.recyclerview_foot).getChildCount());
        MarqueeView marquee = (MarqueeView) main.findViewById(R.id.view_marquee);
        assertEquals(5, marquee.getChildCount());
        assertEquals("元旦假期提现到账时间调整公告", ((TextView) marquee.getChildAt(0)).getText().toString());

        // The pager also holds pages that are off screen; only the child whose left edge equals
        // the current scroll offset is the page in view, so only that page is clicked.
        ViewGroup pager = (ViewGroup) main.findViewById(R.id.pager_banner);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) pager.getChildAt(i).performClick();
        }
        Intent banner = nextStarted(Activity_WebViewBanner.class);
        assertEquals("/h5/lxj/page/bank_acceptance.html", banner.getStringExtra("banner_web_url"));
        // The grey dot marks the shown banner; after 3 s the banner moves on and so does the dot.
        ViewGroup dots = (ViewGroup) main.findViewById(R.id.viewGroup);
        // dotColors reads each dot's fill: 0xff999999 marks the current page and 0xffffffff marks
        // the others; idleFor then runs the looper tasks that fall due within three seconds.
        assertEquals(Arrays.asList(0xff999999, 0xffffffff, 0xffffffff), dotColors(dots));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Arrays.asList(0xffffffff, 0xff999999, 0xffffffff), dotColors(dots));

        // The click goes to the item's icon, not the row, for both the navigation list and the
        // foot list.
        list(main, R.id.recyclerview_navigation).getChildAt(1).findViewById(R.id.img_icon).performClick();
        assertEquals("/h5/lxj/page/safe.html", nextStarted(Activity_WebView.class).getStringExtra("payment_web_url"));
        list(main, R.id.recyclerview_foot).getChildAt(1).findViewById(R.id.img_icon).performClick();
        assertEquals("/h5/lxj/page/disclosure.html", nextStarted(Activity_WebView.class).getStringExtra("payment_web_url"));

        // Opening notice 1 of the marquee also stores its id, the 11 in the detail URL, as a key
        // in UserPreferences.
        marquee.getChildAt(1).performClick();
        assertEquals("/h5/lxj/page/notice_detail.htm?id=11", nextStarted(Activity_WebView.class).getStringExtra("payment_web_url"));
        assertTrue(UserPreferences.getInstance().containsKey("11"));

        main.findViewById(R.id.img_more_notice).performClick();
        nextStarted(PlatformNoticeActivity.class);

        // Both a tap on the whole row and the row's confirm button open the detail, each passing
        // its own product id: row 1 passes 1002 and row 0's button passes 1001.
        list(main, R.id.recyclerview_bill).getChildAt(1).performClick();
        assertEquals("1002", nextStarted(ProjectDetailActivity.class).getStringExtra("manager_money_item"));
        list(main, R.id.recyclerview_bill).getChildAt(0).findViewById(R.id.btn_confirm).performClick();
        assertEquals("1001", nextStarted(ProjectDetailActivity.class).getStringExtra("manager_money_item"));

        main.findViewById(R.id.layout_service_tel).performClick();
        // The dialog's message is the service number from resources, and its positive button
        // starts the dial intent.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.service_tel), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // null skips the class check, because the dial Intent names an action and a tel: URI
        // rather than an activity class.
        Intent dial = nextStarted(null);
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:" + main.getString(R.string.service_tel), dial.getDataString());
    }

    @Test
    public void failedHomeRequestsComeBackOnPullToRefresh() throws Exception {
        // The greedy ".*:" strips everything up to the last colon, so a url ending in ":8080"
        // yields 8080; the server is later restarted on this same port so the app's configured
        // address reaches it again.
        int port = Integer.parseInt(server.url().replaceAll(".*:", ""));
        // With the server down before the activity exists, every home request at launch fails.
        server.stop();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipeLayout_container);
        // Once the spinner stops, the failure shows the network_error toast and leaves the bill
        // list empty.
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(main.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(main, R.id.recyclerview_bill).getChildCount());
        server = StandInServer.start(port);
        // SwipeRefreshLayout has no public way to fire its listener, so the private mListener
        // field is read by reflection and onRefresh is called, as a pull gesture would do.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The refreshing flag is checked before the replies arrive; it has to be on at this point.
        assertTrue(swipe.isRefreshing());
        // Waits until all three sections have been refilled (3 bills, 4 navigation items, 5
        // notices), after which the spinner must be off.
        waitFor(() -> list(main, R.id.recyclerview_bill).getChildCount() == 3
                && list(main, R.id.recyclerview_navigation).getChildCount() == 4
                && ((ViewGroup) main.findViewById(R.id.view_marquee)).getChildCount() == 5);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void manageMoneyTabListsAllProductsAndOpensTheDetail() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.radio_btn_manage_money).performClick();
        // Idling lets the fragment transaction started by the tab click commit before the
        // fragments are searched.
        shadowOf(getMainLooper()).idle();
        RecyclerView products = null;
        // The ManageMoneyFragment's root view is the RecyclerView itself.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.gallanix.licai.deposit.ManageMoneyFragment) products = (RecyclerView) f.getView();
        }
        final RecyclerView list = products;
        // The adapter count is polled rather than the child count, since the fourth row need not
        // be laid out; row() scrolls each position into view.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            titles.add(((TextView) row(list, i).findViewById(R.id.tv_title)).getText().toString());
        }
        assertEquals(Arrays.asList("新手专享7天", "稳盈30天", "稳盈90天", "稳盈180天"), titles);
        // Only the fourth product shows the sold-out label, and tapping it still opens its detail
        // with id 1004.
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.iv_sell_out).getVisibility());
        View last = row(list, 3);
        TextView soldOut = (TextView) last.findViewById(R.id.iv_sell_out);
        assertEquals(View.VISIBLE, soldOut.getVisibility());
        assertEquals("已售罄", soldOut.getText().toString());
        last.performClick();
        assertEquals("1004", nextStarted(ProjectDetailActivity.class).getStringExtra("manager_money_item"));
    }

    @Test
    public void aLinkToTheHomeTabFromAnotherTabLoadsTheHomeAgain() throws Exception {
        // The controller is kept so that newIntent can deliver a second Intent to this same
        // activity instance.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        final ViewGroup marquee = (ViewGroup) main.findViewById(R.id.view_marquee);
        waitFor(() -> marquee.getChildCount() == 5);
        main.findViewById(R.id.radio_btn_manage_money).performClick();
        shadowOf(getMainLooper()).idle();
        // Notices are withdrawn only after the first load has shown five, so an empty marquee
        // later can only come from a fresh request.
        server.withdrawNotices();
        // A target_fragment extra of TAB_HOMEPAGE must both check the home radio button and reload
        // the home data.
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("target_fragment", MainActivity.TAB_HOMEPAGE));
        shadowOf(getMainLooper()).idle();
        assertTrue(((RadioButton) main.findViewById(R.id.radio_btn_homepage)).isChecked());
        waitFor(() -> marquee.getChildCount() == 0);
    }

    @Test
    public void aRecreatedMainScreenKeepsOneFragmentPerTabAndItsTab() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.radio_btn_my).performClick();
        shadowOf(getMainLooper()).idle();
        // recreate destroys and rebuilds the activity with its saved state after the My tab was
        // chosen.
        MainActivity main = controller.recreate().get();
        shadowOf(getMainLooper()).idle();
        List<String> shown = new ArrayList<>(), hidden = new ArrayList<>();
        // Only fragments in layout_content are counted; exactly one DepositFragment shown and one
        // HomePageFragment hidden means restored fragments were not added a second time and the My
        // tab stayed selected.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.layout_content) (f.isHidden() ? hidden : shown).add(f.getClass().getSimpleName());
        }
        assertEquals(Arrays.asList("DepositFragment"), shown);
        assertEquals(Arrays.asList("HomePageFragment"), hidden);
    }

    @Test
    public void noticesLoadPageByPageToTheLastAndATapMarksOneRead() throws Exception {
        PlatformNoticeActivity page = Robolectric.setupActivity(PlatformNoticeActivity.class);
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerview_notice);
        // More than one item means real notices have arrived, because the adapter also counts a
        // footer row.
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        View first = row(list, 0);
        assertEquals("元旦假期提现到账时间调整公告", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("2026-12-15", ((TextView) first.findViewById(R.id.tv_time)).getText().toString());
        // The status icon's enabled state tracks read state: row 1 becomes enabled after its tap,
        // and row 0 stays disabled.
        assertFalse(row(list, 1).findViewById(R.id.img_notice_status).isEnabled());
        row(list, 1).performClick();
        assertEquals("/h5/lxj/page/notice_detail.htm?id=11", nextStarted(Activity_WebView.class).getStringExtra("payment_web_url"));
        assertTrue(row(list, 1).findViewById(R.id.img_notice_status).isEnabled());
        assertFalse(row(list, 0).findViewById(R.id.img_notice_status).isEnabled());

        // Scrolling to the footer asks for page 2, the last one (12 notices, 10 a page).
        waitFor(() -> {
            // The scroll sits inside the polled condition, so it is repeated until the count
            // reaches 13, which is twelve notices plus the footer.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return list.getAdapter().getItemCount() == 13;
        });
        assertEquals("平台正式上线公告", ((TextView) row(list, 11).findViewById(R.id.tv_title)).getText().toString());
        // The footer at position 12 shows the load-end view and hides the loading view once no
        // page is left.
        View footer = row(list, 12);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.load_more_load_end_view).getVisibility());
        assertEquals(View.GONE, footer.findViewById(R.id.load_more_loading_view).getVisibility());
    }

    @Test
    public void noNoticesShowTheEmptyView() throws Exception {
        // Withdrawing notices before the page opens makes the very first load empty.
        server.withdrawNotices();
        PlatformNoticeActivity page = Robolectric.setupActivity(PlatformNoticeActivity.class);
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) page.findViewById(R.id.swipeLayout_notice);
        waitFor(() -> !swipe.isRefreshing());
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerview_notice);
        // The single adapter item is the empty view, and visibleTexts returns only the placeholder
        // text.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("暂无数据"), visibleTexts(list));
    }

    @Test
    public void anUnreadableNoticeReplyStopsTheSpinner() throws Exception {
        // a reply that says gzip but is not, as a broken proxy may send it
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler claims gzip but sends the plain 2-byte body "{}", so the client cannot
        // decode the reply; port 0 lets the system pick a free port.
        broken.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        broken.start();
        try {
            // Points the app's API root at the broken server before the notice page sends its
            // first request.
            UserPreferences.getInstance().setApiRoot(false, "http://127.0.0.1:" + broken.getAddress().getPort());
            PlatformNoticeActivity page = Robolectric.setupActivity(PlatformNoticeActivity.class);
            final SwipeRefreshLayout swipe = (SwipeRefreshLayout) page.findViewById(R.id.swipeLayout_notice);
            // The test passes only if the spinner stops after the decode fails.
            waitFor(() -> !swipe.isRefreshing());
        } finally {
            // The server is stopped in finally even when waitFor throws; stop(0) waits no time for
            // open exchanges.
            broken.stop(0);
        }
    }

    private MainActivity home() throws Exception {
        final MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The foot and marquee lists only need some children; the bills need all three.
        waitFor(() -> list(main, R.id.recyclerview_bill).getChildCount() == 3
                && list(main, R.id.recyclerview_foot).getChildCount() > 0
                && ((ViewGroup) main.findViewById(R.id.view_marquee)).getChildCount() > 0);
        return main;
    }

    private static RecyclerView list(Activity activity, int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    /**
     * Depth first, a parent's text comes before its children's texts; isShown is false when the
     * view or any ancestor is not visible, so hidden subtrees add nothing.
     */
    private static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.isShown() && view instanceof TextView) texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /**
     * Each dot's background must be a GradientDrawable; the default colour of its ColorStateList
     * is its fill.
     */
    private static List<Integer> dotColors(ViewGroup dots) {
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < dots.getChildCount(); i++) {
            colors.add(((GradientDrawable) dots.getChildAt(i).getBackground()).getColor().getDefaultColor());
        }
        return colors;
    }

    /**
     * Scrolling and then idling lets layout run so a view holder exists for the position; if none
     * exists, the .itemView access throws.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads only attached children, in child order, so it suits lists that fit on screen.
     */
    private static List<String> texts(ViewGroup list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Idling first runs any posted startActivity call; each call consumes one queued intent, and
     * with no intent left the getComponent call throws.
     */
    private static Intent nextStarted(Class<?> expected) {
        shadowOf(getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (expected != null) assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
