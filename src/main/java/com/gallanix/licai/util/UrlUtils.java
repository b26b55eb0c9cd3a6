/*
 * String helpers for URLs: a substring test, a query-parameter lookup and host extraction.
 */
package com.gallanix.licai.util;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlUtils {
    public static boolean contains(String url, String s) {
        return url.contains(s);
    }

    /**
     * Uses the text after the first '?' up to any next '?', and returns the raw, still-encoded
     * value of the first matching key=value pair. For example, a?x=1&y=2 with key y gives "2". A
     * missing key or missing '?' gives null, and a trailing #fragment stays on the last value.
     */
    public static String getQueryParam(String url, String key) {
        String value = null;
        if (url.contains("?")) {
            String[] splitList = url.split("[?]", -1);
            String paramList = splitList[1];
            String[] params = paramList.split("&");
            for (String param : params) {
                if (param.startsWith(key + "=")) {
                    String[] splitParam = param.split("=", 2);
                    if (splitParam.length == 2) {
                        value = splitParam[1];
                        break;
                    }
                }
            }
        }
        return value;
    }

    /**
     * @param url http url
     * @return url中的主机名
     */
    public static String getHost(String url) {
        // Returns "" when the URL is malformed or its protocol is unknown to java.net.URL.
        String host = "";
        URL location;
        try {
            location = new URL(url);
            host = location.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return host;
    }
}
