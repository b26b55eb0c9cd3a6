package com.gallanix.licai.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * url参数解析
 */
public class UrlParamParser {
    public static Map<String, String> parseQuery(String query) {
        Map<String, String> params;
        // A null or empty query gives an empty map.
        if (TextUtils.isEmpty(query)) {
            params = new HashMap<>();
        } else {
            // The text up to a '?' (a leading one too) is dropped; with two '?' only the text
            // between them is kept.
            if (query.indexOf("?") >= 0) {
                query = query.split("\\?", -1)[1];
            }
            String[] ps = query.split("&");
            params = new HashMap<>();
            for (String p : ps) {
                if (p.contains("=")) {
                    // Keys and values are decoded after splitting, so an encoded '&' or '=' stays in
                    // them, and a value keeps any '=' of its own ("a=b=c" gives a:b=c). Keys are
                    // lowercased only when a value exists, and a repeated key keeps its last value.
                    String[] p1 = p.split("=");
                    if (p1.length > 1) {
                        params.put(decode(p1[0]).toLowerCase(), decode(p.substring(p1[0].length() + 1)));
                    } else if (!p1[0].equals("")) {
                        params.put(decode(p1[0]), null);
                    }
                } else {
                    params.put(decode(p), null);
                }
            }
        }
        return params;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return text;
    }
}
