/*
 * Wraps a DataBean with one int status; an int defaults to 0, so a status that is never set reads
 * as 0.
 */
package com.gallanix.licai.entry;

/**
 * Withdrawal result; data.status 0 is accepted.
 */
public class ResultModel extends BaseModel<ResultModel.DataBean> {

    public static class DataBean {
        private int status;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
