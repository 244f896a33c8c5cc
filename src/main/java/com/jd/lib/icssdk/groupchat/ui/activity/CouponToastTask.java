/*
 * Shows the failure message of a coupon claim as a short toast, once GetCouponListener has posted
 * this task to the main thread.
 */
package com.jd.lib.icssdk.groupchat.ui.activity;

import com.jd.lib.icssdk.utils.voiceUtils.ToastUtil;

class CouponToastTask implements Runnable {
    final GetCouponListener parent;
    final String msg;

    CouponToastTask(GetCouponListener listener, String message) {
        parent = listener;
        msg = message;
    }

    @Override
    public void run() {
        ToastUtil.showShortToast(msg);
    }
}
