package jd.cdyjy.jimcore.ics.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.net.HttpURLConnection;

import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * The network helper under the name the core and the screens import. All of it is
 * com.jd.lib.icssdk.utils.NetUtil (isNetworkAvailable, isWifi, is2G/3G/4GNetwork,
 * getNetworkType, getConncetion, ...), reached through this name.
 */
public class NetUtil extends com.jd.lib.icssdk.utils.NetUtil {

    /**
     * JVM property naming a local server as "127.0.0.1:PORT" (the same setting the HTTP clients of
     * the host stand-ins follow). When set, getConncetion sends http(s)://host/path?query to
     * http://127.0.0.1:PORT/path?query with the header X-Original-Host; unset, the URL is used as
     * it is.
     */
    public static final String SERVER_PROPERTY = "icssdk.server";

    /**
     * com.jd.lib.icssdk.utils.NetUtil.getConncetion, pointed at the server of SERVER_PROPERTY when
     * it is set (read on every call).
     */
    public static HttpURLConnection getConncetion(Context context, String remotePath) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server) || TextUtils.isEmpty(remotePath)) {
            return com.jd.lib.icssdk.utils.NetUtil.getConncetion(context, remotePath);
        }
        Uri uri = Uri.parse(remotePath);
        String target = "http://" + server.trim() + uri.getEncodedPath()
                + (uri.getEncodedQuery() == null ? "" : "?" + uri.getEncodedQuery());
        LogUtils.d("NetUtil", "getConncetion: " + remotePath + " -> " + target);
        HttpURLConnection conn = com.jd.lib.icssdk.utils.NetUtil.getConncetion(context, target);
        if (conn != null) {
            conn.setRequestProperty("X-Original-Host", uri.getHost());
        }
        return conn;
    }
}
