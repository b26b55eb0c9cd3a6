package com.gallanix.licai;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.gallanix.licai.activity.MainActivity;
import com.gallanix.licai.activity.MoreActivity;
import com.gallanix.licai.activity.UpdateVersionActivity;
import com.gallanix.licai.service.UpdateService;
import com.gallanix.licai.util.UserPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import server.StandInServer;

/** The More screen (version, cache, update item), the version update and the API-environment dialog. */
public class MoreAndUpdateTest extends AppTestCase {
    /**
     * The Robolectric application for the running test; its files directory holds the cache file,
     * and its shadow records the services and activities that are started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void moreShowsVersionAndClearsCacheCountingDownToZero() throws Exception {
        // Writes exactly 5 * 1024 bytes so the screen reads 5.00KB: 5120 / 1024 = 5.00 at two
        // decimals.
        File cached = new File(app.getFilesDir(), "cached.bin");
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[5 * 1024]);
        out.close();
        // An account is saved first so the test can show that clearing the cache also empties the
        // stored account.
        UserPreferences.getInstance().saveAccount("13800138000");
        MoreActivity more = Robolectric.setupActivity(MoreActivity.class);
        assertEquals("版本V1.0.0", text(more, R.id.tv_version_top));
        assertEquals("1.0.0", text(more, R.id.tv_version));
        assertEquals("5.00KB", text(more, R.id.tv_cache) + text(more, R.id.tv_unit));

        more.findViewById(R.id.ll_clear_cache).performClick();
        // The confirm dialog repeats the size about to be cleared in its tv_account field.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("5.00KB", ((TextView) confirm.findViewById(R.id.tv_account)).getText().toString());
        confirm.findViewById(R.id.dialog_sure).performClick();
        // The count starts at the size shown and runs down to zero.
        assertEquals("5.00KB", text(more, R.id.tv_cache) + text(more, R.id.tv_unit));
        // Advancing the main looper's clock three seconds lets the count-down reach zero and post
        // its toast; without idling, the value would stay at 5.00KB.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("0.00KB", text(more, R.id.tv_cache) + text(more, R.id.tv_unit));
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
        // Clearing removes the file from the files directory and resets the saved account to an
        // empty string.
        assertFalse(cached.exists());
        assertEquals("", UserPreferences.getInstance().getAccount());

        // Empty now: a second tap says so instead of asking.
        more.findViewById(R.id.ll_clear_cache).performClick();
        assertEquals("没有缓存可清理了！", ShadowToast.getTextOfLatestToast());
        // Whatever dialog is latest must not be showing, which shows that no new confirm dialog
        // was opened.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void manualCheckOffersNewVersionAndHandsDownloadedApkToInstaller() throws Exception {
        MoreActivity more = Robolectric.setupActivity(MoreActivity.class);
        // Tapping the update item queues the UpdateService start that runVersionCheck then runs.
        more.findViewById(R.id.layout_version_update).performClick();
        Dialog dialog = runVersionCheck();
        assertEquals("1. 优化提现流程\n2. 修复已知问题", text(dialog, R.id.tv_summary));
        // An optional update keeps its cancel button visible, unlike the forced cases below.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_cancel).getVisibility());

        dialog.findViewById(R.id.btn_confirm).performClick();
        // The installer is reached through a view intent that carries the APK MIME type.
        Intent install = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // A later release is downloaded afresh, not taken from the earlier download.
        server.publishVersion(8, "3.0.0", false, "3.0.0 新版");
        Thread.sleep(1000); // the app takes a second tap within a second for a double click
        more.findViewById(R.id.layout_version_update).performClick();
        dialog = runVersionCheck();
        assertEquals("3.0.0 新版", text(dialog, R.id.tv_summary));
        dialog.findViewById(R.id.btn_confirm).performClick();
        Intent second = nextStartedActivity();
        // The second install intent must point at a different file that exists on disk, so reusing
        // the earlier download fails here.
        assertNotEquals(install.getData(), second.getData());
        assertTrue(new File(second.getData().getPath()).exists());
    }

    @Test
    public void upToDateManualCheckSaysSo() throws Exception {
        // The published name 1.0.0 matches the version the More screen shows, so the check finds
        // nothing newer.
        server.publishVersion(1, "1.0.0", false, "当前版本");
        Robolectric.setupActivity(MoreActivity.class).findViewById(R.id.layout_version_update).performClick();
        startVersionService();
        // No dialog activity is started on this path, so the toast is polled instead of calling
        // runVersionCheck.
        waitFor(() -> "你的app已经是最新版本了！".equals(ShadowToast.getTextOfLatestToast()));
        // A null next activity means that neither an update dialog nor the installer was opened.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void forcedUpdateAtStartCannotBeDeclinedAndClosesTheAppAfterDownload() throws Exception {
        server.publishVersion(3, "1.2.0", true, "重要安全更新");
        // Starting MainActivity on its own queues the version check; no tap is needed.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Dialog dialog = runVersionCheck();
        assertEquals("重要安全更新", text(dialog, R.id.tv_summary));
        // A forced update hides the cancel button and makes the dialog non-cancelable, so back
        // presses and outside taps cannot dismiss it.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals(Intent.ACTION_VIEW, nextStartedActivity().getAction());
        // After handing the package to the installer, the main screen is finishing, which closes
        // the app.
        assertTrue(main.isFinishing());
    }

    @Test
    public void forcedUpdateFoundByAManualCheckCannotBeDeclinedEither() throws Exception {
        server.publishVersion(3, "1.2.0", true, "重要安全更新");
        // The same forced release, reached through the manual check on the More screen instead of
        // at start.
        Robolectric.setupActivity(MoreActivity.class).findViewById(R.id.layout_version_update).performClick();
        Dialog dialog = runVersionCheck();
        assertEquals("重要安全更新", text(dialog, R.id.tv_summary));
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void debugDialogFromVersionLabelSwitchesEnvironmentAndRoot() throws Exception {
        StandInServer other = StandInServer.start(0);
        try {
            // The second server publishes its own summary, so the later check proves which server
            // the app asks.
            other.publishVersion(3, "1.2.0", false, "另一台服务器的版本");
            MoreActivity more = Robolectric.setupActivity(MoreActivity.class);
            // A long press on the top version label opens the debug dialog; idling the looper lets
            // it show.
            more.findViewById(R.id.tv_version_top).performLongClick();
            shadowOf(getMainLooper()).idle();
            Dialog debug = ShadowDialog.getLatestDialog();
            EditText root = (EditText) debug.findViewById(R.id.edt_api_root);
            // Before switching, the root field holds the current server's URL.
            assertEquals(server.url(), root.getText().toString());
            debug.findViewById(R.id.checkbox_change).performClick();
            assertTrue(((CheckBox) debug.findViewById(R.id.checkbox_change)).isChecked());
            // Checking the box swaps in the product root from resources; the test then overwrites
            // it with the second server's URL so the product setting points at a server that
            // answers.
            assertEquals(app.getString(R.string.http_api_root_product), root.getText().toString());
            root.setText(other.url());
            debug.findViewById(R.id.btn_confirm).performClick();
            shadowOf(getMainLooper()).idle();
            assertTrue(UserPreferences.getInstance().isProductEnvironment());

            more.findViewById(R.id.layout_version_update).performClick();
            // The summary comes from the second server, proving that the version check uses the
            // new root.
            assertEquals("另一台服务器的版本", text(runVersionCheck(), R.id.tv_summary));
        } finally {
            // Stopped in finally so a failed assertion does not leave the second server running.
            other.stop();
        }
    }

    /** Runs the started version service as Android would, then opens the dialog activity it starts. */
    private Dialog runVersionCheck() throws Exception {
        // The service start must run before the activity intent is read, since the dialog activity
        // is expected among the activities started after it.
        startVersionService();
        Intent shown = nextStartedActivity();
        assertEquals(UpdateVersionActivity.class.getName(), shown.getComponent().getClassName());
        // setup takes the activity through create, start and resume; the dialog is then read as
        // the latest one created.
        Robolectric.buildActivity(UpdateVersionActivity.class, shown).setup();
        return ShadowDialog.getLatestDialog();
    }

    private void startVersionService() {
        // Reads and removes the next queued service start; if none was queued, the null intent
        // throws on getComponent and fails the test.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
        // create followed by startCommand with flags 0 and start id 1 stands for one start request
        // delivered by the system.
        Robolectric.buildService(UpdateService.class, started).create().startCommand(0, 1);
    }

    private Intent nextStartedActivity() throws Exception {
        // A one-element array lets the lambda keep the intent it pulled, because
        // getNextStartedActivity removes it from the queue and a later call would not return it
        // again.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Casts the found view to TextView; a view of another type under this id would throw
     * ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Same read as the activity version, but searches the dialog's own views.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
