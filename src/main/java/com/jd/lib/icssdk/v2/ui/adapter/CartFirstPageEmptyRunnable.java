/*
 * Shows the empty-state view on the main thread when page 1 of a cart or followed-product tab
 * returns no products.
 */
package com.jd.lib.icssdk.v2.ui.adapter;

import android.view.View;

class CartFirstPageEmptyRunnable implements Runnable {
    final CartInfoListener callback;

    CartFirstPageEmptyRunnable(CartInfoListener callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.noneView.setVisibility(View.VISIBLE);
    }
}
