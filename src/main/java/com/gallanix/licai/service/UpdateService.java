/*
 * Checks the server for a newer APK when the version-check library calls onResponses. It posts an
 * empty request to the Android version endpoint, parses the reply into a VersionModel and, when
 * the rules below allow, asks the base service to show the update dialog. The server's force flag
 * is copied into UpdateVersionActivity.forceUpdate before any comparison. UpdateManager's force
 * flag decides whether "up to date" and parse failures are reported by toast.
 */
package com.gallanix.licai.service;

import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.allenliu.versionchecklib.core.AVersionService;
import com.gallanix.licai.R;
import com.gallanix.licai.UpdateManager;
import com.gallanix.licai.activity.UpdateVersionActivity;
import com.gallanix.licai.basemodule.GzipResponseCallback;
import com.gallanix.licai.basemodule.NetworkClient;
import com.gallanix.licai.constants.ApiEndpoints;
import com.gallanix.licai.entry.VersionModel;
import com.gallanix.licai.util.StringUtils;
import com.gallanix.licai.util.ToastUtils;

import java.util.concurrent.ConcurrentHashMap;

public class UpdateService extends AVersionService {

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onResponses(final AVersionService service, String versionBundle) {
        // The versionBundle passed in by the library is not read; the version data comes from this
        // separate request.
        final ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        NetworkClient.getInstance().postParamsWithTag(UpdateService.this, ApiEndpoints.sPathAndroidVersion, params, new GzipResponseCallback() {
            @Override
            public void handleResponse(String response, int id) {
                super.handleResponse(response, id);
                if (response != null) {
                    try {
                        VersionModel model = JSON.parseObject(response, VersionModel.class);
                        int versionCode = model.getVersionCode();
                        String filePath = model.getApk();
                        boolean forceUpdate = model.isForce();
                        String descript = model.getSummary();
                        UpdateVersionActivity.forceUpdate = forceUpdate;
                        // A dialog needs a non-empty APK path plus either force flag. For example,
                        // server versionCode 12 and installed 11, with both flags false, shows
                        // nothing.
                        if (!TextUtils.isEmpty(filePath) && (forceUpdate || UpdateManager.getInstance().isForceUpdate())) {
                            // Only a strictly newer code shows the dialog; equal codes fall
                            // through to the up-to-date branch.
                            if (StringUtils.getVersionCode() < versionCode) {
                                UpdateService.this.showVersionDialog(filePath, "检测到新版本", descript);
                            } else {
                                if (UpdateManager.getInstance().isForceUpdate()) {
                                    ToastUtils.showShort("你的app已经是最新版本了！");
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (UpdateManager.getInstance().isForceUpdate()) {
                            ToastUtils.showShortRes(R.string.parse_json_error);
                        }
                    }

                }

            }

            @Override
            public void handleError(okhttp3.Call call, Exception e, int id) {
                super.handleError(call, e, id);
            }
        });
    }
}
