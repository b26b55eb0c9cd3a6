/*
 * Bean for one financing product, filled from the product list reply and shown by a multi-item
 * list adapter. Rates and amounts are BigDecimal, so decimal values keep their exact digits, while
 * the identifier, status and marks stay as strings. The class implements only MultiItemEntity, so
 * callers pass its id through an Intent rather than the whole object.
 */
package com.gallanix.licai.entry;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import java.math.BigDecimal;

/**
 * One financing product. itemType is not sent by the server: the list sets it (1 head card,
 * 2 normal row). pics is a JSON array of {path} kept as a string.
 */
public class FinancingModelItem implements MultiItemEntity {
    /**
     * Defaults to 0 until set; ManageMoneyFragment assigns 1 to new-investor products and 2 to all
     * others before handing the list to the adapter.
     */
    private int itemType;
    /**
     * A string, passed unchanged to ProjectDetailActivity under manager_money_item.
     */
    private String id;
    private String name;
    private int period;
    private BigDecimal annualizedRates;
    private BigDecimal incrRate;
    private BigDecimal collectAmount;
    private BigDecimal finishAmount;
    /**
     * Like the other BigDecimal amounts, this stays null when the reply omits it, since object
     * fields have no zero default.
     */
    private BigDecimal minAmount;
    private String status;
    /**
     * Read through isNewInvestor, which decides the item type in the product list.
     */
    private boolean newInvestor;
    private String targetMark;
    private String cashMark;
    private String pics;
    private String picsDescription;

    /**
     * The adapter calls this to choose a row layout, so every item needs a type that has a layout
     * registered for it.
     */
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public BigDecimal getAnnualizedRates() {
        return annualizedRates;
    }

    public void setAnnualizedRates(BigDecimal annualizedRates) {
        this.annualizedRates = annualizedRates;
    }

    public BigDecimal getIncrRate() {
        return incrRate;
    }

    public void setIncrRate(BigDecimal incrRate) {
        this.incrRate = incrRate;
    }

    public BigDecimal getCollectAmount() {
        return collectAmount;
    }

    public void setCollectAmount(BigDecimal collectAmount) {
        this.collectAmount = collectAmount;
    }

    public BigDecimal getFinishAmount() {
        return finishAmount;
    }

    public void setFinishAmount(BigDecimal finishAmount) {
        this.finishAmount = finishAmount;
    }

    public BigDecimal getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(BigDecimal minAmount) {
        this.minAmount = minAmount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isNewInvestor() {
        return newInvestor;
    }

    public void setNewInvestor(boolean newInvestor) {
        this.newInvestor = newInvestor;
    }

    public String getTargetMark() {
        return targetMark;
    }

    public void setTargetMark(String targetMark) {
        this.targetMark = targetMark;
    }

    public String getCashMark() {
        return cashMark;
    }

    public void setCashMark(String cashMark) {
        this.cashMark = cashMark;
    }

    public String getPics() {
        return pics;
    }

    public void setPics(String pics) {
        this.pics = pics;
    }

    public String getPicsDescription() {
        return picsDescription;
    }

    public void setPicsDescription(String picsDescription) {
        this.picsDescription = picsDescription;
    }
}
