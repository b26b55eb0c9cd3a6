/*
 * Extends BaseResponse with account totals held as doubles: principal, total profit, net assets,
 * dayProfit, withdrawProfit and jzhBalance. Nothing is computed here. totalMoney is stored as
 * received rather than derived from principal and totalProfit, so the three values agree only if
 * the sender made them agree.
 */
package com.gallanix.licai.entry;

import com.gallanix.licai.basemodule.BaseResponse;

public class ZhangHuCPBProfit extends BaseResponse {

    private double principal;// 本金
    private double totalProfit; // 总收益
    private double totalMoney; // 净资产
    private double dayProfit;
    private double withdrawProfit;
    /**
     * Kept apart from totalMoney. No method in this class combines the two.
     */
    private double jzhBalance;

    public double getJzhBalance() {
        return jzhBalance;
    }

    public void setJzhBalance(double jzhBalance) {
        this.jzhBalance = jzhBalance;
    }

    public double getWithdrawProfit() {
        return withdrawProfit;
    }

    public void setWithdrawProfit(double withdrawProfit) {
        this.withdrawProfit = withdrawProfit;
    }

    public double getPrincipal() {
        return principal;
    }

    public void setPrincipal(double principal) {
        this.principal = principal;
    }

    public double getTotalProfit() {
        return totalProfit;
    }

    public void setTotalProfit(double totalProfit) {
        this.totalProfit = totalProfit;
    }

    public double getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(double totalMoney) {
        this.totalMoney = totalMoney;
    }

    public double getDayProfit() {
        return dayProfit;
    }

    public void setDayProfit(double dayProfit) {
        this.dayProfit = dayProfit;
    }
}
