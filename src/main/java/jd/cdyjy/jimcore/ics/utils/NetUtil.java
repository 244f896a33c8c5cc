package jd.cdyjy.jimcore.ics.utils;

/**
 * The network helper under the name the core and the screens import. All of it is
 * com.jd.lib.icssdk.utils.NetUtil (isNetworkAvailable, isWifi, is2G/3G/4GNetwork,
 * getNetworkType, getConncetion, ...), reached through this name.
 */
public class NetUtil extends com.jd.lib.icssdk.utils.NetUtil {
}
