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
            try {
                // Decoding comes before splitting, so an encoded '&' or '=' in a value acts as a
                // separator: "a=x%26b" gives {a:x, b:null}.
                query = URLDecoder.decode(query, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // A leading '?' at index 0 is not stripped, so "?a=1" gives the key "?a"; with two '?'
            // only the text between them is kept.
            if (query.indexOf("?") > 0) {
                query = query.split("\\?")[1];
            }
            String[] ps = query.split("&");
            params = new HashMap<>();
            for (String p : ps) {
                if (p.contains("=")) {
                    // Text after a second '=' is dropped ("a=b=c" gives a:b). Keys are lowercased
                    // only when a value exists, and a repeated key keeps its last value.
                    String[] p1 = p.split("=");
                    if (p1.length > 1) {
                        params.put(p1[0].toLowerCase(), p1[1]);
                    } else if (!p1[0].equals("")) {
                        params.put(p1[0], null);
                    }
                } else {
                    params.put(p, null);
                }
            }
        }
        return params;
    }
}
