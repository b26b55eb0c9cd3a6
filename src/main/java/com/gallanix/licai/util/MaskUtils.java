/*
 * Masks phone numbers, card numbers and words by character position, and formats amount strings
 * with thousands separators.
 */
package com.gallanix.licai.util;

import java.text.DecimalFormat;

public class MaskUtils {
	public static String maskPhoneNumber(String phone) {
		StringBuilder sb = new StringBuilder();
        for (int i=0; i<phone.length(); i++) {
            char c = phone.charAt(i);
            // Positions 3 to 6 become stars, so "13812345678" gives "138****5678". Strings shorter
            // than 4 characters pass through unchanged.
            if (i >= 3 && i <= 6) {
                sb.append('*');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
	}
	
	public static String maskBankCard(String number){
		StringBuilder sb = new StringBuilder();
        for (int i=0; i<number.length(); i++) {
            char c = number.charAt(i);
            // Positions 4 to 13 become stars, so a 16-digit number keeps its first 4 and last 2
            // digits.
            if (i >= 4 && i <= 13) {
                sb.append('*');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
	}
	
	public static String maskAllButFirst(String word) {
        StringBuilder sb = new StringBuilder();
        for (int i=0; i<word.length(); i++) {
            char c = word.charAt(i);
            // Keeps only the first character, so "abc" gives "a**" and an empty string stays
            // empty.
            if (i >= 1) {
                sb.append('*');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String formatAmount(String amount) {
    	DecimalFormat dfmt1=null;
    	// Chooses 0, 1 or 2 decimals from the digits after the first dot: "1234.5" gives "1,234.5"
    	// and "1234.567" gives "1,234.57". A leading dot fails the > 0 test, so no decimals are
    	// used.
    	if(amount.indexOf(".")>0){
    		if(amount.length()-amount.indexOf(".")-1==0){
        	    dfmt1=new DecimalFormat("###,##0");
    		}else if(amount.length()-amount.indexOf(".")-1==1){
        	    dfmt1=new DecimalFormat("###,##0.0");
    		}else{
        	    dfmt1=new DecimalFormat("###,##0.00");
    		}
    	}else{
    	    dfmt1=new DecimalFormat("###,##0");
    	}
 
        double a = 0;
        // Unparseable input leaves a at 0, so "abc" gives "0".
        try {
			a = Double.parseDouble(amount);
		} catch (Exception e) {
			
		}
        
        return dfmt1.format(a); 
    }
}
