/*
 * Opens one of two web view screens and passes the page URL and title as intent extras.
 */
package com.gallanix.licai.util;

import android.content.Context;
import android.content.Intent;

import com.gallanix.licai.activity.Activity_WebView;
import com.gallanix.licai.activity.Activity_WebViewBanner;

/**
 * 通过intent携带相关的参数，进入不同的webView
 */
public class WebViewNavigator {
    public static void openPaymentWeb(Context context, String webUrl, String webTitle) {
        Intent intent = new Intent(context, Activity_WebView.class);
        // The keys here start with "payment_" and the banner keys start with "banner_", so each
        // target activity must read its own pair.
        intent.putExtra("payment_web_url", webUrl);
        intent.putExtra("payment_web_title", webTitle);
        context.startActivity(intent);
    }

    public static void openBannerWeb(Context context, String webUrl, String webTitle) {
        Intent intent = new Intent(context, Activity_WebViewBanner.class);
        intent.putExtra("banner_web_url", webUrl);
        intent.putExtra("banner_web_title", webTitle);
        context.startActivity(intent);
    }

}
