/*
 * Shows the empty-state view on the main thread when an order or browsed-product response for page
 * 1 or lower parses but carries no rows.
 */
package com.jd.lib.icssdk.v2.ui.adapter;

import android.view.View;

class OrderResponseEmptyRunnable implements Runnable {
    final OrderInfoCallBack callback;

    OrderResponseEmptyRunnable(OrderInfoCallBack callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.noneView.setVisibility(View.VISIBLE);
    }
}
