package jd.cdyjy.jimcore.core.utils;

import android.content.Context;

import jd.cdyjy.jimcore.ics.utils.NetUtil;

/**
 * Network checks of the core service, on top of NetUtil.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return NetUtil.isNetworkAvailable(context);
    }

    /**
     * ACCESS_TYPE_WIFI, ACCESS_TYPE_2G, ACCESS_TYPE_3G or ACCESS_TYPE_4G; ACCESS_TYPE_UNKNOWN when
     * there is no network or the mobile type is none of these.
     */
    public static String getNetworkClass(Context context) {
        String type = NetUtil.getNetworkType(context);
        if (type == null) {
            return "ACCESS_TYPE_UNKNOWN";
        }
        return "ACCESS_TYPE_" + type;
    }
}
