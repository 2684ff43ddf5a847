// Stand-in for the Apptentive client SDK, whose version with this API can't be had here.
package com.apptentive.android.sdk;

/** The client's log, written to Android's under the tag "Apptentive". */
public class Log {
    private static final String TAG = "Apptentive";

    public static void d(String message) {
        android.util.Log.d(TAG, message);
    }

    public static void e(String message) {
        android.util.Log.e(TAG, message);
    }
}
