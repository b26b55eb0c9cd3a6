/*
 * ScrollView that intercepts a touch stream only when its own interception logic agrees and the
 * gesture detector reports a scroll whose vertical distance exceeds the horizontal one. Mostly
 * sideways drags therefore stay with child views.
 */
package com.gallanix.licai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 只在纵向滑动占主导时拦截触摸事件的ScrollView
 */
public class CustomScrollView extends ScrollView {
    private GestureDetector gestureDetector;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(new VerticalScrollListener());
        setFadingEdgeLength(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // With &&, the detector is fed only the events for which super already returned true.
        return super.onInterceptTouchEvent(e)
                && gestureDetector.onTouchEvent(e);
    }

    class VerticalScrollListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {

            // For example, distanceX 3 and distanceY 10 gives true.
            return (Math.abs(distanceY) > Math.abs(distanceX));

        }
    }
}
