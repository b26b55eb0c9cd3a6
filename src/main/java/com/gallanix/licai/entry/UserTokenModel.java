/*
 * Extends BaseResponse with a session token, an expiry value and a nested user/device record. The
 * string constants list the text result codes that responses in this area can carry, and they are
 * matched as exact strings.
 */
package com.gallanix.licai.entry;

import com.gallanix.licai.basemodule.BaseResponse;

public class UserTokenModel extends BaseResponse {

    public static final String CODE_SUCCESS = "SUCCESS"; // 成功
    public static final String CODE_USER_NOT_EXIST = "USER_NOT_EXIST"; // 用户不存在
    public static final String CODE_PWD_ERROR = "PWD_ERROR"; // 用户密码输入错误
    public static final String CODE_ERROR = "ERROR"; // 系统错误
    public static final String CODE_VERIFY_CODE_ERROR= "VERIFY_CODE_ERROR"; // 验证码错误
    public static final String CODE_NOT_SERVICE_TIME = "NOT_SERVICE_TIME"; // 非服务时间不能发送短信
    public static final String CODE_MSG_AMOUNT_LIMITED = "MSG_AMOUNT_LIMITED";// 短信达到上限
    public static final String CODE_USER_EXIST = "USER_EXIST";// 用户名已被注册
    public static final String CODE_LOGINPWD_ERROR = "LOGINPWD_ERROR";// 密码格式错误

    /**
     * Separate from UservoBean.token. Nothing here keeps the two values in sync.
     */
    private String token;

    private UservoBean uservo;
    /**
     * The accessors are named getExpire_time and setExpire_time, so the bean property name
     * "expire_time" differs from the field name. Tools that bind by field rather than by accessor
     * see expireTime. The unit is not stated here.
     */
    private int expireTime;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public UservoBean getUservo() {
        return uservo;
    }

    public void setUservo(UservoBean uservo) {
        this.uservo = uservo;
    }

    /**
     * Returns the same value that setExpire_time stores, with no conversion.
     */
    public int getExpire_time() {
        return expireTime;
    }

    public void setExpire_time(int expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * Static nested class, so unlike the inner record classes of other models here it can be
     * created without an enclosing instance.
     */
    public static class UservoBean {
        
        private String pushId;
        private String appVer;
        /**
         * An independent copy of a token held inside the user record, unrelated to the outer token
         * field.
         */
        private String token;
        private String userId;
        private String deviceOs;
        private String device;
        /**
         * The two boolean flags use the "is" accessor prefix, so their bean property names are
         * existPassword and existBank.
         */
        private boolean existPassword;
        private boolean existBank;
        private String channel;
        private String mobile;
        private String ip;
        private String signCipher;

        public String getSignCipher() {
            return signCipher;
        }

        public void setSignCipher(String signCipher) {
            this.signCipher = signCipher;
        }

        public String getPushId() {
            return pushId;
        }

        public void setPushId(String pushId) {
            this.pushId = pushId;
        }

        public String getAppVer() {
            return appVer;
        }

        public void setAppVer(String appVer) {
            this.appVer = appVer;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getDeviceOs() {
            return deviceOs;
        }

        public void setDeviceOs(String deviceOs) {
            this.deviceOs = deviceOs;
        }

        public String getDevice() {
            return device;
        }

        public void setDevice(String device) {
            this.device = device;
        }

        public boolean isExistPassword() {
            return existPassword;
        }

        public void setExistPassword(boolean existPassword) {
            this.existPassword = existPassword;
        }

        public boolean isExistBank() {
            return existBank;
        }

        public void setExistBank(boolean existBank) {
            this.existBank = existBank;
        }

        public String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }
    }
}
