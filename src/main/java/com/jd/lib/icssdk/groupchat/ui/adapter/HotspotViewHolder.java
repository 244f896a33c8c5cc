/*
 * Each call checks at call time whether the item view implements ISpaceView and forwards to it;
 * for any other view all four calls do nothing. The holder keeps no state of its own, so the view
 * holds everything, including the GroupChattingState passed to init.
 */
package com.jd.lib.icssdk.groupchat.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jd.lib.icssdk.groupchat.interfaces.ISpaceView;
import com.jd.lib.icssdk.groupchat.interfaces.OnItemDeleteListener;
import com.jd.lib.icssdk.groupchat.model.entity.HotspotEntity;
import com.jd.lib.icssdk.groupchat.model.state.GroupChattingState;

/**
 * 动态条目，调用转交给实现 ISpaceView 的条目视图
 */
public class HotspotViewHolder extends RecyclerView.ViewHolder {

    public HotspotViewHolder(View itemView) {
        super(itemView);
    }

    public void init(GroupChattingState groupChattingState) {
        if (itemView instanceof ISpaceView) {
            ((ISpaceView)itemView).init(groupChattingState);
        }
    }

    public void update(HotspotEntity hotspot) {
        if (itemView instanceof ISpaceView) {
            ((ISpaceView)itemView).update(hotspot);
        }
    }

    public void setAccountStatus(String spacePublisherPin) {
        if (itemView instanceof ISpaceView) {
            ((ISpaceView)itemView).setAccountStatus(spacePublisherPin);
        }
    }

    /**
     * The row position is handed to the view together with the listener.
     */
    public void setOnDeleteListener(OnItemDeleteListener listener, int position) {
        if (itemView instanceof ISpaceView) {
            ((ISpaceView)itemView).setDeleteListener(listener, position);
        }
    }

}
