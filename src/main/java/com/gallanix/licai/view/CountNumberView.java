/*
 * Text view that counts a number up or down. animateNumber stores a format and drives an
 * ObjectAnimator on the "number" property, which calls setNumber on each frame to redraw the
 * formatted value over 1.5 seconds with ease-in-out timing.
 */
package com.gallanix.licai.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

public class CountNumberView extends AppCompatTextView {
    /**
     * Two decimals, minimum width 1: 1234.5 shows as "1234.50", while FORMAT_INTEGER shows 2.6 as
     * "3".
     */
    public static final String FORMAT_TWO_DECIMALS = "%1$01.2f";
    public static final String FORMAT_INTEGER = "%1$01.0f";
    private float number;
    private String format;
    private int duration = 1500;
    public CountNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(1);
    }

    public void animateNumber(double start, double finial, String format) {
        if (TextUtils.isEmpty(format)) {
            this.format = FORMAT_INTEGER;
        } else {
            this.format = format;
        }
        // Values are animated as float, so the double overload keeps only float precision.
        ObjectAnimator anim = ObjectAnimator.ofFloat(this, "number", (float) start, (float) finial);
        anim.setDuration(duration);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.start();
    }

    public void animateNumber(int start, int finial, String format) {
        if (TextUtils.isEmpty(format)) {
            this.format = FORMAT_INTEGER;
        } else {
            this.format = format;
        }
        ObjectAnimator anim = ObjectAnimator.ofFloat(this, "number", start, finial);
        anim.setDuration(duration);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.start();
    }

    public float getNumber() {
        return number;
    }

    /**
     * Called by the animator through the "number" property name. format must already be set by
     * animateNumber, because it starts null.
     */
    public void setNumber(float number) {
        this.number = number;
        setText(String.format(format, number));
    }
}
