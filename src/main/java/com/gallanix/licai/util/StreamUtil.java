/*
 * Reads a whole UTF-8 stream, plain or gzip-compressed, into one string with its line breaks
 * removed, and returns null without logging on failure.
 */
package com.gallanix.licai.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

/**
 * Stream类型数据操作工具类
 */
public class StreamUtil {

    public static String readGzipString(InputStream inputStream) {
        // try-with-resources closes the gzip stream and with it the source stream; readString
        // leaves its stream open.
        try (GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream)) {
            StringBuilder stringBuilder = new StringBuilder();
            BufferedReader bf = new BufferedReader(new InputStreamReader(gzipInputStream, "utf-8"));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
            return stringBuilder.toString();
        } catch (IOException ignored) {}
        return null;
    }

    public static String readString(InputStream inputStream) {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            BufferedReader bf = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
            return stringBuilder.toString();
        } catch (Exception ignored) {}
        return null;
    }

}
