/*
 * Turns the marketing-entry reply into an OnMarketingListener call. onEnd parses the body into
 * MarketingEntity. On code "0" it passes the menus and activities lists through as they are, and
 * they may be null. Any other code fails with "code :" followed by the code, for example "code
 * :5".
 */
package com.jd.lib.icssdk.groupchat.request.callback;

import android.text.TextUtils;

import com.jd.lib.icssdk.groupchat.model.entity.marketing.MarketingEntity;
import com.weltetia.jdsdk.network.toolbox.HttpError;
import com.weltetia.jdsdk.network.toolbox.HttpGroup;
import com.weltetia.jdsdk.network.toolbox.HttpResponse;

import java.util.List;

import jd.cdyjy.jimcore.ics.utils.GsonFactory;

public class MarketingCallback implements HttpGroup.OnCommonListener {

    private OnMarketingListener mOnMarketingListener;

    public MarketingCallback(OnMarketingListener onMarketingListener) {
        mOnMarketingListener = onMarketingListener;
    }

    @Override
    public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {

    }

    @Override
    public void onEnd(HttpResponse httpResponse) {
        try {
            if (httpResponse != null && httpResponse.getString() != null) {
                MarketingEntity marketingEntity = (MarketingEntity) GsonFactory.getInstance().formJson(httpResponse.getString(),
                        MarketingEntity.class);

                // Unlike the sign and coupon callbacks, a null entity here notifies no one, and a
                // bad code is reported directly instead of through onError.
                if (marketingEntity != null) {

                    if (TextUtils.equals(marketingEntity.code, "0")) {

                        if (mOnMarketingListener != null) {
                            mOnMarketingListener.onSucceed(marketingEntity.menus,marketingEntity.activities);
                        }

                    } else {
                        if (mOnMarketingListener != null) {
                            mOnMarketingListener.onFailed("code :" + marketingEntity.code);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Covers parse errors and exceptions thrown by the listener's onSucceed.
            if (mOnMarketingListener != null) {
                mOnMarketingListener.onFailed("server failed");
            }
        }
    }

    @Override
    public void onError(HttpError httpError) {
        // Any transport error maps to the fixed text "net failed", and the HttpError itself is not
        // read.
        if (mOnMarketingListener != null) {
            mOnMarketingListener.onFailed("net failed");
        }
    }

    public interface OnMarketingListener {

        void onSucceed(List<MarketingEntity.MenuBean> menuBeans, List<MarketingEntity.ActivityBean> listBeans);

        void onFailed(String errMsg);

    }
}
