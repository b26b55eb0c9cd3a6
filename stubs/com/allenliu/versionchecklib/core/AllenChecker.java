// Stand-in for AllenVersionChecker (com.allenliu.versionchecklib, not served on Maven Central): only the members this app calls.
package com.allenliu.versionchecklib.core;

import android.content.Context;
import android.content.Intent;

public class AllenChecker {
    static final String KEY_PARAMS = "version_params";

    /** Starts the params' version service, or for only-download params opens the dialog activity directly. */
    public static void startVersionCheck(Context context, VersionParams params) {
        if (params.onlyDownload) {
            context.startActivity(VersionDialogActivity.newIntent(context, params,
                    params.downloadUrl, params.title, params.updateMsg));
        } else {
            context.startService(new Intent(context, params.service).putExtra(KEY_PARAMS, params));
        }
    }
}
