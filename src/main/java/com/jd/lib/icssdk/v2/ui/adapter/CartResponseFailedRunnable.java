/*
 * Shows the empty-state view on the main thread when a cart response's code or subCode is not "0",
 * whatever page was requested.
 */
package com.jd.lib.icssdk.v2.ui.adapter;

import android.view.View;

class CartResponseFailedRunnable implements Runnable {
    final CartInfoListener callback;

    CartResponseFailedRunnable(CartInfoListener callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.noneView.setVisibility(View.VISIBLE);
    }
}
