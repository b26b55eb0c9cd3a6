/*
 * Carries a list of InvestPkModel as BaseModel's type argument; each entry pairs a mobile string
 * with an amount.
 */
package com.gallanix.licai.entry;

import java.math.BigDecimal;
import java.util.List;

/**
 * Top investors of a product: a masked mobile and the amount bought.
 */
public class Result extends BaseModel<List<Result.InvestPkModel>> {

    public static class InvestPkModel {
        private String mobile;
        /**
         * BigDecimal holds the amount exactly, free of binary floating point rounding.
         */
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
