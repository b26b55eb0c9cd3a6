/*
 * Keeps the gesture-lock state and RSA-encrypts strings with a server public key, storing
 * everything through the UserPreferences singleton. Gesture flags and patterns are read and
 * written under the currently stored mobile number, and a lock counts only while a mobile is
 * stored and the flag is on. Encryption needs the key cached first: without it, the first call
 * only starts an asynchronous fetch and returns an empty string, so ensurePublicKey should run
 * early. Resetting posts an empty gesture to the server and clears local login data at once.
 */
package com.gallanix.licai.util;

import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.gallanix.licai.AppController;
import com.gallanix.licai.basemodule.GzipResponseCallback;
import com.gallanix.licai.basemodule.NetworkClient;
import com.gallanix.licai.constants.ApiEndpoints;
import com.gallanix.licai.entry.PublicKeyModel;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

public class GesturePasswordManager {
    /**
     * 清空所有登录信息
     */
    public void clearGesture() {
        // Blanks the stored login fields, including the mobile number, so isLoggedIn and
        // hasGestureLock return false afterwards and gesture lookups use the empty mobile prefix.
        UserPreferences.getInstance().clearAllLoginInfo();
    }

    /**
     * 重置手势密码并清空登录信息
     */
    public void resetGesturePassword() {
        // 重置手势密码
        saveEmptyGesture();
        // 清除登录状态
        UserPreferences.getInstance().clearAllLoginInfo();
    }

    /**
     * 向服务器保存空手势密码，并清空本地手势密码相关信息
     */
    private void saveEmptyGesture() {
        // The post is asynchronous, so resetGesturePassword has already cleared the login data
        // before either callback below runs.
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("gesture", "");
        NetworkClient.getInstance().postParamsWithTag(this,
                "/lxj_api/saveGesturePassword.htm", params,
                new GzipResponseCallback() {
                    // The success and error callbacks do the same thing: the gesture is disabled
                    // and an empty pattern is stored in the app's user store, whether or not the
                    // server accepted the empty gesture.
                    @Override
                    public void handleResponse(String response, int id) {
                        super.handleResponse(response, id);
                        AppController.getInstance().getUserStore().setGestureEnabled(false);
                        AppController.getInstance().getUserStore().saveGesturePattern(new int[0]);
                    }

                    @Override
                    public void handleError(okhttp3.Call call, Exception e, int id) {
                        super.handleError(call, e, id);
                        AppController.getInstance().getUserStore().setGestureEnabled(false);
                        AppController.getInstance().getUserStore().saveGesturePattern(new int[0]);
                    }
                });
    }

    /**
     * 没有登录时，不应该进入手势锁屏页面
     */
    public boolean isLoggedIn() {
        // Logged in means a non-empty stored mobile number; clearAllLoginInfo writes an empty
        // string there, which makes this false.
        return !TextUtils.isEmpty(UserPreferences.getInstance().getUserMobile());
    }

    /**
     * 开启手势密码，且登录过
     */
    public boolean hasGestureLock() {
        return isLoggedIn() && isGestureEnabled();
    }

    /**
     * Appends a pipe and the current epoch milliseconds before encrypting, so input "1234" becomes
     * "1234|<millis>" and the plaintext differs on every call. The result can be "", null or
     * Base64 text, as rsaEncrypt returns.
     */
    public String encryptWithTimestamp(String srcData) {
        String data = srcData + "|" + System.currentTimeMillis();
        return rsaEncrypt(data);
    }

    /**
     * Returns "" without encrypting when no key is cached (starting a fetch), null when decoding
     * the key or encrypting throws, and otherwise the Base64 ciphertext; callers must handle all
     * three.
     */
    private String rsaEncrypt(String str) {
        String encrypted;
        if (TextUtils.isEmpty(UserPreferences.getInstance().getPublicKey())) {
            fetchPublicKey();
            encrypted = "";
        } else {
            try {
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                // The cached key is Base64 of an X.509 SubjectPublicKeyInfo encoding, the form
                // X509EncodedKeySpec parses.
                X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(UserPreferences.getInstance().getPublicKey(), Base64.DEFAULT));
                PublicKey publicKey = keyFactory.generatePublic(keySpec);
                // PKCS#1 v1.5 padding limits the plaintext to the key size in bytes minus 11, e.g.
                // 245 bytes for a 2048-bit key; longer input makes doFinal throw, and this method
                // then returns null.
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                byte[] bytes = cipher.doFinal(str.getBytes());
                // Base64.DEFAULT inserts line breaks into longer output and ends it with a
                // newline.
                encrypted = Base64.encodeToString(bytes, Base64.DEFAULT);
            } catch (Exception e) {
                e.printStackTrace();
                encrypted = null;
            }
        }
        return encrypted;
    }

    private void fetchPublicKey() {
        String url = ApiEndpoints.sPathPubKey;
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        // The body is sent with no parameters, and no error callback is overridden here; the key
        // is saved only when a non-empty response arrives.
        NetworkClient.getInstance().postParams(url, params, new GzipResponseCallback() {
            @Override
            public void handleResponse(String response, int id) {
                super.handleResponse(response, id);
                if (!TextUtils.isEmpty(response)) {
                    // Parses the JSON body into PublicKeyModel and caches its pub_key value for
                    // later rsaEncrypt calls.
                    PublicKeyModel publicKeyModel = JSON.parseObject(response, PublicKeyModel.class);
                    UserPreferences.getInstance().savePublicKey(publicKeyModel.getPub_key());
                }
            }
        });
    }

    /**
     * Does nothing when a key is already cached; calling it ahead of encryption gives the
     * asynchronous fetch time to finish.
     */
    public void ensurePublicKey() {
        if (TextUtils.isEmpty(UserPreferences.getInstance().getPublicKey())) {
            fetchPublicKey();
        }
    }

    /**
     * This and the three methods below delegate to preferences keyed by the current mobile number,
     * so after the stored mobile changes they read and write a different slot.
     */
    public void setGestureEnabled(boolean enabled) {
        UserPreferences.getInstance().setGestureOpen(enabled);
    }

    public boolean isGestureEnabled() {
        return UserPreferences.getInstance().isGestureOpen();
    }

    public void saveGesturePattern(int[] pattern) {
        UserPreferences.getInstance().saveGesturePassword(pattern);
    }

    /**
     * With nothing stored, the default "[]" yields an empty array.
     */
    public int[] getGesturePattern() {
        return UserPreferences.getInstance().getGesturePassword();
    }
}
