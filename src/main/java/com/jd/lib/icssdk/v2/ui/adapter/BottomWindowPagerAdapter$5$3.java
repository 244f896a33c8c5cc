package com.jd.lib.icssdk.v2.ui.adapter;

import android.view.View;

/**
 * Hides the empty view when a later page is empty, so earlier rows stay visible.
 */
class BottomWindowPagerAdapter$5$3 implements Runnable {
    final BottomWindowPagerAdapter$5 callback;

    BottomWindowPagerAdapter$5$3(BottomWindowPagerAdapter$5 o) {
        this.callback = o;
    }

    @Override
    public void run() {
        callback.noneView.setVisibility(View.GONE);
    }
}
