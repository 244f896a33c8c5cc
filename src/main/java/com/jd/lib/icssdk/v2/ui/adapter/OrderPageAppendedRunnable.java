/*
 * Hides the empty-state view on the main thread after an order or browsed-product page other than
 * 1 has been appended.
 */
package com.jd.lib.icssdk.v2.ui.adapter;

import android.view.View;

class OrderPageAppendedRunnable implements Runnable {
    final OrderPageShowRunnable task;

    OrderPageAppendedRunnable(OrderPageShowRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.callback.noneView.setVisibility(View.GONE);
    }
}
