package com.gallanix.licai.entry;

/**
 * Login response: an int result code, a message and the user details, which share
 * UserTokenModel.UservoBean.
 */
public class LoginReturnModel extends BaseModel<LoginReturnModel.DataBean> {

    public static class DataBean {
        private UserTokenModel.UservoBean uservo;

        public UserTokenModel.UservoBean getUservo() {
            return uservo;
        }

        public void setUservo(UserTokenModel.UservoBean uservo) {
            this.uservo = uservo;
        }
    }
}
