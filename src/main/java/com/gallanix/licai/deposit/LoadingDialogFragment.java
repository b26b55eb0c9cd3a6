/*
 * Shows a titleless loading dialog that stays open on outside touches. It is sized to a 250 dp
 * square in onResume, after the dialog window exists.
 */
package com.gallanix.licai.deposit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.gallanix.licai.R;
import com.gallanix.licai.util.DensityUtil;

/**
 * 加载中提示界面
 */

public class LoadingDialogFragment extends DialogFragment {
    private View loadingView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        loadingView = inflater.inflate(R.layout.layout_loading_view, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        return loadingView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        if (window != null) {
            // Resizes on every resume; if the window is null the dialog keeps its default size.
            window.setLayout(DensityUtil.dpToPx(getActivity(), 250), DensityUtil.dpToPx(getActivity(), 250));
        }
    }
}
