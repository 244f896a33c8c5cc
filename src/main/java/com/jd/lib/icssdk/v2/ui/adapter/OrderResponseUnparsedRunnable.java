/*
 * Shows the empty-state view on the main thread when an order response cannot be parsed into
 * GetOrderListData, on any page.
 */
package com.jd.lib.icssdk.v2.ui.adapter;

import android.view.View;

class OrderResponseUnparsedRunnable implements Runnable {
    final OrderInfoCallBack callback;

    OrderResponseUnparsedRunnable(OrderInfoCallBack callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.noneView.setVisibility(View.VISIBLE);
    }
}
