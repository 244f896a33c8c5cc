/*
 * Runs one HTTP GET or POST on whichever thread calls run and reports the outcome through
 * callbacks instead of returning it. A caller sets mUrl and mMethod, overrides putUrlSubjoins and
 * putBodies to supply query and form parameters, registers the listeners, then calls run;
 * makeRequestUrl and encodedBody rebuild those parameters on every run. The header map is static,
 * so every instance sends whatever the constructors and setRequestProperty last put there. A 200
 * body is parsed by GsonFactory into mEntityType for onSuccess, codes 300 to 305 go to onRedirect,
 * and other readable codes go to onResult, while timeouts and exceptions go to onTimeout or
 * onException.
 */
package jd.cdyjy.jimcore.http;

import android.text.TextUtils;
import android.util.Log;

import jd.cdyjy.jimcore.ics.utils.GsonFactory;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class HttpTaskRunner implements Runnable {

    private static final String TAG = HttpTaskRunner.class.getSimpleName();

	public static final String HTTP_POST = "POST";
	public static final String HTTP_GET = "GET";

	private Type mEntityType;
	/**
	 * When true, a parsed 200 response goes to the four-argument onSuccess together with the code,
	 * the raw body and the request url.
	 */
	private boolean mIsUploadExce; // 上报异常信息标记

	public String mUrl;
	public String mMethod = HTTP_GET;

	/**
	 * Used for both the connect and the read timeout, in milliseconds as HttpURLConnection takes
	 * them, so 30 seconds each.
	 */
	private static final int TIME_OUT_DELAY = 30000;

	/**
	 * Filled through putPostBody, but encodedBody clears it and calls putBodies before each POST,
	 * so only values put from putBodies reach the request.
	 */
	protected ConcurrentHashMap<String, String> mPostBodies;
	protected String mCookie;

	protected String mUpEncode = "UTF-8";
	protected String mDownEncode = "UTF-8";

	/**
	 * Static and created lazily, so every instance of every subclass shares one header set.
	 */
	protected static Map<String, String> mRequestProperties;
	protected ConcurrentHashMap<String, String> mUrlSubjoin;

	/**
	 * A repeated key replaces the earlier value for all later requests of all instances.
	 */
	public static void setRequestProperty(String key, String value) {
		if (mRequestProperties == null)
			mRequestProperties = new HashMap<String, String>();

		mRequestProperties.put(key, value);
	}

	public static interface OnEventListener<T> {
		public void onSuccess(T response);

		public void onSuccess(T response, int responseCode, String message, String url);

		public void onResult(int responseCode, String message, String url);

		public void onException(Exception exp);
	}

	public static interface OnTimeOutOrRedirectListener {
		public void onTimeout(int responseCode, String message, String url);

		public void onRedirect(int responseCode, String message, String redirectUrl);
	}

	private OnEventListener listener;
	private OnTimeOutOrRedirectListener onTimeOutOrRedirectListener;

	/**
	 * Each constructor re-puts the same three headers, which also recreates the map after
	 * clearRequestProperties.
	 */
	public HttpTaskRunner() {
		setRequestProperty("connection", "Keep-Alive");
		setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		setRequestProperty("accept", "*/*");
	}

	public HttpTaskRunner(Type entityType) {
		mEntityType = entityType;

		setRequestProperty("connection", "Keep-Alive");
		setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		setRequestProperty("accept", "*/*");
	}

	public HttpTaskRunner(Type entityType,boolean isUploadExce) {
		mEntityType = entityType;
		mIsUploadExce = isUploadExce;

		setRequestProperty("connection", "Keep-Alive");
		setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		setRequestProperty("accept", "*/*");
	}

	/**
	 * Hook for subclasses; urlSubjoin calls it right after clearing mUrlSubjoin, so an override
	 * should add its parameters with putUrlSubjoin.
	 */
	public void putUrlSubjoins() {

	}

	public void putBodies() {

	}

	public void clearBody() {
		if (this.mPostBodies != null)
			mPostBodies.clear();
	}

	public void clearUrlSubjoins() {
		if (this.mUrlSubjoin != null) {
			this.mUrlSubjoin.clear();
		}
	}

	public void putUrlSubjoin(String key, long value) {
		putUrlSubjoin(key, String.valueOf(value));
	}

	public void putUrlSubjoin(String key, int value) {
		putUrlSubjoin(key, String.valueOf(value));
	}

	public void putUrlSubjoin(String key, double value) {
		putUrlSubjoin(key, String.valueOf(value));
	}

	/**
	 * An empty key or a null value is ignored; an empty string value is kept and sent as "key=".
	 */
	public void putUrlSubjoin(String key, String value) {
		if (!TextUtils.isEmpty(key) && value != null) {
			if (this.mUrlSubjoin == null)
				this.mUrlSubjoin = new ConcurrentHashMap<String, String>();
			mUrlSubjoin.put(key, value);
		}
	}

	/**
	 * Joins the pairs as key=value with '&', URL-encoding only the values with mUpEncode, so {q:
	 * "a b"} becomes "q=a+b"; pair order follows ConcurrentHashMap iteration, not insertion.
	 * Returns null when there are no pairs or encoding throws.
	 */
	public String urlSubjoin() {
		this.clearUrlSubjoins();
		this.putUrlSubjoins();
		StringBuffer sb = new StringBuffer();
		if (this.mUrlSubjoin == null || this.mUrlSubjoin.size() == 0)
			return null;
		try {
			Iterator<?> iter = this.mUrlSubjoin.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iter.next();
				sb.append(entry.getKey().toString());
				sb.append("=");
				sb.append(URLEncoder.encode(entry.getValue().toString(), this.mUpEncode));
				sb.append("&");
			}
			// Drops the '&' appended after the last pair.
			if (sb.length() > 0)
				sb.deleteCharAt(sb.length() - 1);
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	public void putPostBody(String key, int value) {
		putPostBody(key, String.valueOf(value));
	}

	public void putPostBody(String key, long value) {
		putPostBody(key, String.valueOf(value));
	}

	public void putPostBody(String key, String value) {
		if (!TextUtils.isEmpty(key) && value != null) {
			if (this.mPostBodies == null)
				this.mPostBodies = new ConcurrentHashMap<String, String>();
			mPostBodies.put(key, value);
		}

	}

	/**
	 * Same format and null cases as urlSubjoin, built from mPostBodies after putBodies refills it.
	 */
	private String encodedBody() {
		this.clearBody();
		this.putBodies();
		StringBuffer sb = new StringBuffer();
		if (this.mPostBodies == null || this.mPostBodies.size() == 0)
			return null;
		try {
			Iterator<?> iter = this.mPostBodies.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iter.next();
				sb.append(entry.getKey().toString());
				sb.append("=");
				sb.append(URLEncoder.encode(entry.getValue().toString(), this.mUpEncode));
				sb.append("&");
			}
			if (sb.length() > 0)
				sb.deleteCharAt(sb.length() - 1);
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Leaves the map null; the next setRequestProperty or constructor creates a new one.
	 */
	public static void clearRequestProperties() {
		if (mRequestProperties != null)
			mRequestProperties.clear();
		mRequestProperties = null;
	}

	private String makeRequestUrl() {

		StringBuffer uri = new StringBuffer();
		uri.append(this.mUrl);

		String urlsubjoin = urlSubjoin();
		if (!TextUtils.isEmpty(urlsubjoin)) {
			if (uri.toString().endsWith("?")) {
				uri.append(urlsubjoin);
			} else {
				uri.append("?").append(urlsubjoin);
			}
		}

		Log.i(TAG, "makeRequestUrl() >>> remotePath : " + uri.toString());

		return uri.toString();
	}

	@Override
	public void run() {
        Log.d(TAG, "run() >>><<< ");

		InputStream responseStream = null;
		DataOutputStream dataOutputStream = null;
		String responseContent = null;

		String remotePath = this.makeRequestUrl();
		HttpURLConnection httpUrlConnection = null;

		try {
			URL url = new URL(remotePath);
			Log.d(TAG, "run() >>> real remotePath is :  "+url);

			// Both branches end with an HttpURLConnection; the cast to HttpsURLConnection holds
			// only because the protocol is https.
			if(url.getProtocol().toLowerCase().equals("https")){
				// Create the SSL connection
				HttpsURLConnection httpsConn=(HttpsURLConnection)url.openConnection();
				httpUrlConnection=httpsConn;
			}else {
				httpUrlConnection =(HttpURLConnection) url.openConnection();
			}

			Iterator<?> iter = mRequestProperties.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iter.next();
				httpUrlConnection.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
			}

			httpUrlConnection.setUseCaches(false);

			/** 返回重定向处理接口 **/
			httpUrlConnection.setInstanceFollowRedirects(false);
			httpUrlConnection.setRequestProperty("Cookie", mCookie);

			Log.d(TAG, "run() >>> cookie set : " + (mCookie != null));

			httpUrlConnection.setConnectTimeout(TIME_OUT_DELAY);
			httpUrlConnection.setReadTimeout(TIME_OUT_DELAY);

			byte[] postData = null;
			// Output must be enabled and the method set before connect; Content-Length counts
			// encoded bytes, not characters, and a POST with no pairs sends no body.
			if (this.mMethod.equals(HTTP_POST)) {
				httpUrlConnection.setDoOutput(true);
				try {
					httpUrlConnection.setRequestMethod(this.mMethod);
					String body = this.encodedBody();
					if (!TextUtils.isEmpty(body)) {
						try {
							// The body is encoded with mDownEncode, falling back to the platform
							// default charset when that name is unsupported.
							postData = body.getBytes(mDownEncode);
						} catch (UnsupportedEncodingException e) {
							postData = body.getBytes();
						}
						httpUrlConnection.setRequestProperty("Content-Length", Integer.toString(postData.length));
					}
				} catch (ProtocolException e) {

					Log.e(TAG, e.toString());
				}
			}

			httpUrlConnection.connect();
			if (this.mMethod.equals(HTTP_POST) && postData != null) {
				dataOutputStream = new DataOutputStream(httpUrlConnection.getOutputStream());
				dataOutputStream.write(postData);
				dataOutputStream.flush();
				dataOutputStream.close();
			}

			// getResponseCode sends the request and waits for the status line, so read timeouts
			// can surface here.
			int responseCode = -1;
			responseCode = httpUrlConnection.getResponseCode();

            Log.i(TAG, "run() >>> responseCode : "+ responseCode);

			if (HttpURLConnection.HTTP_OK == responseCode) {

				responseStream = httpUrlConnection.getInputStream();
				if (responseStream != null) {
					responseContent = stream2String(responseStream);

					// Streams and connection are released before any callback runs, so listeners
					// never hold the connection open.
					finallyMethod(responseStream, dataOutputStream, httpUrlConnection);

                    Log.i(TAG, "run() >>><<< responseContent : "+ responseContent);

					// For an empty 200 body onResult gets a reason text as its third argument
					// instead of the url.
					if (!TextUtils.isEmpty(responseContent)) {
						if (listener != null) {
							if(mIsUploadExce){
								listener.onSuccess(GsonFactory.getInstance().formJson(responseContent, mEntityType),responseCode,responseContent,remotePath);
							}else{
								listener.onSuccess(GsonFactory.getInstance().formJson(responseContent, mEntityType));
							}

						}
					} else {
						if (listener != null)
							listener.onResult(responseCode, responseContent, "responseContent is null or empty");
					}
				} else {
					Log.i(TAG, "run() >>><<< responseContent is null");

					finallyMethod(responseStream, dataOutputStream, httpUrlConnection);
					if (listener != null)
						listener.onResult(responseCode, null, "responseStream is null");

				}

			} else if ((responseCode >= HttpURLConnection.HTTP_MULT_CHOICE)
					&& (responseCode <= HttpURLConnection.HTTP_USE_PROXY)) {

				// The body is not read on a redirect, so onRedirect receives a null message;
				// storing Location in mUrl makes a later run of this instance go to the new
				// address.
				String redirectUrl = httpUrlConnection.getHeaderField("Location");

				finallyMethod(null, dataOutputStream, httpUrlConnection);
				if (!TextUtils.isEmpty(redirectUrl)) {
					this.mUrl = redirectUrl;
				}
				if (onTimeOutOrRedirectListener != null) {
					onTimeOutOrRedirectListener.onRedirect(responseCode, responseContent, redirectUrl);

					Log.e(TAG, "run() >>><<< Redirection:" + responseCode + ",redirectUrl=" + redirectUrl
							+ ",responseContent=" + responseContent);
				}
			} else {
				// Any other status code lands here; its body, when readable, is passed to onResult
				// with the request url.
				responseStream = httpUrlConnection.getInputStream();
				if (responseStream != null) {
					responseContent = stream2String(responseStream);
					finallyMethod(responseStream, dataOutputStream, httpUrlConnection);
					if (TextUtils.isEmpty(responseContent)) {
						if (listener != null)
							listener.onResult(responseCode, responseContent, "responseContent is null or empty");
					} else if (listener != null) {
						listener.onResult(responseCode, responseContent, remotePath);
					}

				} else {
					if (listener != null)
						listener.onResult(responseCode, null, "responseStream is null");

				}
			}
		} catch (SocketTimeoutException ex) {
            Log.e(TAG, "run() >>><<< SocketTimeoutException : "+ ex);

			finallyMethod(responseStream, dataOutputStream, httpUrlConnection);
			if (onTimeOutOrRedirectListener != null)
				onTimeOutOrRedirectListener.onTimeout(-1, "服务器超时", remotePath);

		} catch (NullPointerException ex) {
            Log.e(TAG, "run() >>><<< NullPointerException : "+ ex);

			finallyMethod(responseStream, dataOutputStream, httpUrlConnection);
			if (listener != null)
				listener.onException(ex);
		} catch (Exception exp) {
            Log.e(TAG, "run() >>><<< Exception::" + exp);

			finallyMethod(responseStream, dataOutputStream, httpUrlConnection);
			if (listener != null)
				listener.onException(exp);
		}

        Log.d(TAG, "run() <<< ");
    }

	/**
	 * Each argument may be null; closing twice or disconnecting an already disconnected connection
	 * does no harm, which the catch blocks rely on after the success paths already called this.
	 */
	public void finallyMethod(InputStream responseStream, DataOutputStream dataOutputStream,
			HttpURLConnection httpUrlConnection) {
		if (responseStream != null) {
			try {
				responseStream.close();
			} catch (IOException e) {
				Log.e(TAG, "finallyMethod() >>> responseStream IOException: ", e);

			}
		}
		if (dataOutputStream != null) {
			try {
				dataOutputStream.close();
			} catch (IOException e) {
				Log.e(TAG, "finallyMethod() >>> dataOutputStream IOException: ", e);
			}
		}
		if (httpUrlConnection != null) {
			httpUrlConnection.disconnect();
		}
	}

	/**
	 * Reads line by line and rejoins with "\n" and no trailing newline, so "a\r\nb\n" becomes
	 * "a\nb".
	 */
	private String stream2String(InputStream is) throws IOException, NullPointerException {
		if (is == null) {
			throw new NullPointerException();
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, this.mDownEncode));
		StringBuffer sb = new StringBuffer();
		String line = reader.readLine();
		while (line != null) {
			sb.append(line);
			line = reader.readLine();
			if (line != null) {
				sb.append("\n");
			}
		}

		return sb.toString();
	}

	/**
	 * Raw type: the listener receives whatever GsonFactory produces for mEntityType, cast by the
	 * listener itself.
	 */
	public void setOnEventListener(OnEventListener listener) {
		this.listener = listener;
	}

	public void setOnTimeOutOrRedirectListener(OnTimeOutOrRedirectListener onTimeOutOrRedirectListener) {
		this.onTimeOutOrRedirectListener = onTimeOutOrRedirectListener;
	}

	// Accepts every host name without checking it
	final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	};

	private static void trustAllHosts() {
		// Create a trust manager that does not validate certificate chains
		TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
			public java.security.cert.X509Certificate[] getAcceptedIssuers() {
				return new java.security.cert.X509Certificate[] {};
			}

			public void checkClientTrusted(X509Certificate[] chain,
					String authType) throws CertificateException {
				Log.i("trustAllHosts", "checkClientTrusted");
			}

			public void checkServerTrusted(X509Certificate[] chain,
					String authType) throws CertificateException {
				Log.i("trustAllHosts", "checkServerTrusted");
			}
		} };

		// Install the all-trusting trust manager
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, trustAllCerts, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
