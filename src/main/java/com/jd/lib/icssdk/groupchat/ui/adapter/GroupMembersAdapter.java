/*
 * Drives a RecyclerView of group members where rows with an empty nick act as section headers
 * showing their initials, and all other rows show a member's name, avatar and owner or
 * administrator label. The caller supplies the list through setMembers, and the adapter then
 * writes into it: each ChatUsersBean's isCheckBoxBeenChoosed field holds the tick state as "1" or
 * "0", which getmMembersHasBeenChoosed and clearMembersNotChoosed read back. The at-sign mode,
 * deal-data checkbox mode and kicking state are read during binding. The setters that call
 * notifyDataSetChanged take effect at once; the others wait for the next rebind. Taps reach the
 * caller through OnMemberClickListener, and accepted checkbox changes through
 * OnMemberCheckClickListener.
 */
package com.jd.lib.icssdk.groupchat.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.utils.voiceUtils.ToastUtil;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.common.DpiUtil;
import com.weltetia.common.utils.JDImageUtils;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.core.ipc_global.GroupInfo;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.tcp.protocol.GroupMembers;

/**
 * 群成员列表适配器
 */
public class GroupMembersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private static final String TAG = "Dongdong-GroupMembersAdapter";

    private LayoutInflater mInflater;
    List<GroupMembers.ChatUsersBean> mMembers;
    Context mContext;
    /**
     * When true, ordinary members (role neither "0" nor "1") get a visible selection checkbox;
     * owners and administrators never do.
     */
    private Boolean needShowDealData = false;
    /**
     * View types returned by getItemViewType; ITEM_INVALID has no case in onCreateViewHolder,
     * which then returns null.
     */
    public static final int ITEM_INVALID = -1;
    public static final int ITEM_TIP = 0;
    public static final int ITEM_MEMBER = 1;

    OnMemberClickListener mOnMemberClickListener;
    OnMemberCheckClickListener mOnMemberCheckClickListener;
    /**
     * Upper bound on how many members may be ticked at once; the checkbox handler undoes the tick
     * that pushes the count past it, so with the default 10 the eleventh tick is rejected.
     */
    int kickNum = 10;

    /**
     * While true, every bound checkbox is disabled and loses its click listener, freezing the
     * selection.
     */
    private boolean isKickPeopleing = false;

    /**
     * Reused result list of getmMembersHasBeenChoosed; it is cleared and refilled on each call, so
     * a reference returned earlier changes as well.
     */
    private List<GroupMembers.ChatUsersBean> mMembersHasBeenChoosed = new ArrayList<GroupMembers.ChatUsersBean>();

    /**
     * 是否从「@」
     */
    private boolean mIsFromAtSign = false;

    /**
     * In this mode the whole row, not just the name, takes taps, and the first row may show the
     * composite avatar of all members; the flag is only read during binding and this setter does
     * not redraw.
     */
    public void setFromAtSign(boolean fromAtSign) {
        this.mIsFromAtSign = fromAtSign;
    }

    public void setKickNum(int kickNum) {
        this.kickNum = kickNum;
    }

    public boolean isKickPeopleing() {
        return isKickPeopleing;
    }

    /**
     * Rebinds every row so each checkbox's enabled state and listener follow the new flag.
     */
    public void setKickPeopleing(boolean kickPeopleing) {
        isKickPeopleing = kickPeopleing;
        notifyDataSetChanged();
    }

    public GroupMembersAdapter(Context context){
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setmOnMemberCheckClickListener(OnMemberCheckClickListener onMemberCheckClickListener) {
        this.mOnMemberCheckClickListener = onMemberCheckClickListener;
    }

    public void setOnMemberClickListener(OnMemberClickListener onMemberClickListener) {
        mOnMemberClickListener = onMemberClickListener;
    }

    /**
     * Scans mMembers in list order for entries flagged "1"; setMembers must have supplied a list
     * before this is called.
     */
    public List<GroupMembers.ChatUsersBean> getmMembersHasBeenChoosed() {
        mMembersHasBeenChoosed.clear();
        for(int i = 0; i < mMembers.size(); i ++){
            if("1".equals(mMembers.get(i).isCheckBoxBeenChoosed)){
                mMembersHasBeenChoosed.add(mMembers.get(i));
            }
        }
        return mMembersHasBeenChoosed;
    }

    /**
     * Resets every entry flagged "1" back to "0", emptying the whole selection; only the data
     * changes, so rows show it on their next bind.
     */
    public void clearMembersNotChoosed(){
        for(int i = 0; i < mMembers.size(); i ++){
            if("1".equals(mMembers.get(i).isCheckBoxBeenChoosed)){
                mMembers.get(i).isCheckBoxBeenChoosed = "0";
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than ITEM_TIP or ITEM_MEMBER leaves holder null.
        RecyclerView.ViewHolder holder = null;
        switch (viewType){
            case ITEM_TIP:
                View itemViewTip = mInflater.inflate(R.layout.group_members_item_tip, parent, false);
                holder = new TipHolder(itemViewTip);
                break;
            case ITEM_MEMBER:
                View itemViewMember = mInflater.inflate(R.layout.group_members_item, parent, false);
                holder = new MemberHolder(itemViewMember);
                break;
        }
        return holder;
    }

    /**
     * The list is kept by reference, so tick state written by the checkbox handler lands in the
     * caller's own beans.
     */
    public void setMembers(List<GroupMembers.ChatUsersBean> members){
        mMembers = members;
        notifyDataSetChanged();
    }

    /**
     * Stores the flag without notifyDataSetChanged, so rows already drawn keep their checkbox
     * visibility until they are rebound.
     */
    public void setNeedShowDealDataWithoutUpdate(Boolean needShowDealData) {
        this.needShowDealData = needShowDealData;
    }

    public void setNeedShowDealData(boolean needShowDealData) {
        this.needShowDealData = needShowDealData;
        notifyDataSetChanged();
    }

    public Boolean getNeedShowDealData() {
        return needShowDealData;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if(getItemViewType(position) == ITEM_TIP){
            TipHolder tipHolder = (TipHolder)holder;

            // A header whose initials equal this marker character shows the localized title string
            // instead; concatenating with an empty string turns initials into a String for the
            // comparison.
            if ("\u2606".equals(mMembers.get(position).initials + "")) {
                tipHolder.textViewTip.setText(mContext.getResources().getString(R.string.group_adapter_label_title));
            } else {
                tipHolder.textViewTip.setText(mMembers.get(position).initials);
            }
        }else{
            final MemberHolder memberHolder = (MemberHolder) holder;
            memberHolder.textViewMember.setText(mMembers.get(position).nick);

            // In at-sign mode the whole row forwards the tap, otherwise only the name text does;
            // the member is looked up by getAdapterPosition at click time, and the tap is dropped
            // when the holder has no position.
            if (mIsFromAtSign) {
                memberHolder.wholeContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mOnMemberClickListener && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                            mOnMemberClickListener.onMemberClick(mMembers.get(holder.getAdapterPosition()));
                        }
                    }
                });
            } else {
                memberHolder.textViewMember.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(null != mOnMemberClickListener && holder.getAdapterPosition() != RecyclerView.NO_POSITION){
                            mOnMemberClickListener.onMemberClick(mMembers.get(holder.getAdapterPosition()));
                        }
                    }
                });
            }
            // Any exception while loading avatars is swallowed, leaving the row with whatever
            // visibility was set before the failure.
            try {
                JDDisplayImageOptions options = new JDDisplayImageOptions();
                options.showImageOnFail(R.drawable.user_head_portrait_icon);
                options.showImageForEmptyUri(mContext.getResources().getDrawable(R.drawable.user_head_portrait_icon));
                JDImageUtils.displayImage(mMembers.get(position).avatar, memberHolder.userHeadPortraitGroupLogo, options);
                // Each bind first restores the single-avatar state, since a recycled holder may
                // still be showing the composite.
                memberHolder.userHeadPortraitGroupLogo.setVisibility(View.VISIBLE);
                memberHolder.mLlAllUSersAvatarContainer.setVisibility(View.GONE);
                if (mIsFromAtSign) {
                    // The composite avatar replaces the first row's picture only when the current
                    // user, looked up in GroupInfo.cacheMemberInfo by MyInfo.mMy.pin, has role "0"
                    // (owner) or "1" (administrator).
                    GroupMembers.ChatUsersBean myInfo = GroupInfo.cacheMemberInfo.get(MyInfo.mMy.pin);
                    if (null != myInfo &&
                            (TextUtils.equals(myInfo.role, "0") || TextUtils.equals(myInfo.role, "1"))
                            && position == 0) {
                        memberHolder.mLlAllUSersAvatarContainer.setVisibility(View.VISIBLE);
                        memberHolder.userHeadPortraitGroupLogo.setVisibility(View.GONE);
                        createAllUsersAvatar(memberHolder.mLlAllUSersAvatarContainer);
                    }
                }
            }catch (Exception e){}
            // Role "0" gets the owner label and role "1" the administrator label, each with its
            // own background; the else branch clears text and background because holders are
            // recycled.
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

            // Owners and administrators never get a checkbox, so they cannot be selected.
            if(needShowDealData){
                if("0".equals(mMembers.get(position).role) || "1".equals(mMembers.get(position).role)){
                    memberHolder.memberDealCheckbox.setVisibility(View.GONE);
                }else{
                    memberHolder.memberDealCheckbox.setVisibility(View.VISIBLE);
                }
            }else{
                memberHolder.memberDealCheckbox.setVisibility(View.GONE);
            }
            // The checked state is set from the bean on every bind, so a recycled checkbox never
            // keeps another row's tick.
            if("1".equals(mMembers.get(position).isCheckBoxBeenChoosed)){
                memberHolder.memberDealCheckbox.setChecked(true);
            }else {
                memberHolder.memberDealCheckbox.setChecked(false);
            }

            // While kicking, the checkbox is disabled and unhooked, so taps cannot change the
            // selection.
            if (isKickPeopleing) {
                memberHolder.memberDealCheckbox.setClickable(false);
                memberHolder.memberDealCheckbox.setOnClickListener(null);
                memberHolder.memberDealCheckbox.setEnabled(false);
            } else {
                memberHolder.memberDealCheckbox.setEnabled(true);
                memberHolder.memberDealCheckbox.setClickable(true);
                // The handler writes the new checked state into the bean before recounting the
                // whole selection; position is the value captured when this row was bound.
                memberHolder.memberDealCheckbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //记录勾选状态
                        mMembers.get(position).isCheckBoxBeenChoosed = memberHolder.memberDealCheckbox.isChecked() ? "1" : "0";
                        //如果超过kickNum个 ， 则toast提示 并改变数据无选择状态 ， 否则 回调
                        if(getmMembersHasBeenChoosed().size() > kickNum){
                            // With kickNum 10 and ten members already ticked, the new tick makes
                            // the count 11, so it is reverted both in the bean and on screen.
                            ToastUtil.showShortToast(mContext.getResources().getString(R.string.group_member_people_delete_every_tip, "" + kickNum));
                            mMembers.get(position).isCheckBoxBeenChoosed = "0";
                            memberHolder.memberDealCheckbox.setChecked(false);
                        }else{
                            // The listener receives the whole member list, ticked or not;
                            // setmOnMemberCheckClickListener must have been called before any
                            // checkbox can be tapped.
                            mOnMemberCheckClickListener.onMemberCheckClick(mMembers);
                        }
                    }
                });
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // A row is a header when its nick is empty and a member otherwise; with no list
        // ITEM_INVALID is returned, though getItemCount is then 0, so no row is requested.
        return mMembers != null && mMembers.size() >= position ? (TextUtils.isEmpty(mMembers.get(position).nick) ? ITEM_TIP : ITEM_MEMBER) : ITEM_INVALID;
    }

    @Override
    public int getItemCount() {
        return mMembers != null ? mMembers.size() : 0;
    }

    /**
     * Set after the first build. Later calls leave a container that already holds avatars
     * untouched, so the composite shows the members present when that container was built.
     */
    private boolean hasCreateAllUsersAvatar = false;

    /**
     * 创建全体成员头像
     */
    private void createAllUsersAvatar(ViewGroup avatarContainer) {
        // The avatar grid is built when the flag is unset or the given container is still empty,
        // so a newly created holder's container is filled even after a first build.
        if (!hasCreateAllUsersAvatar || avatarContainer.getChildCount() <= 0) {
            JDDisplayImageOptions options = new JDDisplayImageOptions();
            options.showImageOnFail(R.drawable.user_head_portrait_icon);
            options.showImageForEmptyUri(mContext.getResources().getDrawable(R.drawable.user_head_portrait_icon));

            // Index 0 is skipped because that row shows the composite itself; header rows are
            // skipped through getItemViewType.
            List<GroupMembers.ChatUsersBean> avatarMembers = new ArrayList<>();
            for (int i = 0; i < mMembers.size(); i++) {
                if (i == 0) {
                    continue;
                }
                if(getItemViewType(i) == ITEM_MEMBER) {
                    avatarMembers.add(mMembers.get(i));
                }
            }
            // 截取前四个头像
            int count = avatarMembers.size() > 4 ? 4 : avatarMembers.size();

            // Up to four avatars form two horizontal rows of equal weight: items 0 and 1 fill the
            // first row, items 2 and 3 the second, and the second avatar in each row gets a left
            // margin. With three eligible members, the top row holds two avatars and the bottom
            // row one.
            for (int i = 0; i < count; i++) {
                GroupMembers.ChatUsersBean member = avatarMembers.get(i);
                if (i < 2) {
                    if (avatarContainer.getChildCount() <= 0) {
                        LinearLayout subLinearLayout = new LinearLayout(mContext);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        layoutParams.weight = 1.0f;
                        subLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                        subLinearLayout.setLayoutParams(layoutParams);
                        subLinearLayout.addView(createAllUsersChildImageview(false, options, member.avatar));
                        avatarContainer.addView(subLinearLayout);
                    } else {
                        LinearLayout subContainer = (LinearLayout) avatarContainer.getChildAt(0);
                        subContainer.addView(createAllUsersChildImageview(true, options, member.avatar));
                    }
                } else {
                    if (avatarContainer.getChildCount() < 2) {
                        LinearLayout subLinearLayout = new LinearLayout(mContext);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        layoutParams.weight = 1.0f;
                        subLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                        subLinearLayout.setLayoutParams(layoutParams);
                        subLinearLayout.addView(createAllUsersChildImageview(false, options, member.avatar));
                        avatarContainer.addView(subLinearLayout);
                    } else {
                        LinearLayout subContainer = (LinearLayout) avatarContainer.getChildAt(1);
                        subContainer.addView(createAllUsersChildImageview(true, options, member.avatar));
                    }
                }
            }
            hasCreateAllUsersAvatar = true;
        }
    }

    /**
     * Each avatar is a 17dp square with corner radius 7; marign adds a 1dp left gap so two avatars
     * in one row do not touch.
     */
    private ImageView createAllUsersChildImageview(boolean marign, JDDisplayImageOptions options, String avatar) {
        SimpleDraweeView memberAvatar = new SimpleDraweeView(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DpiUtil.dip2px(mContext, 17.0f),
                DpiUtil.dip2px(mContext, 17.0f));
        if (marign) {
            layoutParams.leftMargin = DpiUtil.dip2px(mContext, 1.0f);
        }
        GenericDraweeHierarchy hierarchy =
                GenericDraweeHierarchyBuilder.newInstance(mContext.getResources())
                        .setRoundingParams(RoundingParams.fromCornersRadius(7.0f))
                        .build();
        memberAvatar.setLayoutParams(layoutParams);
        memberAvatar.setHierarchy(hierarchy);
        JDImageUtils.displayImage(avatar, memberAvatar, options);
        return memberAvatar;
    }

    /**
     * Header row holder; it only needs the text view with id text.
     */
    public static class TipHolder extends RecyclerView.ViewHolder{
        TextView textViewTip;
        public TipHolder(View itemView) {
            super(itemView);
            textViewTip = (TextView)itemView.findViewById(R.id.text);
        }
    }

    /**
     * Member row holder; wholeContainer is the tap target in at-sign mode, and
     * mLlAllUSersAvatarContainer holds the composite grid in place of the single avatar.
     */
    public static class MemberHolder extends RecyclerView.ViewHolder{
        TextView textViewMember;
        CheckBox memberDealCheckbox;
        SimpleDraweeView userHeadPortraitGroupLogo;
        TextView memberLebal;
        LinearLayout wholeContainer;
        LinearLayout mLlAllUSersAvatarContainer;

        public MemberHolder(View itemView) {
            super(itemView);
            textViewMember = (TextView)itemView.findViewById(R.id.text);
            memberDealCheckbox = (CheckBox)itemView.findViewById(R.id.member_deal_checkbox);
            userHeadPortraitGroupLogo = (SimpleDraweeView)itemView.findViewById(R.id.user_head_portrait_group_logo);
            memberLebal = (TextView)itemView.findViewById(R.id.member_lebal);
            wholeContainer = (LinearLayout) itemView.findViewById(R.id.item_view);
            mLlAllUSersAvatarContainer = (LinearLayout) itemView.findViewById(R.id.ll_group_members_item_all_users_avatar_container);
        }
    }

    public interface OnMemberClickListener{
        void onMemberClick(GroupMembers.ChatUsersBean membersBean);
    }

    /**
     * Called after each accepted tick with the full member list.
     */
    public interface OnMemberCheckClickListener{
        void onMemberCheckClick(List<GroupMembers.ChatUsersBean> mMembers);
    }

}
