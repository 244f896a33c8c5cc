/*
 * Turns the group sign-in reply into one of three calls on an OnSignListener. onEnd parses the
 * body into GroupSignEntity and requires outer code "0". It then branches on the numeric inner
 * code into onSucceed, onSigned or onFailed with the server's text. An unparsable body or another
 * outer code goes through onError, which reports "net failed", and any exception reports "server
 * failed".
 */
package com.jd.lib.icssdk.groupchat.request.callback;

import android.text.TextUtils;

import com.jd.lib.icssdk.groupchat.model.entity.marketing.GroupSignEntity;
import com.weltetia.jdsdk.network.toolbox.HttpError;
import com.weltetia.jdsdk.network.toolbox.HttpGroup;
import com.weltetia.jdsdk.network.toolbox.HttpResponse;

import jd.cdyjy.jimcore.ics.utils.GsonFactory;

/**
 * @Description: 群签到
 */
public class GroupSignCallback implements HttpGroup.OnCommonListener {

    /**
     * Holds the listener given to the constructor; null is allowed because each call on it is
     * guarded.
     */
    private OnSignListener mOnMarketingListener;

    public GroupSignCallback(OnSignListener onSignListener) {
        mOnMarketingListener = onSignListener;
    }

    @Override
    public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {

    }

    @Override
    public void onEnd(HttpResponse httpResponse) {
        try {
            // With a null response or body, no listener call is made.
            if (httpResponse != null && httpResponse.getString() != null) {
                GroupSignEntity marketingEntity = (GroupSignEntity) GsonFactory.getInstance().formJson(httpResponse.getString(),
                        GroupSignEntity.class);

                if (marketingEntity != null) {

                    if (TextUtils.equals(marketingEntity.getCode(), "0")) {

                        GroupSignEntity.DataBean dataBean = marketingEntity.getData();
                        // A null data block ends the call silently, with no listener notified.
                        if (dataBean != null) {
                            // The inner code is numeric here, unlike the string code in the coupon
                            // reply; any value other than 1 or 2, for example 3, falls to
                            // onFailed.
                            if (dataBean.getCode() == 1) {//1代表签到成功
                                if (mOnMarketingListener != null) {
                                    mOnMarketingListener.onSucceed(dataBean);
                                }
                            } else if (dataBean.getCode() == 2) {//2代表已签到
                                if (mOnMarketingListener != null) {
                                    mOnMarketingListener.onSigned(dataBean);
                                }
                            }else {//其他代表失败
                                if (mOnMarketingListener != null) {
                                    mOnMarketingListener.onFailed(dataBean.getText());
                                }
                            }

                        }

                    } else {
                        // onError discards the HttpError built here, so the listener sees only
                        // "net failed".
                        onError(new HttpError(new RuntimeException("code :" + marketingEntity.getCode())));//error code从外层取
                    }
                } else {
                    onError(new HttpError(new RuntimeException("解析异常")));
                }
            }
        } catch (Exception e) {
            // Reached by parse exceptions and by exceptions thrown from the listener itself, which
            // can then get both a success call and onFailed.
            if (mOnMarketingListener != null) {
                mOnMarketingListener.onFailed("server failed");
            }
        }
    }

    @Override
    public void onError(HttpError httpError) {
        if (mOnMarketingListener != null) {
            mOnMarketingListener.onFailed("net failed");
        }
    }

    public interface OnSignListener {

        void onSucceed(GroupSignEntity.DataBean data);

        void onSigned(GroupSignEntity.DataBean data);

        void onFailed(String errMsg);

    }
}
