/*
 * Drives the account records screen and the regular-assets screen under Robolectric against the
 * local API server that AppTestCase starts, logging in first and then running the main looper
 * until the lists fill. The records tests cover paging at the end of the list, the direction
 * filter in the title popup, a failed page that retries on tap, and the empty view. The assets
 * tests cover the two tabs' month-grouped rows, the web pages their rows open, and what a failed
 * refresh shows. Static helpers find fragments and views and flatten rows into plain strings, so
 * each assertion compares text.
 */
package com.gallanix.licai;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gallanix.licai.activity.AccountDetailActivity;
import com.gallanix.licai.activity.Activity_WebView;
import com.gallanix.licai.activity.RegularAssetsActivity;
import com.gallanix.licai.deposit.BackMoneyFragment;
import com.gallanix.licai.deposit.InvestFragment;
import com.gallanix.licai.util.UserPreferences;
import com.gallanix.licai.view.CustomTitle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Transaction records and regular assets, the paged lists of the My tab (issue 9). */
public class AccountListsTest extends AppTestCase {

    @Test
    public void recordsLoadTheNextPageAtTheEndAndFilterByDirection() throws Exception {
        // The records request needs a stored login. login() posts the credentials and saves the
        // returned token before the activity asks for its list.
        login("13800138000", "abc12345");
        AccountDetailActivity records = Robolectric.setupActivity(AccountDetailActivity.class);
        final RecyclerView list = (RecyclerView) records.findViewById(R.id.recyclerview_notice);
        // The first load gives 11 adapter items: 10 rows plus the load-more footer, which sits at
        // position 10 (see the failure test below).
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        assertEquals("充值|2026-12-01 08:30:00|+5000.00元", row(list, 0));

        // Bringing the footer into view asks for the next page. A count of 13 means the server
        // added 2 rows, so there are now 12 rows and the footer at position 12.
        list.scrollToPosition(10);
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        list.scrollToPosition(12);
        // findViewHolderForAdapterPosition returns null for positions that are not laid out, so
        // the list is scrolled and the looper idled before rows 11 and 12 are read.
        shadowOf(getMainLooper()).idle();
        assertEquals("充值|2026-03-02 09:15:00|+50000.00元", row(list, 11));
        // After the short second page, the footer must show its end view and not its loading view.
        assertTrue(list.findViewHolderForAdapterPosition(12).itemView
                .findViewById(R.id.load_more_load_end_view).isShown());

        CustomTitle title = (CustomTitle) records.findViewById(R.id.layout_title);
        // The title's right area opens the direction filter as a PopupWindow. The application
        // shadow keeps the latest popup, so the test can reach its radio buttons.
        title.rightLayout.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Choosing the outgoing option has to close the popup, relabel the title and reload the
        // list, which ends with 6 items.
        popup.getContentView().findViewById(R.id.radio_btn_out).performClick();
        assertFalse(popup.isShowing());
        assertEquals("转出", title.rightText.getText().toString());
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        list.scrollToPosition(0);
        shadowOf(getMainLooper()).idle();
        // Only attached children are checked, which are the rows on screen after scrolling to the
        // top. Each must have an outgoing kind as its name and an amount that starts with a minus
        // sign.
        for (int i = 0; i < list.getChildCount(); i++) {
            String row = row(list.getChildAt(i));
            assertTrue(row, row.matches("(投资-.*|提现)\\|.*\\|-.*元"));
        }
    }

    @Test
    public void aRecordsPageThatFailsSaysSoAndLoadsWhenTapped() throws Exception {
        login("13800138000", "abc12345");
        AccountDetailActivity records = Robolectric.setupActivity(AccountDetailActivity.class);
        final RecyclerView list = (RecyclerView) records.findViewById(R.id.recyclerview_notice);
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        // Port 1 on localhost refuses the connection, so the next-page request fails while the
        // first page stays on screen.
        UserPreferences.getInstance().setApiRoot(false, "http://127.0.0.1:1"); // nothing answers there
        // Earlier toasts are cleared so that the wait below can only end on a toast raised by the
        // failed page.
        ShadowToast.reset();
        list.scrollToPosition(10);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Idling runs the remaining main-thread work, so the footer reflects the failure before
        // its views are inspected.
        shadowOf(getMainLooper()).idle();
        assertEquals(records.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        // The footer is at position 10, right after the 10-row first page.
        View footer = list.findViewHolderForAdapterPosition(10).itemView;
        assertTrue(footer.findViewById(R.id.load_more_load_fail_view).isShown());
        assertFalse(footer.findViewById(R.id.load_more_loading_view).isShown());

        // With the API root restored before the tap, the retried request succeeds. Reaching 13
        // items shows the tap reloaded the page that had failed.
        UserPreferences.getInstance().setApiRoot(false, server.url());
        footer.performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 13);
    }

    @Test
    public void recordsOfAnAccountWithoutAnyShowTheEmptyView() throws Exception {
        login("13900139000", "qwe12345");
        final AccountDetailActivity records = Robolectric.setupActivity(AccountDetailActivity.class);
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) records.findViewById(R.id.swipeLayout_notice);
        // An empty list gives no item count to wait on, so the end of the first load is detected
        // when the refresh spinner stops.
        waitFor(() -> !refresh.isRefreshing());
        RecyclerView list = (RecyclerView) records.findViewById(R.id.recyclerview_notice);
        // The first child is the empty view, and its first shown text is the empty-data message.
        assertEquals("暂无数据", texts(list.getChildAt(0)).get(0));
    }

    @Test
    public void regularAssetsListHoldingsByMonthInTwoTabsAndOpenTheirPages() throws Exception {
        login("13800138000", "abc12345");
        RegularAssetsActivity assets = Robolectric.setupActivity(RegularAssetsActivity.class);
        // texts() collects the indicator's shown labels in tree order, so this string checks both
        // the tab names and their order.
        List<String> tabs = texts(assets.findViewById(R.id.indicator));
        assertEquals("[在投项目, 回款项目]", tabs.toString());

        final RecyclerView pending = list(fragment(assets, InvestFragment.class));
        // Three children: one month header followed by two holdings, all checked below.
        waitFor(() -> pending.getChildCount() == 3);
        assertEquals("[2026-11]", texts(pending.getChildAt(0)).toString());
        // The row's shown texts are compared in layout order, so a field that is reordered, added
        // or hidden fails this check.
        assertEquals("[稳盈30天(利率7.2%,期限30天), 20000.00, 投资金额(元), 118.36, 预期收益(元), 2026-12-20, 到期日, 2026-12-20]",
                texts(pending.getChildAt(1)).toString());
        assertEquals("稳盈90天(利率8.5%,期限90天)", texts(pending.getChildAt(2)).get(0));
        pending.getChildAt(1).performClick();
        // getNextStartedActivity removes and returns the intent that the row tap recorded. Its
        // extras carry the bid-details path with this holding's target id, and the tab name as the
        // title.
        Intent page = shadowOf(assets).getNextStartedActivity();
        assertEquals(Activity_WebView.class.getName(), page.getComponent().getClassName());
        assertEquals("/lxj_api/bid_details.htm?targetId=b103", page.getStringExtra("payment_web_url"));
        assertEquals("在投项目", page.getStringExtra("payment_web_title"));

        findText(assets.findViewById(R.id.indicator), "回款项目").performClick();
        // Pager index 1 confirms that tapping the label switched to the second tab.
        assertEquals(1, ((ViewPager) assets.findViewById(R.id.viewpager)).getCurrentItem());
        final RecyclerView returned = list(fragment(assets, BackMoneyFragment.class));
        // Four children: two month headers, each followed by one holding.
        waitFor(() -> returned.getChildCount() == 4);
        assertEquals("[2026-04]", texts(returned.getChildAt(0)).toString());
        assertEquals("稳盈180天(利率8.0%,期限180天)", texts(returned.getChildAt(1)).get(0));
        assertEquals("[2026-03]", texts(returned.getChildAt(2)).toString());
        // Child 3 is the holding under the second month header, and the page it opens uses its own
        // target id.
        returned.getChildAt(3).performClick();
        page = shadowOf(assets).getNextStartedActivity();
        assertEquals("/lxj_api/bid_details.htm?targetId=b101", page.getStringExtra("payment_web_url"));
        assertEquals("回款项目", page.getStringExtra("payment_web_title"));
    }

    @Test
    public void regularAssetsSpinnersStopAndTheReloadShowsWhenARefreshFails() throws Exception {
        login("13800138000", "abc12345");
        RegularAssetsActivity assets = Robolectric.setupActivity(RegularAssetsActivity.class);
        final RecyclerView pending = list(fragment(assets, InvestFragment.class));
        waitFor(() -> pending.getChildCount() == 3);
        // The server is stopped after the first load, so the refreshes below fail.
        server.stop();
        // Both tabs go through the same failure and reload checks, one after the other.
        for (Class<? extends Fragment> tab : new Class[]{InvestFragment.class, BackMoneyFragment.class}) {
            final SwipeRefreshLayout refresh = (SwipeRefreshLayout) fragment(assets, tab).getView()
                    .findViewById(R.id.swipeLayout);
            pullToRefresh(refresh);
            assertTrue(refresh.isRefreshing());
            // Toasts are cleared for each tab, so the second pass cannot pass on the first tab's
            // toast.
            ShadowToast.reset();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(assets.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
            // After the failure the spinner has to stop and the network-error view has to appear.
            assertFalse(refresh.isRefreshing());
            View error = fragment(assets, tab).getView().findViewById(R.id.net_error);
            assertEquals(View.VISIBLE, error.getVisibility());
            // Tapping reload must start the spinner again. With the server still stopped, the wait
            // only checks that the spinner stops.
            error.findViewById(R.id.tv_reload).performClick();
            assertTrue(refresh.isRefreshing());
            waitFor(() -> !refresh.isRefreshing());
        }
    }

    /** What the layout's pull gesture ends in: the spinner shows and the listener is told. */
    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // setRefreshing(true) shows the spinner without telling the listener, so the helper reads
        // the private listener field and calls onRefresh itself.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /**
     * Returns the first attached fragment of the given type. If none is attached, the
     * AssertionError names the missing class.
     */
    private static Fragment fragment(RegularAssetsActivity assets, Class<? extends Fragment> type) {
        for (Fragment f : assets.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError(type);
    }

    /**
     * Both tab fragments use the same list id, so the lookup is scoped to one fragment's view.
     */
    private static RecyclerView list(Fragment fragment) {
        return (RecyclerView) fragment.getView().findViewById(R.id.recyclerview);
    }

    /**
     * Callers scroll and idle first, because the holder is null for positions that are not laid
     * out.
     */
    private static String row(RecyclerView list, int position) {
        return row(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /**
     * Joins name, time and money with "|", so one string comparison covers a whole row.
     */
    private static String row(View item) {
        return ((TextView) item.findViewById(R.id.tv_name)).getText() + "|"
                + ((TextView) item.findViewById(R.id.tv_time)).getText() + "|"
                + ((TextView) item.findViewById(R.id.tv_money)).getText();
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given text exactly,
     * or null when there is none.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Depth-first collection of shown TextViews only, so hidden fields are left out and the
     * assertions see what the screen displays.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
