/*
 * Same pattern as the read-status task but with REVOKE_STATUS: marks the message with the held id
 * through the chat adapter, and does nothing while the adapter is null.
 */
package com.jd.lib.icssdk.v2.ui.activity;

import com.jd.lib.icssdk.v2.ui.adapter.ChattingRecyclerViewAdapter;

/**
 * 撤回消息状态更新的定时任务
 */
class RevokeStatusUpdateRunnable implements Runnable {
    final ActivityChattingNew activity;
    final String id;

    RevokeStatusUpdateRunnable(ActivityChattingNew activity, String id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void run() {
        if (activity.mChattingAdapter != null) {
            activity.mChattingAdapter.updateStatusByMsgId(ChattingRecyclerViewAdapter.MultiStatus.REVOKE_STATUS, id);
        }
    }
}
