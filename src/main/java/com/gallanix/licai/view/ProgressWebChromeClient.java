/*
 * Mirrors page state onto two views: the title goes into a TextView and loading progress into a
 * ProgressBar, which hides at 100 and reappears with the next value below it.
 */
package com.gallanix.licai.view;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * 显示网页标题和加载进度，加载完隐藏进度条
 */
public class ProgressWebChromeClient extends WebChromeClient {
    private final TextView titleView;
    private final ProgressBar progressBar;

    public ProgressWebChromeClient(TextView titleView, ProgressBar progressBar) {
        this.titleView = titleView;
        this.progressBar = progressBar;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        titleView.setText(title);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress == 100) {
            progressBar.setVisibility(View.GONE);
        } else {
            // Progress 10, 60, 100 shows 10, then 60, then hides; a following load at 5 shows the
            // bar again.
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }
}
