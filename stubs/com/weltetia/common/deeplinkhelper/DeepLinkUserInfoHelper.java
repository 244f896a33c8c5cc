/*
 * Stand-in for the host app's user page opener (com.weltetia.common.deeplinkhelper).
 * The host's user page is not part of this build: the request is only logged.
 */
package com.weltetia.common.deeplinkhelper;

import android.content.Context;
import android.util.Log;

public class DeepLinkUserInfoHelper {

    private static final String TAG = "DeepLinkUserInfoHelper";

    public static void startUserInfo(Context context) {
        Log.i(TAG, "startUserInfo (host page not available)");
    }
}
