/*
 * Checks whole strings against two precompiled patterns.
 */
package com.gallanix.licai.util;

import java.util.regex.Pattern;

/**
 * 输入校验：密码、手机号
 */
public class InputValidator {
    // 6到16位字母及数字
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");
    // 1开头的11位手机号
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isValidPassword(String password) {
        // Letters alone also pass, since nothing demands a digit: abcdef matches, but abc12, with
        // five characters, does not.
        return PASSWORD.matcher(password).matches();
    }

    public static boolean isValidPhone(String phone) {
        // A leading + or a country code fails.
        return PHONE.matcher(phone).matches();
    }
}
