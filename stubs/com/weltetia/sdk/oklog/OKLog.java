/*
 * Stand-in for the host's logger com.weltetia.sdk.oklog.OKLog: writes to the Android log.
 */
package com.weltetia.sdk.oklog;

import android.util.Log;

public class OKLog {

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    /** Logs the message, or the text of any other object. */
    public static void e(String tag, Object message) {
        Log.e(tag, String.valueOf(message));
    }
}
