/*
 * Fills a list or grid of group member entries, each with an avatar and a nickname. Entries whose
 * isLocal is "1" show a fixed drawable and open the QR code screen when tapped; all others load
 * their avatar URL and are disabled. The tap path needs setEntity to have supplied the group
 * details first. It also logs a click event tagged with the group ids given to the constructor.
 */
package com.jd.lib.icssdk.groupchat.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.groupchat.model.entity.GroupSettingStatusEntity;
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.utils.voiceUtils.ToastUtil;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.common.utils.JDImageUtils;
import com.weltetia.jdsdk.mta.JDMtaUtils;

import java.util.ArrayList;
import java.util.List;

public class UserHeadPortraitEntryAdapter extends BaseAdapter {

    private Context mContext;
    private List<GroupSettingStatusEntity.ChatUsersBean> mData = new ArrayList<>();
    private GroupSettingStatusEntity entity;
    private String groupId;
    /**
     * Both ids stay null with the one-argument constructor, so the click event's tag becomes
     * "null_null".
     */
    private String gid;

    public UserHeadPortraitEntryAdapter(Context context){mContext = context;}
    public UserHeadPortraitEntryAdapter(Context context, String groupId, String gid) {
        mContext = context;
        this.groupId = groupId;
        this.gid = gid;
    }

    public void setData(List<GroupSettingStatusEntity.ChatUsersBean> data){
        // Keeps the caller's list itself, so getData returns that same object.
        mData = data;
        notifyDataSetChanged();
    }

    public void changeData(GroupSettingStatusEntity.ChatUsersBean data, int position){
        // Replaces the entry in place without a notify call, so the row redraws only after a later
        // notifyDataSetChanged.
        mData.set(position, data);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an entry when the list changes.
        return position;
    }

    public List<GroupSettingStatusEntity.ChatUsersBean> getData() {
        return mData;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: a new view caches its children in a ViewHolder tag, and a reused one
        // reads them back from it.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.jd_ics_sdk_user_head_portrait_item, null);
            holder.itemView = (LinearLayout)convertView.findViewById(R.id.item_view);
            holder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.user_head_portrait_group_logo);
            holder.nameTextView = (TextView)convertView.findViewById(R.id.user_head_portrait_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GroupSettingStatusEntity.ChatUsersBean user = mData.get(position);

        // An empty or null nick falls back to a fixed default name.
        if (!TextUtils.isEmpty(user.nick)) {
            holder.nameTextView.setText(user.nick);
        }else{
            holder.nameTextView.setText("京东用户");
        }

        // Both branches set the enabled and clickable state of both views, because a recycled row
        // may come from the other branch.
        if("1".equals(user.isLocal)){
            holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.jd_ics_sdk_add_user_icon));
            holder.imageView.setEnabled(true);
            holder.imageView.setClickable(true);
            holder.nameTextView.setEnabled(true);
            holder.nameTextView.setClickable(true);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveView(v);
                }
            });
            holder.nameTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveView(v);
                }
            });
        }else{
            JDDisplayImageOptions options = new JDDisplayImageOptions();
            options.showImageOnFail(R.drawable.user_head_portrait_icon);
            options.showImageForEmptyUri(mContext.getResources().getDrawable(R.drawable.user_head_portrait_icon));
            // An empty avatar URL shows the default portrait, and a failed load shows the same
            // drawable.
            JDImageUtils.displayImage(user.avatar, holder.imageView, options);
            holder.imageView.setEnabled(false);
            holder.imageView.setClickable(false);
            holder.nameTextView.setEnabled(false);
            holder.nameTextView.setClickable(false);
        }
        return convertView;
    }

    public final class ViewHolder {
        public LinearLayout itemView;
        public SimpleDraweeView imageView;
        public TextView nameTextView;
    }

    final void moveView(View view) {
        JDMtaUtils.onClickWithPageId(mContext, "GroupChatSetting_Invition", null, groupId + "_" + gid, "GroupChat_Setting");
        // With no entity set, a tap only records the click event. With an entity but an empty
        // twoBarCode, a short error toast is shown instead of navigating.
        if (entity != null) {
            if (!TextUtils.isEmpty(entity.twoBarCode)) {
                Bundle bundle = new Bundle();
                bundle.putString("twoBarCode", entity.twoBarCode);
                bundle.putString("groupName", entity.name);
                bundle.putString("groupAvatar", entity.avatar);
                bundle.putString("invite", "0");
                UIHelper.moveToQRCode(mContext, bundle);
            } else {
                ToastUtil.showShortToast("网络异常，请稍后重试");
            }
        }

    }

    public void setEntity(GroupSettingStatusEntity entity) {
        this.entity = entity;
    }
}
