/*
 * Carries a UserInfoItemModel as BaseModel's type argument: a mobile string and two flags for
 * whether a bank and a password exist.
 */
package com.gallanix.licai.entry;

/**
 * User details shown in the drawer.
 */
public class UserInfoModel extends BaseModel<UserInfoModel.UserInfoItemModel> {

    public static class UserInfoItemModel {
        private String mobile;
        /**
         * Both flags are primitives that default to false, so a missing value reads as not
         * existing.
         */
        private boolean existBank;
        private boolean existPassword;

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public boolean isExistBank() {
            return existBank;
        }

        public void setExistBank(boolean existBank) {
            this.existBank = existBank;
        }

        public boolean isExistPassword() {
            return existPassword;
        }

        public void setExistPassword(boolean existPassword) {
            this.existPassword = existPassword;
        }
    }
}
