package com.gallanix.licai.basemodule;

import android.text.TextUtils;

import b.ae;

import com.gallanix.licai.AppController;
import com.gallanix.licai.R;
import com.gallanix.licai.util.ToastUtils;
import com.gallanix.licai.util.Logger;
import com.gallanix.licai.util.StreamUtil;

/**
 * Shared response handling: reads gzip bodies, toasts on network errors and reacts to the
 * not-logged-in reply.
 */
public class GzipResponseCallback extends com.f.a.a.b.b_2 {
  private static final int CODE_NOT_LOGIN = 1;
  private static final String MSG_NOT_LOGIN = "notLogin";
  private static final int CODE_SUCCESS = 0;

  @Override
  public void a(Object response, int id) {
    // parseBody always returns a String, so this cast holds.
    handleResponse((String) response, id);
  }

  @Override
  public Object b(ae response, int id) throws Exception {
    return parseBody(response, id);
  }

  public String parseBody(ae response, int id) throws Exception {
    // The header is compared case-insensitively; any other encoding is read as plain text.
    if ("gzip".equalsIgnoreCase(response.b("Content-Encoding"))) {
      return StreamUtil.readGzipString(response.h().d());
    } else {
      return StreamUtil.readString(response.h().d());
    }
  }

  @Override
  public void a(b.e call, Exception e, int id) {
    if(!TextUtils.isEmpty(e.getMessage())){
      // Cancelled requests fail silently; only other failures show a toast.
      if(!e.getMessage().equals("Canceled")){
        ToastUtils.showShortRes(R.string.network_error);
      }
    }
    if (e != null) {
      Logger.error(e);
    }
    Logger.error("gzip onError" + e.getMessage()+"gzip int id "+id);
  }

  public void handleResponse(String response, int id) {
    Logger.error("onResponse gzip" + response);
    try {
      com.alibaba.fastjson.e jsonObject = com.alibaba.fastjson.a_2.b(response);
      // Both code 1 and msg "notLogin" must match. Responses that are not JSON are swallowed by
      // the catch.
      if (jsonObject.m("code") == CODE_NOT_LOGIN &&
          MSG_NOT_LOGIN.equals(jsonObject.w("msg"))) {
        AppController.getInstance().getUserStore().clear();
        onNotLogin();
      }
    } catch (Exception e) {
    }
  }

  public void onNotLogin() {
  }
}
