/*
 * Carries a single string result code, which callers can compare with CODE_SUCCESS using equals.
 */
package com.gallanix.licai.entry;

/**
 *  验证码
 */
public class VerificationCodeModel {

    public static final String CODE_SUCCESS = "SUCCESS";
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
