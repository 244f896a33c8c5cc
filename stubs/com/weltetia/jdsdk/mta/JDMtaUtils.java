/*
 * Stand-in for the host app's analytics client com.weltetia.jdsdk.mta.JDMtaUtils. There is no
 * analytics service here: every event is only written to the log (debug level).
 */
package com.weltetia.jdsdk.mta;

import android.content.Context;
import android.util.Log;

/**
 * Each method writes one Log.d line under the tag JDMtaUtils, starting with its kind (click,
 * event, exposure or pv) and followed by some of its ids and parameters; the Context,
 * eventParamClass, pageName, pageClass or page object, next-page fields, eventFunc and shop id
 * never appear in it.
 */
public class JDMtaUtils {

    private static final String TAG = "JDMtaUtils";

    public static void onClickWithPageId(Context context, String eventId, String eventParamClass,
                                         String eventParam, String pageId) {
        Log.d(TAG, "click " + eventId + " param=" + eventParam + " page=" + pageId);
    }

    public static void onClickWithPageId(Context context, String eventId, String eventParamClass,
                                         String eventParam, String pageParam, String pageId) {
        Log.d(TAG, "click " + eventId + " param=" + eventParam + " pageParam=" + pageParam + " page=" + pageId);
    }

    public static void sendClickData(Context context, String pageId, String pageParam, String eventId,
                                     String eventParam) {
        Log.d(TAG, "click " + eventId + " param=" + eventParam + " pageParam=" + pageParam + " page=" + pageId);
    }

    public static void sendCommonData(Context context, String eventId, String eventParam, String eventFunc,
                                      String pageName, String pageParam, String nextPageName, String nextPageParam,
                                      String pageId) {
        Log.d(TAG, "event " + eventId + " param=" + eventParam + " pageParam=" + pageParam + " page=" + pageId);
    }

    public static void sendCommonData(Context context, String eventId, String eventParam, String eventFunc,
                                      Class<?> pageClass, String pageParam, String nextPageName, String nextPageParam,
                                      String pageId, String shopId) {
        Log.d(TAG, "event " + eventId + " param=" + eventParam + " pageParam=" + pageParam + " page=" + pageId);
    }

    /** eventParamClass: the reporting view's class or its simple name. */
    public static void sendExposureData(Context context, Object eventParamClass, String pageId, String pageParam,
                                        String eventId, String eventParam, String nextPageName,
                                        String nextPageParam, String shopId) {
        Log.d(TAG, "exposure " + eventId + " param=" + eventParam + " pageParam=" + pageParam + " page=" + pageId);
    }

    public static void sendPagePv(Context context, Object page, String pageParam, String pageId, String shopId) {
        Log.d(TAG, "pv " + pageId + " pageParam=" + pageParam);
    }
}
