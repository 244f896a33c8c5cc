/*
 * Wraps a chat row whose item view may implement IChatView, passing chatting state and message
 * data straight on to it.
 */
package com.jd.lib.icssdk.v2.ui.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.ui.view.IChatView;

public class BaseChatViewHolder extends RecyclerView.ViewHolder {

    public BaseChatViewHolder(View v) {
        super(v);
    }

    /**
     * 数据绑定
     *
     * @param data
     */
    public void update(MessageShowBaseEntity data) {
        // Item views that are not IChatView ignore the data, so binding a plain view does nothing
        // rather than failing.
        if (this.itemView instanceof IChatView) {
            ((IChatView) this.itemView).update(data);
        }
    }

    public void init(ChattingState state) {
        // Same check as update; the state is forwarded unchanged.
        if (this.itemView instanceof IChatView) {
            ((IChatView) this.itemView).init(state);
        }
    }

}
