/*
 * Lazily created singleton over four SharedPreferences files opened with the application context:
 * login data, a counter, saved notice URLs and API host settings. Each file has a single Editor
 * created in the constructor and reused for every write, and each write method commits
 * synchronously. The cached public key and the gesture settings live in the login file; gesture
 * keys are prefixed with the current mobile number, so they follow whichever user is stored.
 */
package com.gallanix.licai.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallanix.licai.R;
import com.gallanix.licai.app.MissLuApplication;

import java.util.Arrays;

public class UserPreferences {
    private Context mContext;
    private SharedPreferences loginInfoPref, joinActivityPref, platformNoticePref, httpPref;
    private SharedPreferences.Editor loginInfoEditor, joinActivityEditor, platformNoticeEditor,
            httpEditor;
    private static UserPreferences instance = null;

    private static final String GESTURE_OPEN_KEY = "is_open_gesture_password";
    private static final String GESTURE_PASSWORD_KEY = "_gesture_password";
    private static final String PUBLIC_KEY_KEY = "public_key";

    /**
     * getAppContext must already return a context when the instance is first created.
     */
    private UserPreferences() {
        mContext = MissLuApplication.getAppContext();
        loginInfoPref = mContext.getSharedPreferences("token", Context.MODE_PRIVATE);
        loginInfoEditor = loginInfoPref.edit();
        joinActivityPref = mContext.getSharedPreferences("count", Context.MODE_PRIVATE);
        joinActivityEditor = joinActivityPref.edit();
        platformNoticePref = mContext.getSharedPreferences("platformNotice", Context.MODE_PRIVATE);
        platformNoticeEditor = platformNoticePref.edit();
        httpPref = mContext.getSharedPreferences("http", Context.MODE_PRIVATE);
        httpEditor = httpPref.edit();
    }

    /**
     * Creates the instance on the first call, checking again inside the class lock before
     * constructing it.
     */
    public static UserPreferences getInstance() {
        if (instance == null) {
            synchronized (UserPreferences.class) {
                if (instance == null) {
                    instance = new UserPreferences();
                }
            }
        }
        return instance;
    }

    /**
     * 保存登录信息
     *
     * @param mobile
     * @param token
     * @param userId
     * @param existBank
     * @param existPassword
     */
    public void saveLoginInfo(String mobile, String token, String userId,
                              boolean existBank, boolean existPassword) {
        // commit writes all five values together, synchronously on the calling thread.
        loginInfoEditor.putString("user_mobile", mobile);
        loginInfoEditor.putString("token", token);
        loginInfoEditor.putString("user_id", userId);
        loginInfoEditor.putBoolean("existBank", existBank);
        loginInfoEditor.putBoolean("existPassword", existPassword);
        loginInfoEditor.commit();
    }

    /**
     * @return token
     */
    public String getToken() {
        return loginInfoPref.getString("token", "");
    }

    /**
     * @return user_id
     */
    public String getUserId() {
        return loginInfoPref.getString("user_id", "");
    }

    /**
     * 加密保存密码
     *
     * @param password
     */
    public void savePassword(String password) {
        // Stores the password DES-encrypted through DesUtils; getPassword reverses it with the
        // same key string.
        String encodePw = DesUtils.encrypt(password, "YOUR_DES_KEY");
        loginInfoEditor.putString("password", encodePw);
        loginInfoEditor.commit();
    }

    public String getPicDomain() {
        return loginInfoPref.getString("pic_domain", "");
    }

    /**
     * @return password
     */
    public String getPassword() {
        // An empty stored value means no password, so decryption is skipped and "" is returned.
        String designPwd = loginInfoPref.getString("password", "");
        if (!"".equals(designPwd)) {
            return DesUtils.decrypt(designPwd, "YOUR_DES_KEY");
        }
        return "";
    }

    /**
     * 清除登录数据
     */
    public void clearLoginInfo() {
        // Blanks the mobile, password and token and zeroes both time fields, but keeps user_id and
        // the two boolean flags that clearAllLoginInfo also resets. With the mobile blank, gesture
        // lookups use the empty prefix.
        loginInfoEditor.putString("user_mobile", "");
        loginInfoEditor.putString("password", "");
        loginInfoEditor.putString("token", "");
        loginInfoEditor.putLong("time", 0);
        loginInfoEditor.putLong("loginTime", 0);
        loginInfoEditor.commit();
    }

    /**
     * 清空所有用户信息
     */
    public void clearAllLoginInfo() {
        // Also resets user_id and both flags; the account name, cached public key and per-mobile
        // gesture entries stay in the file.
        loginInfoEditor.putString("user_mobile", "");
        loginInfoEditor.putString("password", "");
        loginInfoEditor.putString("token", "");
        loginInfoEditor.putBoolean("existPassword", false);
        loginInfoEditor.putBoolean("existBank", false);
        loginInfoEditor.putString("user_id", "");
        loginInfoEditor.putLong("time", 0);
        loginInfoEditor.putLong("loginTime", 0);
        loginInfoEditor.commit();
    }

    /**
     * @return 登录手机号
     */
    public String getUserMobile() {
        return loginInfoPref.getString("user_mobile", "");
    }

    /**
     * @return id
     */
    public String getUserId1() {
        return loginInfoPref.getString("user_id", "");
    }

    /**
     * @return 授权
     */
    public String getAut() {
        return loginInfoPref.getString("token", "");
    }

    /**
     * 计数加一
     */
    public void incrementCount() {
        // Reads the count with a default of 0 and stores it plus one, so after the first call
        // isCountZero returns false.
        int count = joinActivityPref.getInt("count", 0) + 1;
        joinActivityEditor.putInt("count", count);
        joinActivityEditor.commit();
    }

    /**
     * @return 计数是否为0
     */
    public boolean isCountZero() {
        return joinActivityPref.getInt("count", 0) == 0;
    }

    /**
     * 保存平台公告信息
     *
     * @param url
     */
    public void setNoticeUrl(String url) {
        // Appends with a leading comma, so calls with a and then b store ",a,b"; a URL saved twice
        // is appended twice.
        String noticeUrls = platformNoticePref.getString("notice", "");
        platformNoticeEditor.putString("notice", noticeUrls + "," + url);
        platformNoticeEditor.commit();
    }

    /**
     * @param key
     * @return 是否存在该key
     */
    public boolean containsKey(String key) {
        // Splitting ",a,b" gives an empty first element followed by a and b; a match needs a whole
        // element, so an empty key matches as soon as any URL has been saved.
        String noticeUrls = platformNoticePref.getString("notice", "");
        if (noticeUrls.length() > 0) {
            String[] urls = noticeUrls.split(",");
            for (String url : urls) {
                if (url.equals(key)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    public void setApiRoot(boolean isProduction, String url) {
        httpEditor.putString(isProduction ? "http_api_root_product" : "http_api_root_test", url);
        httpEditor.commit();
    }


    /**
     * When nothing is saved for that environment, its string resource supplies the default host.
     */
    public String getApiRoot(boolean isProduction) {
        return httpPref.getString(isProduction ? "http_api_root_product" : "http_api_root_test",
                isProduction ?
                        MissLuApplication.getAppContext().getString(R.string.http_api_root_product) :
                        MissLuApplication.getAppContext().getString(R.string.http_api_root_test));
    }

    /**
     * Saves the flag and writes that environment's current host, saved or resource default, back
     * under its key so the value is stored explicitly.
     */
    public void setEnvironment(boolean isProduction) {
        httpEditor.putBoolean("environment", isProduction);
        httpEditor.putString(isProduction ? "http_api_root_product" : "http_api_root_test", getApiRoot(isProduction));
        httpEditor.commit();
    }

    public boolean isProductEnvironment() {
        // Defaults to production when never set.
        return httpPref.getBoolean("environment", true);
    }

    public void saveAccount(String loginAccount) {
        loginInfoEditor.putString("user_account", loginAccount);
        loginInfoEditor.commit();
    }

    public void clearAccount() {
        loginInfoEditor.putString("user_account", "");
        loginInfoEditor.commit();
    }

    public String getAccount() {
        return loginInfoPref.getString("user_account", "");
    }

    public void savePublicKey(String key) {
        // putString returns the shared login editor, so commit also writes any other pending edits
        // on it.
        loginInfoEditor.putString(PUBLIC_KEY_KEY, key).commit();
    }

    public String getPublicKey() {
        return loginInfoPref.getString(PUBLIC_KEY_KEY, "");
    }

    //===============Gesture Password=============================================
    public void setGestureOpen(boolean isOpen) {
        // The key is the current mobile followed by the constant, e.g. mobile 123 gives
        // "123is_open_gesture_password"; with no mobile stored it is the constant alone.
        loginInfoEditor.putBoolean(getUserMobile() + GESTURE_OPEN_KEY, isOpen).commit();
    }

    public boolean isGestureOpen() {
        return loginInfoPref.getBoolean(getUserMobile() + GESTURE_OPEN_KEY, false);
    }

    public void saveGesturePassword(int[] password) {
        // Stored as Arrays.toString text, so {0, 4, 8} becomes "[0, 4, 8]". getGesturePassword
        // reads it back digit by digit, so only single-digit values survive the round trip.
        loginInfoEditor.putString(getUserMobile() + GESTURE_PASSWORD_KEY,
                Arrays.toString(password)).commit();
    }

    public int[] getGesturePassword() {
        String gesturePassword = loginInfoPref.getString(getUserMobile() + GESTURE_PASSWORD_KEY, "[]");
        return StringUtils.parseDigits(gesturePassword);
    }
}
