/*
 * Stand-in for the host app's statistics helper com.weltetia.common.utils.StatisticsReportUtil:
 * the device's UUID, a random UUID made on first use and kept in the SharedPreferences file
 * "statistics" of the host Application (JdSdk), so it stays the same across restarts. While no
 * application is set it is kept in memory only.
 */
package com.weltetia.common.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.weltetia.jdsdk.JdSdk;

import java.util.UUID;

public class StatisticsReportUtil {

    private static final String KEY = "deviceUUID";
    private static String sUuid;

    public static synchronized String readDeviceUUID() {
        if (sUuid != null) {
            return sUuid;
        }
        Application application = JdSdk.getInstance().getApplication();
        if (application == null) {
            sUuid = UUID.randomUUID().toString();
            return sUuid;
        }
        SharedPreferences preferences = application.getSharedPreferences("statistics", Context.MODE_PRIVATE);
        String uuid = preferences.getString(KEY, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString(KEY, uuid).apply();
        }
        sUuid = uuid;
        return uuid;
    }
}
