/*
 * Hides the empty-state view on the main thread when a cart page after the first returns no
 * products, so the rows already loaded stay visible.
 */
package com.jd.lib.icssdk.v2.ui.adapter;

import android.view.View;

class CartLaterPageEmptyRunnable implements Runnable {
    final CartInfoListener callback;

    CartLaterPageEmptyRunnable(CartInfoListener callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.noneView.setVisibility(View.GONE);
    }
}
