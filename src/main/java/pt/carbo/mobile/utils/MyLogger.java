package pt.carbo.mobile.utils;

import android.util.Log;

/**
 * The app's log calls, written through android.util.Log.
 */
public class MyLogger {
    private static final String TAG = "CarboMobile";

    public static void log_d(String msg) {
        Log.d(TAG, msg);
    }

    public static void log_e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
