/*
 * Tests the FakeMainActivity shell under Robolectric: finding its own launcher entry by label,
 * switching tabs, surviving recreation, opening the drawer, and reacting at start to a version
 * published on the server. Tabs switch by clicking radio buttons and then idling the main looper
 * so that fragment transactions commit. fragment picks a tab's fragment from the support
 * FragmentManager by type. texts flattens every TextView under a view into newline-separated text
 * for contains checks. Asynchronous results are awaited with waitFor, which nextStartedActivity
 * wraps to poll for an activity start.
 */
package com.gallanix.licai;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allenliu.versionchecklib.core.VersionDialogActivity;
import com.gallanix.licai.activity.MoreActivity;
import com.gallanix.licai.deposit.ManageMoneyFragment;
import com.gallanix.licai.fake.FakeConsultActivity;
import com.gallanix.licai.fake.FakeConsultFragment;
import com.gallanix.licai.fake.FakeMainActivity;
import com.gallanix.licai.util.UserPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The second shell (星辰金服): its launcher entry, tabs, drawer and version check. */
public class SecondShellTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void ownLauncherEntryOpensHomeTabWithProducts() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        Intent start = null;
        // The loop keeps the last entry whose label matches. If none matches, start stays null and
        // the next line fails with a NullPointerException.
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            // loadLabel returns a CharSequence, so contentEquals compares characters, which
            // String.equals on a non-String would not.
            if ("星辰金服".contentEquals(info.loadLabel(app.getPackageManager()))) {
                start = new Intent(launcher).setClassName(app, info.activityInfo.name);
            }
        }
        assertEquals(FakeMainActivity.class.getName(), start.getComponent().getClassName());
        FakeMainActivity shell = Robolectric.buildActivity(FakeMainActivity.class, start).setup().get();
        final RecyclerView products = (RecyclerView) shell.findViewById(R.id.recyclerview_bill);
        waitFor(() -> products.getChildCount() > 0);
        String shown = texts(products);
        // Passing the collected text as the message prints the whole list when the check fails.
        assertTrue(shown, shown.contains("新手专享7天") && shown.contains("稳盈30天") && shown.contains("稳盈90天"));
        assertFalse(shown, shown.contains("稳盈180天"));
    }

    @Test
    public void otherTabsListProductsAndArticles() throws Exception {
        FakeMainActivity shell = Robolectric.setupActivity(FakeMainActivity.class);
        shell.findViewById(R.id.radio_btn_manage_money).performClick();
        // Without idling, the tab's fragment transaction has not committed, and fragment would
        // throw.
        shadowOf(getMainLooper()).idle();
        final View list = fragment(shell, ManageMoneyFragment.class).getView();
        waitFor(() -> texts(list).contains("稳盈30天"));

        shell.findViewById(R.id.radio_btn_my).performClick();
        shadowOf(getMainLooper()).idle();
        View consult = fragment(shell, FakeConsultFragment.class).getView();
        String title = "【星辰金服】银票理财迎利好，星辰金服再迎发展高峰";
        assertTrue(texts(consult).contains(title));
        ((ViewGroup) consult.findViewById(R.id.recyclerview)).getChildAt(0).findViewById(R.id.rl_content).performClick();
        Intent next = shadowOf(shell).getNextStartedActivity();
        FakeConsultActivity article = Robolectric.buildActivity(FakeConsultActivity.class, next).setup().get();
        assertEquals(title, ((TextView) article.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) article.findViewById(R.id.tv_content)).getText().length() > 0);
    }

    @Test
    public void recreatedShellKeepsOneFragmentPerTabAndShowsOnlyOne() throws Exception {
        ActivityController<FakeMainActivity> controller = Robolectric.buildActivity(FakeMainActivity.class).setup();
        controller.get().findViewById(R.id.radio_btn_my).performClick();
        shadowOf(getMainLooper()).idle();
        // recreate destroys the activity and rebuilds it from saved state, so the restored
        // fragments and any newly added ones sit in the same manager.
        FakeMainActivity shell = controller.recreate().get();
        shadowOf(getMainLooper()).idle();
        int tabs = 0, shown = 0;
        for (Fragment tab : shell.getSupportFragmentManager().getFragments()) {
            // Only fragments hosted in layout_content count as tabs; other fragments in the
            // manager are skipped.
            if (tab.getId() != R.id.layout_content) continue;
            tabs++;
            if (!tab.isHidden()) shown++;
        }
        // The default tab and the "my" tab were both visited, so both survive recreation, and
        // exactly one of them may be visible.
        assertEquals(2, tabs);
        assertEquals(1, shown);
    }

    @Test
    public void drawerOpensFromArticlesTabWithTheAccountLeadsToMoreAndLogsOut() throws Exception {
        login("13800138000", "abc12345");
        FakeMainActivity shell = Robolectric.setupActivity(FakeMainActivity.class);
        shell.findViewById(R.id.radio_btn_my).performClick();
        shadowOf(getMainLooper()).idle();
        fragment(shell, FakeConsultFragment.class).getView().findViewById(R.id.custom_title_left_ll).performClick();
        // The drawer slides as the screen draws.
        View screen = shell.getWindow().getDecorView();
        // The offscreen bitmap matches the decor view's size, so each draw covers the whole
        // window.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // Sixty-three 16 ms steps advance the clock by just over a second, with a draw after each
        // step, so the drawer animation progresses frame by frame.
        for (int ms = 0; ms < 1000; ms += 16) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(canvas);
        }
        assertTrue(((DrawerLayout) shell.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        final TextView phone = (TextView) shell.findViewById(R.id.tv_telephone);
        // The masked phone appears only after the account data loads.
        waitFor(() -> "138****8000".equals(phone.getText().toString()));
        assertTrue(texts(shell.findViewById(R.id.ll_bank_card)).contains("已绑定"));
        assertTrue(texts(shell.findViewById(R.id.ll_pwd_manager)).contains("修改密码"));

        shell.findViewById(R.id.ll_more).performClick();
        assertEquals(MoreActivity.class.getName(), shadowOf(shell).getNextStartedActivity().getComponent().getClassName());

        shell.findViewById(R.id.tv_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        // Logout clears the stored session asynchronously, so the token is polled before the
        // mobile number is checked.
        waitFor(() -> UserPreferences.getInstance().getToken().isEmpty());
        assertEquals("", UserPreferences.getInstance().getUserMobile());
    }

    @Test
    public void versionCheckAtStartOffersForcedUpdateAndInstallsIt() throws Exception {
        server.publishVersion(3, "1.2.0", true, "重要安全更新");
        Robolectric.setupActivity(FakeMainActivity.class);
        // The version check starts VersionDialogActivity after a server round trip, so the start
        // is polled rather than read at once.
        Intent shown = nextStartedActivity();
        assertEquals(VersionDialogActivity.class.getName(), shown.getComponent().getClassName());
        // Building the dialog activity is what shows the AlertDialog read next.
        Robolectric.buildActivity(VersionDialogActivity.class, shown).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测到新版本", shadowOf(dialog).getTitle().toString());
        assertEquals("重要安全更新", shadowOf(dialog).getMessage().toString());
        // Confirming the forced update starts a view intent typed as an Android package archive.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent install = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    private Intent nextStartedActivity() throws Exception {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the first non-null value is
        // captured inside the condition rather than read again.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private static Fragment fragment(FakeMainActivity shell, Class<?> type) {
        for (Fragment fragment : shell.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment;
        }
        // Fails the test when no fragment of the type was ever added.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String texts(View view) {
        // Each TextView yields its text plus a newline; views that are neither text nor groups
        // contribute nothing.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
