package com.jd.lib.icssdk.v2.ui.adapter;

import android.view.View;

/**
 * Shows the empty view when the service did not report success.
 */
class BottomWindowPagerAdapter$5$5 implements Runnable {
    final BottomWindowPagerAdapter$5 callback;

    BottomWindowPagerAdapter$5$5(BottomWindowPagerAdapter$5 o) {
        this.callback = o;
    }

    @Override
    public void run() {
        callback.noneView.setVisibility(View.VISIBLE);
    }
}
