/*
 * Configures the Tencent SDK WebView it extends on every constructor path: it enables JavaScript,
 * does not block network images, and removes any JavaScript interfaces registered under the three
 * listed names so page scripts cannot call them.
 */
package com.gallanix.licai.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

public class CustomWebView extends WebView{

	public CustomWebView(Context context) {
		super(context);
		initSettings ();
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSettings();
	}

	public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSettings();
	}
	
	private void initSettings() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setBlockNetworkImage(false);
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
	}
	
}
