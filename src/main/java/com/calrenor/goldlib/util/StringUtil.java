/*
 * Small string helpers: a mobile number check, null-to-empty conversion, and two-decimal price
 * formatting with an optional dollar suffix.
 */
package com.calrenor.goldlib.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	/**
	 * 是否是手机号；目前非空即视为有效
	 */
	public static boolean isMobileNum(String num){
		if(TextUtils.isEmpty(num)){
			return false;
		}
		if(true){
			return true;
		}
        Pattern p;
		p = Pattern.compile("^9\\d{9}$");//印度号码
        Matcher m = p.matcher(num);
        boolean result = m.matches();
        if(!result){
        	p = Pattern.compile("^((13[0-9])|(15[0-9])|(18[0-9]))\\d{8}$");
            m = p.matcher(num);
            return m.matches();
        }
        return result;
	}
	public static String getStringIgnoreNull(String source){
		// Both null and "" map to "", so callers can concatenate the result without a null check.
		if(TextUtils.isEmpty(source)){
			return "";
		}
		return source;
	}
	public static final String DOLLAR = " $";

	public static String getTwoFloatPrice(float f,boolean needY) {
		try {
			// %.2f rounds to two places in the default locale, so some locales print a comma as
			// the decimal mark. Example: 2.5f with needY gives "2.50 $".
			return String.format("%.2f", f)+(needY?DOLLAR:"");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "0.00"+(needY?DOLLAR:"");
	}
}
