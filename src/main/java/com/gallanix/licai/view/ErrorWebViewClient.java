/*
 * Handles the four-argument onReceivedError: it blanks the view by loading about:blank, then shows
 * the network error string as a toast.
 */
package com.gallanix.licai.view;

import android.app.Activity;

import com.gallanix.licai.R;
import com.gallanix.licai.util.ToastUtils;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 页面加载出错时清空页面并提示网络错误
 */
public class ErrorWebViewClient extends WebViewClient {

    public ErrorWebViewClient(Activity activity) {
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        view.loadUrl("about:blank");
        ToastUtils.showShortRes(R.string.network_error);
    }
}
