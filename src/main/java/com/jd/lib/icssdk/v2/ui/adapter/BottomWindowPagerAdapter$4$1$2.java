package com.jd.lib.icssdk.v2.ui.adapter;

import android.view.View;

/**
 * Hides the empty view after the first page has filled the list.
 */
class BottomWindowPagerAdapter$4$1$2 implements Runnable {
    final BottomWindowPagerAdapter$4$1 task;

    BottomWindowPagerAdapter$4$1$2(BottomWindowPagerAdapter$4$1 o) {
        this.task = o;
    }

    @Override
    public void run() {
        task.callback.noneView.setVisibility(View.GONE);
    }
}
