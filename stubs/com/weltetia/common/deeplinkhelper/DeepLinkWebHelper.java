/*
 * Stand-in for the host app's web page opener (com.weltetia.common.deeplinkhelper).
 * The host's web page is not part of this build: the request is only logged.
 */
package com.weltetia.common.deeplinkhelper;

import android.content.Context;
import android.util.Log;

public class DeepLinkWebHelper {

    private static final String TAG = "DeepLinkWebHelper";

    public static void startWebActivity(Context context, String url) {
        Log.i(TAG, "startWebActivity: url=" + url + " (host page not available)");
    }
}
