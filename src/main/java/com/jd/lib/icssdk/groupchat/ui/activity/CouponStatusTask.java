/*
 * Runs on the main thread after a coupon claim succeeds, and moves the card held by the parent
 * listener to the status the server returned.
 */
package com.jd.lib.icssdk.groupchat.ui.activity;

import com.jd.lib.icssdk.groupchat.model.entity.marketing.GetCouponEntity;

class CouponStatusTask implements Runnable {
    final GetCouponListener parent;
    final GetCouponEntity.DataBean dataBean;

    CouponStatusTask(GetCouponListener listener, GetCouponEntity.DataBean bean) {
        parent = listener;
        dataBean = bean;
    }

    @Override
    public void run() {
        try {
            // A null bean or a null status also ends in the catch, leaving the card unchanged.
            parent.couponCard.updateStatus(Integer.parseInt(dataBean.getStatus()));
        } catch (Exception e) {
            // 状态无法解析时忽略
        }
    }
}
