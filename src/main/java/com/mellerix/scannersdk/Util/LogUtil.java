package com.mellerix.scannersdk.Util;

import android.util.Log;

/**
 * SDK logging through android.util.Log. Debug output, and the costly dumps that check
 * enableLog() first, are on only while the "ScannerSDK" tag is loggable at DEBUG
 * (adb shell setprop log.tag.ScannerSDK DEBUG).
 */
public class LogUtil {
    private static final String TAG = "ScannerSDK";

    public static boolean enableLog() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void d(String tag, String msg) {
        if (enableLog()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
