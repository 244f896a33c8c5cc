/*
 * Shows the empty-state view on the main thread when a successful cart response cannot be mapped
 * into GetCartInfoData, whatever page was requested.
 */
package com.jd.lib.icssdk.v2.ui.adapter;

import android.view.View;

class CartResponseUnparsedRunnable implements Runnable {
    final CartInfoListener callback;

    CartResponseUnparsedRunnable(CartInfoListener callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.noneView.setVisibility(View.VISIBLE);
    }
}
