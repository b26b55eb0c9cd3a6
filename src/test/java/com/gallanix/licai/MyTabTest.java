package com.gallanix.licai;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.gallanix.licai.activity.AccountDetailActivity;
import com.gallanix.licai.activity.Activity_WebView;
import com.gallanix.licai.activity.FailedActivity;
import com.gallanix.licai.activity.LoginActivity;
import com.gallanix.licai.activity.MainActivity;
import com.gallanix.licai.activity.RechargeActivity;
import com.gallanix.licai.activity.RegisterActivity;
import com.gallanix.licai.activity.RegularAssetsActivity;
import com.gallanix.licai.activity.SuccessActivity;
import com.gallanix.licai.activity.WithdrawDepositActivity;
import com.gallanix.licai.basemodule.GzipResponseCallback;
import com.gallanix.licai.basemodule.NetworkClient;
import com.gallanix.licai.constants.AppConfig;
import com.gallanix.licai.deposit.DepositFragment;
import com.gallanix.licai.util.UserPreferences;
import com.gallanix.licai.view.CustomTitle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/** The My tab and the recharge, withdraw, success and failure screens it leads to (issue 9). */
public class MyTabTest extends AppTestCase {

    @Test
    public void loggedOutShowsPromptsAndOnlyRegisterAndLoginCanBeTapped() {
        MainActivity main = myTab();
        assertEquals("——", text(main, R.id.tv_earnings));
        assertEquals("——", text(main, R.id.tv_account_balance));
        // underView is shown only while logged out; the logged-in test asserts it hidden.
        assertTrue(main.findViewById(R.id.underView).isShown());
        // The register button sits inside the ll_account_login layout, so it is found through that
        // parent.
        main.findViewById(R.id.ll_account_login).findViewById(R.id.cus_btn).performClick();
        assertNext(main, RegisterActivity.class);
        main.findViewById(R.id.ll_login).performClick();
        assertNext(main, LoginActivity.class);
        // Recharge and withdraw take no taps until the user has logged in.
        assertFalse(main.findViewById(R.id.tv_recharge).isClickable());
        assertFalse(main.findViewById(R.id.tv_withdraw).isClickable());
    }

    @Test
    public void loggedInShowsServerFiguresAndEarningsRiseToDayProfit() throws Exception {
        login("13800138000", "abc12345");
        final MainActivity main = myTab();
        // Balances arrive asynchronously, so the test waits for the balance text before checking
        // the other figures.
        waitFor(() -> "54404.11".equals(text(main, R.id.tv_account_balance)));
        assertFalse(main.findViewById(R.id.underView).isShown());
        assertEquals("84404.11", text(main, R.id.tv_assets));
        assertEquals("30000.00", text(main, R.id.tv_acc_earning));
        // The red-packet text is looked up inside its own row so that row's tv_red_packet is the
        // one found.
        assertEquals("20.0元红包可用", text(main.findViewById(R.id.ll_red_packet), R.id.tv_red_packet));
        // tv_black stays hidden for this account, while the recharge test shows it for another
        // account.
        assertFalse(main.findViewById(R.id.tv_black).isShown());
        // 20000 at 7.2% and 10000 at 8.5% a year, for one day
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("6.27", text(main, R.id.tv_earnings));
    }

    @Test
    public void refreshWithoutStoredUserIdStopsTheSpinner() throws Exception {
        // Login info is saved with empty strings in place of the other fields, so the refresh
        // finds no stored user id.
        UserPreferences.getInstance().saveLoginInfo("13800138000", "", "", true, true);
        MainActivity main = myTab();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.swiperefreshlayout);
        // The spinner is switched on by hand so the test can see onRefresh switch it off.
        refresh.setRefreshing(true);
        // Clearing earlier toasts makes sure the toast asserted below comes from this refresh.
        ShadowToast.reset();
        // onRefresh is called directly on each DepositFragment held by the fragment manager,
        // without a swipe gesture.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DepositFragment) ((DepositFragment) f).onRefresh();
        }
        assertEquals("用户ID获取失败", ShadowToast.getTextOfLatestToast());
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void entriesOpenTheirScreensAndTheLeftIconTheDrawer() throws Exception {
        login("13800138000", "abc12345");
        MainActivity main = myTab();
        main.findViewById(R.id.ll_transact_record).performClick();
        assertNext(main, AccountDetailActivity.class);
        main.findViewById(R.id.ll_acc_earning).performClick();
        assertNext(main, RegularAssetsActivity.class);
        main.findViewById(R.id.calendar).performClick();
        assertEquals("/h5/invest_calendar.htm", assertNext(main, Activity_WebView.class).getStringExtra("payment_web_url"));
        main.findViewById(R.id.ll_red_packet).performClick();
        assertEquals("/h5/my_coupon_list.htm", assertNext(main, Activity_WebView.class).getStringExtra("payment_web_url"));
        main.findViewById(R.id.custom_item_view_my_service).performClick();
        assertEquals("/h5/service_center.htm", assertNext(main, Activity_WebView.class).getStringExtra("payment_web_url"));
        main.findViewById(R.id.iv_left).performClick();
        // the drawer slides in as frames are drawn; Robolectric draws none on its own
        View root = main.getWindow().getDecorView();
        // An off-screen bitmap the size of the decor view is drawn into 30 times, 20 ms of looper
        // time apart, giving about 600 ms for the slide to finish.
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 30; i++) {
            root.draw(new Canvas(frame));
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
    }

    @Test
    public void withoutCardRechargeAndWithdrawAskToBindOne() throws Exception {
        login("13900139000", "qwe12345");
        MainActivity main = myTab();
        // Recharge and withdraw behave the same for an account without a card, so one loop checks
        // both.
        for (int id : new int[]{R.id.tv_recharge, R.id.tv_withdraw}) {
            main.findViewById(id).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // No screen opens while the bind dialog is waiting for an answer.
            assertNull(shadowOf(main).getNextStartedActivity());
            // Choosing to bind closes the dialog and opens the bind-card web page.
            dialog.findViewById(R.id.tv_band_bank).performClick();
            assertFalse(dialog.isShowing());
            assertEquals("/h5/lxj/page/toBindCard.htm?isCloseH5=1",
                    assertNext(main, Activity_WebView.class).getStringExtra("payment_web_url"));
        }
    }

    @Test
    public void rechargeRefusesOutOfRangeAmountsAndSucceedsAsRecharge() throws Exception {
        login("13700137000", "test8888");
        final MainActivity main = myTab();
        // isExistBank is read straight from the activity; both the card flag and the balance must
        // have arrived before the recharge button leads to RechargeActivity.
        waitFor(() -> main.isExistBank && "63972.60".equals(text(main, R.id.tv_account_balance)));
        assertTrue(main.findViewById(R.id.tv_black).isShown());
        main.findViewById(R.id.tv_recharge).performClick();
        Intent next = assertNext(main, RechargeActivity.class);
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class, next).setup().get();
        // The recharge screen shows the same balance the My tab loaded.
        assertEquals("63972.60", text(recharge, R.id.tv_account_balance));

        // 99 is one below the 100 minimum, which the toast reports on confirm.
        type(recharge, "99");
        recharge.findViewById(R.id.tv_confirm_invest).performClick();
        assertEquals("100元起充", ShadowToast.getTextOfLatestToast());
        assertShaken(recharge);
        // 50001 is one above the single-payment limit of 50000; the warning appears as soon as the
        // text changes, before any tap.
        type(recharge, "50001");
        assertEquals("单笔限额5万！", text(recharge, R.id.tv_warning));
        recharge.findViewById(R.id.tv_confirm_invest).performClick();
        assertShaken(recharge);
        // Neither refused amount starts a screen.
        assertNull(shadowOf(recharge).getNextStartedActivity());

        // 50000, the limit itself, is accepted.
        type(recharge, "50000");
        recharge.findViewById(R.id.tv_confirm_invest).performClick();
        SuccessActivity success = Robolectric.buildActivity(SuccessActivity.class,
                assertNext(recharge, SuccessActivity.class)).setup().get();
        // SuccessActivity serves both recharge and withdrawal; its title and notice tell which
        // flow opened it.
        assertEquals("充值", title(success));
        assertEquals(success.getString(R.string.notice_recharge), text(success, R.id.tv_notice));
        assertFinishGoesToMyTab(success);
    }

    @Test
    public void rechargeWithNoBalanceShowsTheWarningAndTakesNoAmount() throws Exception {
        Locale.setDefault(Locale.GERMANY); // a device that writes decimals with a comma
        login("13900139000", "qwe12345");
        final RechargeActivity recharge = Robolectric.setupActivity(RechargeActivity.class);
        // The zero balance must read 0.00 with a dot even under the German locale, so this wait
        // also checks the number formatting.
        waitFor(() -> "0.00".equals(text(recharge, R.id.tv_account_balance)));
        assertTrue(recharge.findViewById(R.id.tv_warning).isShown());
        assertEquals("账户无余额", text(recharge, R.id.tv_warning));
        assertFalse(recharge.findViewById(R.id.tv_balance_title).isShown());
        // The amount field is disabled, so no amount can be entered.
        assertFalse(recharge.findViewById(R.id.et_invest_money).isEnabled());
    }

    @Test
    public void withdrawalLowersBalanceAddsRecordAndShowsSuccess() throws Exception {
        login("13800138000", "abc12345");
        final MainActivity main = myTab();
        // The card flag must be loaded before the withdraw button opens WithdrawDepositActivity.
        waitFor(() -> main.isExistBank);
        main.findViewById(R.id.tv_withdraw).performClick();
        Intent next = assertNext(main, WithdrawDepositActivity.class);
        // The account info is handed to the withdraw screen in the intent from the My tab.
        assertTrue(next.hasExtra("account_info"));
        WithdrawDepositActivity withdraw = withdrawScreen(next, "54404.11");
        assertEquals("中国工商银行 (尾号1234)", text(withdraw, R.id.tv_bank_info));
        assertEquals("本月还有3次免费提现机会!", text(withdraw, R.id.tv_reminder));
        type(withdraw, "1000");
        tap(withdraw.findViewById(R.id.tv_confirm_invest));
        // tap skips a disabled view, so the second tap only counts if the button is still enabled
        // after the first.
        tap(withdraw.findViewById(R.id.tv_confirm_invest)); // a second tap before the reply withdraws nothing more
        final WithdrawDepositActivity w = withdraw;
        // Waiting for the screen to finish gives the server reply time to arrive.
        waitFor(() -> w.isFinishing());
        SuccessActivity success = Robolectric.buildActivity(SuccessActivity.class,
                assertNext(withdraw, SuccessActivity.class)).setup().get();
        assertEquals("提现", title(success));
        // 1000 is withdrawn with a zero fee.
        assertEquals("已经提现成功1000元,手续费0元", text(success, R.id.tv_reminder));
        assertEquals(success.getString(R.string.notice_withdraw_deposit), text(success, R.id.tv_notice));
        assertFinishGoesToMyTab(success);

        // A new screen with an empty intent still loads the balance, now 54404.11 - 1000 =
        // 53404.11, and one fewer free withdrawal remains.
        withdraw = withdrawScreen(new Intent(), "53404.11");
        assertEquals("本月还有2次免费提现机会!", text(withdraw, R.id.tv_reminder));
        ((CustomTitle) withdraw.findViewById(R.id.title)).rightLayout.performClick();
        // The title's right-hand layout opens the account details.
        Intent details = assertNext(withdraw, AccountDetailActivity.class);
        final AccountDetailActivity records = Robolectric.buildActivity(AccountDetailActivity.class, details).setup().get();
        final RecyclerView list = (RecyclerView) records.findViewById(R.id.recyclerview_notice);
        // The list fills asynchronously, so the wait covers both the first row being bound and its
        // name view existing.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null
                && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("提现", text(row, R.id.tv_name));
        // The withdrawal appears as a negative amount with two decimals.
        assertEquals("-1000.00元", text(row, R.id.tv_money));
        assertEquals("提现明细", ((CustomTitle) records.findViewById(R.id.layout_title)).middleText.getText().toString());
    }

    @Test
    public void withdrawAmountRulesAndServicePhone() throws Exception {
        Locale.setDefault(Locale.GERMANY); // a device that writes decimals with a comma
        login("13800138000", "abc12345");
        WithdrawDepositActivity withdraw = withdrawScreen(new Intent(), "54404.11");
        // Confirming with an empty field only shows a toast.
        withdraw.findViewById(R.id.tv_confirm_invest).performClick();
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        type(withdraw, "99");
        withdraw.findViewById(R.id.tv_confirm_invest).performClick();
        assertEquals("100元起提", ShadowToast.getTextOfLatestToast());
        // 54404.12 is one cent over the 54404.11 balance, so the warning shows and shakes as soon
        // as it is typed.
        type(withdraw, "54404.12");
        assertEquals("输入金额超出可提现余额！", text(withdraw, R.id.tv_warning));
        assertShaken(withdraw);
        withdraw.findViewById(R.id.tv_confirm_invest).performClick();
        assertShaken(withdraw);
        Thread.sleep(300); // time for a reply, had anything been sent
        // Idling runs any reply callback that arrived during the sleep, so the following
        // not-finishing check means something.
        shadowOf(getMainLooper()).idle();
        assertFalse(withdraw.isFinishing());
        assertNull(shadowOf(withdraw).getNextStartedActivity());

        // The bottom bar opens a dialog that shows the service phone.
        withdraw.findViewById(R.id.ll_bottom).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Passing id 0 reads the given view itself, because tv_account is already the TextView.
        assertEquals(AppConfig.SERVICE_PHONE, text(dialog.findViewById(R.id.tv_account), 0));
        dialog.findViewById(R.id.dialog_sure).performClick();
        Intent dial = shadowOf(withdraw).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Confirming starts a dial intent for the service number and closes the dialog.
        assertEquals("tel:" + AppConfig.SERVICE_PHONE, dial.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void refusedWithdrawalOpensFailureScreenAboutWithdrawal() throws Exception {
        login("13800138000", "abc12345");
        WithdrawDepositActivity withdraw = withdrawScreen(new Intent(), "54404.11");
        // meanwhile most of the balance is withdrawn elsewhere (another device)
        final String[] reply = new String[1];
        // 54000 is posted straight to the server through the app's own client, leaving 54404.11 -
        // 54000 = 404.11 while the screen still shows the old balance.
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("withdrawAmount", "54000");
        NetworkClient.getInstance().postParams("/lxj_api/withdraw.htm", params, new GzipResponseCallback() {
            @Override
            public void handleResponse(String response, int id) {
                reply[0] = response;
            }
        });
        // Waiting for the reply ensures the server has applied this withdrawal before the screen
        // sends its own.
        waitFor(() -> reply[0] != null);
        type(withdraw, "1000");
        // 1000 passes the screen's check against its stale balance but is more than the 404.11
        // left on the server, so the server refuses it.
        withdraw.findViewById(R.id.tv_confirm_invest).performClick();
        final WithdrawDepositActivity w = withdraw;
        waitFor(() -> w.isFinishing());
        FailedActivity failed = Robolectric.buildActivity(FailedActivity.class,
                assertNext(withdraw, FailedActivity.class)).setup().get();
        assertEquals("提现", title(failed));
        assertEquals("很抱歉！提现失败！", text(failed, R.id.tv_reminder));
        // The failure screen's button offers another withdrawal.
        assertEquals("重新提现", text(failed, R.id.tv_select_my_assets));
        assertEquals(failed.getString(R.string.notice_withdraw_deposit_failed), text(failed, R.id.tv_notice));
        assertFinishGoesToMyTab(failed);
    }

    private MainActivity myTab() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Clicking the My radio button switches tabs; idling lets the switch finish.
        main.findViewById(R.id.radio_btn_my).performClick();
        shadowOf(getMainLooper()).idle();
        // Each call removes one intent, so the loop ends once the queue is empty.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drops what the start itself opened (version check), so each click is asserted alone
        }
        return main;
    }

    private WithdrawDepositActivity withdrawScreen(Intent intent, final String balance) throws Exception {
        // setup runs the full create-to-resume lifecycle before the balance is awaited.
        final WithdrawDepositActivity withdraw = Robolectric.buildActivity(WithdrawDepositActivity.class, intent).setup().get();
        // Callers get a screen whose balance has loaded, which the amount checks depend on.
        waitFor(() -> balance.equals(text(withdraw, R.id.tv_account_balance)));
        return withdraw;
    }

    /** A finger's tap, which a disabled view ignores. */
    private static void tap(View view) {
        if (view.isEnabled()) view.performClick();
    }

    private static void assertFinishGoesToMyTab(Activity screen) {
        ((CustomTitle) screen.findViewById(R.id.title)).rightLayout.performClick();
        // The title's right button returns to MainActivity.
        Intent main = assertNext(screen, MainActivity.class);
        // The target_fragment extra must ask for the My tab; the default of -1 makes a missing
        // extra fail.
        assertEquals(MainActivity.TAB_MY, main.getIntExtra("target_fragment", -1));
        assertTrue(screen.isFinishing());
        // Building MainActivity from that intent checks that it really opens on the My tab, where
        // the recharge button is shown.
        MainActivity back = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertTrue(back.findViewById(R.id.tv_recharge).isShown());
    }

    /** The warning text has started its sideways shake; then the shake runs out. */
    private static void assertShaken(Activity screen) {
        // A tolerance of 0.01 counts any larger offset as movement; one second of looper time must
        // bring the offset back to zero.
        assertNotEquals(0f, screen.findViewById(R.id.tv_warning).getTranslationX(), 0.01f);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, screen.findViewById(R.id.tv_warning).getTranslationX(), 0.01f);
    }

    private static String title(Activity screen) {
        // The screen title is read from the CustomTitle's middle text.
        return ((CustomTitle) screen.findViewById(R.id.title)).middleText.getText().toString();
    }

    private static void type(Activity screen, String amount) {
        ((TextView) screen.findViewById(R.id.et_invest_money)).setText(amount);
    }

    /**
     * Reads and removes the next activity started by the given screen; if none was started, the
     * null intent throws and fails the test.
     */
    private static Intent assertNext(Activity from, Class<?> to) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String text(Activity activity, int id) {
        // Searching from the decor view finds views anywhere in the window.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        // id 0 means the parent itself is the TextView, for callers that already hold it.
        return ((TextView) (id == 0 ? parent : parent.findViewById(id))).getText().toString();
    }
}
