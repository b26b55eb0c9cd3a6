/*
 * Template for dialog fragments: onCreateView inflates the subclass's layout without attaching it
 * to the container, then hands the view to initViews before returning it, so controls are wired
 * before the dialog shows. Subclasses must also supply onClick, because the class declares
 * View.OnClickListener without implementing it.
 */
package com.gallanix.licai.basemodule;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 对话框基类：子类给出布局并初始化控件
 */
public abstract class BaseDialogFragment extends DialogFragment implements View.OnClickListener {

    public abstract int getLayoutId();

    public abstract void initViews(View view);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);
        return view;
    }
}
