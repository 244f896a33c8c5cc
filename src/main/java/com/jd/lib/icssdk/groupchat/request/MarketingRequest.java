/*
 * Builds and queues asynchronous requests for a group chat's marketing features: loading the entry
 * info, signing in to the group and claiming a coupon. Each static method fills a fresh
 * HttpSetting with the same host, effect 0, FastJson parsing, no user notification and a connect
 * timeout of 5000. It then adds JSON parameters, wraps the caller's listener in the matching
 * callback and adds the setting to the pool from HttpGroupUtils.getHttpGroupaAsynPool(). The
 * methods return at once, and results reach the listener only through that callback.
 */
package com.jd.lib.icssdk.groupchat.request;

import com.jd.lib.icssdk.groupchat.request.callback.GetCouponCallback;
import com.jd.lib.icssdk.groupchat.request.callback.GroupSignCallback;
import com.jd.lib.icssdk.groupchat.request.callback.MarketingCallback;
import com.weltetia.common.network.HttpGroupUtils;
import com.weltetia.jdsdk.network.toolbox.HttpSetting;

import jd.cdyjy.jimcore.ics.ConstICS;

public class MarketingRequest {

    /**
     * Sends function "initMarktingEntry" with only the group id; of the three methods, only this
     * one also turns off business-layer retry.
     */
    public static void getMarketingInfo(final String groupId, final MarketingCallback.OnMarketingListener marketingListener) {
        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("initMarktingEntry");
        httpSetting.setHost(ConstICS.GROUP_CHAT_REQUEST_LINGXI_HOST);
        httpSetting.setEffect(0);
        httpSetting.setUseFastJsonParser(true);
        httpSetting.setNotifyUser(false);
        httpSetting.setNeedRetryOnBusinessLayer(false);
        httpSetting.setConnectTimeout(5000);
        httpSetting.putJsonParam("gid", groupId);
        httpSetting.setListener(new MarketingCallback(marketingListener));
        HttpGroupUtils.getHttpGroupaAsynPool().add(httpSetting);
    }

    /**
     * Uses function "activity", as getCoupon does; actType 1 marks this call as a sign-in, and the
     * reply goes to GroupSignCallback.
     */
    public static void groupSign(final String groupId, String actId, final GroupSignCallback.OnSignListener marketingListener) {
        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("activity");
        httpSetting.setHost(ConstICS.GROUP_CHAT_REQUEST_LINGXI_HOST);
        httpSetting.setEffect(0);
        httpSetting.setUseFastJsonParser(true);
        httpSetting.setNotifyUser(false);
        httpSetting.setConnectTimeout(5000);
        httpSetting.putJsonParam("gid", groupId);
        httpSetting.putJsonParam("actId", actId);
        httpSetting.putJsonParam("actType", 1);
        httpSetting.setListener(new GroupSignCallback(marketingListener));
        HttpGroupUtils.getHttpGroupaAsynPool().add(httpSetting);
    }

    /**
     * Builds the same request as groupSign except for actType 3 and the GetCouponCallback, so
     * those two values are the only differences between the two calls.
     */
    public static void getCoupon(final String groupId, String actId, final GetCouponCallback.OnCouponListener onCouponListener) {
        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("activity");
        httpSetting.setHost(ConstICS.GROUP_CHAT_REQUEST_LINGXI_HOST);
        httpSetting.setEffect(0);
        httpSetting.setUseFastJsonParser(true);
        httpSetting.setNotifyUser(false);
        httpSetting.setConnectTimeout(5000);
        httpSetting.putJsonParam("gid", groupId);
        httpSetting.putJsonParam("actId", actId);
        httpSetting.putJsonParam("actType", 3);
        httpSetting.setListener(new GetCouponCallback(onCouponListener));
        HttpGroupUtils.getHttpGroupaAsynPool().add(httpSetting);
    }

}
