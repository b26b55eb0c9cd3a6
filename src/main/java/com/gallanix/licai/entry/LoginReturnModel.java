package com.gallanix.licai.entry;

/**
 * Login response: an int result code, a message and the user details, which share
 * UserTokenModel.UservoBean.
 */
public class LoginReturnModel {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private UserTokenModel.UservoBean uservo;

        public UserTokenModel.UservoBean getUservo() {
            return uservo;
        }

        public void setUservo(UserTokenModel.UservoBean uservo) {
            this.uservo = uservo;
        }
    }
}
