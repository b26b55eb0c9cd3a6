/*
 * Vibrates the device through the Vibrator system service from an Activity, either once for a
 * given time or by a pattern.
 */
package com.gallanix.licai.util;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;

public class VibratorUtils {

    public static void vibrate(final Activity activity, long milliseconds) {
        Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }

    public static void vibratePattern(final Activity activity, long[] pattern, boolean isRepeat) {
        Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        // Repeat index 1 loops the pattern from its second entry after the first pass; -1 plays it
        // once.
        vib.vibrate(pattern, isRepeat ? 1 : -1);
    }
}
