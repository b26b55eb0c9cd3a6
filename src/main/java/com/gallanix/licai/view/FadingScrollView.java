/*
 * Ties a view's alpha to the vertical scroll offset; nothing changes until setFadingView is given
 * a view.
 */
package com.gallanix.licai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 滚动时让指定View渐显：滚动0到FADE_DISTANCE_DP之间透明度从0到1
 */
public class FadingScrollView extends ScrollView {
    private static final int FADE_DISTANCE_DP = 150;
    private View fadingView;

    public FadingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFadingView(View view) {
        this.fadingView = view;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (fadingView != null) {
            float distance = FADE_DISTANCE_DP * getResources().getDisplayMetrics().density;
            // With density 2 the distance is 300px: an offset of 150 gives 0.5, and 600 is capped
            // at 1.
            fadingView.setAlpha(Math.min(1f, t / distance));
        }
    }
}
