/*
 * Receives the result of one coupon claim for one card and hands it to the main thread through the
 * activity's runMainThread. Success updates the card's status through CouponStatusTask, and
 * failure shows the message through CouponToastTask.
 */
package com.jd.lib.icssdk.groupchat.ui.activity;

import com.jd.lib.icssdk.groupchat.model.entity.marketing.GetCouponEntity;
import com.jd.lib.icssdk.groupchat.request.callback.GetCouponCallback;
import com.jd.lib.icssdk.groupchat.ui.widgets.marketing.view.CouponCard;

class GetCouponListener implements GetCouponCallback.OnCouponListener {
    final GroupChatActivty activity;
    /**
     * CouponStatusTask reaches the card through its parent reference to this field.
     */
    final CouponCard couponCard;

    GetCouponListener(GroupChatActivty activty, CouponCard cardView) {
        this.activity = activty;
        couponCard = cardView;
    }

    @Override
    public void onSucceed(final GetCouponEntity.DataBean dataBean) {
        activity.runMainThread(new CouponStatusTask(this, dataBean));
    }

    @Override
    public void onFailed(String message) {
        activity.runMainThread(new CouponToastTask(this, message));
    }
}
