/*
 * Stand-in for the host app's video recorder opener (com.weltetia.common.deeplinkhelper).
 * Recording is a device service of the host, not part of this build: the request is logged and
 * nothing is answered, so the caller gets no result.
 */
package com.weltetia.common.deeplinkhelper;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class DeepLinkVideoRecordHelper {

    private static final String TAG = "DeepLinkVideoRecordHelper";

    public static void startVideoRecord(Activity activity, Bundle bundle, int mode, int maxSeconds, String token, int requestCode) {
        Log.i(TAG, "startVideoRecord: mode=" + mode + " maxSeconds=" + maxSeconds + " requestCode=" + requestCode
                + " (host recorder not available)");
    }
}
