/*
 * Lists group members as rows that show a nickname, an avatar and a role label. setMembers swaps
 * in the whole list and redraws it, and a null list shows no rows. Tapping a nickname passes the
 * member at the row's current position to an optional click listener. The row's checkbox is always
 * hidden.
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

/**
 * 会话中已有人员的展示
 */
public class GroupManagersMembersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "Dongdong-GroupMembersAdapter";

    public static final int ITEM_INVALID = -1;
    public static final int ITEM_MEMBER = 1;

    private LayoutInflater mInflater;
    private Context mContext;
    List<GroupMembers.ChatUsersBean> mMembers;
    private Boolean needShowDealData = false;
    OnMemberClickListener mOnMemberClickListener;

    public GroupManagersMembersAdapter(Context mContext) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setOnMemberClickListener(OnMemberClickListener onMemberClickListener) {
        this.mOnMemberClickListener = onMemberClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // For any position below getItemCount the size test fails, so every row that is bound gets
        // ITEM_MEMBER.
        if ((mMembers == null || mMembers.size() < position)) {
            return ITEM_INVALID;
        }
        return ITEM_MEMBER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ITEM_MEMBER:
                return new MemberHolder(mInflater.inflate(R.layout.group_search_members_item, parent, false));
            default:
                // Only ITEM_MEMBER builds a holder, and any other view type yields null.
                return null;
        }
    }

    /**
     * Keeps the caller's list reference rather than a copy, and redraws every row.
     */
    public void setMembers(List<GroupMembers.ChatUsersBean> members) {
        this.mMembers = members;
        this.notifyDataSetChanged();
    }

    private void setDealDataCheck(boolean check) {
        this.needShowDealData = check;
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only builds MemberHolder instances.
            MemberHolder viewHolder = (MemberHolder) holder;
            viewHolder.textViewMember.setText(mMembers.get(position).nick);
            viewHolder.textViewMember.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens, not when the row is bound, so the
                    // click still finds the right member after rows shift. NO_POSITION, seen while
                    // a row is being removed or laid out, is ignored.
                    if (mOnMemberClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mOnMemberClickListener.onMemberClick(mMembers.get(holder.getAdapterPosition()));
                    }
                }
            });

            // Any exception while loading the avatar is swallowed, leaving the view as it was. The
            // gray placeholder covers both a failed load and an empty URI.
            try {
                JDDisplayImageOptions options = new JDDisplayImageOptions();
                options.showImageOnFail(R.drawable.sh_grayplaceholder_big);
                options.showImageForEmptyUri(mContext.getResources().getDrawable(R.drawable.sh_grayplaceholder_big));
                JDImageUtils.displayImage(mMembers.get(position).avatar, viewHolder.userHeadPortraitGroupLogo, options);
            } catch (Exception e) {

            }

            // Role "0" gets the owner label with the first background, and role "1" gets the admin
            // label with the second.
            if ("0".equals(mMembers.get(position).role)) {
                viewHolder.memberLebal.setVisibility(View.VISIBLE);
                viewHolder.memberLebal.setText("群主");
                viewHolder.memberLebal.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.jd_ics_sdk_button_member_label_01));
            } else if ("1".equals(mMembers.get(position).role)) {
                viewHolder.memberLebal.setVisibility(View.VISIBLE);
                viewHolder.memberLebal.setText("管理员");
                viewHolder.memberLebal.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.jd_ics_sdk_button_member_label_02));
            } else {
                // Holders are reused, so a row without a role must hide and clear the label, or it
                // would keep another member's label.
                viewHolder.memberLebal.setVisibility(View.GONE);
                viewHolder.memberLebal.setText("");
                viewHolder.memberLebal.setBackgroundDrawable(null);
            }

            viewHolder.memberDealCheckbox.setVisibility(View.GONE);

    }

    @Override
    public int getItemCount() {
        return mMembers != null ? mMembers.size() : 0;
    }

    public interface OnMemberClickListener {
        void onMemberClick(GroupMembers.ChatUsersBean member);
    }

    public static class MemberHolder extends RecyclerView.ViewHolder {
        TextView textViewMember;
        CheckBox memberDealCheckbox;
        TextView memberLebal;
        SimpleDraweeView userHeadPortraitGroupLogo;

        /**
         * Looks up the child views once per holder so binding does not search the layout again.
         */
        public MemberHolder(View itemView) {
            super(itemView);
            textViewMember = (TextView) itemView.findViewById(R.id.text);
            memberDealCheckbox = (CheckBox) itemView.findViewById(R.id.member_deal_checkbox);
            userHeadPortraitGroupLogo = (SimpleDraweeView) itemView.findViewById(R.id.user_head_portrait_group_logo);
            memberLebal = (TextView) itemView.findViewById(R.id.member_lebal);
        }
    }

}
