/*
 * Tests the account drawer of the My tab after logging in against the local server: the masked
 * phone number and bank card state, the links to the bank card web page, the password manager, the
 * change-password screen and More, and logout with its confirmation dialog. openMyTab and
 * openDrawer build MainActivity, select the tab, slide the drawer fully open and wait for the user
 * info. next() checks each started activity's intent before a test builds that activity from it.
 * The logout test then puts the old token back locally and expects the app to drop that login
 * again.
 */
package com.gallanix.licai;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallanix.licai.activity.Activity_WebView;
import com.gallanix.licai.activity.MainActivity;
import com.gallanix.licai.activity.ManagePasswordActivity;
import com.gallanix.licai.activity.MoreActivity;
import com.gallanix.licai.activity.ResetPasswordActivity;
import com.gallanix.licai.fake.FakeMainActivity;
import com.gallanix.licai.util.UserPreferences;

import org.junit.Test;

import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The account drawer of the My tab: user info, bank card, password manager, More and logout. */
public class DrawerTest extends AppTestCase {

    @Test
    public void drawerShowsUserInfoAndOpensCardPasswordAndMore() throws Exception {
        login("13800138000", "abc12345");
        MainActivity main = openDrawer();
        // The phone number is shown masked, with only its first three and last four digits
        // visible.
        assertEquals("138****8000", text(main, R.id.tv_telephone));
        assertTrue(texts(main.findViewById(R.id.ll_bank_card)).contains("已绑定"));

        main.findViewById(R.id.ll_bank_card).performClick();
        // next() takes intents from the application-wide queue in start order, so each click must
        // be matched by exactly one next() call, in order.
        Intent web = next(Activity_WebView.class);
        assertEquals("/h5/lxj/page/myBankCard.htm", web.getStringExtra("payment_web_url"));

        main.findViewById(R.id.ll_pwd_manager).performClick();
        // The activity is built from the intent the click started, so any extras the drawer set
        // reach the screen.
        Activity manager = Robolectric.buildActivity(ManagePasswordActivity.class,
                next(ManagePasswordActivity.class)).setup().get();
        assertEquals("修改登录密码", text(manager, R.id.tv_change_login_password));
        manager.findViewById(R.id.layout_change_login_password).performClick();
        Activity change = Robolectric.buildActivity(ResetPasswordActivity.class,
                next(ResetPasswordActivity.class)).setup().get();
        // The change-password screen comes prefilled with the logged-in number, and that field
        // cannot be edited.
        assertEquals("13800138000", text(change, R.id.edt_phone_number));
        assertFalse(change.findViewById(R.id.edt_phone_number).isEnabled());

        main.findViewById(R.id.ll_more).performClick();
        next(MoreActivity.class);

        // The second shell reads the same user info.
        FakeMainActivity fake = Robolectric.setupActivity(FakeMainActivity.class);
        // The second shell gets its user info from the server, so the test waits for the text
        // instead of reading it at once.
        waitFor(() -> "138****8000".equals(text(fake, R.id.tv_telephone)));
    }

    @Test
    public void logoutRemovesTokenClearsLoginAndShowsLoggedOutMyTab() throws Exception {
        login("13800138000", "abc12345");
        // The token is kept so that it can be stored again after logout.
        String token = UserPreferences.getInstance().getToken();
        MainActivity main = openDrawer();
        main.findViewById(R.id.tv_logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("你要退出当前账户吗？", text(dialog, R.id.dialog_text));
        assertEquals("138****8000", text(dialog, R.id.tv_account));
        dialog.findViewById(R.id.dialog_sure).performClick();
        // The token is cleared only after the logout reply is handled on the main looper, so the
        // test waits for that.
        waitFor(() -> UserPreferences.getInstance().getToken().isEmpty());
        assertEquals("", UserPreferences.getInstance().getUserMobile());
        // A visible underView marks the logged-out state of the My tab.
        assertEquals(View.VISIBLE, main.findViewById(R.id.underView).getVisibility());

        // A copy of the old login is refused (notLogin): the stored login is cleared again.
        UserPreferences.getInstance().saveLoginInfo("13800138000", token, "10001", true, true);
        // A new MainActivity sends the restored token to the server. The wait ends when the
        // refused login has been cleared.
        MainActivity again = openMyTab();
        waitFor(() -> UserPreferences.getInstance().getToken().isEmpty());
        assertEquals("", UserPreferences.getInstance().getUserMobile());
        assertEquals(View.VISIBLE, again.findViewById(R.id.underView).getVisibility());
    }

    // ---- helpers

    private static MainActivity openMyTab() {
        // setup() takes the activity to resumed. Clicking the My radio button selects the tab, and
        // idling runs the work it posted.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_btn_my).performClick();
        shadowOf(getMainLooper()).idle();
        return main;
    }

    /** The My tab's top-left button opens the drawer; user info arrives from the server. */
    private static MainActivity openDrawer() throws Exception {
        MainActivity main = openMyTab();
        main.findViewById(R.id.iv_left).performClick();
        // Advancing the clock by one second lets the drawer's slide animation run its steps.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        drawer.computeScroll(); // the slide's last step, which a drawn frame runs (Robolectric draws none)
        assertTrue(drawer.isDrawerVisible(Gravity.START));
        // User info arrives from the server after the drawer opens, so the test waits until the
        // phone field has text.
        waitFor(() -> !text(main, R.id.tv_telephone).isEmpty());
        return main;
    }

    private static Intent next(Class<?> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Both text helpers cast the found view to TextView, so the id must belong to a TextView in
     * that activity or dialog.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Joins all nested texts with spaces, which lets a contains() check find a label wherever it
     * sits in the row. Views that are neither TextView nor ViewGroup add nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i))).append(' ');
        }
        return all.toString();
    }
}
