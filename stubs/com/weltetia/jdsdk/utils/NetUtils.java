/*
 * Stand-in for the host app's helper com.weltetia.jdsdk.utils.NetUtils: network state of the
 * device, read from ConnectivityManager through the host's Application (JdSdk).
 */
package com.weltetia.jdsdk.utils;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.weltetia.jdsdk.JdSdk;

public class NetUtils {

    @SuppressWarnings("deprecation")
    private static NetworkInfo activeNetwork() {
        Application application = JdSdk.getInstance().getApplication();
        if (application == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    @SuppressWarnings("deprecation")
    public static boolean isWifi() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
