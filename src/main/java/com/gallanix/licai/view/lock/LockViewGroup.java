/*
 * Draws a 3x3 grid and turns a touch gesture into an ordered list of point numbers, which
 * finishPattern judges against the stored answer. Touch handling updates the selected list, the
 * drawing and error flags and the last touch position, and onDraw reads them to paint. An answer
 * from setAnswer means verifying mode; one taken from a first drawing does not. clearPattern drops
 * the answer, while clearPatternDelayed and each new touch only wipe the board.
 */
package com.gallanix.licai.view.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 九宫格手势密码盘，点按行编号1..9
 * <p>
 * 没有答案时，第一次画出的图案成为答案（onFirstPatternDrawn），再画一次与之比对（确认）；
 * setAnswer设置答案时为验证模式：画错减少剩余次数，次数为0后不再响应触摸，直到再次setMaxTryTimes。
 * 少于4个点：onPatternTooShort；验证模式下接着回调onVerifyTooShort，不计次数。
 */
public class LockViewGroup extends View {
    private static final int MIN_POINTS = 4;
    private static final int DEFAULT_SIZE_DP = 280;

    private IndicatorStyle style = IndicatorStyle.createDefault();
    private LockListener listener;
    // null: 还没有答案，下一次绘制是第一次绘制
    private int[] answer;
    // 答案来自setAnswer（验证旧密码），而不是第一次绘制
    private boolean verifying;
    /**
     * Defaults to 5 tries and is checked at the top of onTouchEvent.
     */
    private int remainingTimes = 5;

    /**
     * Point numbers 1..9 in the order reached; each appears at most once.
     */
    private final List<Integer> selected = new ArrayList<>();
    private boolean drawing;
    private boolean error;
    private float touchX;
    private float touchY;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * One shared instance, so removeCallbacks can cancel a pending clear.
     */
    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            resetBoard();
        }
    };

    public interface LockListener {
        /** 选中一个点，number为1..9 */
        void onPointSelected(int number);

        /** 绘制新图案（或确认）时连接的点少于4个 */
        void onPatternTooShort();

        /** 没有答案时画出的第一个图案，之后它就是要确认的答案 */
        void onFirstPatternDrawn(int[] pattern);

        /** 与答案一致 */
        void onPatternConfirmed(int[] pattern);

        /** 与答案不一致，remainingTimes为剩余次数 */
        void onWrongPattern(int remainingTimes);

        /** 验证模式下连接的点少于4个 */
        void onVerifyTooShort();
    }

    public LockViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setConfig(IndicatorStyle style) {
        this.style = style;
        invalidate();
    }

    public void setMaxTryTimes(int times) {
        this.remainingTimes = times;
    }

    /**
     * 设置要验证的答案；null或空数组表示没有答案
     */
    public void setAnswer(int[] answer) {
        this.answer = answer == null || answer.length == 0 ? null : answer;
        this.verifying = this.answer != null;
    }

    public void setOnLockListener(LockListener listener) {
        this.listener = listener;
    }

    /**
     * seconds秒后清空盘面（保留答案）
     */
    public void clearPatternDelayed(long seconds) {
        // Removing first keeps at most one clear pending: 2 seconds posts a single 2000ms delay.
        removeCallbacks(clearRunnable);
        postDelayed(clearRunnable, seconds * 1000);
    }

    /**
     * 立即清空盘面并丢弃答案，下一次绘制算作第一次绘制
     */
    public void clearPattern() {
        removeCallbacks(clearRunnable);
        answer = null;
        verifying = false;
        resetBoard();
    }

    private void resetBoard() {
        selected.clear();
        drawing = false;
        error = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted size is 280dp, which is 840px at density 3; resolveSize uses a fixed parent
        // size, caps under AT_MOST and keeps 840 when unspecified.
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    // 九宫格是居中的正方形，每格边长cellSize
    private float cellSize() {
        int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // The grid is a square, so a 900x840 content area gives 280px cells.
        return Math.min(w, h) / 3f;
    }

    private float centerX(int index) {
        int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        // Centers the grid on the spare width, with the column taken as index % 3: for 900x840
        // with no padding, the centers are 170, 450 and 730.
        return getPaddingLeft() + (w - cellSize() * 3) / 2 + cellSize() * (index % 3 + 0.5f);
    }

    private float centerY(int index) {
        int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        return getPaddingTop() + (h - cellSize() * 3) / 2 + cellSize() * (index / 3 + 0.5f);
    }

    private float ringRadius() {
        // The hit circle and the drawn ring share this radius, a third of a cell.
        return cellSize() / 3;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 次数用完后锁定
        if (remainingTimes <= 0) {
            // False refuses the whole gesture. If the count hits 0 on an UP, the wrong pattern
            // stays shown until a clear is called.
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Cancels a pending delayed clear so it can't wipe the new drawing, then drops the
                // old pattern and error state.
                removeCallbacks(clearRunnable);
                resetBoard();
                drawing = true;
                selectPointAtTouch();
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    selectPointAtTouch();
                }
                break;
            case MotionEvent.ACTION_UP:
                // An UP after ACTION_CANCEL, which cleared drawing, finishes nothing.
                if (drawing) {
                    drawing = false;
                    finishPattern();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                resetBoard();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void selectPointAtTouch() {
        float radius = ringRadius();
        // Takes at most one new point per touch event and skips points already chosen.
        for (int i = 0; i < 9; i++) {
            int number = i + 1;
            if (selected.contains(number)) {
                continue;
            }
            float dx = touchX - centerX(i);
            float dy = touchY - centerY(i);
            // Squared distances avoid a square root: with radius 93.3, a touch 60 across and 60
            // down gives 7200, under about 8711, so it hits.
            if (dx * dx + dy * dy <= radius * radius) {
                selected.add(number);
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                // The listener is called without a null check, so it must be set before any
                // drawing.
                listener.onPointSelected(number);
                return;
            }
        }
    }

    private void finishPattern() {
        // 没有碰到任何点
        if (selected.isEmpty()) {
            return;
        }
        int[] pattern = new int[selected.size()];
        for (int i = 0; i < pattern.length; i++) {
            pattern[i] = selected.get(i);
        }
        // For example, 1, 2, 3 is three points, under 4, so it is flagged and never counted as a
        // wrong try.
        if (pattern.length < MIN_POINTS) {
            error = true;
            listener.onPatternTooShort();
            if (verifying) {
                listener.onVerifyTooShort();
            }
        } else if (answer == null) {
            // The drawn array becomes the answer; the board is cleared before the callback.
            answer = pattern;
            resetBoard();
            listener.onFirstPatternDrawn(pattern);
        } else if (Arrays.equals(answer, pattern)) {
            listener.onPatternConfirmed(pattern);
        } else {
            // 只有验证旧密码时计次数，确认新图案画错不计
            if (verifying) {
                remainingTimes--;
            }
            error = true;
            // When not verifying, the count passed is unchanged.
            listener.onWrongPattern(remainingTimes);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        // The error flag switches both the line and the chosen circles to the error color.
        int activeColor = error ? style.getErrorColor() : style.getSelectedColor();

        // 连线：经过选中的点，绘制中再连到手指
        if (!selected.isEmpty()) {
            path.reset();
            for (int i = 0; i < selected.size(); i++) {
                int index = selected.get(i) - 1;
                if (i == 0) {
                    path.moveTo(centerX(index), centerY(index));
                } else {
                    path.lineTo(centerX(index), centerY(index));
                }
            }
            if (drawing) {
                // The line trails to the finger only while it is down; after UP it ends at the
                // last point.
                path.lineTo(touchX, touchY);
            }
            paint.setStyle(Paint.Style.STROKE);
            // The style's circle radius, in dp, also serves as the line width.
            paint.setStrokeWidth(style.getCircleRadius() * density);
            paint.setColor(activeColor);
            // Scales the color's own alpha: 255 with a line alpha of 0.5 gives 127.
            paint.setAlpha((int) (Color.alpha(activeColor) * style.getLineAlpha()));
            canvas.drawPath(path, paint);
        }

        // 圆圈：选中的画外圈和实心圆点
        float radius = ringRadius();
        for (int i = 0; i < 9; i++) {
            boolean isSelected = selected.contains(i + 1);
            paint.setColor(isSelected ? activeColor : style.getNormalColor());
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            canvas.drawCircle(centerX(i), centerY(i), radius, paint);
            if (isSelected) {
                paint.setStyle(Paint.Style.FILL);
                // Selected points add a filled dot whose radius is the style's radius in dp.
                canvas.drawCircle(centerX(i), centerY(i), style.getCircleRadius() * density, paint);
            }
        }
    }
}
