package com.gallanix.licai.entry;

/**
 * Whether the user has not invested yet.
 */
public class IsNewUserModel {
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
        private boolean newInvestor;

        public boolean isNewInvestor() {
            return newInvestor;
        }

        public void setNewInvestor(boolean newInvestor) {
            this.newInvestor = newInvestor;
        }
    }
}
