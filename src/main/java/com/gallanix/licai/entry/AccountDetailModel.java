/*
 * Response model for one page of transaction records, built on the shared BaseModel envelope.
 * DataBean carries the records together with hasNext, which tells a pager whether another page can
 * be requested. The nested classes are static, so a JSON mapper can create them without an outer
 * instance.
 */
package com.gallanix.licai.entry;

import java.util.List;

/**
 * Transaction records page: an int result code, a message and one page of records.
 */
public class AccountDetailModel extends BaseModel<AccountDetailModel.DataBean> {

    public static class DataBean {
        /**
         * Null when the reply has no datas key, so callers cannot assume an empty list.
         */
        private List<DatasBean> datas;
        /**
         * Defaults to false when the key is absent, which a pager would read as the last page.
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

        /**
         * One record. groupTime is in epoch milliseconds; statusInOut 1 is income.
         */
        public static class DatasBean {
            private String name;
            private long groupTime;
            private double buyAmount;
            private int statusInOut;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public long getGroupTime() {
                return groupTime;
            }

            public void setGroupTime(long groupTime) {
                this.groupTime = groupTime;
            }

            public double getBuyAmount() {
                return buyAmount;
            }

            public void setBuyAmount(double buyAmount) {
                this.buyAmount = buyAmount;
            }

            public int getStatusInOut() {
                return statusInOut;
            }

            public void setStatusInOut(int statusInOut) {
                this.statusInOut = statusInOut;
            }
        }
    }
}
