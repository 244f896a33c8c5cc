package com.jd.lib.icssdk.v2.ui.adapter;

import android.view.View;

/**
 * Shows the empty view when the first page returned no rows.
 */
class BottomWindowPagerAdapter$4$1$1 implements Runnable {
    final BottomWindowPagerAdapter$4$1 task;

    BottomWindowPagerAdapter$4$1$1(BottomWindowPagerAdapter$4$1 o) {
        this.task = o;
    }

    @Override
    public void run() {
        task.callback.noneView.setVisibility(View.VISIBLE);
    }
}
