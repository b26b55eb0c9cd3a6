/*
 * Takes a theme and a layout resource; with cancelable false, neither the back key nor a touch
 * outside dismisses it.
 */
package com.gallanix.licai.b;

import android.app.Dialog;
import android.content.Context;

/**
 * 指定主题和布局的对话框，构造时即设置内容，show之前即可findViewById
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int themeResId, int layoutResId, boolean cancelable) {
        super(context, themeResId);
        setContentView(layoutResId);
        setCancelable(cancelable);
    }
}
