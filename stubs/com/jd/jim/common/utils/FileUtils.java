/*
 * Stand-in for the host app's page opener com.jd.jim.common.utils.FileUtils. The host's H5 detail
 * page is not part of this build: the request is only logged.
 */
package com.jd.jim.common.utils;

import android.util.Log;

public class FileUtils {

    private static final String TAG = "FileUtils";

    public static void toH5Detail(String url) {
        Log.i(TAG, "toH5Detail: " + url + " (host page not available)");
    }
}
