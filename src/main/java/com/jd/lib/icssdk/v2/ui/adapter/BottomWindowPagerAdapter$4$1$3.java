package com.jd.lib.icssdk.v2.ui.adapter;

import android.view.View;

/**
 * Hides the empty view after a later page has been appended.
 */
class BottomWindowPagerAdapter$4$1$3 implements Runnable {
    final BottomWindowPagerAdapter$4$1 task;

    BottomWindowPagerAdapter$4$1$3(BottomWindowPagerAdapter$4$1 o) {
        this.task = o;
    }

    @Override
    public void run() {
        task.callback.noneView.setVisibility(View.GONE);
    }
}
