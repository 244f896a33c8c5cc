/*
 * Turns a tap on a row into a send-order call. It looks up the tapped row's object in the tab's
 * OrderBottomAdapter and passes it to the OnClickSendOrder held by BottomWindowPagerAdapter,
 * together with the tab position rather than the row index.
 */
package com.jd.lib.icssdk.v2.ui.adapter;

import com.jd.lib.icssdk.v2.listener.RecyclerViewItemClickListener;

class SendOrderItemClickListener implements RecyclerViewItemClickListener {
    final BottomWindowPagerAdapter adapter;
    final OrderBottomAdapter orderAdapter;
    final int position;

    SendOrderItemClickListener(BottomWindowPagerAdapter adapter, OrderBottomAdapter orderAdapter, int position) {
        this.adapter = adapter;
        this.orderAdapter = orderAdapter;
        this.position = position;
    }

    @Override
    public void OnItemClick(int postion) {
        Object object = orderAdapter.getItemObject(postion);
        adapter.clickSendOrder.sendOrder(object, position);
    }
}
