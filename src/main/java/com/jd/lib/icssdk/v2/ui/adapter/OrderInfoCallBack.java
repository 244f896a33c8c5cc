/*
 * Parses the JSON string returned by getOrderInfo for a given page into GetOrderListData with
 * Gson. If the result has rows, they go to OrderPageShowRunnable after a 500 ms delay, posted on
 * the adapter's current RecyclerView. A body that cannot be parsed shows the empty view.
 */
package com.jd.lib.icssdk.v2.ui.adapter;

import android.view.View;

import com.jd.lib.icssdk.v2.model.entity.PopDialog.GetOrderListData;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;

import okhttp3.callback.JsonCallBack;

class OrderInfoCallBack extends JsonCallBack<String> {
    final BottomWindowPagerAdapter adapter;
    final int page;
    final OrderBottomAdapter orderAdapter;
    final View noneView;

    OrderInfoCallBack(BottomWindowPagerAdapter adapter, int page, OrderBottomAdapter orderAdapter, View noneView) {
        this.adapter = adapter;
        this.page = page;
        this.orderAdapter = orderAdapter;
        this.noneView = noneView;
    }

    @Override
    public void fail(Exception e) {
        // Failures are only logged; nothing is posted, so the list and the empty view keep their
        // current state.
        LogUtils.e(adapter.TAG, ": >>><<< fail:", e);
    }

    @Override
    public void success(String response) {

        LogUtils.d(adapter.TAG, ">>><<< success: response:" + response);
        GetOrderListData orderList = GsonFactory.getInstance().formJson(response, GetOrderListData.class);
        if (orderList != null) {
            LogUtils.d(adapter.TAG, ">>><<< success: orderList:" + orderList);
            // An empty or missing result shows the empty view on the first page (0 or 1) only;
            // after a later page the rows already loaded stay in view.
            if (orderList.result != null && orderList.result.size() > 0) {
                // postDelayed runs the Runnable through the view's handler on the main thread, 500
                // ms later, so OrderPageShowRunnable can update the adapter directly.
                adapter.recyclerView.postDelayed(new OrderPageShowRunnable(this, orderList), 500);
            } else if (page <= 1) {
                adapter.runMainThread(new OrderResponseEmptyRunnable(this));
            }
        } else {
            adapter.runMainThread(new OrderResponseUnparsedRunnable(this));
        }
    }
}
