/*
 * Shows a shop group's intro inside SpaceTrendsActivity: the group's details, up to four member
 * avatars, and the shop's name, follower count, score or seller label and a follow button. The
 * first onStart shows the host's progress and asks the presenter for shop info; changeUi fills the
 * views from a ShopGroupResult and records the follow state and shop id. A follow tap by a
 * logged-in user sends an analytics event and asks the presenter to follow mShopId, and
 * changeFocusStatus turns the button to its followed look. The host must be a SpaceTrendsActivity,
 * since progress and join taps are cast to it.
 */
package com.jd.lib.icssdk.groupchat.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.cleanmvp.presenter.BaseNavigator;
import com.jd.lib.icssdk.groupchat.interfaces.IFragmentUi;
import com.jd.lib.icssdk.groupchat.model.entity.ShopGroupEntity;
import com.jd.lib.icssdk.groupchat.presenter.ShopGroupMidPresenter;
import com.jd.lib.icssdk.groupchat.presenter.interactor.SpaceNextPageInteractor;
import com.jd.lib.icssdk.groupchat.ui.activity.SpaceTrendsActivity;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.common.deeplinkhelper.DeepLinkLoginHelper;
import com.weltetia.common.login.LoginUserBase;
import com.weltetia.common.utils.JDImageUtils;
import com.weltetia.jdsdk.mta.JDMtaUtils;

import java.util.List;

/**
 * 店铺内群组介绍
 */
public class ShopGroupMidFragment extends IcsBaseFragment<ShopGroupMidPresenter, BaseNavigator> implements IFragmentUi<ShopGroupEntity.ShopGroupResult> {

    private View mRootView;
    private TextView mGroupNameTextView;//群名称
    private TextView mGroupDescriptTextView;//群描述
    private TextView mGroupDisCussNumTextView;//参与讨论人数
    private TextView mGroupRequireTextView;//群要求
    private TextView mFocusProductNameView;//店铺名称
    private TextView mFocusFromTextView;//自营或第三方
    private TextView mFocusNumTextView;//关注数

    private TextView mFocusBtnTextView;//关注按钮
    private TextView mScoreTextView;//综合评分
    private TextView mScoreView;//-综合评分-

    private SimpleDraweeView mGroupLogo;
    //群成员头像
    private SimpleDraweeView memberHeadView1;
    private SimpleDraweeView memberHeadView2;
    private SimpleDraweeView memberHeadView3;
    private SimpleDraweeView memberHeadView4;

    /**
     * Arguments captured in onCreateView and handed out by getBundle; null until the view has been
     * created.
     */
    private Bundle mBundle;
    /**
     * Last non-null result passed to changeUi; onClick reads its groupId and shop id for the
     * analytics value. It stays null until changeUi gets a result.
     */
    ShopGroupEntity.ShopGroupResult mShopGroupData;
    /**
     * Follow state the button shows: set from shopInfo.isFollowed in changeUi and to true in
     * changeFocusStatus. While true, follow taps send nothing.
     */
    private boolean mIsFouced = false;//是否已经关注当前店铺
    /**
     * Shop id sent with the follow request; taken from shopInfo in changeUi and left at 0 while no
     * result with shopInfo has arrived.
     */
    private int mShopId;
    /**
     * Set on the first onStart so later onStart calls, such as coming back from another screen,
     * don't reload the shop info. It is an instance field, so a recreated fragment loads again.
     */
    private boolean mEnterFlag = false;

    @Override
    protected BaseNavigator createNavigator() {
        return null;
    }

    @Override
    protected ShopGroupMidPresenter createPresenter() {
        return new ShopGroupMidPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_group_space_shop_enter, null);
        mGroupNameTextView = (TextView) mRootView.findViewById(R.id.group_name);
        mGroupDescriptTextView = (TextView) mRootView.findViewById(R.id.group_descripe);
        mGroupDisCussNumTextView = (TextView) mRootView.findViewById(R.id.group_discuss_num);
        mGroupRequireTextView = (TextView) mRootView.findViewById(R.id.group_require);
        mFocusProductNameView = (TextView) mRootView.findViewById(R.id.space_mid_product_name);
        mFocusFromTextView = (TextView) mRootView.findViewById(R.id.space_mid_product_from);
        mFocusNumTextView = (TextView) mRootView.findViewById(R.id.space_mid_product_focus);
        mScoreTextView = (TextView) mRootView.findViewById(R.id.shop_score);
        mFocusBtnTextView = (TextView) mRootView.findViewById(R.id.to_foucs);
        mScoreView = (TextView) mRootView.findViewById(R.id.shop_score_text);
        mGroupLogo = (SimpleDraweeView) mRootView.findViewById(R.id.group_logo);
        memberHeadView1 = (SimpleDraweeView) mRootView.findViewById(R.id.group_child_1);
        memberHeadView2 = (SimpleDraweeView) mRootView.findViewById(R.id.group_child_2);
        memberHeadView3 = (SimpleDraweeView) mRootView.findViewById(R.id.group_child_3);
        memberHeadView4 = (SimpleDraweeView) mRootView.findViewById(R.id.group_child_4);
        // The join row and the follow button both go to onClick, which tells them apart by view
        // id.
        mRootView.findViewById(R.id.shop_to_join_group).setOnClickListener(this);
        mFocusBtnTextView.setOnClickListener(this);
        // Captured here, so getBundle returns null if it is asked before the view exists.
        mBundle = getArguments();
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!mEnterFlag){
            // Progress is shown before the request so the host's indicator covers the load.
            showProgress();
            getPresenter().requestShopInfo();
            mEnterFlag = true;
        }
    }

    @Override
    public void onClick(View v) {
        // Joining is handled by the host activity, which gets the same view and so sees the same
        // id.
        if (v.getId() == R.id.shop_to_join_group) {//进群
            ((SpaceTrendsActivity) getActivity()).onClick(v);
        } else if (v.getId() == R.id.to_foucs) { //去关注
            // A logged-out user is sent to login instead; nothing is recorded and no follow is
            // requested.
            if (!LoginUserBase.hasLogin()) {
                DeepLinkLoginHelper.startLoginActivity(getActivity(), null);
            } else if (!mIsFouced) {
                // The analytics value joins group id, shop id and 1 with underscores, e.g. group
                // "g9" and shop 1200 give "g9_1200_1".
                String mtaData = mShopGroupData.groupId + "_" + mShopGroupData.shopInfo.shopId + "_1";
                JDMtaUtils.sendCommonData(getActivity(), "GroupChatMiddle_Attention", mtaData, "", ShopGroupMidFragment.class, "", "", "", "GroupChat_Middle", "");
                // Uses mShopId, which changeUi set from the same shopInfo read just above.
                getPresenter().requestToFocus(mShopId);
            }
        }
    }


    @Override
    public void refreshShowListItem(ShopGroupEntity.ShopGroupResult shopGroupResult) {

    }

    @Override
    public void notifyData(List<ShopGroupEntity.ShopGroupResult> shopGroupEntitys, SpaceNextPageInteractor.RequestType requestType) {

    }

    @Override
    public void runMainThread(Runnable runnable) {

    }

    @Override
    public void showProgress() {
        ((SpaceTrendsActivity) getActivity()).showProgress();
    }

    @Override
    public void hideProgress() {
        ((SpaceTrendsActivity) getActivity()).hideProgress();
    }

    @Override
    public void netEmpty() {

    }

    @Override
    public void netError() {

    }


    @Override
    public void changeUi(ShopGroupEntity.ShopGroupResult result) {
        // A null result changes nothing, so every view keeps its last content.
        if (result != null) {
            mShopGroupData = result;
            mGroupNameTextView.setText(mShopGroupData.groupName);
            // An empty entry rule leaves the text as it was rather than clearing it.
            if (!TextUtils.isEmpty(result.groupsThreshold)) {
                mGroupRequireTextView.setText("入群条件:" + mShopGroupData.groupsThreshold);
            }
            // An empty intro falls back to a fixed default sentence; userCount works the same way,
            // with wording that carries no count.
            if (TextUtils.isEmpty(result.intro)) {
                mGroupDescriptTextView.setText("群介绍:京东群聊畅聊精彩");
            } else {
                mGroupDescriptTextView.setText("群介绍:" + mShopGroupData.intro);
            }
            if (TextUtils.isEmpty(result.userCount)) {
                mGroupDisCussNumTextView.setText("多人参与讨论");
            } else {
                mGroupDisCussNumTextView.setText(mShopGroupData.userCount + "人参与讨论");
            }
            // The group logo shows the default group icon both when loading fails and when avatar
            // is empty.
            JDDisplayImageOptions options = new JDDisplayImageOptions();
            options.showImageOnFail(R.drawable.jd_ics_sdk_ic_group_default);
            options.showImageForEmptyUri(getResources().getDrawable(R.drawable.jd_ics_sdk_ic_group_default));
            JDImageUtils.displayImage(result.avatar, mGroupLogo, options);

            // Member heads use the user portrait placeholder for failed or empty URLs.
            JDDisplayImageOptions options3 = new JDDisplayImageOptions();
            options3.showImageOnFail(R.drawable.user_head_portrait_icon);
            options3.showImageForEmptyUri(getActivity().getResources().getDrawable(R.drawable.user_head_portrait_icon));

            // The cases fall through on purpose: a list of size N fills heads N down to 1, e.g.
            // size 3 fills heads 3, 2 and 1. A list longer than 4 fills the first four heads.
            // Heads are only ever made visible here, so slots past the list size keep their
            // current visibility.
            if (result.chatUserAvatarList != null && result.chatUserAvatarList.size() > 0) {
                switch (Math.min(result.chatUserAvatarList.size(), 4)) {
                    case 4:
                        memberHeadView4.setVisibility(View.VISIBLE);
                        JDImageUtils.displayImage(result.chatUserAvatarList.get(3), memberHeadView4, options3);
                    case 3:
                        memberHeadView3.setVisibility(View.VISIBLE);
                        JDImageUtils.displayImage(result.chatUserAvatarList.get(2), memberHeadView3, options3);
                    case 2:
                        memberHeadView2.setVisibility(View.VISIBLE);
                        JDImageUtils.displayImage(result.chatUserAvatarList.get(1), memberHeadView2, options3);
                    case 1:
                        memberHeadView1.setVisibility(View.VISIBLE);
                        JDImageUtils.displayImage(result.chatUserAvatarList.get(0), memberHeadView1, options3);
                        break;
                    default:
                        break;
                }
            }

            // The shop views, the follow button and mShopId change only when shopInfo is present;
            // otherwise they keep their earlier state.
            if (result.shopInfo != null) {
                mFocusProductNameView.setText(result.shopInfo.shopName);
                mFocusNumTextView.setText(result.shopInfo.followCountStr + "关注");
                mShopId = mShopGroupData.shopInfo.shopId;
                // venderType "0" shows the score and hides the seller label. Any other value, null
                // included, hides both score views with INVISIBLE, which keeps their space, and
                // shows the label with its layout text.
                if ("0".equals(mShopGroupData.shopInfo.venderType)) {
                    mFocusFromTextView.setVisibility(View.GONE);
                    mScoreView.setVisibility(View.VISIBLE);
                    mScoreTextView.setVisibility(View.VISIBLE);
                    mScoreTextView.setText(result.shopInfo.aggregateScore);
                } else {
                    mScoreView.setVisibility(View.INVISIBLE);
                    mScoreTextView.setVisibility(View.INVISIBLE);
                    mFocusFromTextView.setVisibility(View.VISIBLE);
                }
                mFocusBtnTextView.setVisibility(View.VISIBLE);
                // Button look and mIsFouced are set together, so the tap gate in onClick matches
                // what the user sees.
                if (result.shopInfo.isFollowed) {
                    mIsFouced = true;
                    mFocusBtnTextView.setText("已关注");
                    mFocusBtnTextView.setTextColor(getResources().getColor(R.color.c_CCCCCC));
                    mFocusBtnTextView.setBackgroundResource(R.drawable.jd_ics_sdk_space_mid_unfocus_bg);
                } else {
                    mIsFouced = false;
                    mFocusBtnTextView.setText("+关注");
                    mFocusBtnTextView.setTextColor(getResources().getColor(R.color.c_F23030));
                    mFocusBtnTextView.setBackgroundResource(R.drawable.jd_ics_sdk_space_mid_focus_bg);
                }
            }
        }
    }




    //修改关注状态
    public void changeFocusStatus(){
        // Same followed look as the isFollowed branch of changeUi; only a new changeUi result with
        // isFollowed false brings back "+关注".
        mIsFouced = true;
        mFocusBtnTextView.setText("已关注");
        mFocusBtnTextView.setTextColor(getResources().getColor(R.color.c_CCCCCC));
        mFocusBtnTextView.setBackgroundResource(R.drawable.jd_ics_sdk_space_mid_unfocus_bg);
    }


    @Override
    public Activity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public void completeRefresh() {

    }

    @Override
    public Bundle getBundle() {
        return mBundle;
    }


    @Override
    public void hideErrorView() {

    }
}
