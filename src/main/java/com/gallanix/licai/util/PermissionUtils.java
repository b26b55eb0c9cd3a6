/*
 * Requests WRITE_EXTERNAL_STORAGE at run time in two steps. requestPermission calls back at once
 * when the permission is already held or the platform is below 6.0, and otherwise asks the system.
 * The Activity must then forward its onRequestPermissionsResult here with a callback, which runs
 * only when the first result is a grant.
 */
package com.gallanix.licai.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限申请
 */
public class PermissionUtils {
    public interface PermissionCallback {
        void onPermissionResult(int requestCode);
    }

    /**
     * 已授权（或低于6.0）时立即回调，否则向系统申请，结果由onRequestPermissionsResult回调
     */
    public static void requestPermission(Activity activity, int requestCode, PermissionCallback callback) {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionResult(requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    /**
     * 由Activity的onRequestPermissionsResult调用，授权后回调
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults, PermissionCallback callback) {
        // A denial, or an empty result array, calls nothing at all.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionResult(requestCode);
        }
    }
}
