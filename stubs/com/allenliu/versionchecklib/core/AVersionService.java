// Stand-in for AllenVersionChecker (com.allenliu.versionchecklib, not served on Maven Central): only the members this app calls.
package com.allenliu.versionchecklib.core;

import android.app.Service;
import android.content.Intent;

/**
 * The version-check service. No version URL is configured here, so onResponses gets a null
 * response and the subclass asks for the version itself; showVersionDialog opens the dialog.
 */
public abstract class AVersionService extends Service {
    private VersionParams params;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        params = (VersionParams) intent.getSerializableExtra(AllenChecker.KEY_PARAMS);
        onResponses(this, null);
        return START_NOT_STICKY;
    }

    public abstract void onResponses(AVersionService service, String response);

    public void showVersionDialog(String downloadUrl, String title, String updateMsg) {
        startActivity(VersionDialogActivity.newIntent(this, params, downloadUrl, title, updateMsg));
        stopSelf();
    }
}
