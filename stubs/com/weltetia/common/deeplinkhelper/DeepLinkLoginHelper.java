/*
 * Stand-in for the host app's page opener com.weltetia.common.deeplinkhelper.DeepLinkLoginHelper.
 * The host's login page is not part of this build: the request is only logged, and no login
 * follows (the ILogin callback is not called). The host's user is set through LoginUserBase.
 */
package com.weltetia.common.deeplinkhelper;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.weltetia.common.login.ILogin;

public class DeepLinkLoginHelper {

    private static final String TAG = "DeepLinkLoginHelper";

    public static void startLoginActivity(Context context, Bundle extras) {
        Log.i(TAG, "startLoginActivity (host login page not available)");
    }

    public static void startLoginActivity(Context context, Bundle extras, ILogin login, String tag) {
        Log.i(TAG, "startLoginActivity: tag=" + tag + " (host login page not available)");
    }
}
