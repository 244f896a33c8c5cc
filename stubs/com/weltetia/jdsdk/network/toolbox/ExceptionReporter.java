/*
 * Stand-in for the host app's crash reporter com.weltetia.jdsdk.network.toolbox.ExceptionReporter.
 * The host's crash-report service is not here: the exception is written to the log.
 */
package com.weltetia.jdsdk.network.toolbox;

import android.util.Log;

public class ExceptionReporter {

    private static final String TAG = "ExceptionReporter";

    public static void reportExceptionToBugly(Exception e) {
        Log.e(TAG, "reportExceptionToBugly", e);
    }
}
