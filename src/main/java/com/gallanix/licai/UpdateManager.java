/*
 * Starts a version check through the version-check library, which runs UpdateService and shows
 * UpdateVersionActivity for the download. checkUpdate records whether the check is manual before
 * starting it, so those classes can read isForceUpdate while the check runs. The flag is shared,
 * and the latest call overwrites it.
 */
package com.gallanix.licai;

import android.content.Context;

import com.allenliu.versionchecklib.core.AllenChecker;
import com.allenliu.versionchecklib.core.VersionParams;
import com.gallanix.licai.activity.UpdateVersionActivity;
import com.gallanix.licai.service.UpdateService;

/**
 * 版本更新：启动 UpdateService 查询新版本，由 UpdateVersionActivity 提示并下载
 */
public class UpdateManager {
    private static final UpdateManager instance = new UpdateManager();
    /**
     * 用户手动检查时为 true：已是最新版本也会提示，非强制的新版本也会提示
     */
    private boolean forceUpdate;

    public static UpdateManager getInstance() {
        return instance;
    }

    public void checkUpdate(Context context, boolean manual) {
        forceUpdate = manual;
        VersionParams params = new VersionParams.Builder()
                .setService(UpdateService.class)
                .setCustomDownloadActivityClass(UpdateVersionActivity.class)
                .build();
        AllenChecker.startVersionCheck(context, params);
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }
}
