package jd.cdyjy.jimcore.tools;

import jd.cdyjy.jimcore.ics.utils.SharedPreferencesUtil;

/**
 * Time stamps of core jobs (e.g. "request_tracker"), kept in the SDK preference file under
 * "core_time_" + key.
 */
public class CorePrefUtils {

    private static final String PREFIX = "core_time_";

    /**
     * True when no time was remembered for key, or the remembered one is at least intervalMs old.
     */
    public static boolean checkExpired(String key, int intervalMs) {
        long last = SharedPreferencesUtil.getLong(PREFIX + key, 0L);
        return last <= 0 || System.currentTimeMillis() - last >= intervalMs;
    }

    public static void rememberTimeNow(String key) {
        SharedPreferencesUtil.putLong(PREFIX + key, System.currentTimeMillis());
    }
}
