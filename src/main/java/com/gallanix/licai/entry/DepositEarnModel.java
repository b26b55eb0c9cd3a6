/*
 * Account summary envelope whose DataBean holds the account totals as doubles, plus a flag and a
 * coupon count. DataBean implements Serializable too, because BaseModel does, and serializing the
 * envelope would fail on data that is not serializable.
 */
package com.gallanix.licai.entry;

import java.io.Serializable;

/**
 * Account summary: balance, principal, profit and coupon totals. Serializable so it can be
 * passed as an Intent extra.
 */
public class DepositEarnModel extends BaseModel<DepositEarnModel.DataBean> {

    public static class DataBean implements Serializable {
        /**
         * Every field defaults to 0 or false when the reply omits it, so a zero balance looks the
         * same as a missing one.
         */
        private double balance;
        private double dayProfit;
        /**
         * The lowercase accessor names (getTotalprincipal) set the property name that a bean
         * mapper matches, so changing their case changes which key is read.
         */
        private double totalprincipal;
        private double principal;
        private boolean black;
        /**
         * A cash total held as a double, unlike useableCouponTotal next to it, which is a
         * whole-number int.
         */
        private double useableCashCouponTotal;
        private int useableCouponTotal;

        public double getBalance() {
            return balance;
        }

        public void setBalance(double balance) {
            this.balance = balance;
        }

        public double getDayProfit() {
            return dayProfit;
        }

        public void setDayProfit(double dayProfit) {
            this.dayProfit = dayProfit;
        }

        public double getTotalprincipal() {
            return totalprincipal;
        }

        public void setTotalprincipal(double totalprincipal) {
            this.totalprincipal = totalprincipal;
        }

        public double getPrincipal() {
            return principal;
        }

        public void setPrincipal(double principal) {
            this.principal = principal;
        }

        public boolean isBlack() {
            return black;
        }

        public void setBlack(boolean black) {
            this.black = black;
        }

        public double getUseableCashCouponTotal() {
            return useableCashCouponTotal;
        }

        public void setUseableCashCouponTotal(double useableCashCouponTotal) {
            this.useableCashCouponTotal = useableCashCouponTotal;
        }

        public int getUseableCouponTotal() {
            return useableCouponTotal;
        }

        public void setUseableCouponTotal(int useableCouponTotal) {
            this.useableCouponTotal = useableCouponTotal;
        }
    }
}
