package com.talbenix.sdk.library.utils;

import android.util.Log;

/**
 * Logs only while the config in force has its log switch on.
 */
public class LogUtil {
    private static final String TAG = "TalbenixAdSDK";

    private static boolean enabled() {
        return SDKConstants.config != null && SDKConstants.config.isLogSwitch();
    }

    public static void d(String tag, String msg) {
        if (enabled()) Log.d(tag == null ? TAG : tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (enabled()) Log.e(tag == null ? TAG : tag, String.valueOf(msg));
    }
}
