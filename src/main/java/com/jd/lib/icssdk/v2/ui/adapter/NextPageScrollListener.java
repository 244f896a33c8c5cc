/*
 * Loads the next page of a tab when scrolling stops with the last row fully visible. It shares the
 * counter arrays created in instantiateItem, increments the one for its tab type, and calls
 * getOrderInfo for tabs 0 and 1 or getCartInfo for the others.
 */
package com.jd.lib.icssdk.v2.ui.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class NextPageScrollListener extends RecyclerView.OnScrollListener {
    NextPageScrollListener(BottomWindowPagerAdapter adapter, int position, int[] page, View noneView, OrderBottomAdapter orderAdapter, int[] currentPage) {
        this.adapter = adapter;
        this.position = position;
        this.page = page;
        this.noneView = noneView;
        this.orderAdapter = orderAdapter;
        this.currentPage = currentPage;
    }

    final BottomWindowPagerAdapter adapter;
    final int position;
    final int[] page;
    final View noneView;
    final OrderBottomAdapter orderAdapter;
    final int[] currentPage;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        switch (newState) {
            // Only the idle state is handled, so a scroll that settles at the bottom sends one
            // request rather than one per scroll frame.
            case RecyclerView.SCROLL_STATE_IDLE:
                LinearLayoutManager linearLayout = (LinearLayoutManager) recyclerView.getLayoutManager();
                // With an empty list both sides are -1, so an empty list is skipped and requests no
                // next page.
                if (linearLayout.getItemCount() > 0 && linearLayout.findLastCompletelyVisibleItemPosition() == linearLayout.getItemCount() - 1) {
                    if (position == 0 || position == 1) {
                        page[0]++;
                        adapter.getOrderInfo(noneView, orderAdapter, position, page[0]);
                    } else {
                        // The counter goes up before the request, so the first cart scroll turns
                        // currentPage 1 into 2 and asks for page 2, and the value stays advanced
                        // whatever the response.
                        currentPage[0]++;
                        adapter.getCartInfo(noneView, orderAdapter, position, currentPage[0]);
                    }
                }
                break;
        }
    }
}
