// Stand-in for the JPush Android client (cn.jpush.android.api, not served on Maven Central): only the members this app uses.
// This machine has no push service, so nothing is ever registered.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    /** Broadcast action when the user opens a push notification. */
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    /** Intent extra holding the notification's custom JSON fields. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    /** No push registration exists here, so the id is empty. */
    public static String getRegistrationID(Context context) {
        return "";
    }
}
