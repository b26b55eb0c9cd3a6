/*
 * Reply model for a list grouped by time label. data holds one page of groups plus hasNext, and
 * each group holds a label and its holdings. Unlike the other models, it declares code, msg and
 * data itself instead of extending BaseModel, and it is not Serializable. toString on each level
 * prints its fields for logging.
 */
package com.gallanix.licai.entry;

import java.math.BigDecimal;
import java.util.List;

/**
 * Response wrapper whose data groups entries under a time label.
 */
public class MyModel {

    /**
     * Has the same meaning as in BaseModel; the class itself never reads it, so callers must check
     * it before using data.
     */
    private int code;
    private String msg;
    /**
     * Null when the reply has no data key.
     */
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

    @Override
    public String toString() {
        // Builds the text by concatenation, so a null msg prints inside the quotes as msg='null'.
        return "UserInvestListModel{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Static nested class, so fastjson can create it without an enclosing MyModel.
     */
    public static class DataBean {


        private List<DatasBean> datas;
        /**
         * Defaults to false when the key is absent, which a pager would treat as the last page.
         */
        private boolean hasNext;

        public List<DatasBean> getDatas() {
            return datas;
        }

        public void setDatas(List<DatasBean> datas) {
            this.datas = datas;
        }

        public boolean isHasNext() {
            return hasNext;
        }

        public void setHasNext(boolean hasNext) {
            this.hasNext = hasNext;
        }

        @Override
        public String toString() {
            // Prints only datas and leaves hasNext out of the text.
            return "UserAssetsListNewModel{" +
                    "datas=" + datas +
                    '}';
        }

        /**
         * One group: a time label and the entries listed under it.
         */
        public static class DatasBean {

            /**
             * Kept exactly as sent, with no date parsing.
             */
            private String time;
            /**
             * The element type is the nested FinancingBean declared below, not the class of
             * the same name in UserInvestListModel.
             */
            private List<FinancingBean> financing;

            public String getTime() {
                return time;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public List<FinancingBean> getFinancing() {
                return financing;
            }

            public void setFinancing(List<FinancingBean> financing) {
                this.financing = financing;
            }

            @Override
            public String toString() {
                // Prints financing with the list's own toString; FinancingBean does not override
                // toString, so each entry shows only its class name and hash.
                return "UserAssetsFinancing{" +
                        "time='" + time + '\'' +
                        ", financing=" + financing +
                        '}';
            }

            /**
             * One holding. The amounts and the end date are kept as text, as the rows show them.
             */
            public static class FinancingBean {
                private String name;
                /**
                 * Unlike the text amounts beside it, the rate is a BigDecimal, so it can be
                 * compared or formatted as a number.
                 */
                private BigDecimal annualizedRates;
                /**
                 * An int, unlike the text fields around it, so a missing key yields 0 rather than
                 * null.
                 */
                private int period;
                private String buyAmount;
                private String earnings;
                private String endProfit;
                /**
                 * An identifier kept as text that stays null when the reply omits it.
                 */
                private String financingTargetBidId;

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public BigDecimal getAnnualizedRates() {
                    return annualizedRates;
                }

                public void setAnnualizedRates(BigDecimal annualizedRates) {
                    this.annualizedRates = annualizedRates;
                }

                public int getPeriod() {
                    return period;
                }

                public void setPeriod(int period) {
                    this.period = period;
                }

                public String getBuyAmount() {
                    return buyAmount;
                }

                public void setBuyAmount(String buyAmount) {
                    this.buyAmount = buyAmount;
                }

                public String getEarnings() {
                    return earnings;
                }

                public void setEarnings(String earnings) {
                    this.earnings = earnings;
                }

                public String getEndProfit() {
                    return endProfit;
                }

                public void setEndProfit(String endProfit) {
                    this.endProfit = endProfit;
                }

                public String getFinancingTargetBidId() {
                    return financingTargetBidId;
                }

                public void setFinancingTargetBidId(String financingTargetBidId) {
                    this.financingTargetBidId = financingTargetBidId;
                }
            }
        }
    }
}
