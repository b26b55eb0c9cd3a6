/*
 * Shows centered toasts through one shared Toast and view, so a new message replaces the current
 * text instead of queuing another toast. prepareToast creates both from the application context on
 * first use and reattaches the view before each show. Any exception while showing is logged and
 * not rethrown.
 */
package com.gallanix.licai.util;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.gallanix.licai.app.MissLuApplication;

/**
 * 使用单例模式，避免Toast连续点击重复出现，时间延迟长
 */
public class ToastUtils {
    //提示文本
    private static Toast toast;
    //View
    private static View toastView;

    //禁止实例化
    private ToastUtils() {
    }

    /**
     * 准备Toast
     */
    private static void prepareToast() {
        if (toast == null) {
            // A Toast built with the constructor has no view of its own, and setText needs the
            // layout that makeText creates; the view of a throwaway makeText toast supplies it.
            toast = new Toast(MissLuApplication.getAppContext());
        }
        if (toastView == null) {
            toastView = Toast.makeText(MissLuApplication.getAppContext(), "",
                    Toast.LENGTH_SHORT).getView();
        }
        toast.setView(toastView);
    }

    /**
     * 弹出Android系统短时间显示Toast
     */
    public static void showShort(CharSequence cs) {
        showText(cs, Toast.LENGTH_SHORT);
    }

    /**
     * 弹出Android系统短时间显示Toast
     */
    public static void showShortRes(int resId) {
        showResText(resId, Toast.LENGTH_SHORT);
    }

    /**
     * 弹出Android系统默认Toast
     */
    public static void showDefault(CharSequence cs) {
        showText(cs, Toast.LENGTH_SHORT);
    }

    /**
     * 弹出Toast系统长时间显示Toast
     */
    public static void showLongRes(int resId) {
        showResText(resId, Toast.LENGTH_LONG);
    }

    /**
     * 展示Toast
     *
     * @param cs
     * @param duration
     */
    private static void showText(CharSequence cs, int duration) {
        try {
            prepareToast();
            toast.setText(cs);
            toast.setDuration(duration);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    private static void showResText(int resId, int duration) {
        // Resource id 0 is never a valid resource, so nothing is shown.
        if (resId == 0) {
            return;
        }
        try {
            prepareToast();
            toast.setText(resId);
            toast.setDuration(duration);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * 取消Toast
     */
    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }
}
