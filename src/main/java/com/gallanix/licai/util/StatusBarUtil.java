/*
 * Adjusts an activity window's status bar: transparency, color, and light or dark icons.
 * Transparency and color choose a path by API level: window calls on Lollipop and later, the
 * translucent flag plus a SystemBarTintManager overlay on KitKat, and nothing below. Dark icons
 * are tried first through two vendor-specific reflection hooks, then the Marshmallow
 * light-status-bar flag. applyDarkStatusIcon and clearDarkStatusIcon return a mode (0 none, 1
 * extra-flags hook, 2 layout-params field hook, 3 system flag) that the two ...Mode methods take
 * to repeat the same path without probing again.
 */
package com.gallanix.licai.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.gallanix.licai.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtil {
    /**
     * 沉浸式状态栏
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setStatusBarTransparent(Activity activity) {
        // On Lollipop and later the translucent flag is cleared, the layout flags let content
        // start at the top of the screen, and the window draws the bar background itself in
        // transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // KitKat has no status bar color API, so only the translucent-status flag is set.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * color is a color resource id, not an ARGB value: it is resolved through getResources on
     * Lollipop and passed as a tint resource on KitKat. The fullscreen flag is added on every API
     * level before the bar is colored.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        //全屏显示
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(activity.getResources().getColor(color));

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The bar is made translucent first so the tint view drawn by SystemBarTintManager
            // shows behind it.
            setStatusBarTransparent(activity);
            SystemBarTintManager tintManager = new SystemBarTintManager(activity);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(color);
        }
    }

    /**
     * 透明状态栏
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setTranslucentFlag(Activity activity, boolean on) {
        // Sets or clears only the translucent-status bit and keeps all other window flags, then
        // writes the params back so the window applies them.
        Window window = activity.getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        window.setAttributes(winParams);
    }

    /**
     * 适配状态栏小图标为黑色
     */
    public static int applyDarkStatusIcon(Activity activity) {
        // Each branch runs only if the earlier ones failed, and the mode records which one worked.
        // Mode 0 covers both pre-KitKat devices and the pre-Marshmallow tint fallback, so that
        // fallback cannot be replayed later.
        int statusIconMode = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (setMiuiDarkStatusIcon(activity.getWindow(), true)) {
                statusIconMode = 1;
            } else if (setMeizuDarkStatusIcon(activity.getWindow(), true)) {
                statusIconMode = 2;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // This replaces every earlier system UI flag with light-status-bar plus
                // layout-fullscreen.
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                statusIconMode = 3;
            } else {
                // Without any dark-icon API, this path makes the bar translucent and tints both
                // the status and navigation bars black.
                setTranslucentFlag(activity, true);
                SystemBarTintManager tintManager = new SystemBarTintManager(activity);
                tintManager.setStatusBarTintEnabled(true);
                tintManager.setNavigationBarTintEnabled(true);
                tintManager.setTintColor(Color.parseColor("#000000"));
            }
        }
        return statusIconMode;
    }

    /**
     * Mirrors applyDarkStatusIcon with dark off. On the Marshmallow path only the light-status-bar
     * bit is cleared and other visibility flags are kept, then the bar is colored black. There is
     * no tint fallback, so pre-Marshmallow devices where neither hook works get mode 0 and no
     * change.
     */
    public static int clearDarkStatusIcon(Activity activity) {
        int statusIconMode = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (setMiuiDarkStatusIcon(activity.getWindow(), false)) {
                statusIconMode = 1;
            } else if (setMeizuDarkStatusIcon(activity.getWindow(), false)) {
                statusIconMode = 2;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decorView = activity.getWindow().getDecorView();
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                setStatusBarBlack(activity);
                statusIconMode = 3;
            }
        }
        return statusIconMode;
    }

    /**
     * Replays a mode returned by applyDarkStatusIcon; 0 or any other value does nothing.
     */
    public static void applyDarkStatusIconMode(Activity activity, int statusIconMode) {
        if (statusIconMode == 1) {
            setMiuiDarkStatusIcon(activity.getWindow(), true);
        } else if (statusIconMode == 2) {
            setMeizuDarkStatusIcon(activity.getWindow(), true);
        } else if (statusIconMode == 3) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * For mode 3 all system UI flags are reset to visible, which also drops layout-fullscreen,
     * whereas clearDarkStatusIcon clears only the light-status-bar bit.
     */
    public static void clearDarkStatusIconMode(Activity activity, int statusIconMode) {
        if (statusIconMode == 1) {
            setMiuiDarkStatusIcon(activity.getWindow(), false);
        } else if (statusIconMode == 2) {
            setMeizuDarkStatusIcon(activity.getWindow(), false);
        } else if (statusIconMode == 3) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }


    /**
     * 适配 魅族 icon
     *
     * @param window 需要设置的窗口
     * @param dark   是否把状态栏文字及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    public static boolean setMeizuDarkStatusIcon(Window window, boolean dark) {
        // Works only where WindowManager.LayoutParams declares both fields looked up below;
        // elsewhere getDeclaredField throws, the exception is swallowed and false is returned with
        // the window untouched.
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The bit comes from a static field, hence the null target. It is set or cleared
                // in the per-window flags field, and setAttributes makes the window apply the
                // change.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }


    /**
     * 状态栏设置成黑色
     *
     * @param activity
     */
    public static void setStatusBarBlack(Activity activity) {
        // Uses the same API-level split as setStatusBarColor, with a fixed black resource and no
        // fullscreen flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.black_000000));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setStatusBarTransparent(activity);
            SystemBarTintManager tintManager = new SystemBarTintManager(activity);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.black_000000);
        }
    }


    /**
     * 适配 miui icon
     *
     * @param window 需要设置的窗口
     * @param dark   是否把状态栏文字及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    public static boolean setMiuiDarkStatusIcon(Window window, boolean dark) {
        // Reads a flag constant from a platform class looked up by name and calls setExtraFlags on
        // the window's runtime class. If either lookup fails, the exception is swallowed and false
        // tells the caller to try the next approach.
        boolean result = false;
        if (window != null) {
            Class<? extends Window> clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (dark) {
                    // Read with the inline comments, the second argument acts as the mask: passing
                    // the flag as both value and mask sets the bit, and passing 0 clears it.
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏透明且黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * Same reflection as the window-based method above, but takes the activity, chooses the value
     * with a conditional and prints the stack trace on failure.
     */
    static boolean setMiuiDarkStatusIconOf(Activity activity, boolean dark) {
        boolean result = false;
        Window window = activity.getWindow();
        Class<? extends Window> clazz = window.getClass();
        try {
            int darkModeFlag = 0;
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            extraFlagField.invoke(activity.getWindow(), dark ? darkModeFlag : 0, darkModeFlag);//状态栏透明且黑色字体
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
