// Stand-in for the Umeng share SDK (com.umeng.socialize, not served on Maven Central): only the members this app calls.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/** No social app hands results back here, so both calls do nothing. */
public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
