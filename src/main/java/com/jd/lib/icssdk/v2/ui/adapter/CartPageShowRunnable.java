/*
 * Applies a non-empty cart or followed-product page on the main thread. Page 1 replaces the
 * adapter's product list, and any later page appends to it. The empty-state view is hidden in
 * either case.
 */
package com.jd.lib.icssdk.v2.ui.adapter;

import android.view.View;

import com.jd.lib.icssdk.v2.model.entity.PopDialog.GetCartInfoData;

class CartPageShowRunnable implements Runnable {
    final CartInfoListener callback;
    final GetCartInfoData cart_info;

    CartPageShowRunnable(CartInfoListener callback, GetCartInfoData data) {
        this.callback = callback;
        this.cart_info = data;
    }

    @Override
    public void run() {
        if (callback.page == 1) {
            callback.orderAdapter.setProductInfosList(cart_info.productInfos);
        } else {
            callback.orderAdapter.addProductInfosList(cart_info.productInfos);
        }
        callback.noneView.setVisibility(View.GONE);
    }
}
