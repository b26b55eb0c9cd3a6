/*
 * Holds static helpers for plane geometry, two-decimal arithmetic and date formatting. The add and
 * subtract methods pass doubles through BigDecimal, and the string forms are formatted by
 * formatTwoDecimals. Both subtraction methods return zero when first is less than second.
 */
package com.gallanix.licai.util;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 数字工具类
 */
public class NumberUtil {

    //计算两个点的距离
    public static double distance(double x1,double y1,double x2,double y2){

        return Math.sqrt(Math.abs(x1-x2)*Math.abs(x1-x2)+Math.abs(y1-y2)*Math.abs(y1-y2));

    }
    //计算夹角度数
    public static double angleDegrees(double x1,double y1){
        // atan2 gets x1 as its y argument and y1 as its x argument, so the angle is measured from
        // the positive y axis toward positive x: (1, 0) gives 90 and (0, 1) gives 0.
        return Math.toDegrees(Math.atan2(x1, y1));
    }

    /**
     * 判断一个点是否在圆心为(x0,y0),半径为r的圆内
     */
    public static boolean inCircle(float x,float y,float r,float x0,float y0){
        return Math.sqrt((x - x0) * (x - x0) + (y - y0) * (y - y0)) < r ;
    }


    public static String addToString(double first,double second){
        // new BigDecimal(double) keeps the exact binary value of the double, and the sum is turned
        // back into a double before formatting.
        BigDecimal b1 = new BigDecimal(first);
        BigDecimal b2 = new BigDecimal(second);
        return formatTwoDecimals(b1.add(b2).doubleValue());
    }
    public static String subtractToString(double first,double second){
        BigDecimal b1 = new BigDecimal(first);
        BigDecimal b2= new BigDecimal(second);
        if(first<second){
            return "0";
        }
        return formatTwoDecimals(b1.subtract(b2).doubleValue());
    }
    public static double subtractValue(double first,double second){
        BigDecimal b1 = new BigDecimal(first);
        BigDecimal b2 = new BigDecimal(second);
        if(first<second){
            return 0;
        }
        return b1.subtract(b2).doubleValue();
    }

    public static String formatTwoDecimals( Double value) {
        // "#.00" always shows two decimals but drops a leading zero, so 0.5 gives ".50" and 3.456
        // gives "3.46". The decimal separator follows the default locale.
        DecimalFormat format = new DecimalFormat("#.00");
        return format.format(value);
    }

    //当前时间加上N天后的时间
    public static String formatDateOffset(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // A negative offset goes back in days, and the calendar rolls the month and year as
        // needed.
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        Date date = calendar.getTime();
        DateFormat df = new SimpleDateFormat("yyyy.MM.dd");
        return df.format(date);
    }
}
