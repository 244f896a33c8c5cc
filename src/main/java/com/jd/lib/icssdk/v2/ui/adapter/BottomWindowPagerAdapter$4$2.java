package com.jd.lib.icssdk.v2.ui.adapter;

import android.view.View;

/**
 * Shows the empty view when the parsed response has no result rows.
 */
class BottomWindowPagerAdapter$4$2 implements Runnable {
    final BottomWindowPagerAdapter$4 callback;

    BottomWindowPagerAdapter$4$2(BottomWindowPagerAdapter$4 o) {
        this.callback = o;
    }

    @Override
    public void run() {
        callback.noneView.setVisibility(View.VISIBLE);
    }
}
