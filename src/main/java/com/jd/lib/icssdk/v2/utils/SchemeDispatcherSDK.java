package com.jd.lib.icssdk.v2.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * Opens the link (scheme URI) of a card action.
 */
public class SchemeDispatcherSDK {

    private static final String TAG = "SchemeDispatcherSDK";

    /**
     * Starts the activity that handles the URI. An empty protocol or a URI nothing handles does
     * nothing but log.
     */
    public static void startSchemeForProtocol(Context context, String protocol) {
        if (context == null || TextUtils.isEmpty(protocol)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(protocol));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e(TAG, "startSchemeForProtocol: cannot open " + protocol, e);
        }
    }
}
