/*
 * Lists hotspot entries in a RecyclerView and picks a text, record or image view for each row from
 * the entry's groupMsg.showType. On bind, each row gets its entry, the owner flag and one shared
 * delete listener together with the row's position. That listener turns a delete into an EventBus
 * event that carries the entry. refreshList maps refresh action types to the matching notify
 * calls.
 */
package com.jd.lib.icssdk.groupchat.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.jd.lib.icssdk.groupchat.common.GroupChatEvent;
import com.jd.lib.icssdk.groupchat.interfaces.OnItemDeleteListener;
import com.jd.lib.icssdk.groupchat.model.entity.HotspotEntity;
import com.jd.lib.icssdk.groupchat.model.entity.RefreshItemActionEntity;
import com.jd.lib.icssdk.groupchat.view.SpaceHotspotImageView;
import com.jd.lib.icssdk.groupchat.view.SpaceHotspotRecordView;
import com.jd.lib.icssdk.groupchat.view.SpaceHotspotTextView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SpaceHotSpotAdapter extends RecyclerView.Adapter {

    public static final int TYPE_TEXT = 1;
    public static final int TYPE_RECORD = 2;
    public static final int TYPE_IMAGE = 3;
    private List<HotspotEntity> mSpaceData;
    private Context mContext;
    private OnItemDeleteListener mDeleteListener;
    /**
     * Passed unchanged to every bound row through setAccountStatus.
     */
    private String mIsOwner;

    public SpaceHotSpotAdapter(Context context, List<HotspotEntity> chatList, String isOwner){
        this.mSpaceData = chatList;
        this.mContext = context;
        this.mIsOwner = isOwner;
        mDeleteListener = new HotspotItemDeleteListener();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        HotspotViewHolder holder;
        // Only TYPE_RECORD and TYPE_IMAGE get their own views; TYPE_TEXT and any other showType
        // fall through to the text view.
        if(viewType == TYPE_RECORD){
            holder = new HotspotViewHolder(new SpaceHotspotRecordView(mContext));
        } else if(viewType == TYPE_IMAGE) {
            holder = new HotspotViewHolder(new SpaceHotspotImageView(mContext));
        } else{
            holder = new HotspotViewHolder(new SpaceHotspotTextView(mContext));
        }
        // init runs once per holder, with null, at creation and before any update on bind.
        holder.init(null);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof HotspotViewHolder){
            ((HotspotViewHolder)holder).update(mSpaceData.get(position));
            ((HotspotViewHolder)holder).setAccountStatus(mIsOwner);
            ((HotspotViewHolder)holder).setOnDeleteListener(mDeleteListener, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The row type comes straight from the entry, so its values must match the TYPE_ constants
        // for the branches in onCreateViewHolder to pick the right view.
        return mSpaceData.get(position).groupMsg.showType;
    }

    @Override
    public int getItemCount() {
        return mSpaceData == null ? 0 : mSpaceData.size();
    }

    public void refreshList(RefreshItemActionEntity refreshEntity) {

        // An unrecognised type string makes no notify call at all.
        if (TextUtils.equals(refreshEntity.type, "handle_list_refresh_list")) {
            notifyDataSetChanged();
        } else if (TextUtils.equals(refreshEntity.type, "handle_list_refresh_item")) {
            // An index of -1 means there is no row to refresh, so the call is skipped.
            if (refreshEntity.refreshItemIndex != -1) {
                notifyItemChanged(refreshEntity.refreshItemIndex);
            }
        } else if (TextUtils.equals(refreshEntity.type, "handle_list_notify_insert")) {
            // New items are reported at the front of the list. For example, insertSize 3 marks
            // positions 0 to 2 as new. The list must already hold them. The rows below are bound
            // again, so their delete listeners carry their new positions.
            notifyItemRangeInserted(0, refreshEntity.insertSize);
            notifyItemRangeChanged(refreshEntity.insertSize, getItemCount() - refreshEntity.insertSize);
        }
    }

    public class HotspotItemDeleteListener implements OnItemDeleteListener{

        @Override
        public void delete(int position) {
            // Looks the entry up by the position the row was bound with, so that position must
            // still match the list when the delete fires.
            EventBus.getDefault().post(new GroupChatEvent("group_chat_hotspot_delete_event", mSpaceData.get(position)));
        }
    }

}
