/*
 * Hides the empty-state view on the main thread after page 1 of orders or browsed products filled
 * the list with rows.
 */
package com.jd.lib.icssdk.v2.ui.adapter;

import android.view.View;

class OrderPageFilledRunnable implements Runnable {
    final OrderPageShowRunnable task;

    OrderPageFilledRunnable(OrderPageShowRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.callback.noneView.setVisibility(View.GONE);
    }
}
