/*
 * Debounces clicks with one timestamp shared by both checks. Each check compares now against the
 * last accepted click, and only a click judged not fast moves that timestamp forward.
 */
package com.gallanix.licai.util;

public class ClickFilter {
    private static long lastShortClickTime;
    private static long lastClickTime;

    /**
     * 获取当前时间与上次时间间的差值 判断是否是快速点击<br/>
     *     * 当点击时间间隔大于 0小于500时认为是快速点击
     * @return true 表示是快速点击
     */
    public static boolean isFastClick(){
        boolean flag;
        long currentTime=System.currentTimeMillis();
        long timeD=currentTime-lastClickTime;
        // Example: after a click accepted at 1000 ms, a call at 1300 ms is fast and leaves the
        // stamp unchanged. A call at 1600 ms is accepted and stored. A gap of zero or less counts
        // as not fast.
        if (0<timeD&&timeD<500){
            flag=true;
        }else {
            flag=false;
            lastClickTime=currentTime;
        }
        return flag;
    }

    /**
     * 获取当前时间与上次时间间的差值 判断是否是快速点击<br/>
     *     * 当点击时间间隔大于 0小于1000时认为是快速点击
     * @return true 表示是快速点击
     */
    public static boolean isDoubleClick(){
        boolean flag;
        long currentTime=System.currentTimeMillis();
        long timeD=currentTime-lastClickTime;
        if (0<timeD&&timeD<1000){
            flag=true;
        }else {
            flag=false;
            lastClickTime=currentTime;
        }
        return flag;
    }
}
