/*
 * A posted task that asks the chat adapter to set READ_STATUS on the message whose id it holds; if
 * the adapter is still null, the update is dropped rather than retried.
 */
package com.jd.lib.icssdk.v2.ui.activity;

import com.jd.lib.icssdk.v2.ui.adapter.ChattingRecyclerViewAdapter;

/**
 * 已读消息更新的定时任务
 */
class ReadStatusUpdateRunnable implements Runnable {
    final ActivityChattingNew activity;
    final String id;

    ReadStatusUpdateRunnable(ActivityChattingNew activity, String id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void run() {
        if (activity.mChattingAdapter != null) {
            activity.mChattingAdapter.updateStatusByMsgId(ChattingRecyclerViewAdapter.MultiStatus.READ_STATUS, id);
        }
    }
}
