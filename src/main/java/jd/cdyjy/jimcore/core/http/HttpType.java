package jd.cdyjy.jimcore.core.http;

/**
 * Addresses of the core's http requests. Both can be changed at run time, e.g. to point the SDK at
 * a test server.
 */
public class HttpType {

    /**
     * Scheme put in front of TcpConstant.HTTP_DEFAULT by TBaseProtocol.buildUrl.
     */
    public static String HTTP_TYPE = "https://";

    /**
     * Tracker that tells the core which TCP hosts to use (see NotificationService.doActionRequestTracker).
     */
    public static String TRACKER_HOST = "https://tracker.example/tracker";
}
