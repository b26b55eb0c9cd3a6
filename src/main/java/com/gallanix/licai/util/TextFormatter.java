/*
 * Formats doubles, signed colored amounts, date patterns and zero-based month numbers as display
 * text.
 */
package com.gallanix.licai.util;

import android.text.Html;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class TextFormatter {

	public static CharSequence formatOneDecimal(double val) {
		// BigDecimal.valueOf works from the double's decimal string, so 2.25 rounds HALF_UP to
		// 2.3. Converting back to double drops trailing zeros, so 1.5 comes back as "1.5" from
		// both methods, not "1.50".
		BigDecimal b=BigDecimal.valueOf(val);
		return String.valueOf(b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
	}

	public static CharSequence formatTwoDecimals(double val) {
		BigDecimal b=BigDecimal.valueOf(val);
		return String.valueOf(b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
	}

	public static CharSequence formatSignedAmount(double amount, int in) {
		DecimalFormat df=new DecimalFormat("#0.00");
		final String RED = "#EC4B1A";
		final String GREY = "#333333";
		// Only in equal to 1 gives a red plus; any other value gives a grey minus. Example: 12.5
		// with in 1 shows +12.50元 in red.
		if(in==1){
			return Html.fromHtml("<font color=" + RED + ">" + "+" + df.format(amount) + "元" + "</font>");
		}else{
			return Html.fromHtml("<font color=" + GREY + ">" + "-" + df.format(amount) + "元" + "</font>");
		}
	}

	public static SimpleDateFormat createDateFormat(){
		// Returns a new instance per call, so callers never share one formatter.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	public static String getMonthName(int m) {
		String month;
		// m is zero-based: 0 gives 一月, 11 gives 十二月, and anything else gives 未知月份.
		switch (m+1) {
			case 1:
				month = "一月";
				break;
			case 2:
				month = "二月";
				break;
			case 3:
				month = "三月";
				break;
			case 4:
				month = "四月";
				break;
			case 5:
				month = "五月";
				break;
			case 6:
				month = "六月";
				break;
			case 7:
				month = "七月";
				break;
			case 8:
				month = "八月";
				break;
			case 9:
				month = "九月";
				break;
			case 10:
				month = "十月";
				break;
			case 11:
				month = "十一月";
				break;
			case 12:
				month = "十二月";
				break;
			default:
				month = "未知月份";
				break;
		}
		return month;
	}
}
