/*
 * A ViewFlipper whose children are single-line TextViews built from strings. The constructor fixes
 * a 3-second flip interval and a 500ms vertical slide, and setItems rebuilds the children.
 * Flipping starts only when the caller calls startFlipping.
 */
package com.gallanix.licai.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * 上下滚动的公告栏，每条是一个TextView；startFlipping/stopFlipping继承自ViewFlipper
 */
public class MarqueeView extends ViewFlipper {
    private static final long ANIM_DURATION = 500;
    private MarqueeItemClickListener itemClickListener;

    public interface MarqueeItemClickListener {
        void onItemClick(int position, TextView textView);
    }

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(3000);
        // The entering item slides up from below, and the leaving item slides up out of view.
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    private static Animation slide(float fromY, float toY) {
        // RELATIVE_TO_SELF makes the values fractions of the view's own height, so 1f is one full
        // height.
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(ANIM_DURATION);
        return animation;
    }

    /**
     * 替换全部条目
     */
    public void setItems(List<String> items) {
        // Old items are dropped first, so an empty list leaves the flipper empty.
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            // Copied into a final local so each click listener reports its own index.
            final int position = i;
            final TextView textView = new TextView(getContext());
            textView.setText(items.get(i));
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextColor(Color.parseColor("#333333"));
            textView.setTextSize(13);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it may be set before or after
                    // setItems.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, textView);
                    }
                }
            });
            addView(textView);
        }
    }

    public void setOnItemClickListener(MarqueeItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
