/*
 * Stand-in for the host app's core-library entry com.weltetia.corelib.CoreLibGateWay. The host's
 * core library is not part of this build; init only records that it was asked for.
 */
package com.weltetia.corelib;

import android.util.Log;

public class CoreLibGateWay {

    private static final String TAG = "CoreLibGateWay";

    public static void init(boolean enable) {
        Log.d(TAG, "init(" + enable + ")");
    }
}
