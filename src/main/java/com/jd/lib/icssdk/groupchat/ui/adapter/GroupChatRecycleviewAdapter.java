/*
 * Shows group chat messages in a RecyclerView, taking each message's showType as the row's view
 * type and picking a matching text, image, system-tip or fallback view for it. The adapter owns
 * showList, and callers reach it through getShowList. A caller changes that list and then calls
 * refreshList, which chooses a full, single-row or head-insert notification from a mode string. A
 * flag that marks session-log data and a hot-point listener are handed on to the rows. The adapter
 * can also switch every row's hot-point selection mode and collect image paths for a gallery.
 */
package com.jd.lib.icssdk.groupchat.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.jd.lib.icssdk.groupchat.adapter.viewholder.BaseGroupChatViewHolder;
import com.jd.lib.icssdk.groupchat.model.entity.GroupHotPointCheckAction;
import com.jd.lib.icssdk.groupchat.model.entity.RefreshItemActionEntity;
import com.jd.lib.icssdk.groupchat.model.state.GroupChattingState;
import com.jd.lib.icssdk.groupchat.view.GroupChatDownImageView;
import com.jd.lib.icssdk.groupchat.view.GroupChatDownTextView;
import com.jd.lib.icssdk.groupchat.view.GroupChatSystemTipView;
import com.jd.lib.icssdk.groupchat.view.GroupChatUnknownView;
import com.jd.lib.icssdk.groupchat.view.GroupChatUpImageView;
import com.jd.lib.icssdk.groupchat.view.GroupChatUpTextView;
import com.jd.lib.icssdk.utils.album.Image;
import com.jd.lib.icssdk.v2.common.ChatConstants;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.tcp.protocol.GroupMsgShowBaseEntity;

public class GroupChatRecycleviewAdapter extends RecyclerView.Adapter {

    private Context mContext;
    //true 表示展示来自SessionLog的data数据
    private boolean isFromGroupSessionLog=false;
    /**
     * Read directly by getItemCount, getItemViewType and onBindViewHolder, so every change made
     * through getShowList must be followed by a matching refreshList call.
     */
    private List<GroupMsgShowBaseEntity> showList=new ArrayList<>();
    private GroupChattingState mGroupChattingState;

    public static final String HANDLE_LIST_MODE_REFRESHLIST = "handle_list_refresh_list";
    public static final String HANDLE_LIST_MODE_NOTIFYINSERT = "handle_list_notify_insert";
    public static final String HANDLE_LIST_MODE_REFRESHITEM = "handle_list_refresh_item";

    //热点勾选的动作交给groupActionListener处理
    private onGroupHotPointCheckListener groupActionListener;

    public GroupChatRecycleviewAdapter(Context context,GroupChattingState chattingState) {
        super();
        mContext=context;
        mGroupChattingState=chattingState;
    }

    public void setFromGroupSessionLog(boolean isFromGroupSessionLog) {
        this.isFromGroupSessionLog = isFromGroupSessionLog;
    }

    /**
     * actionEntity must be non-null because its type is read at once. A type matching none of the
     * three modes does nothing.
     */
    public void refreshList(RefreshItemActionEntity actionEntity){

        if(TextUtils.equals(actionEntity.type,HANDLE_LIST_MODE_REFRESHLIST)){
            notifyDataSetChanged();
        }else if(TextUtils.equals(actionEntity.type,HANDLE_LIST_MODE_REFRESHITEM)){
            // An index of -1 means there is no row to redraw, so the call is skipped.
            if(actionEntity.refreshItemIndex != -1){
                notifyItemChanged(actionEntity.refreshItemIndex);
            }
        }else if(TextUtils.equals(actionEntity.type,HANDLE_LIST_MODE_NOTIFYINSERT)){
            // New entries are counted from position 0, so this mode fits items put at the head of
            // showList, for example 20 earlier messages prepended with insertSize 20.
            notifyItemRangeInserted(0,actionEntity.insertSize);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        BaseGroupChatViewHolder holder=null;

        // Only the text and image views get isFromGroupSessionLog. The flag is read when a holder
        // is created, so setFromGroupSessionLog must be called before rows are built for it to
        // take effect.
        if (viewType == ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_UP_TEXT) {
            holder = new BaseGroupChatViewHolder(new GroupChatUpTextView(mContext,isFromGroupSessionLog));
        } else if (viewType == ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_TEXT) {
            holder = new BaseGroupChatViewHolder(new GroupChatDownTextView(mContext,isFromGroupSessionLog));
        }else if (viewType == ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_UP_IMAGE) {
            holder = new BaseGroupChatViewHolder(new GroupChatUpImageView(mContext,isFromGroupSessionLog));
        }else if (viewType == ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_IMAGE) {
            holder = new BaseGroupChatViewHolder(new GroupChatDownImageView(mContext,isFromGroupSessionLog));
        }else if (viewType == ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_SYSTEM_INFO) {
            holder = new BaseGroupChatViewHolder(new GroupChatSystemTipView(mContext));
        }else{
            //VIEW_TYPE_CHAT_MESSAGE_UNKOWN
            holder = new BaseGroupChatViewHolder(new GroupChatUnknownView(mContext));
        }
        // Every holder gets the shared chatting state before its first bind.
        holder.init(mGroupChattingState);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof BaseGroupChatViewHolder) {
            ((BaseGroupChatViewHolder) holder).update(showList.get(position));
            if(groupActionListener != null){
                ((BaseGroupChatViewHolder) holder).setGroupHotAction(groupActionListener);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the entity's showType, so any value that onCreateViewHolder does not
        // match falls through to the unknown view.
        return showList.get(position).showType;
    }

    public List<GroupMsgShowBaseEntity> getShowList() {
        return showList;
    }

    @Override
    public int getItemCount() {
        return showList.size();
    }

    /**
     * Sets the selection mode on every entity and clears every checkState, so switching the mode
     * always starts with nothing checked. The whole list is then redrawn.
     */
    public void canCheckHotPointState(boolean canChoiceState){
        for(int i = 0;i < showList.size();i++ ){
            GroupMsgShowBaseEntity entity = showList.get(i);
            entity.canChoiceState = canChoiceState;
            entity.checkState = false;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns one Image for each up or down image message, in showList order. The full url is used
     * and the thumbnail only when the url is empty. Thumbnail and full image paths are set the
     * same.
     */
    public ArrayList<Image> getAllImgList() {
        ArrayList<Image> allImgList = new ArrayList<>();
        for(int i = 0;i < showList.size();i++ ){
            GroupMsgShowBaseEntity entity = showList.get(i);
            if(entity.showType == ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_UP_IMAGE || entity.showType == ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_IMAGE){
                String imgPath;
                if (TextUtils.isEmpty(entity.url)) {
                    imgPath = entity.thumbnail;
                } else {
                    imgPath = entity.url;
                }
                //本地路径补上file://前缀
                if(!TextUtils.isEmpty(imgPath) && !imgPath.startsWith("http://") && !imgPath.startsWith("https://") && !imgPath.startsWith("file://")){
                    imgPath = "file://" + imgPath;
                }
                Image imageUrl = new Image();
                imageUrl.setThumbnailPath(imgPath);
                imageUrl.setImagePath(imgPath);
                allImgList.add(imageUrl);
            }
        }
        return allImgList;
    }

    public interface onGroupHotPointCheckListener{
         void handleHotPointCheckList(GroupHotPointCheckAction action);
    }

    public void setGroupAdapterAction(onGroupHotPointCheckListener groupActionListener) {
        this.groupActionListener = groupActionListener;
    }
}
