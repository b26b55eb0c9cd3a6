/*
 * Holds the colors, line alpha, line spacing and circle radius for the pattern indicator, with a
 * getter and a setter for each and a factory that returns preset values.
 */
package com.gallanix.licai.view.lock;

/**
 * 九宫格内样式
 */

public class IndicatorStyle {
    /**
     * Every field starts at -1 until a setter or createDefault() assigns it.
     */
    private int normalColor = -1;
    private int selectedColor = -1;
    private int errorColor = -1;
    /**
     * Alpha and spacing are floats, unlike the int colors and radius.
     */
    private float lineAlpha = -1.0f;
    private float lineSpacing = -1.0f;
    /**
     * 圆的半径 */
    private int circleRadius = -1;

    public int getNormalColor() {
        return normalColor;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public int getErrorColor() {
        return errorColor;
    }

    public void setErrorColor(int errorColor) {
        this.errorColor = errorColor;
    }

    public float getLineAlpha() {
        return lineAlpha;
    }

    public void setLineAlpha(float lineAlpha) {
        this.lineAlpha = lineAlpha;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public int getCircleRadius() {
        return circleRadius;
    }

    public void setCircleRadius(int circleRadius) {
        this.circleRadius = circleRadius;
    }

    /**
     * Returns a fresh instance with all six fields set: opaque ARGB colors, a line alpha of 0.3,
     * zero line spacing and a circle radius of 6.
     */
    public static IndicatorStyle createDefault() {
        IndicatorStyle indicatorStyle = new IndicatorStyle();
        indicatorStyle.setNormalColor(0xff999999);
        indicatorStyle.setSelectedColor(0xffff662c);
        indicatorStyle.setErrorColor(0xffff0000);
        indicatorStyle.setLineAlpha(0.3f);
        indicatorStyle.setLineSpacing(0.0f);
        indicatorStyle.setCircleRadius(6);
        return indicatorStyle;
    }
}
