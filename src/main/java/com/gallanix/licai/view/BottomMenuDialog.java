/*
 * The constructor inflates a layout and routes clicks on the given ids to onClick, which forwards
 * the view and the dialog to the listener if one is set.
 */
package com.gallanix.licai.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

/**
 * 由布局生成的对话框，列出的id被点击时通知OnMenuClickListener；关闭由调用方负责
 */
public class BottomMenuDialog extends Dialog implements View.OnClickListener {
    private OnMenuClickListener listener;

    public interface OnMenuClickListener {
        void onMenuClick(BottomMenuDialog dialog, View view);
    }

    public BottomMenuDialog(Context context, int layoutResId, int[] clickableIds) {
        super(context);
        // Must come before setContentView, because window features can't be requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResId);
        // 透明窗口，显示布局自己的背景
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        for (int id : clickableIds) {
            // Each id must exist in the layout, because the lookup's result is used directly.
            findViewById(id).setOnClickListener(this);
        }
    }

    public void setClickListener(OnMenuClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onMenuClick(this, v);
        }
    }
}
