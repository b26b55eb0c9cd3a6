/*
 * Exercises the gesture lock screens by sending touch sequences across the real 3×3 pad, then
 * reading the results from the tips text, from pixels of the rendered views and from the server.
 * One account starts without a gesture. The other is logged in and has its server gesture
 * (signCipher) saved into the GesturePasswordManager, the same one the screens use. serverGesture
 * logs in again to read what the server holds after each change. Native graphics mode lets
 * render() draw real pixels, which the colour checks need. Dialogs and started activities are read
 * from Robolectric shadows.
 */
package com.gallanix.licai;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.gallanix.licai.activity.Activity_Welcome;
import com.gallanix.licai.activity.ChangeGesturePasswordActivity;
import com.gallanix.licai.activity.GestureLoginActivity;
import com.gallanix.licai.activity.LoginActivity;
import com.gallanix.licai.activity.MainActivity;
import com.gallanix.licai.activity.ManagePasswordActivity;
import com.gallanix.licai.activity.ResetPasswordActivity;
import com.gallanix.licai.activity.SetGesturePasswordActivity;
import com.gallanix.licai.util.GesturePasswordManager;
import com.gallanix.licai.util.StringUtils;
import com.gallanix.licai.util.UserPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;


/**
 * The gesture lock: set, change, turn off, the password manager, unlock and the lock at start,
 * drawn on the real pad with touch events against the stand-in server.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GestureLockTest extends AppTestCase {
    /**
     * NEW_USER starts without a gesture lock, and the set-gesture tests rely on that.
     */
    private static final String NEW_USER = "13800138000", NEW_PWD = "abc12345";
    /**
     * LOCKED_USER has a gesture on the server, and storedPatternUnlocks shows it is SEED_GESTURE.
     */
    private static final String LOCKED_USER = "13900139000", LOCKED_PWD = "qwe12345";
    /**
     * Cells are numbered 1 to 9 row by row, so 1,2,3,6,9 runs along the top row and then down the
     * right column.
     */
    private static final int[] SEED_GESTURE = {1, 2, 3, 6, 9};
    private static final String LOCKED_OUT = "您已经连续5次输错手势，请重新登录";

    /**
     * The test shares the app's own store, so it can seed the lock and check what the screens
     * saved.
     */
    private final GesturePasswordManager store = AppController.getInstance().getUserStore();

    @Test
    public void setGestureDrawnTwiceIsSavedOnServerAndInStore() throws Exception {
        login(NEW_USER, NEW_PWD);
        SetGesturePasswordActivity screen = Robolectric.setupActivity(SetGesturePasswordActivity.class);
        // Four cells is the minimum length. The first drawing asks to be drawn again and lights
        // cells 1236 on the indicator.
        draw(screen, 1, 2, 3, 6);
        assertEquals("再次绘制 , 确认解锁图案", tips(screen));
        assertEquals("1236", litCells(screen));
        draw(screen, 1, 2, 3, 6);
        // Saving waits on a server reply, so the test waits until the screen is finishing.
        waitFor(screen::isFinishing);
        assertTrue(store.hasGestureLock());
        assertArrayEquals(new int[]{1, 2, 3, 6}, store.getGesturePattern());
        assertEquals("1236", serverGesture(NEW_USER, NEW_PWD));
    }

    @Test
    public void setGestureRefusesTooShortAndMismatchWithoutUsingUpTries() throws Exception {
        login(NEW_USER, NEW_PWD);
        SetGesturePasswordActivity screen = Robolectric.setupActivity(SetGesturePasswordActivity.class);
        // Three cells are refused as too short, and nothing is lit on the indicator.
        draw(screen, 1, 2, 3);
        assertEquals("至少连接4个点 , 请重新输入", tips(screen));
        assertEquals("", litCells(screen));
        draw(screen, 7, 8, 9, 6);
        // Six mismatches, more than the five tries allowed elsewhere, all get the mismatch tip.
        // Mismatches while setting a gesture are therefore not counted against the user.
        for (int i = 0; i < 6; i++) {
            draw(screen, 7, 8, 9, 5);
            assertEquals("与上一次绘制不一致 , 请重新绘制", tips(screen));
        }
        // litCells scans cells 1 to 9 in order, so the first drawing 7,8,9,6 reads as "6789". The
        // server below keeps the drawing order, "7896".
        assertEquals("6789", litCells(screen));
        assertFalse(store.hasGestureLock());
        draw(screen, 7, 8, 9, 6);
        waitFor(screen::isFinishing);
        assertEquals("7896", serverGesture(NEW_USER, NEW_PWD));
    }

    @Test
    public void passwordManagerShowsStoreStateAndOpensItsScreens() throws Exception {
        login(NEW_USER, NEW_PWD);
        // Passing true for EXTRA_IS_EXIST_PASSWORD is what makes the first row read as changing
        // the login password.
        ActivityController<ManagePasswordActivity> controller = Robolectric.buildActivity(ManagePasswordActivity.class,
                new Intent().putExtra(ManagePasswordActivity.EXTRA_IS_EXIST_PASSWORD, true)).setup();
        ManagePasswordActivity manage = controller.get();
        assertEquals("修改登录密码", ((TextView) manage.findViewById(R.id.tv_change_login_password)).getText());
        manage.findViewById(R.id.layout_change_login_password).performClick();
        Intent next = shadowOf(manage).getNextStartedActivity();
        assertEquals(ResetPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("修改密码", next.getStringExtra("title"));
        Switch gestureSwitch = (Switch) manage.findViewById(R.id.switch_gesture_password);
        // With the lock off, the switch is unchecked and the change row is hidden.
        assertFalse(gestureSwitch.isChecked());
        assertFalse(manage.findViewById(R.id.layout_change_gesture_password).isShown());
        manage.findViewById(R.id.layout_open_gesture_password).performClick();
        assertEquals(SetGesturePasswordActivity.class.getName(),
                shadowOf(manage).getNextStartedActivity().getComponent().getClassName());

        // Back from setting it: the switch and the change row follow the store, nothing else opens.
        store.setGestureEnabled(true);
        store.saveGesturePattern(new int[]{1, 2, 3, 6});
        // Stepping the lifecycle back to resumed acts like a return from the set screen, so the
        // switch and row must be read from the store again.
        controller.pause().stop().restart().start().resume();
        assertTrue(gestureSwitch.isChecked());
        assertTrue(manage.findViewById(R.id.layout_change_gesture_password).isShown());
        // Returning must not start another screen by itself.
        assertNull(shadowOf(manage).getNextStartedActivity());
        manage.findViewById(R.id.layout_change_gesture_password).performClick();
        next = shadowOf(manage).getNextStartedActivity();
        assertEquals(ChangeGesturePasswordActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra(ChangeGesturePasswordActivity.EXTRA_DELETE_GESTURE_PASSWORD, true));
        gestureSwitch.performClick();
        next = shadowOf(manage).getNextStartedActivity();
        assertTrue(next.getBooleanExtra(ChangeGesturePasswordActivity.EXTRA_DELETE_GESTURE_PASSWORD, false));
    }

    @Test
    public void changeGestureChecksOldPatternThenSavesNewOne() throws Exception {
        lockedUser();
        ChangeGesturePasswordActivity screen = Robolectric.setupActivity(ChangeGesturePasswordActivity.class);
        assertEquals("请输入旧手势密码", tips(screen));
        // A wrong old pattern uses up one of five tries, which leaves 4.
        draw(screen, 1, 2, 3, 6, 5);
        assertEquals("密码错误，还可以再输入4次", tips(screen));
        draw(screen, SEED_GESTURE);
        assertEquals("请绘制新手势密码", tips(screen));
        draw(screen, 7, 5, 3, 6);
        assertEquals("再次绘制 , 确认解锁图案", tips(screen));
        // The change screen shows its own mismatch wording, which differs from the set screen's.
        draw(screen, 7, 5, 3, 2);
        assertEquals("与上次绘制不一致，请重新绘制", tips(screen));
        draw(screen, 7, 5, 3, 6);
        waitFor(screen::isFinishing);
        assertArrayEquals(new int[]{7, 5, 3, 6}, store.getGesturePattern());
        assertEquals("7536", serverGesture(LOCKED_USER, LOCKED_PWD));
    }

    @Test
    public void turnOffGestureAfterOldPattern() throws Exception {
        lockedUser();
        ChangeGesturePasswordActivity screen = Robolectric.buildActivity(ChangeGesturePasswordActivity.class,
                new Intent().putExtra(ChangeGesturePasswordActivity.EXTRA_DELETE_GESTURE_PASSWORD, true)).setup().get();
        draw(screen, SEED_GESTURE);
        assertEquals("关闭成功", tips(screen));
        waitFor(screen::isFinishing);
        assertFalse(store.hasGestureLock());
        assertEquals(0, store.getGesturePattern().length);
        // The app's "off" value: a single digit, which password login reads as no gesture.
        assertEquals(1, serverGesture(LOCKED_USER, LOCKED_PWD).length());
    }

    @Test
    public void fiveWrongOldPatternsEndInReLoginDialog() throws Exception {
        lockedUser();
        ChangeGesturePasswordActivity screen = Robolectric.setupActivity(ChangeGesturePasswordActivity.class);
        // Five wrong drawings count the remaining tries down from 4 to 0. The fifth one opens the
        // lock-out dialog.
        for (int left = 4; left >= 0; left--) {
            draw(screen, 9, 8, 7, 4);
            assertEquals("密码错误，还可以再输入" + left + "次", tips(screen));
        }
        clickOk(LOCKED_OUT);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // An empty stored mobile means the login was cleared.
        assertEquals("", UserPreferences.getInstance().getUserMobile());
    }

    @Test
    public void storedPatternUnlocks() throws Exception {
        lockedUser();
        GestureLoginActivity screen = Robolectric.setupActivity(GestureLoginActivity.class);
        draw(screen, SEED_GESTURE);
        // A correct unlock finishes the screen without starting another one and keeps the lock.
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(store.hasGestureLock());
    }

    @Test
    public void unlockRefusesTooShortAndWrongPatternInRed() throws Exception {
        lockedUser();
        GestureLoginActivity screen = Robolectric.setupActivity(GestureLoginActivity.class);
        // The too-short drawing is refused without using a try, which is why the wrong drawing
        // that follows still leaves 4.
        draw(screen, 1, 2);
        assertEquals("验证密码不能少于4位", tips(screen));
        draw(screen, 1, 2, 3, 5);
        assertEquals("密码错误，还可以再输入4次", tips(screen));
        // 0xffff0000 is opaque red in ARGB. Cell 5 was part of the wrong drawing, and it is drawn
        // in red.
        assertEquals(0xffff0000, pixelAtCell(screen.findViewById(R.id.lock_group), 5));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void fiveWrongUnlocksClearLoginAndResetGestureOnServer() throws Exception {
        lockedUser();
        GestureLoginActivity screen = Robolectric.setupActivity(GestureLoginActivity.class);
        for (int i = 0; i < 5; i++) {
            draw(screen, 1, 2, 3, 5);
        }
        assertEquals("密码错误，还可以再输入0次", tips(screen));
        // Once the tries are used up, even the right pattern no longer unlocks the screen.
        draw(screen, SEED_GESTURE);
        assertFalse(screen.isFinishing());
        assertEquals("", UserPreferences.getInstance().getUserMobile());
        clickOk(LOCKED_OUT);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The server reset is a separate request, so the test waits until a fresh login returns an
        // empty gesture.
        waitFor(() -> serverGesture(LOCKED_USER, LOCKED_PWD).isEmpty());
    }

    @Test
    public void forgotGestureOtherAccountAndBack() throws Exception {
        lockedUser();
        GestureLoginActivity screen = Robolectric.setupActivity(GestureLoginActivity.class);
        // The back key on its own must not finish the lock screen.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.tv_use_other_account).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", UserPreferences.getInstance().getUserMobile());
        // Switching to another account clears the local login but leaves the server's gesture as
        // it was.
        assertEquals(StringUtils.joinDigits(SEED_GESTURE), serverGesture(LOCKED_USER, LOCKED_PWD));

        // The test logs in again so that the forgotten-gesture path starts from a fresh locked
        // state.
        lockedUser();
        screen = Robolectric.setupActivity(GestureLoginActivity.class);
        screen.findViewById(R.id.tv_forget_gesture_password).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", UserPreferences.getInstance().getUserMobile());
        waitFor(() -> serverGesture(LOCKED_USER, LOCKED_PWD).isEmpty());
    }

    @Test
    public void startWithGestureLockAsksForPatternThenOpensMain() throws Exception {
        lockedUser();
        Activity welcome = Robolectric.setupActivity(Activity_Welcome.class);
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.view_pager_welcome);
        // The test moves to page 3 and clicks every pager child that has a click listener, which
        // reaches the page's enter button without depending on child order.
        pager.setCurrentItem(3);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) pager.getChildAt(i).performClick();
        }
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(GestureLoginActivity.class.getName(), next.getComponent().getClassName());
        // With a lock stored, the welcome screen finishes and opens the lock screen, and drawing
        // the seed pattern then leads to MainActivity.
        assertTrue(welcome.isFinishing());
        GestureLoginActivity lock = Robolectric.buildActivity(GestureLoginActivity.class, next).setup().get();
        draw(lock, SEED_GESTURE);
        assertEquals(MainActivity.class.getName(),
                shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }

    /** Logs in the seed user who has a gesture and stores it as the app's password login does. */
    private void lockedUser() throws Exception {
        // signCipher holds the gesture as digits, and parseDigits turns them into cell numbers for
        // the store.
        String gesture = login(LOCKED_USER, LOCKED_PWD).getSignCipher();
        store.setGestureEnabled(true);
        store.saveGesturePattern(StringUtils.parseDigits(gesture));
    }

    /** The gesture the server returns (signCipher) at the user's next password login. */
    private String serverGesture(String mobile, String password) throws Exception {
        return login(mobile, password).getSignCipher();
    }

    /** Draws through the cells (1..9, row by row) with one finger on the screen's gesture pad. */
    private static void draw(Activity screen, int... cells) {
        // Sends DOWN at the first cell, MOVE at each cell after it and UP at the last point, all
        // with the same down time. UP reuses the last point, so at least one cell is needed.
        View pad = screen.findViewById(R.id.lock_group);
        long start = SystemClock.uptimeMillis();
        float[] at = null;
        for (int i = 0; i < cells.length; i++) {
            at = cellCenter(pad, cells[i]);
            touch(pad, start, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, at);
        }
        touch(pad, start, MotionEvent.ACTION_UP, at);
        // Idling runs the work the touches posted, so the tips and the store are updated before
        // the assertions.
        shadowOf(getMainLooper()).idle();
    }

    private static void touch(View pad, long downTime, int action, float[] at) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, at[0], at[1], 0);
        pad.dispatchTouchEvent(event);
        event.recycle();
    }

    private static float[] cellCenter(View pad, int cell) {
        // The grid is a centred square. For a 900×1200 pad the size is 300 and the vertical offset
        // is 150, so cell 5 is at (450, 600).
        float size = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
        return new float[]{(pad.getWidth() - 3 * size) / 2 + size * ((cell - 1) % 3 + 0.5f),
                (pad.getHeight() - 3 * size) / 2 + size * ((cell - 1) / 3 + 0.5f)};
    }

    private static int pixelAtCell(View view, int cell) {
        float[] at = cellCenter(view, cell);
        // Renders the view as it is now and reads the pixel at the centre of the cell.
        return render(view).getPixel((int) at[0], (int) at[1]);
    }

    private static Bitmap render(View view) {
        // Uses full ARGB pixels, so the colour comparisons check alpha too. Bitmap.createBitmap
        // throws when the view has zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The cells of the small indicator drawn in its "pressed" colour. */
    private static String litCells(Activity screen) {
        View indicator = screen.findViewById(R.id.lock_indicator);
        Bitmap bitmap = render(indicator);
        // The pressed colour resource is resolved to the ARGB int that getPixel returns.
        int pressed = screen.getResources().getColor(R.color.orange_E94A00);
        StringBuilder lit = new StringBuilder();
        for (int cell = 1; cell <= 9; cell++) {
            // The indicator is sampled at the centre of each third: for a width of 120, cell 6 is
            // in column 2, giving x = 120 × 5 / 6 = 100.
            if (bitmap.getPixel(indicator.getWidth() * (2 * ((cell - 1) % 3) + 1) / 6,
                    indicator.getHeight() * (2 * ((cell - 1) / 3) + 1) / 6) == pressed) {
                lit.append(cell);
            }
        }
        return lit.toString();
    }

    private static String tips(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_tips)).getText().toString();
    }

    private static void clickOk(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An AlertDialog shows its message in android.R.id.message. The positive button is clicked
        // after the text has been checked.
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
