/*
 * A TextView that counts from one number to another. Setters store the range, duration and end
 * listener, and start runs a ValueAnimator that writes each frame's value with two decimals, then
 * the exact target.
 */
package com.gallanix.licai.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

import java.util.Locale;

/**
 * 数字滚动显示的TextView，保留两位小数
 */
public class RiseNumberTextView extends AppCompatTextView {
    private float fromNumber;
    private float toNumber;
    private long duration = 1000;
    private OnEndListener onEndListener;

    public interface OnEndListener {
        void onEnd();
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 从0滚动到number
     */
    public void setNumber(float number) {
        setNumberRange(0, number);
    }

    public void setNumberRange(float from, float to) {
        // Stored only; the values are read when start runs, so set them first.
        fromNumber = from;
        toNumber = to;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSize(int sp) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setColor(String color) {
        setTextColor(Color.parseColor(color));
    }

    public void setOnEndListener(OnEndListener listener) {
        this.onEndListener = listener;
    }

    public void start() {
        // Each call builds a new animator from the current fields; the default duration is 1000ms.
        ValueAnimator animator = ValueAnimator.ofFloat(fromNumber, toNumber);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                showNumber((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also fires after a cancel, so the exact target always ends up
                // shown: 88.8 ends as 88.80 whatever the last frame was.
                showNumber(toNumber);
                if (onEndListener != null) {
                    onEndListener.onEnd();
                }
            }
        });
        animator.start();
    }

    private void showNumber(float number) {
        // A fixed locale keeps the decimal point from following the device language.
        setText(String.format(Locale.CHINA, "%.2f", number));
    }
}
