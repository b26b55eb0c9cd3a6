/*
 * Serializable holder for a server result code string, with constants naming the codes callers
 * compare getCode() against; the code is filled through setCode, and getCode returns null until
 * then.
 */
package com.gallanix.licai.basemodule;

import java.io.Serializable;

public class BaseResponse implements Serializable{
    private static final long serialVersionUID = 1L;

    public static final String SUCCESS = "SUCCESS";

    public static final String MOBILE_ERROR = "MOBILE_ERROR";

    public static final String VERIFY_TYPE_ERROR = "VERIFY_TYPE_ERROR";

    public static final String MSG_AMOUNT_LIMITED = "MSG_AMOUNT_LIMITED";

    public static final String USER_EXIST = "USER_EXIST";

    public static final String USER_NOT_EXIST_OR_DISABLE = "USER_NOT_EXIST_OR_DISABLE";
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

}
