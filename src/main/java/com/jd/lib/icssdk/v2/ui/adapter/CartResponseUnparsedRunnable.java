package com.jd.lib.icssdk.v2.ui.adapter;

import android.view.View;

/**
 * Shows the empty view when the response body could not be parsed.
 */
class CartResponseUnparsedRunnable implements Runnable {
    final CartInfoListener callback;

    CartResponseUnparsedRunnable(CartInfoListener o) {
        this.callback = o;
    }

    @Override
    public void run() {
        callback.noneView.setVisibility(View.VISIBLE);
    }
}
