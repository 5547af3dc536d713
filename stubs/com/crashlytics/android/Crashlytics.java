// A plain stand-in for Crashlytics (com.crashlytics.android, crash reporting; served from the Fabric
// repository only, not Maven Central), written from this repo's callers: nothing is reported anywhere,
// every message and exception goes to the device log (android.util.Log) under the tag "Crashlytics".
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void log(String message) {
        // Real Crashlytics keeps this only for crash reports, not logcat; here logcat only.
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(int priority, String tag, String message) {
        Log.println(priority, tag, String.valueOf(message));
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }
}
