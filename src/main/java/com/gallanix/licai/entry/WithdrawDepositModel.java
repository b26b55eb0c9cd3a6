/*
 * Holds a response envelope with an int code, a message and one item describing withdrawal
 * details. The item covers balance, bank name, daily, monthly and single limits, a withdraw count,
 * and the card number and icon path. toString on the envelope calls the item's own toString, so
 * both levels print together. The item is a non-static inner class, so each instance needs an
 * enclosing WithdrawDepositModel.
 */
package com.gallanix.licai.entry;

public class WithdrawDepositModel {

    private int code;
    private String msg;
    /**
     * When data is null, string concatenation in toString prints "null" instead of throwing.
     */
    private WithdrawDepositModelItem data;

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

    public WithdrawDepositModelItem getData() {
        return data;
    }

    public void setData(WithdrawDepositModelItem data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "WithdrawDepositModel{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Inner, not static: constructing it directly requires an existing WithdrawDepositModel
     * instance.
     */
    public class WithdrawDepositModelItem {
        /**
         * The amounts are stored as double exactly as set. No rounding or range check is done
         * here.
         */
        private double balance;
        private String bankName;
        private double dailyLimit;
        private double monthlyLimit;
        /**
         * Stored as received, with no link to the limits. Nothing in this class compares the count
         * or amounts against them.
         */
        private int withdrawCount;
        private double singleLimit;
        private String bankCardNo;
        private String bankIconPath;

        public double getBalance() {
            return balance;
        }

        public void setBalance(double balance) {
            this.balance = balance;
        }

        public String getBankName() {
            return bankName;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public double getDailyLimit() {
            return dailyLimit;
        }

        public void setDailyLimit(double dailyLimit) {
            this.dailyLimit = dailyLimit;
        }

        public double getMonthlyLimit() {
            return monthlyLimit;
        }

        public void setMonthlyLimit(double monthlyLimit) {
            this.monthlyLimit = monthlyLimit;
        }

        public int getWithdrawCount() {
            return withdrawCount;
        }

        public void setWithdrawCount(int withdrawCount) {
            this.withdrawCount = withdrawCount;
        }

        public double getSingleLimit() {
            return singleLimit;
        }

        public void setSingleLimit(double singleLimit) {
            this.singleLimit = singleLimit;
        }

        public String getBankCardNo() {
            return bankCardNo;
        }

        public void setBankCardNo(String bankCardNo) {
            this.bankCardNo = bankCardNo;
        }

        public String getBankIconPath() {
            return bankIconPath;
        }

        public void setBankIconPath(String bankIconPath) {
            this.bankIconPath = bankIconPath;
        }

        @Override
        public String toString() {
            // Lists all eight fields in declaration order, with string values in single quotes and
            // numbers unquoted.
            return "WithdrawDepositModelItem{" +
                    "balance=" + balance +
                    ", bankName='" + bankName + '\'' +
                    ", dailyLimit=" + dailyLimit +
                    ", monthlyLimit=" + monthlyLimit +
                    ", withdrawCount=" + withdrawCount +
                    ", singleLimit=" + singleLimit +
                    ", bankCardNo='" + bankCardNo + '\'' +
                    ", bankIconPath='" + bankIconPath + '\'' +
                    '}';
        }
    }
}
