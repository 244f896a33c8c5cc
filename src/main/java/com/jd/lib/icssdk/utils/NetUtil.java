/*
 * Reports what kind of network the device is on (WiFi, 2G, 3G, 4G or none), finds a site-local IP
 * address and opens HttpURLConnections, routing them through the system default proxy on non-WiFi
 * links. Almost every query comes in two forms, one reading services from AppIcs.getInst() and one
 * from a caller-supplied Context, with the same logic otherwise. Classification flows from
 * isNetworkAvailable into getSummaryType through getNetType, and is2GNetwork, is3GNetwork and
 * is4GNetwork consult getNetType before asking TelephonyManager for the radio technology. The only
 * mutable shared state is the static flag sIsUseProxy, which starts true.
 */
package com.jd.lib.icssdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jd.lib.icssdk.AppIcs;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;

public class NetUtil {

	private static final String TAG = NetUtil.class.getSimpleName();

	// http 连接时间
	private static final int sConnectionTimeout = 10000;
	/**
	 * Both this and the connect timeout above are passed to setConnectTimeout and setReadTimeout
	 * in getConncetion, so they are milliseconds, 10 seconds each.
	 */
	private static final int sReadTimeout = 10000;
	
	/**
	 * Per-generation timeouts in milliseconds: 10*1000 is 10 s here, and the 3G and 2G values
	 * below work out to 18 s and 25 s.
	 */
	private static final int TIMEOUT_4G_WIFI = 10*1000;
	
	private static final int TIMEOUT_3G = 18*1000;
	
	private static final int TIMEOUT_2G = 25*1000;
	
	/**
	 * When true, getConncetion looks up the system default proxy host and port before opening each
	 * connection.
	 */
	private static boolean sIsUseProxy = true;

	/**
	 * Codes produced by getSummaryType and getNetType; callers compare only against
	 * SUMMARY_TYPE_WIFI, so MOBILE and OTHER both read as "not WiFi".
	 */
	private final static int SUMMARY_TYPE_OTHER = 0;
	private final static int SUMMARY_TYPE_WIFI = 1;
	private final static int SUMMARY_TYPE_MOBILE = 2;

	/**
	 * 获取当前可用的网络类型用户上报网络链接的类型
	 **/
	private static int getNetType() {
		// 检测网络
		int nNetType;
		// Availability needs some network in state CONNECTED, so a mobile link that is only
		// CONNECTING gives OTHER here even though getSummaryType alone would call it MOBILE.
		if (isNetworkAvailable()) {
			nNetType = getSummaryType();
		} else {
			nNetType = SUMMARY_TYPE_OTHER;
		}
		return nNetType;
	}

	/**
	 * Same decision as getNetType(), but every service lookup goes through the given Context.
	 */
	private static int getNetType(Context c) {
		// 检测网络
		int nNetType;
		if (isNetworkAvailable(c)) {
			nNetType = getSummaryType(c);
		} else {
			nNetType = SUMMARY_TYPE_OTHER;
		}
		return nNetType;
	}

	// 获取当前可用的网络类型
	private static int getSummaryType() {
		// Left null if the service lookup throws, which makes the method fall through to
		// SUMMARY_TYPE_OTHER at the end.
		ConnectivityManager connectivityManager = null;
		NetworkInfo.State gprs = null;
		NetworkInfo.State wifi = null;
		try {
			connectivityManager = (ConnectivityManager) AppIcs.getInst()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (connectivityManager != null) {
			// Each radio is read in its own try so a failure on one leaves only that state null; a
			// null state matches neither CONNECTED nor CONNECTING, so that radio simply counts as
			// down.
			try {
				gprs = connectivityManager.getNetworkInfo(
						ConnectivityManager.TYPE_MOBILE).getState();
			} catch (Throwable e) {
				e.printStackTrace();
			}

			try {
				wifi = connectivityManager.getNetworkInfo(
						ConnectivityManager.TYPE_WIFI).getState();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// A connected WiFi takes precedence, so a device with both connected reports
			// SUMMARY_TYPE_WIFI; otherwise mobile is tested before WiFi.
			if ((gprs == NetworkInfo.State.CONNECTED
					|| gprs == NetworkInfo.State.CONNECTING)
					&& wifi != NetworkInfo.State.CONNECTED) {
				// Example: mobile CONNECTED with WiFi only CONNECTING lands here as MOBILE,
				// because only a fully CONNECTED WiFi blocks this branch.
				return SUMMARY_TYPE_MOBILE;
			} else if (wifi == NetworkInfo.State.CONNECTED
					|| wifi == NetworkInfo.State.CONNECTING) {
				return SUMMARY_TYPE_WIFI;
			} else {
				return SUMMARY_TYPE_OTHER;
			}
		}
		return SUMMARY_TYPE_OTHER;
	}

	/**
	 * Copy of getSummaryType() that queries the given Context for the connectivity service.
	 */
	private static int getSummaryType(Context c) {
		ConnectivityManager connectivityManager = null;
		NetworkInfo.State gprs = null;
		NetworkInfo.State wifi = null;
		try {
			connectivityManager = (ConnectivityManager) c
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (connectivityManager != null) {
			try {
				gprs = connectivityManager.getNetworkInfo(
						ConnectivityManager.TYPE_MOBILE).getState();
			} catch (Throwable e) {
				e.printStackTrace();
			}

			try {
				wifi = connectivityManager.getNetworkInfo(
						ConnectivityManager.TYPE_WIFI).getState();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			if ((gprs == NetworkInfo.State.CONNECTED
					|| gprs == NetworkInfo.State.CONNECTING)
					&& wifi != NetworkInfo.State.CONNECTED) {
				return SUMMARY_TYPE_MOBILE;
			} else if (wifi == NetworkInfo.State.CONNECTED
					|| wifi == NetworkInfo.State.CONNECTING) {
				return SUMMARY_TYPE_WIFI;
			} else {
				return SUMMARY_TYPE_OTHER;
			}
		}
		return SUMMARY_TYPE_OTHER;
	}

	/**
	 * 获取当前可用网络类型
	 **/
	public static String getNetworkType() {
		ConnectivityManager connectivityManager = null;
		NetworkInfo.State gprs = null;
		NetworkInfo.State wifi = null;
		try {
			connectivityManager = (ConnectivityManager) AppIcs.getInst()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			gprs = connectivityManager.getNetworkInfo(
					ConnectivityManager.TYPE_MOBILE).getState();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		try {
			wifi = connectivityManager.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// Result is "WIFI", "2G", "3G", "4G" or null; null means neither radio is connected or
		// connecting, or mobile is active but its telephony type is in none of the three lists.
		String getNetworkType = null;
		if ((gprs == NetworkInfo.State.CONNECTED
				|| gprs == NetworkInfo.State.CONNECTING)
				&& wifi != NetworkInfo.State.CONNECTED) {
			// The checks run in the order 2G, 3G, 4G and the first match wins; each one queries
			// connectivity and telephony again rather than reusing the states read above.
			if (is2GNetwork()) {
				getNetworkType = "2G";
			} else if (is3GNetwork()) {
				getNetworkType = "3G";
			} else if (is4GNetwork()) {
				getNetworkType = "4G";
			}
		} else if (wifi == NetworkInfo.State.CONNECTED
				|| wifi == NetworkInfo.State.CONNECTING) {
			getNetworkType = "WIFI";
		}
		return getNetworkType;
	}

	/**
	 * Same mapping as getNetworkType(), with every system service taken from the given Context.
	 */
	public static String getNetworkType(Context c) {
		ConnectivityManager connectivityManager = null;
		NetworkInfo.State gprs = null;
		NetworkInfo.State wifi = null;
		try {
			connectivityManager = (ConnectivityManager) c
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			gprs = connectivityManager.getNetworkInfo(
					ConnectivityManager.TYPE_MOBILE).getState();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		try {
			wifi = connectivityManager.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		String getNetworkType = null;
		if ((gprs == NetworkInfo.State.CONNECTED
				|| gprs == NetworkInfo.State.CONNECTING)
				&& wifi != NetworkInfo.State.CONNECTED) {
			if (is2GNetwork(c)) {
				getNetworkType = "2G";
			} else if (is3GNetwork(c)) {
				getNetworkType = "3G";
			} else if (is4GNetwork(c)) {
				getNetworkType = "4G";
			}
		} else if (wifi == NetworkInfo.State.CONNECTED
				|| wifi == NetworkInfo.State.CONNECTING) {
			getNetworkType = "WIFI";
		}
		return getNetworkType;
	}

	/**
	 * 检查当前网络是否可用
	 * 
	 * @return boolean
	 */
	@SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable() {
		Log.d(TAG, "isNetworkAvailable() >>>");
		boolean bRet = false;
		Context c = AppIcs.getInst();
		ConnectivityManager conman = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if (conman != null){
			// The deprecated getAllNetworkInfo lists every network the system knows; the loop
			// stops at the first one in state CONNECTED, so networks that are only CONNECTING give
			// false.
			NetworkInfo[] networkInfos = conman.getAllNetworkInfo(); 
			if (networkInfos != null) {
				for (int i = 0; i < networkInfos.length; i++) {
					if(networkInfos[i].getState() == NetworkInfo.State.CONNECTED){
						bRet = true;
						break;
					}
				}				
 			}
		}
		
		return bRet;
	}
	
	public static boolean isNetworkAvailable(Context c)
	{
		boolean bRet = false;
		// A null Context yields false instead of throwing.
		if(null != c) {
			ConnectivityManager conman = (ConnectivityManager) c
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			if (conman != null){
				NetworkInfo[] networkInfos = conman.getAllNetworkInfo(); 
				if (networkInfos != null) {
					for (int i = 0; i < networkInfos.length; i++) {
						if(networkInfos[i].getState() == NetworkInfo.State.CONNECTED){
							bRet = true;
							break;
						}
					}				
	 			}
			}
		}
		return bRet;
	}

	@SuppressWarnings("deprecation")
    public static boolean is2GNetwork() {
		boolean ret;
		// WiFi short-circuits to false without touching TelephonyManager; any other summary,
		// including OTHER when nothing is connected, still reads the telephony network type.
		if (getNetType() == SUMMARY_TYPE_WIFI) {
			ret = false;
		} else {
			TelephonyManager mTelephonyManager = (TelephonyManager) AppIcs
					.getInst().getSystemService(Context.TELEPHONY_SERVICE);

			// TelephonyManager returns an int code for the radio technology of the current data
			// connection; it is matched against six codes treated as 2G.
			int netType = mTelephonyManager.getNetworkType();

			Log.d(TAG, "Net work type:" + netType);

			/**
			 * 联通2G为GPRS或EGDE，电信的2G为CDMA，CDMA2000的1xRTT
			 */
			ret = (TelephonyManager.NETWORK_TYPE_EDGE == netType
					|| TelephonyManager.NETWORK_TYPE_GPRS == netType
					|| TelephonyManager.NETWORK_TYPE_CDMA == netType
					|| TelephonyManager.NETWORK_TYPE_1xRTT == netType
					|| TelephonyManager.NETWORK_TYPE_IDEN == netType 
					|| TelephonyManager.NETWORK_TYPE_GSM == netType);
		}
		return ret;
	}

	public static boolean is2GNetwork(Context c) {
		boolean ret;
		if (getNetType(c) == SUMMARY_TYPE_WIFI) {
			ret = false;
		} else {
			TelephonyManager mTelephonyManager = (TelephonyManager) c
					.getSystemService(Context.TELEPHONY_SERVICE);

			int netType = mTelephonyManager.getNetworkType();

			Log.d(TAG, "Net work type:" + netType);

			/**
			 * 联通2G为GPRS或EGDE，电信的2G为CDMA，CDMA2000的1xRTT
			 */
			ret = (TelephonyManager.NETWORK_TYPE_EDGE == netType
					|| TelephonyManager.NETWORK_TYPE_GPRS == netType
					|| TelephonyManager.NETWORK_TYPE_CDMA == netType
					|| TelephonyManager.NETWORK_TYPE_1xRTT == netType
					|| TelephonyManager.NETWORK_TYPE_IDEN == netType
					|| TelephonyManager.NETWORK_TYPE_GSM == netType);
		}
		return ret;
	}

	@SuppressWarnings("deprecation")
    public static boolean is3GNetwork() {
		boolean ret;
		if (getNetType() == SUMMARY_TYPE_WIFI) {
			ret = false;
		} else {
			// This overload fetches the telephony service through getApplicationContext() of the
			// AppIcs instance, unlike is2GNetwork().
			TelephonyManager mTelephonyManager = (TelephonyManager) AppIcs
					.getInst().getApplicationContext()
					.getSystemService(Context.TELEPHONY_SERVICE);

			// Ten codes count as 3G, including EHRPD and TD_SCDMA alongside the HSPA and EVDO
			// families.
			int netType = mTelephonyManager.getNetworkType();

			Log.d(TAG, "Net work type:" + netType);
			/**
			 * 联通3G为HSPA，UMTS或HSDPA，HSUPA,电信的3G为EVDO,新增TD-SDCMA的CDMA2000, HSPAP
			 */
			ret = (TelephonyManager.NETWORK_TYPE_HSPA == netType
					|| TelephonyManager.NETWORK_TYPE_UMTS == netType
					|| TelephonyManager.NETWORK_TYPE_EVDO_0 == netType
					|| TelephonyManager.NETWORK_TYPE_EVDO_A == netType
					|| TelephonyManager.NETWORK_TYPE_HSDPA == netType
					|| TelephonyManager.NETWORK_TYPE_EVDO_B == netType
					|| TelephonyManager.NETWORK_TYPE_HSUPA == netType
					|| TelephonyManager.NETWORK_TYPE_HSPAP == netType
                    || TelephonyManager.NETWORK_TYPE_EHRPD == netType
					|| TelephonyManager.NETWORK_TYPE_TD_SCDMA == netType);
		}
		return ret;
	}

	public static boolean is3GNetwork(Context c) {
		boolean ret;
		if (getNetType(c) == SUMMARY_TYPE_WIFI) {
			ret = false;
		} else {
			TelephonyManager mTelephonyManager = (TelephonyManager) c
					.getSystemService(Context.TELEPHONY_SERVICE);

			int netType = mTelephonyManager.getNetworkType();

			Log.d(TAG, "Net work type:" + netType);
			/**
			 * 联通3G为HSPA，UMTS或HSDPA，HSUPA,电信的3G为EVDO,新增TD-SDCMA的CDMA2000, HSPAP
			 */
			ret = (TelephonyManager.NETWORK_TYPE_HSPA == netType
					|| TelephonyManager.NETWORK_TYPE_UMTS == netType
					|| TelephonyManager.NETWORK_TYPE_EVDO_0 == netType
					|| TelephonyManager.NETWORK_TYPE_EVDO_A == netType
					|| TelephonyManager.NETWORK_TYPE_HSDPA == netType
					|| TelephonyManager.NETWORK_TYPE_EVDO_B == netType
					|| TelephonyManager.NETWORK_TYPE_HSUPA == netType
					|| TelephonyManager.NETWORK_TYPE_HSPAP == netType
                    || TelephonyManager.NETWORK_TYPE_EHRPD == netType
					|| TelephonyManager.NETWORK_TYPE_TD_SCDMA == netType);
		}
		return ret;
	}

	@SuppressWarnings("deprecation")
    public static boolean is4GNetwork() {
		boolean ret;
		if (getNetType() == SUMMARY_TYPE_WIFI) {
			ret = false;
		} else {
			TelephonyManager mTelephonyManager = (TelephonyManager) AppIcs
					.getInst().getApplicationContext()
					.getSystemService(Context.TELEPHONY_SERVICE);

			int netType = mTelephonyManager.getNetworkType();

			Log.d(TAG, "Network type: " + netType);

			// LTE and IWLAN count as 4G; a code in none of the three lists, such as an unknown
			// type, makes all three checks false, so getNetworkType returns null for it.
			ret = (TelephonyManager.NETWORK_TYPE_LTE == netType || TelephonyManager.NETWORK_TYPE_IWLAN == netType);
		}
		return ret;
	}

    public static boolean is4GNetwork(Context c) {
		boolean ret;
		if (getNetType(c) == SUMMARY_TYPE_WIFI) {
			ret = false;
		} else {
			TelephonyManager mTelephonyManager = (TelephonyManager) c
					.getSystemService(Context.TELEPHONY_SERVICE);

			int netType = mTelephonyManager.getNetworkType();

			Log.d(TAG, "Network type: " + netType);

			ret = (TelephonyManager.NETWORK_TYPE_LTE == netType || TelephonyManager.NETWORK_TYPE_IWLAN == netType);
		}
		return ret;
    }

	/**
	 * 判断WIFI是否联网
	 */
	public static boolean isWifi() {
		// True only when some network is CONNECTED and getSummaryType picks WiFi; mobile CONNECTED
		// plus WiFi CONNECTING gives MOBILE, so false.
		return getNetType() == SUMMARY_TYPE_WIFI;
	}

	/**
	 * 判断WIFI是否联网
	 * 
	 * @param c
	 */
	public static boolean isWifi(Context c) {
		return getNetType(c) == SUMMARY_TYPE_WIFI;
	}

	/**
	 * 获取ip地址
	 */
	public static String getIPAddress() {
		try {
			// Walks interfaces and their addresses in enumeration order and returns the first that
			// is site-local (for IPv4 the 10/8, 172.16/12 and 192.168/16 ranges) and neither
			// loopback nor link-local; a device with only public addresses gets null.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
					.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& !inetAddress.isLinkLocalAddress()
							&& inetAddress.isSiteLocalAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
			return null;
		} catch (NullPointerException ex) {
			return null;
		} catch (Exception e) {
			// Any other exception is printed and also falls through to the null below.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取代理host
	 */
	private static String getProxyHost() {
		// The system default host is read first and then dropped on WiFi, so a proxy is applied
		// only when the summary is mobile or other; getSummaryType is used directly, without the
		// CONNECTED check of getNetType.
		String proxyHost = Proxy.getDefaultHost();
		Log.d(TAG, "getProxyHost() proxyHost" + proxyHost);
		if ((SUMMARY_TYPE_WIFI) == getSummaryType()) {
			proxyHost = null;
			Log.d(TAG, "getProxyHost() WIFI");
		} else {
			Log.d(TAG, "getProxyHost() proxyHost:" + proxyHost);
		}
		return proxyHost;
	}

	/**
	 * 获取代理port
	 */
	private static Integer getProxyPort() {
        // Proxy.getDefaultPort gives -1 when no proxy is configured, and autoboxing means the
        // Integer is never null, so whether a proxy is used depends on the host alone.
        return Proxy.getDefaultPort();
	}

	public static HttpURLConnection getConncetion(Context context, String remotePath){
		HttpURLConnection conn = null;
		// A null or empty path returns null without creating a URL.
		if(TextUtils.isEmpty(remotePath)){
			return conn;
		}
		URL url;
		try {
			String proxyHost = null;
			Integer proxyPort = null;
			// Both lookups run only while the flag is set; on WiFi the host comes back null, which
			// sends the call to the direct branch.
			if(sIsUseProxy){
				proxyHost = getProxyHost();
				proxyPort = getProxyPort();
			}
			if (sIsUseProxy && proxyHost != null && proxyPort != null) {
				Log.d(TAG, "use proxy  remotePath:" + remotePath
                            + "- proxy --" + ">> " + proxyHost + ","
                            + proxyPort);
				url = new URL(remotePath);
				// The proxy is typed HTTP; InetSocketAddress rejects a port outside 0 to 65535
				// with IllegalArgumentException, which the catch below turns into a null result.
				conn = (HttpURLConnection) url.openConnection(new java.net.Proxy(java.net.Proxy.Type.HTTP,new InetSocketAddress(proxyHost, proxyPort)));
			}else{
				// Only this connection goes without a proxy; the proxy lookup is repeated on the
				// next call.
				Log.d("HttpGroup","no proxy remotePath:" + remotePath);
				url = new URL(remotePath);
				conn = (HttpURLConnection) url.openConnection();
			}
			
			// openConnection does not connect yet, so these 10 second timeouts take effect when
			// the caller later connects or reads.
			conn.setConnectTimeout(
                  sConnectionTimeout);
			conn.setReadTimeout(sReadTimeout);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			// Every failure is printed and reported as a null connection, so callers must
			// null-check the result before use.
			conn = null;
		} catch (IOException e) {
			e.printStackTrace();
			conn = null;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			conn = null;
		} catch (Exception e) {
			e.printStackTrace();
			conn = null;
		}
		return conn;	
	}
}
