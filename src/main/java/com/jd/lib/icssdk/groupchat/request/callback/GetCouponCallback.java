/*
 * Turns the coupon-claim reply into one call on an OnCouponListener. onEnd parses the body with
 * GsonFactory into GetCouponEntity, checks the outer code and then the inner data code, and
 * reports success with the data or failure with the server's text. A failed parse or another outer
 * code is routed to onError, and anything thrown ends as "server failed".
 */
package com.jd.lib.icssdk.groupchat.request.callback;

import android.text.TextUtils;

import com.jd.lib.icssdk.groupchat.model.entity.marketing.GetCouponEntity;
import com.weltetia.jdsdk.network.toolbox.HttpError;
import com.weltetia.jdsdk.network.toolbox.HttpGroup;
import com.weltetia.jdsdk.network.toolbox.HttpResponse;

import jd.cdyjy.jimcore.ics.utils.GsonFactory;

/**
 * @Description: 申领优惠券
 */
public class GetCouponCallback implements HttpGroup.OnCommonListener {

    /**
     * May be null; every call on it is guarded, so a null listener just drops the result.
     */
    private OnCouponListener mOnCouponListener;

    public GetCouponCallback(OnCouponListener onCouponListener) {
        mOnCouponListener = onCouponListener;
    }

    @Override
    public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {

    }

    @Override
    public void onEnd(HttpResponse httpResponse) {
        try {
            // A null response or body returns without calling the listener; the same happens below
            // when data is null.
            if (httpResponse != null && httpResponse.getString() != null) {
                GetCouponEntity getCouponEntity = (GetCouponEntity) GsonFactory.getInstance().formJson(httpResponse.getString(),
                        GetCouponEntity.class);

                if (getCouponEntity != null) {

                    if (TextUtils.equals(getCouponEntity.getCode(), "0")) {

                        GetCouponEntity.DataBean dataBean = getCouponEntity.getData();

                        if (dataBean != null) {
                            // The inner code is compared as a string, and both "1" and "2" count
                            // as success, so "2" still calls onSucceed; any other value, null
                            // included, calls onFailed with the server's text.
                            if (TextUtils.equals(dataBean.getCode(),"1") || TextUtils.equals(dataBean.getCode(),"2")) {
                                if (mOnCouponListener != null) {
                                    mOnCouponListener.onSucceed(dataBean);
                                }
                            } else {
                                if (mOnCouponListener != null) {
                                    mOnCouponListener.onFailed(dataBean.getText());
                                }
                            }

                        }

                    } else {
                        // onError ignores its argument, so this error reaches the listener only as
                        // "net failed".
                        onError(new HttpError(new RuntimeException("code :" + getCouponEntity.getCode())));//error code从外层取
                    }
                } else {
                    onError(new HttpError(new RuntimeException("解析异常")));
                }
            }
        } catch (Exception e) {
            // Also catches exceptions thrown by the listener's own onSucceed, which then gets
            // onFailed as well.
            if (mOnCouponListener != null) {
                mOnCouponListener.onFailed("server failed");
            }
        }
    }

    @Override
    public void onError(HttpError httpError) {
        if (mOnCouponListener != null) {
            mOnCouponListener.onFailed("net failed");
        }
    }

    public interface OnCouponListener {

        void onSucceed(GetCouponEntity.DataBean data);

        void onFailed(String errMsg);

    }
}
