/*
 * Reads the default display's metrics and adds a pixel offset to the top margin of an activity's
 * root content view.
 */
package com.gallanix.licai.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.jetbrains.annotations.NotNull;

public class DisplayUtils {

    /**
     * Each call fills a new DisplayMetrics from the default display of the window service reached
     * through the given context.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    public static double getDensity(@NotNull Context context) {
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        return displayMetrics.density;
    }

    /**
     * Takes the first child of the content frame found from content, so that frame must have at
     * least one child. When the child's layout params support margins, height is added to its top
     * margin as raw pixels; any other params are left unchanged.
     */
    public static void setTopMargin(int height, View content) {
        ViewGroup contentParent = content.findViewById(android.R.id.content);
        ViewGroup viewGroup = (ViewGroup) contentParent.getChildAt(0);
        ViewGroup.LayoutParams lp = viewGroup.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            getDensity(content.getContext());
            ((ViewGroup.MarginLayoutParams) lp).topMargin += Math.round(height);
        }
    }


}
