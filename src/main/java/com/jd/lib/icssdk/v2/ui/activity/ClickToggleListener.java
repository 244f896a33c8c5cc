/*
 * Forwards every click on the view it is attached to to the chat activity's toggle method, holding
 * no state of its own.
 */
package com.jd.lib.icssdk.v2.ui.activity;

import android.view.View;

/**
 * 点击切换的监听器
 */
class ClickToggleListener implements View.OnClickListener {
    final ActivityChattingNew activity;

    ClickToggleListener(ActivityChattingNew activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.toggle();
    }
}
