package com.jd.lib.icssdk.v2.ui.adapter;

import android.view.View;

/**
 * Shows the empty view when the first page has no products.
 */
class BottomWindowPagerAdapter$5$2 implements Runnable {
    final BottomWindowPagerAdapter$5 callback;

    BottomWindowPagerAdapter$5$2(BottomWindowPagerAdapter$5 o) {
        this.callback = o;
    }

    @Override
    public void run() {
        callback.noneView.setVisibility(View.VISIBLE);
    }
}
