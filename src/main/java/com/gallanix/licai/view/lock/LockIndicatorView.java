/*
 * Draws a small 3 by 3 grid of dots that shows which cells of a pattern are chosen. Cells are
 * numbered from 1 across each row. A cell is drawn with the pressed drawable when its number
 * appears in the answer string, and with the normal one otherwise. setAnswer, appendAnswer and
 * clearAnswer change that string and trigger a redraw. Item size and spacing come from the pressed
 * drawable's intrinsic size, and onMeasure sizes the view to fit the grid exactly.
 */
package com.gallanix.licai.view.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.gallanix.licai.R;

import java.util.Arrays;

/**
 * 九宫格解锁小点
 */

public class LockIndicatorView extends View {
    private static final String TAG="LockIndicatorView";
    private Drawable normalDrawable = null;
    private Drawable pressedDrawable = null;
    /**
     * 九宫格的行 */
    private int rowCount;
    /**
     * 九宫格的列 */
    private int columnCount;
    /**
     * 一个小节点的宽 */
    private int itemWidth;
    /**
     * 一个小节点的高 */
    private int itemHeight;
    /**
     * 节点之间的间距 */
    private int horizontalSpacing;
    /**
     * 节点之间的间距 */
    private int verticalSpacing;

    /**
     * Text searched for each cell's number; in a 3 by 3 grid the numbers 1 to 9 are single digits,
     * so a substring test picks out each cell.
     */
    private String answer;

    public LockIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawables();
    }

    public LockIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawables();
    }

    public LockIndicatorView(Context context) {
        super(context);
        initDrawables();
    }

    /**
     * The fixed sizes are fallbacks used when either drawable is missing; otherwise spacing is two
     * fifths of the item size, so a 40-pixel drawable gives 40*2/5 = 16 pixels between cells.
     */
    private void initDrawables() {
        rowCount = 3;
        columnCount = 3;
        itemWidth = 40;
        itemHeight = 40;
        horizontalSpacing = 5;
        verticalSpacing = 5;
        normalDrawable = getResources().getDrawable(R.drawable.tip_normal);
        pressedDrawable = getResources().getDrawable(R.drawable.tip_pressed);
        if (normalDrawable != null && pressedDrawable != null) {
            itemWidth = pressedDrawable.getIntrinsicWidth();
            itemHeight = pressedDrawable.getIntrinsicHeight();
            horizontalSpacing = itemWidth*2/5;
            verticalSpacing = itemHeight*2/5;
            pressedDrawable.setBounds(0, 0, itemWidth, itemHeight);
            normalDrawable.setBounds(0, 0, itemWidth, itemHeight);
        }
        Log.d(TAG, "W/H="+itemWidth+"/"+itemHeight+",space="+horizontalSpacing+"/"+verticalSpacing);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pressedDrawable == null || normalDrawable == null) {
            return;
        }
        for (int r = 0; r < rowCount; r++) {
            for (int c = 0; c < columnCount; c++) {
                // Cell (r, c) starts at c*(itemWidth+horizontalSpacing),
                // r*(itemHeight+verticalSpacing); with 40 and 16, cell (1, 2) sits at (112, 56)
                // and has number 1*3+2+1 = 6.
                int absoluteX = (itemWidth)*c + horizontalSpacing*c;
                int absoluteY = (itemHeight)*r + verticalSpacing*r;
                // save/translate/restore let both drawables, whose bounds start at (0, 0), be
                // drawn at each cell's offset without changing their bounds.
                canvas.save();
                canvas.translate(absoluteX, absoluteY);
                String currentNumStr = String.valueOf(r*columnCount + c + 1);
                if (!TextUtils.isEmpty(answer)) {
                    if (answer.contains(currentNumStr)) {
                        pressedDrawable.draw(canvas);
                    } else {
                        normalDrawable.draw(canvas);
                    }
                } else {
                    normalDrawable.draw(canvas);
                }
                canvas.restore();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (pressedDrawable == null) {
            return;
        }
        // Width is n items plus n-1 gaps: 3*40 + 2*16 = 152 for a 40-pixel drawable; the incoming
        // measure specs are not consulted.
        int w = columnCount*itemWidth + horizontalSpacing*(columnCount-1);
        int h = rowCount*itemHeight + verticalSpacing*(rowCount-1);
        setMeasuredDimension(w, h);
    }

    public void setAnswer(int[] answer) {
        // Arrays.toString gives text such as "[1, 5, 9]", and onDraw then marks cells 1, 5 and 9
        // as pressed.
        this.answer = Arrays.toString(answer);
        Log.d(TAG, "setAnswer: lockPassStr="+this.answer);
        invalidate();
    }

    public void appendAnswer(int num) {
        // Appends the digit to the current text, so after clearAnswer(), appendAnswer(4) then
        // appendAnswer(7) leaves "47" and marks cells 4 and 7.
        this.answer = answer + num;
        invalidate();
    }

    public void clearAnswer() {
        this.answer = "";
        invalidate();
    }
}
