/*
 * Builds and shows an AlertDialog in one call; the shorter overload passes a null title, which
 * gives a message-only dialog.
 */
package com.gallanix.licai.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

/**
 * 确认对话框
 */
public class DialogUtils {

    /**
     * negative为空时不显示取消按钮；只能通过按钮关闭
     */
    public static AlertDialog showConfirmDialog(Context context, String title, String message,
                                                String positive, String negative,
                                                DialogInterface.OnClickListener positiveListener,
                                                DialogInterface.OnClickListener negativeListener) {
        // Not cancelable, so neither back nor an outside touch dismisses it; a button click still
        // does, even with a null listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positive, positiveListener);
        // isEmpty covers both null and an empty string.
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(negative, negativeListener);
        }
        // show creates and displays the dialog and returns it, so the caller can dismiss it later.
        return builder.show();
    }

    public static AlertDialog showConfirmDialog(Context context, String message,
                                                String positive, String negative,
                                                DialogInterface.OnClickListener positiveListener,
                                                DialogInterface.OnClickListener negativeListener) {
        return showConfirmDialog(context, null, message, positive, negative, positiveListener, negativeListener);
    }
}
