/*
 * Static helpers for app-wide text work: manifest metadata and package version, rate-limited
 * toasts, a device-info JSON string, and formatting or reshaping of strings, dates, digits and
 * amounts. Most of them get the context from MissLuApplication.getAppContext(), so the application
 * object must exist first. The two toast methods share lastToastTime, which suppresses any toast
 * within 2 seconds of the last one either of them showed.
 */
package com.gallanix.licai.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.gallanix.licai.app.MissLuApplication;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StringUtils {
    private static final String TAG = "StringUtil";
    /**
     * Epoch milliseconds of the last toast actually shown by either toast method; the initial 0
     * lets the first one through.
     */
    private static long lastToastTime = 0;

    public static String getChannel() {
        return getMetaData("UMENG_CHANNEL");
    }

    /**
     * Returns "" for an empty key, null when the package has no metadata or no string under the
     * key, and otherwise the manifest meta-data string.
     */
    public static String getMetaData(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        String value = null;
        try {
            ApplicationInfo appInfo;
            PackageManager packageManager = MissLuApplication.getAppContext()
                    .getPackageManager();
            if (packageManager != null) {
                appInfo = packageManager.getApplicationInfo(
                        MissLuApplication.getAppContext().getPackageName(),
                        PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    value = appInfo.metaData.getString(key);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * The version code falls back to 0, and getVersionName below to "1.0.0", when the package
     * lookup throws.
     */
    public static int getVersionCode() {
        int versionCode = 0;
        try {
            versionCode = MissLuApplication.getAppContext().getPackageManager().getPackageInfo(
                    MissLuApplication.getAppContext().getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }

    public static String getVersionName() {
        String versionName = "1.0.0";
        try {
            versionName = MissLuApplication.getAppContext().getPackageManager().getPackageInfo(
                    MissLuApplication.getAppContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    /**
     * 显示toast，两次显示间隔需超过2秒
     * @param msg
     */
    public static void showToast(String msg) {
        Toast toast = null;
        if (toast == null) {
            toast = Toast.makeText(MissLuApplication.getAppContext(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.cancel();
        }
        // A toast is built on every call but shown only if more than 2000 ms have passed since the
        // last shown one; otherwise the message is dropped. For example, calls at 0 s and 1.5 s
        // show only the first.
        if (System.currentTimeMillis() - lastToastTime > 2000) {
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            lastToastTime = System.currentTimeMillis();
        }
    }

    /**
     * 显示toast
     * @param resId
     */
    public static void showToastRes(int resId) {
        // Same 2-second rule as showToast, with the text loaded from a string resource id.
        Toast toast = null;
        if (toast == null) {
            toast = Toast.makeText(MissLuApplication.getAppContext(), MissLuApplication.getAppContext().getResources().getText(resId), Toast.LENGTH_SHORT);
        } else {
            toast.cancel();
        }
        if (System.currentTimeMillis() - lastToastTime > 2000) {
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            lastToastTime = System.currentTimeMillis();
        }
    }

    /**
     * 返回包含mac和设备id的json字符串
     *
     * @param context
     * @return
     */
    public static String getDeviceInfo(Context context) {
        // Builds {"mac": ..., "device_id": ...} with fastjson. An empty device id falls back to
        // the Wi-Fi MAC and then to ANDROID_ID. Any exception, such as a SecurityException for a
        // missing permission, makes the method return null.
        try {
            JSONObject json = new JSONObject();
            TelephonyManager tm = (TelephonyManager) MissLuApplication.getAppContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = tm.getDeviceId();
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            json.fluentPut("mac", mac);
            if (TextUtils.isEmpty(device_id)) {
                device_id = mac;
            }
            if (TextUtils.isEmpty(device_id)) {
                device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            json.fluentPut("device_id", device_id);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 格式化时间
     *
     * @param timeInMillis
     * @return
     */
    public static String formatTime(long timeInMillis) {
        // Uses the device's default time zone and locale; a new formatter is built on each call.
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return sdr.format(new Date(timeInMillis));
    }

    /**
     * 调整字符串分段的排列顺序
     *
     * @param input 原始字符串
     * @return 调整后的字符串
     */
    public static String rearrangeSegments(String input) {
        // 将字符串按照每50个字符进行分段
        int segmentLength = 50;

        // 提取第1个段（索引0-49）
        String segment1 = input.substring(0, segmentLength);

        // 提取第2个段（索引50-99）
        String segment2 = input.substring(segmentLength, 2 * segmentLength);

        // 提取第3个段（索引100-149）
        String segment3 = input.substring(2 * segmentLength, 3 * segmentLength);

        // 提取第4个段（索引150-199）
        String segment4 = input.substring(3 * segmentLength, 4 * segmentLength);

        // 提取第5个段（索引200-末尾）
        String segment5 = input.substring(4 * segmentLength);

        // 按照2,3,1,4,5的顺序拼接段
        String rearrangedString = segment2 + segment3 + segment1 + segment4 + segment5;

        // Input must have at least 200 characters or substring throws. For 210 characters made of
        // 50-character blocks A, B, C, D and a 10-character tail E, the result is B C A D E, the
        // same length as the input.
        return rearrangedString;
    }

    /**
     * 解码Base64编码的字符串
     *
     * @param base64String Base64编码的字符串
     * @return 解码后的字符串
     */
    public static String decodeBase64(String base64String) {
        // 使用Base64解码器解码字符串
        byte[] decodedBytes = Base64.decode(base64String.getBytes(), Base64.DEFAULT);

        // 将解码后的字节数组转换为字符串
        String decodedString = new String(decodedBytes);

        // Decodes with Base64.DEFAULT and builds the text with the platform default charset;
        // malformed Base64 makes decode throw IllegalArgumentException.
        return decodedString;
    }

    /**
     * maskMiddle
     * @param phoneNumber
     * @return
     */
    public static String maskMiddle(String phoneNumber){
        // Replaces the characters at indices 3 to 6 with '*'. An 11-digit 13812345678 becomes
        // 138****5678, a 5-character string gets two stars, and strings of 3 characters or fewer
        // come back unchanged.
        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < phoneNumber.length(); i++) {
            char currentChar = phoneNumber.charAt(i);
            if (i >= 3 && i <= 6) {
                masked.append('*');
            } else {
                masked.append(currentChar);
            }
        }
        return masked.toString();
    }

    // 获取当前日期并格式化为指定格式的字符串
    public static String getCurrentDate() {
        // Current date in yyyy.MM.dd, using the default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
        Date currentDate = new Date();
        return dateFormat.format(currentDate);
    }

    /**
     * 转换日期格式
     *
     * @param dateString 原始的日期字符串（格式为yyyy/MM/dd）
     * @return 转换后的日期字符串（格式为yyyy-MM-dd），不是原始格式时为null
     */
    public static String convertDateFormat(String dateString) {
        // Returns null when the text does not start with a yyyy/MM/dd date. SimpleDateFormat is
        // lenient by default, so an out-of-range month such as 13 rolls into January of the next
        // year rather than failing.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");

        try {
            Date date = inputFormat.parse(dateString);
            return outputFormat.format(date);
        } catch (ParseException e) {
            // 解析异常处理
            e.printStackTrace();
        }
        return null;
    }

    //将链接(ASCII码中)有的非ASCII码中的字符进行urlEncode编码
    public static String urlEncodeNonAscii(String str) {
        // Keeps characters 0 to 127 as they are, including spaces and reserved characters, and
        // percent-encodes each UTF-8 byte of other characters in uppercase hex, e.g. 'é' becomes
        // %C3%A9.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            char tmp = str.charAt(i);
            if ((tmp >= 0) && (tmp <= 127)) {
                // ASCII直接放入字符串
                sb.append(tmp);
            } else {
                byte b[];
                try {
                    b = Character.toString(tmp).getBytes("utf-8");
                } catch (Exception ex) {
                    System.err.println(ex);
                    b = new byte[0];
                }
                for (int j = 0; j < b.length; j++) {
                    int a = b[j];
                    // Java bytes are signed, so adding 256 turns, for example, -61 into 195 (hex
                    // C3) before the hex conversion.
                    if (a < 0) {
                        a += 256;
                    }
                    sb.append("%" + Integer.toHexString(a).toUpperCase());// 转成16进制字符串
                }
            }
        }
        return sb.toString();
    }

    //解析字符串，获取所有数字
    public static int[] parseDigits(String str) {
        // Keeps each character Character.isDigit accepts, as its numeric value, so "[1, 2, 5]"
        // gives {1, 2, 5}. Separators and minus signs are skipped, and each digit counts on its
        // own, so "12" gives {1, 2}.
        char[] chars = str.toCharArray();
        List<Integer> numbers = new ArrayList<>();
        for (char aChar : chars) {
            int number = Character.getNumericValue(aChar);
            if (Character.isDigit(aChar)) numbers.add(number);
        }
        int[] ints = new int[numbers.size()];
        for (int i = 0; i < numbers.size(); i++) {
            ints[i] = numbers.get(i);
        }
        return ints;
    }

    /**
     * Concatenates the values with no separator, e.g. {1, 2, 5} gives "125"; an entry such as 12
     * is appended whole.
     */
    public static String joinDigits(int[] numbers) {
        StringBuilder password = new StringBuilder();
        for (int number : numbers) {
            password.append(String.valueOf(number));
        }
        return password.toString();
    }

    /**
     * Locale.CHINA keeps number output independent of the device locale; a bad pattern or
     * mismatched argument is logged and yields "" instead of throwing.
     */
    public static String safeFormat(String format, Object... args) {
        String formatString;
        try {
            formatString = String.format(Locale.CHINA, format, args);
        } catch (Exception e) {
            Log.e(TAG, "stringFormat: ", e);
            formatString = "";
        }
        return formatString;
    }

    /**
     * Replaces every {0}, {1}, ... with the params' toString, in order, so "{0} of {1}" with 3 and
     * 5 gives "3 of 5". Placeholders beyond the number of params stay as written, and a null param
     * throws NullPointerException.
     */
    public static String formatPlaceholders(String message, Object... params) {
        int i = 0;
        for (Object param : params) {
            message = message.replace("{" + i + "}", param.toString());
            i++;
        }
        return message;
    }

    /**
     * From 10000 upward, divides by 10000 and truncates to two decimals, so 123456.789 gives
     * 12.34. Below that, a Double.toString result with one decimal digit gets a trailing 0, so 5.0
     * becomes 5.00 and 12.5 becomes 12.50, while 12.345 is returned as is. A null argument throws
     * on the first comparison.
     */
    public static String formatAmount(Double num){
        if (num >= 10000) {
            BigDecimal divisor = new BigDecimal(10000);
            BigDecimal dividend = new BigDecimal(num);
            BigDecimal result = dividend.divide(divisor, 2, BigDecimal.ROUND_DOWN);
            return result.toString();
        }
        if (num.toString().contains(".")) {
            int i = num.toString().indexOf(".");
            String digital = num.toString().substring(i + 1);
            if (digital.length() < 2) {
                return num.toString() + "0";
            }
        }
        return num.toString();
    }
}
