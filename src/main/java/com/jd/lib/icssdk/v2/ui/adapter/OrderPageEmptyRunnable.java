/*
 * Shows the empty-state view on the main thread after page 1 of orders or browsed products was set
 * with no rows.
 */
package com.jd.lib.icssdk.v2.ui.adapter;

import android.view.View;

class OrderPageEmptyRunnable implements Runnable {
    final OrderPageShowRunnable task;

    OrderPageEmptyRunnable(OrderPageShowRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.callback.noneView.setVisibility(View.VISIBLE);
    }
}
