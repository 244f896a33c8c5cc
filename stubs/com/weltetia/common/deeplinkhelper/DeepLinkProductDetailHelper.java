/*
 * Stand-in for the host app's product page opener (com.weltetia.common.deeplinkhelper).
 * The host's product page is not part of this build: the request is only logged.
 */
package com.weltetia.common.deeplinkhelper;

import android.content.Context;
import android.util.Log;

public class DeepLinkProductDetailHelper {

    private static final String TAG = "DeepLinkProductDetailHelper";

    public static void startProductDetail(Context context, String skuId) {
        Log.i(TAG, "startProductDetail: skuId=" + skuId + " (host page not available)");
    }
}
