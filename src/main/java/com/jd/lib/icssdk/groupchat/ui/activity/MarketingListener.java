/*
 * Receives the result of one marketing request and moves it to the main thread through
 * runMainThread, as MarketingSucceedTask with the menus and activities or as MarketingFailedTask.
 * The two flags stay fixed for the request and are read by those tasks. isNeedLoading decides
 * whether the loading view is hidden on success. isFromTcp decides whether the panel opens by
 * itself and whether a failure leaves the layout in place.
 */
package com.jd.lib.icssdk.groupchat.ui.activity;

import com.jd.lib.icssdk.groupchat.model.entity.marketing.MarketingEntity;
import com.jd.lib.icssdk.groupchat.request.callback.MarketingCallback;

import java.util.List;

/**
 * 营销内容接口
 */
class MarketingListener implements MarketingCallback.OnMarketingListener {
    final GroupChatActivty activity;
    final boolean isNeedLoading;
    final boolean isFromTcp;

    MarketingListener(GroupChatActivty activty, boolean isNeedLoading, boolean isFromTcp) {
        this.activity = activty;
        this.isNeedLoading = isNeedLoading;
        this.isFromTcp = isFromTcp;
    }

    @Override
    public void onSucceed(List<MarketingEntity.MenuBean> menusBeans, List<MarketingEntity.ActivityBean> activitiesBeans) {
        activity.runMainThread(new MarketingSucceedTask(this, menusBeans, activitiesBeans));
    }

    @Override
    public void onFailed(String message) {
        activity.runMainThread(new MarketingFailedTask(this));
    }
}
