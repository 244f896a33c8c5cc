/*
 * Stand-in for the host app's run-time configuration com.weltetia.common.runTimeConfig.ConfigUtil:
 * switches the host's server pushes into the SharedPreferences file "runTimeConfig". Nothing
 * pushes them here, so a key holds the caller's default unless someone stored a value there.
 */
package com.weltetia.common.runTimeConfig;

import android.app.Application;
import android.content.Context;

import com.weltetia.jdsdk.JdSdk;

public class ConfigUtil {

    public static String getStringFromPreference(String key, String defaultValue) {
        Application application = JdSdk.getInstance().getApplication();
        if (application == null) {
            return defaultValue;
        }
        return application.getSharedPreferences("runTimeConfig", Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
