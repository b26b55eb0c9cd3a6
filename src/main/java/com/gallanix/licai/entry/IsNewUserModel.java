/*
 * Response envelope whose data holds one newInvestor flag, which stays false when the key is
 * absent.
 */
package com.gallanix.licai.entry;

/**
 * Whether the user has not invested yet.
 */
public class IsNewUserModel extends BaseModel<IsNewUserModel.DataBean> {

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
