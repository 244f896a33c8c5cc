/*
 * Puts a parsed order or browsed-product page into the tab's OrderBottomAdapter, then queues the
 * empty-view update as a separate main-thread Runnable. Page 1 replaces the list and shows or
 * hides the empty view by whether the result has rows. Any other page number appends the result
 * and hides the empty view.
 */
package com.jd.lib.icssdk.v2.ui.adapter;

import com.jd.lib.icssdk.v2.model.entity.PopDialog.GetOrderListData;

class OrderPageShowRunnable implements Runnable {
    final OrderInfoCallBack callback;
    final GetOrderListData orderList;

    OrderPageShowRunnable(OrderInfoCallBack callback, GetOrderListData data) {
        this.callback = callback;
        this.orderList = data;
    }

    @Override
    public void run() {
        if (callback.page == 1) {
            callback.orderAdapter.setResultList(orderList.result);
            if (orderList.result == null || orderList.result.size() == 0) {
                callback.adapter.runMainThread(new OrderPageEmptyRunnable(this));
            } else {
                callback.adapter.runMainThread(new OrderPageFilledRunnable(this));
            }
        } else {
            callback.orderAdapter.addResultList(orderList.result);
            callback.adapter.runMainThread(new OrderPageAppendedRunnable(this));
        }
    }
}
