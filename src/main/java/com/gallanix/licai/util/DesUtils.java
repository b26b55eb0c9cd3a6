/*
 * Encrypts and decrypts strings with DES, building the key from the bytes of the key string and
 * carrying ciphertext as Base64 text. Both methods return null on any failure. A decryption that
 * fails on padding also sends the app to MainActivity.
 */
package com.gallanix.licai.util;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.gallanix.licai.activity.MainActivity;
import com.gallanix.licai.app.MissLuApplication;

import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesUtils {

    /**
     * Read when the class first loads, so the application context must exist before DesUtils is
     * first used.
     */
    private static Context appContext = MissLuApplication.getAppContext();
    // 解密
    public static String decrypt(String message, String key){

        byte[] bytesrc = null;
        try {

            SecureRandom random = new SecureRandom();
            // DESKeySpec takes the first 8 bytes of the key. A key shorter than 8 bytes throws,
            // and the method returns null.
            DESKeySpec desKey = new DESKeySpec(key.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(desKey);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, securekey, random);
            bytesrc=cipher.doFinal(Base64.decode(message,Base64.DEFAULT));

            return new String (bytesrc);

        } catch (Exception e) {
            e.printStackTrace();
        // A padding failure, for example from a wrong key or altered ciphertext, starts
        // MainActivity with extra "1" set to 3. The NEW_TASK flag is needed to start an activity
        // from the application context.
        if(e instanceof BadPaddingException){

            Intent intent = new Intent(appContext, MainActivity.class);
            intent.putExtra("1",3);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            appContext.startActivity(intent);
        }
        }
        return null;
    }

    // 加密
    public static String encrypt(String message, String key) {
        String result = null;
        byte[] temp = null;
        try {
            SecureRandom random = new SecureRandom();
            DESKeySpec desKey = new DESKeySpec(key.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(desKey);

            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, securekey, random);
            temp=cipher.doFinal(message.getBytes());
            // Base64.DEFAULT breaks long output into lines; decrypt decodes with the same flag,
            // which accepts those breaks.
            result = Base64.encodeToString(temp, Base64.DEFAULT);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
