package jd.cdyjy.jimcore.ics.utils;

import android.content.Context;

import com.weltetia.jdsdk.network.ServerRedirect;

import java.net.HttpURLConnection;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * The network helper under the name the core and the screens import. All of it is
 * com.jd.lib.icssdk.utils.NetUtil (isNetworkAvailable, isWifi, is2G/3G/4GNetwork,
 * getNetworkType, getConncetion, ...), reached through this name.
 */
public class NetUtil extends com.jd.lib.icssdk.utils.NetUtil {

    /**
     * getConncetion of the URL as ServerRedirect points it: at the test server when the
     * icssdk.server setting is set (the original host then goes in its header), else unchanged.
     */
    public static HttpURLConnection getConncetion(Context context, String remotePath) {
        HttpUrl url = remotePath == null ? null : HttpUrl.parse(remotePath);
        if (url == null) {
            return com.jd.lib.icssdk.utils.NetUtil.getConncetion(context, remotePath);
        }
        Request request = ServerRedirect.newRequest(url).build();
        HttpURLConnection conn = com.jd.lib.icssdk.utils.NetUtil.getConncetion(context, request.url().toString());
        String host = request.header(ServerRedirect.HEADER_ORIGINAL_HOST);
        if (conn != null && host != null) {
            conn.setRequestProperty(ServerRedirect.HEADER_ORIGINAL_HOST, host);
        }
        return conn;
    }
}
