/*
 * Lets horizontal scrolling be switched off; vertical scrolling is untouched.
 */
package com.gallanix.licai.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 可关闭横向滚动的LinearLayoutManager
 */
public class NoScrollLinearLayoutManager extends LinearLayoutManager {
    private boolean scrollEnabled = true;

    public NoScrollLinearLayoutManager(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    @Override
    public boolean canScrollHorizontally() {
        // Still needs super to agree, which it does only for horizontal orientation.
        return scrollEnabled && super.canScrollHorizontally();
    }
}
