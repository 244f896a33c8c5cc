/*
 * Shows group-member search results in a RecyclerView where every row is a member row with name,
 * avatar and an owner or administrator label. setMembers takes the caller's list by reference and
 * redraws. A tap on the name text reaches OnMemberClickListener with the member found at the
 * holder's current position. The selection checkbox in each row is always hidden, so this adapter
 * offers no multi-select.
 */
package com.jd.lib.icssdk.groupchat.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.lib.icssdk.R;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.common.utils.JDImageUtils;

import java.util.List;

import jd.cdyjy.jimcore.tcp.protocol.GroupMembers;

public class GroupSearchMembersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private static final String TAG = "Dongdong-GroupMembersAdapter";

    private LayoutInflater mInflater;
    List<GroupMembers.ChatUsersBean> mMembers;
    private Context mContext;
    private Boolean needShowDealData = false;
    public static final int ITEM_INVALID = -1;
    /**
     * Only this view type gets a holder; onCreateViewHolder returns null for any other.
     */
    public static final int ITEM_MEMBER = 1;

    OnMemberClickListener mOnMemberClickListener;

    public GroupSearchMembersAdapter(Context context){
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setOnMemberClickListener(OnMemberClickListener onMemberClickListener) {
        mOnMemberClickListener = onMemberClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType){
            case ITEM_MEMBER:
                View itemViewMember = mInflater.inflate(R.layout.group_search_members_item, parent, false);
                holder = new MemberHolder(itemViewMember);
                break;
        }
        return holder;
    }

    /**
     * Stores the flag without notifyDataSetChanged; setDealDataCheck is the variant that also
     * redraws.
     */
    public void setNeedShowDealData(Boolean needShowDealData) {
        this.needShowDealData = needShowDealData;
    }

    public void setMembers(List<GroupMembers.ChatUsersBean> members){
        mMembers = members;
        notifyDataSetChanged();
    }

    private void setDealDataCheck(boolean needShowDealData) {
        this.needShowDealData = needShowDealData;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final MemberHolder memberHolder = (MemberHolder) holder;
        memberHolder.textViewMember.setText(mMembers.get(position).nick);
        // Only the name text is clickable. The member is resolved with getAdapterPosition when
        // clicked, so a list that changed since binding still yields the row under the finger once laid out.
        memberHolder.textViewMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if(null != mOnMemberClickListener && adapterPosition != RecyclerView.NO_POSITION){
                    mOnMemberClickListener.onMemberClick(mMembers.get(adapterPosition));
                }
            }
        });
        // Avatar load errors are swallowed; an empty or failed URI shows the gray placeholder
        // instead of the user's picture.
        try {
            JDDisplayImageOptions options = new JDDisplayImageOptions();
            options.showImageOnFail(R.drawable.sh_grayplaceholder_big);
            options.showImageForEmptyUri(mContext.getResources().getDrawable(R.drawable.sh_grayplaceholder_big));
            JDImageUtils.displayImage(mMembers.get(position).avatar, memberHolder.userHeadPortraitGroupLogo, options);
        }catch (Exception e){}
        // Role "0" shows the owner label and "1" the administrator label; other roles clear text
        // and background so a recycled row drops the previous member's label.
        if("0".equals(mMembers.get(position).role)){
            memberHolder.memberLebal.setVisibility(View.VISIBLE);
            memberHolder.memberLebal.setText("群主");
            memberHolder.memberLebal.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.jd_ics_sdk_button_member_label_01));
        }else if("1".equals(mMembers.get(position).role)){
            memberHolder.memberLebal.setVisibility(View.VISIBLE);
            memberHolder.memberLebal.setText("管理员");
            memberHolder.memberLebal.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.jd_ics_sdk_button_member_label_02));
        }else{
            memberHolder.memberLebal.setVisibility(View.GONE);
            memberHolder.memberLebal.setText("");
            memberHolder.memberLebal.setBackgroundDrawable(null);
        }

        //隐藏处理组成员 按钮
        memberHolder.memberDealCheckbox.setVisibility(View.GONE);
    }

    @Override
    public int getItemViewType(int position) {
        // While a list is set, every position is a member row; with no list getItemCount is 0, so
        // ITEM_INVALID is not requested.
        return mMembers != null && mMembers.size() >= position ? ITEM_MEMBER : ITEM_INVALID;
    }

    @Override
    public int getItemCount() {
        return mMembers != null ? mMembers.size() : 0;
    }

    /**
     * Holds the row's views; memberDealCheckbox is looked up only so that every bind can hide it.
     */
    public static class MemberHolder extends RecyclerView.ViewHolder{
        TextView textViewMember;
        CheckBox memberDealCheckbox;
        SimpleDraweeView userHeadPortraitGroupLogo;
        TextView memberLebal;

        public MemberHolder(View itemView) {
            super(itemView);
            textViewMember = (TextView)itemView.findViewById(R.id.text);
            memberDealCheckbox = (CheckBox)itemView.findViewById(R.id.member_deal_checkbox);
            userHeadPortraitGroupLogo = (SimpleDraweeView)itemView.findViewById(R.id.user_head_portrait_group_logo);
            memberLebal = (TextView)itemView.findViewById(R.id.member_lebal);
        }
    }

    public interface OnMemberClickListener{
        void onMemberClick(GroupMembers.ChatUsersBean membersBean);
    }

}
