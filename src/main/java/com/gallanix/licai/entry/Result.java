package com.gallanix.licai.entry;

import java.math.BigDecimal;
import java.util.List;

/**
 * Top investors of a product: a masked mobile and the amount bought.
 */
public class Result {
    private int code;
    private String msg;
    private List<InvestPkModel> data;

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

    public List<InvestPkModel> getData() {
        return data;
    }

    public void setData(List<InvestPkModel> data) {
        this.data = data;
    }

    public static class InvestPkModel {
        private String mobile;
        private BigDecimal buyAmount;

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public BigDecimal getBuyAmount() {
            return buyAmount;
        }

        public void setBuyAmount(BigDecimal buyAmount) {
            this.buyAmount = buyAmount;
        }
    }
}
