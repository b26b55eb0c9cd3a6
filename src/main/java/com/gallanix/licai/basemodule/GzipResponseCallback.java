/*
 * OkHttp callback that turns each response body into a String and runs shared checks before
 * subclasses act. parseNetworkResponse reads the body, inflating it when Content-Encoding is gzip,
 * and that String comes back to onResponse, which passes it to handleResponse; failures go through
 * onError to handleError. Subclasses override handleResponse and handleError and call super so the
 * not-logged-in check, the toast and the logging still run.
 */
package com.gallanix.licai.basemodule;

import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Response;

import com.gallanix.licai.AppController;
import com.gallanix.licai.R;
import com.gallanix.licai.util.ToastUtils;
import com.gallanix.licai.util.Logger;
import com.gallanix.licai.util.StreamUtil;

public class GzipResponseCallback extends http.Callback {
  private static final int CODE_NOT_LOGIN = 1;
  private static final String MSG_NOT_LOGIN = "notLogin";
  private static final int CODE_SUCCESS = 0;

  @Override
  public void onResponse(Object response, int id) {
    handleResponse((String) response, id);
  }

  @Override
  public Object parseNetworkResponse(Response response, int id) throws Exception {
    return parseBody(response, id);
  }

  public String parseBody(Response response, int id) throws Exception {
    // The constant is on the left, so a missing header falls through to the plain read.
    if ("gzip".equalsIgnoreCase(response.header("Content-Encoding"))) {
      return StreamUtil.readGzipString(response.body().byteStream());
    } else {
      return StreamUtil.readString(response.body().byteStream());
    }
  }

  @Override
  public void onError(Call call, Exception e, int id) {
    handleError(call, e, id);
  }

  public void handleError(Call call, Exception e, int id) {
    if(!TextUtils.isEmpty(e.getMessage())){
      // OkHttp fails cancelled calls with the message "Canceled", so requests dropped through
      // cancel(tag) are logged without a toast.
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
      com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(response);
      // Both code 1 and msg "notLogin" must match; parse errors and non-JSON bodies are ignored by
      // the empty catch.
      if (jsonObject.getIntValue("code") == CODE_NOT_LOGIN &&
          MSG_NOT_LOGIN.equals(jsonObject.getString("msg"))) {
        AppController.getInstance().getUserStore().clearGesture();
        onNotLogin();
      }
    } catch (Exception e) {
    }
  }

  public void onNotLogin() {
  }
}
