/*
 * Eagerly created singleton that sends form POST requests to the app's base URL plus a path. Each
 * method first adds channel, version and device fields to the caller's parameter map, then sends
 * the device fields again as a JSON User-Agent header, with gzip accepted and the stored App-Token
 * attached. Requests carry a tag so cancel can drop them later; postParams always uses defaultTag,
 * and the other two fall back to it on a null tag. postForResult wraps the caller's ResultCallback
 * in a GzipResponseCallback that parses the body into a given class.
 */
package com.gallanix.licai.basemodule;

import android.text.TextUtils;

import com.gallanix.licai.AppController;
import com.gallanix.licai.util.Logger;
import com.gallanix.licai.util.StringUtils;
import com.gallanix.licai.util.UserPreferences;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 网络工具类
 */
public class NetworkClient {
  private static NetworkClient instance = new NetworkClient();
  /**
   * Public and mutable; cancel(null) cancels whatever requests currently carry this value.
   */
  public static String defaultTag = "BASE";

  private NetworkClient() {
  }

  public static NetworkClient getInstance() {
    return instance;
  }

  /**
   * Receives either the parsed object or the exception; postForResult delivers neither when the
   * body is empty.
   */
  public interface ResultCallback<T> {
    void onSuccess(T t);

    void onError(Exception value);
  }

  public void cancel(Object tag) {
    if (tag != null) {
      http.OkHttpUtils.getInstance().cancelTag(tag);
    } else {
      http.OkHttpUtils.getInstance().cancelTag(defaultTag);
    }
  }

  public void postParams(String apiPath, ConcurrentHashMap<String, String> parameters,
                         http.Callback callback) {

    // Writes into the caller's map, overwriting same-named keys; ConcurrentHashMap rejects null
    // values, so each of these values must be non-null.
    parameters.put("_channel", StringUtils.getChannel());
    parameters.put("_app_version", Integer.toString(StringUtils.getVersionCode()));
    parameters.put("_app_type", "android");
    parameters.put("_device", android.os.Build.MODEL);
    parameters.put("_device_os", android.os.Build.VERSION.RELEASE);
    // Second map holding only the device fields, serialized to JSON for the User-Agent header.
    ConcurrentHashMap<String, String> data = new ConcurrentHashMap<>();
    data.put("_app_type", "android");
    data.put("_device", android.os.Build.MODEL);
    data.put("_device_os", android.os.Build.VERSION.RELEASE);
    String json = com.alibaba.fastjson.JSON.toJSONString(data);
    // The URL is the base URL and apiPath joined with nothing added between them.
    http.OkHttpUtils.post().tag(defaultTag).url(AppController.getInstance().getBaseUrl() + apiPath).
        addHeader("Accept-Encoding", "gzip").addHeader("User-Agent", json).
        addHeader("App-Token", UserPreferences.getInstance().getToken()).
        params(parameters).
        build().execute(callback);
  }

  public void postParamsWithTag(Object tag, String apiPath,
                                ConcurrentHashMap<String, String> parameters,
                                http.Callback callback) {
    // A null tag becomes defaultTag, which postParams also uses, so cancel(null) reaches both.
    if (tag == null) {
      tag = defaultTag;
    }
    parameters.put("_channel", StringUtils.getChannel());
    parameters.put("_app_version", Integer.toString(StringUtils.getVersionCode()));
    parameters.put("_app_type", "android");
    parameters.put("_device", android.os.Build.MODEL);
    parameters.put("_device_os", android.os.Build.VERSION.RELEASE);
    ConcurrentHashMap<String, String> data = new ConcurrentHashMap<>();
    data.put("_app_type", "android");
    data.put("_device", android.os.Build.MODEL);
    data.put("_device_os", android.os.Build.VERSION.RELEASE);
    Logger.error("参数"+parameters.entrySet().toString());
    String json = com.alibaba.fastjson.JSON.toJSONString(data);

    http.OkHttpUtils.post().tag(tag).url(AppController.getInstance().getBaseUrl() + apiPath).
        addHeader("Accept-Encoding", "gzip").addHeader("User-Agent", json).
        addHeader("App-Token", UserPreferences.getInstance().getToken()).
        params(parameters).build().execute(callback);
  }

  /**
   * 通过 fastjson 转型
   *
   * @param tag    tag
   * @param path   path
   * @param params params
   * @param callback
   */
  @SuppressWarnings("unchecked")
  public void postForResult(Object tag, final Class<?> clazz, String path,
                            ConcurrentHashMap<String, String> params,
                            final ResultCallback callback) {
    if (tag == null) {
      tag = defaultTag;
    }
    params.put("_channel", StringUtils.getChannel());
    params.put("_app_version", Integer.toString(StringUtils.getVersionCode()));
    params.put("_app_type", "android");
    params.put("_device", android.os.Build.MODEL);
    params.put("_device_os", android.os.Build.VERSION.RELEASE);
    ConcurrentHashMap<String, String> data = new ConcurrentHashMap<>();
    data.put("_app_type", "android");
    data.put("_device", android.os.Build.MODEL);
    data.put("_device_os", android.os.Build.VERSION.RELEASE);
    Logger.error(params.entrySet().toString());
    String json = com.alibaba.fastjson.JSON.toJSONString(data);
    http.OkHttpUtils.post().tag(tag).url(AppController.getInstance().getBaseUrl() + path).
        addHeader("Accept-Encoding", "gzip").addHeader("User-Agent", json).
        addHeader("App-Token", UserPreferences.getInstance().getToken()).
        params(params).build().execute(new GzipResponseCallback() {
      @Override
      public void handleResponse(String response, int id) {
        // super runs first so the not-logged-in handling happens before the result is handed over;
        // an empty response or a null callback delivers nothing.
        super.handleResponse(response, id);
        if (!TextUtils.isEmpty(response) && callback != null) {
          try {
            // The whole body is parsed into clazz; a parse failure, and any exception thrown
            // inside callback.onSuccess, both end in callback.onError.
            Object result = com.alibaba.fastjson.JSON.
                parseObject(response, clazz);
            callback.onSuccess(result);

          } catch (Exception e) {
            Logger.error("数据类型转换异常："+e.getMessage());
            callback.onError(e);
          }
        }
      }

      @Override
      public void handleError(okhttp3.Call call, Exception e, int id) {
        // Network errors get the shared toast and log before the caller's onError runs.
        super.handleError(call, e, id);
        if (callback != null) {
          callback.onError(e);
        }
      }
    });
  }
}
