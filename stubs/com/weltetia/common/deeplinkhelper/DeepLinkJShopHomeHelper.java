/*
 * Stand-in for the host app's page opener com.weltetia.common.deeplinkhelper.DeepLinkJShopHomeHelper.
 * The host's shop home page is not part of this build: the request is only logged.
 */
package com.weltetia.common.deeplinkhelper;

import android.content.Context;
import android.util.Log;

import com.weltetia.common.entity.SourceEntity;

public class DeepLinkJShopHomeHelper {

    private static final String TAG = "DeepLinkJShopHomeHelper";

    public static void gotoJShopHome(Context context, String shopId, String venderId, String shopName,
                                     String pageType, SourceEntity source) {
        Log.i(TAG, "gotoJShopHome: shopId=" + shopId + " venderId=" + venderId + " pageType=" + pageType
                + " source=" + source + " (host page not available)");
    }
}
