package jd.cdyjy.jimcore.ics.utils;

import android.content.Context;
import android.content.SharedPreferences;

import jd.cdyjy.jimcore.App;

/**
 * Static access to the SDK's preference file without a Context (App.getAppContext() is used).
 * It is the file SharePreferenceUtil writes, so both see the same keys (softPackageVersion,
 * softInputHeight, LOGIN_TOKEN, ...). Writes are committed at once.
 */
public class SharedPreferencesUtil {

    /**
     * Same file name as SharePreferenceUtil.SHARE_PREFERENCE_NAME.
     */
    private static final String SHARE_PREFERENCE_NAME = "__COM_JD_ICS_SDK__";

    private static SharedPreferences prefs() {
        return App.getAppContext().getSharedPreferences(SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putInt(String key, int value) {
        SharePreferenceUtil.setValue(App.getAppContext(), key, value);
    }

    public static int getInt(String key, int defValue) {
        return (Integer) SharePreferenceUtil.getValue(App.getAppContext(), key, defValue);
    }

    public static void putLong(String key, long value) {
        SharePreferenceUtil.setValue(App.getAppContext(), key, value);
    }

    public static long getLong(String key, long defValue) {
        return (Long) SharePreferenceUtil.getValue(App.getAppContext(), key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        SharePreferenceUtil.setValue(App.getAppContext(), key, value);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return (Boolean) SharePreferenceUtil.getValue(App.getAppContext(), key, defValue);
    }

    public static void remove(String key) {
        prefs().edit().remove(key).commit();
    }
}
