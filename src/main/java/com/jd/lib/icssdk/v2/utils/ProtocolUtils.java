package com.jd.lib.icssdk.v2.utils;

import android.content.Context;
import android.text.TextUtils;

import com.jd.lib.icssdk.ui.UIHelper;

import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * Opens the action (protocol) of a card step: a web link in the SDK's web page, anything else
 * through SchemeDispatcherSDK.
 */
public class ProtocolUtils {

    private static final String TAG = "ProtocolUtils";

    /**
     * source names the message the action came from and is only logged. The four numbers are not
     * used here; the callers pass 0.
     */
    public static void startActivityForProtocol(Context context, String protocol, String source,
                                                int arg1, int arg2, int arg3, int arg4) {
        if (context == null || TextUtils.isEmpty(protocol)) {
            return;
        }
        LogUtils.d(TAG, "startActivityForProtocol: " + protocol + ", source:" + source);
        if (protocol.startsWith("http://") || protocol.startsWith("https://")) {
            UIHelper.showJdAppActivityWeb(context, protocol);
        } else {
            SchemeDispatcherSDK.startSchemeForProtocol(context, protocol);
        }
    }
}
