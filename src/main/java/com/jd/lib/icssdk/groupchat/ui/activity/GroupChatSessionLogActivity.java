/*
 * Displays a read-only record of a group chat session. onCreate builds the toolbar and container,
 * and initView sets up the views. While loading, the member count and member-manager icon are
 * hidden and an animated loading view is shown. initData builds a GroupChattingState, shares it
 * with the presenter, and requests the session using msgId, gid and groupId from the intent's
 * "bundle" extra. The presenter answers through refreshShowList, which swaps the loading view for
 * a list backed by a new adapter. refreshShowListItem and onEvent both use that adapter, so they
 * depend on refreshShowList having run first.
 */
package com.jd.lib.icssdk.groupchat.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.cleanmvp.presenter.BaseNavigator;
import com.jd.lib.icssdk.cleanmvp.ui.MvpBaseActivity;
import com.jd.lib.icssdk.groupchat.IGroupChatSessionUI;
import com.jd.lib.icssdk.groupchat.model.entity.RefreshItemActionEntity;
import com.jd.lib.icssdk.groupchat.model.state.GroupChattingState;
import com.jd.lib.icssdk.groupchat.presenter.GroupChatSessionPresenter;
import com.jd.lib.icssdk.groupchat.ui.adapter.GroupChatRecycleviewAdapter;
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.utils.album.Image;
import com.jd.lib.icssdk.v2.ui.view.ChattingPullToRefreshRecyclerView;
import com.jd.lib.icssdk.v2.ui.view.SpacesItemDecoration;
import com.weltetia.jdsdk.mta.JDMtaUtils;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.tcp.protocol.GroupMsgShowBaseEntity;

/**
 * 群聊会话记录页面
 */
public class GroupChatSessionLogActivity extends MvpBaseActivity<GroupChatSessionPresenter, BaseNavigator> implements View.OnClickListener, IGroupChatSessionUI {

    /**
     * Carries gid and groupId; the presenter receives this object in initData, and refreshShowList
     * reads it to build the page-view key.
     */
    private GroupChattingState mGroupChattingState;
    private TextView mTvGroupTitle;
    private ImageButton mTitleBack;
    private ChattingPullToRefreshRecyclerView mRefreshRecyclerView;
    private LinearLayout mLoadingView;
    private GroupChatRecycleviewAdapter mGroupChatRecycleviewAdapter;
    private ImageView mIvGroupMemberManager;
    private SimpleDraweeView mLoadingGif;
    /**
     * Created at most once, so repeated refreshShowList calls do not stack spacing decorations on
     * the list.
     */
    private SpacesItemDecoration mSpacesItemDecoration;

    @Override
    protected int createLayout() {
        return 0;
    }

    @Override
    protected GroupChatSessionPresenter createPresenter() {
        return new GroupChatSessionPresenter();
    }

    @Override
    protected BaseNavigator createNavigator() {
        return null;
    }

    public GroupChatSessionLogActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setBackgroundResource(R.color.ics_sdk_msg_bg);
        setToolbar(R.layout.jd_ics_sdk_activity_groupchatting_toolbar);

        setContainer(R.layout.activity_ics_sdk_activty_groupchatting_sessionlog);

        // Views are looked up before the load request so that the presenter callbacks touching
        // mRefreshRecyclerView and mLoadingView find them assigned.
        initView();
        initData();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        mTitleBack = (ImageButton) findViewById(R.id.titleBack);
        mTvGroupTitle = (TextView) findViewById(R.id.toolbar_shopname_title);
        mTvGroupTitle.setText(getResources().getString(R.string.chat_record));
        TextView tvMemberCount = (TextView) findViewById(R.id.toolbar_member_count);
        tvMemberCount.setVisibility(View.GONE);
        mRefreshRecyclerView = (ChattingPullToRefreshRecyclerView) findViewById(R.id.pull_to_refresh_chatting);
        mLoadingView = (LinearLayout) findViewById(R.id.loadingView);
        mLoadingGif = (SimpleDraweeView) findViewById(R.id.loading_img_gif);
        // Turns off the over-scroll effect on the pull-to-refresh container.
        mRefreshRecyclerView.setPullToRefreshOverScrollEnabled(false);

        mTitleBack.setOnClickListener(this);

        // The loading view stays up and the list stays hidden until refreshShowList swaps them.
        mLoadingView.setVisibility(View.VISIBLE);
        mRefreshRecyclerView.setVisibility(View.GONE);

        mIvGroupMemberManager = (ImageView) findViewById(R.id.toolbar_groupmember_manager);
        mIvGroupMemberManager.setVisibility(View.GONE);

        mLoadingGif = (SimpleDraweeView) findViewById(R.id.loading_img_gif);
        // A "res" URI whose path is the drawable's resource id lets Fresco load a local drawable,
        // and auto-play starts its animation.
        Uri uri = new Uri.Builder().scheme("res")
                .path(String.valueOf(R.drawable.app_loading_logo))
                .build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        mLoadingGif.setController(controller);
    }

    private void initData() {
        // The state is built from the base activity's mUser and handed to the presenter before any
        // request, so the presenter has it when results come back.
        mGroupChattingState = new GroupChattingState(mUser);
        getPresenter().setGroupChattingState(mGroupChattingState);
        Intent intent = getIntent();
        // If the intent or its "bundle" extra is missing, no request is made and the loading view
        // remains on screen.
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("bundle");
            if (bundle != null) {
                String msgId = bundle.getString("msgId");
                String gid = bundle.getString("gid");
                mGroupChattingState.gid = gid;
                String groupId = bundle.getString("groupId");
                mGroupChattingState.groupId = groupId;
                // gid and groupId are stored on the state before the request, so the page-view key
                // in refreshShowList can include them.
                getPresenter().getChatSessionById(msgId,gid,groupId);
            }
        }
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public boolean isRetain() {
        return false;
    }

    @Override
    public void refreshShowList(List<GroupMsgShowBaseEntity> groupMsgShowBaseEntities) {
        // Page-view key is groupId, an underscore, then gid; for example groupId "g1" and gid "7"
        // give "g1_7", and a null id appears as "null".
        JDMtaUtils.sendPagePv(this, this, mGroupChattingState.groupId + "_" + mGroupChattingState.gid, "GroupChat_Record", "");
        mRefreshRecyclerView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        // A fresh adapter is built on every call, so each call replaces the whole list; the flag
        // switches the adapter into session-log mode.
        mGroupChatRecycleviewAdapter = new GroupChatRecycleviewAdapter(this, null);
        mGroupChatRecycleviewAdapter.setFromGroupSessionLog(true);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mRefreshRecyclerView.getRefreshableView().setLayoutManager(mLinearLayoutManager);
        // The null check keeps the spacing decoration from being added more than once.
        if (mSpacesItemDecoration == null) {
            mSpacesItemDecoration = new SpacesItemDecoration();
            mRefreshRecyclerView.getRefreshableView().addItemDecoration(mSpacesItemDecoration);
        }
        mRefreshRecyclerView.getRefreshableView().setAdapter(mGroupChatRecycleviewAdapter);
        // With no item animator, single-row refreshes redraw without animation.
        mRefreshRecyclerView.getRefreshableView().setItemAnimator(null);
        // Clearing then adding all entries replaces the content, and notifyDataSetChanged redraws
        // every row.
        mGroupChatRecycleviewAdapter.getShowList().clear();
        mGroupChatRecycleviewAdapter.getShowList().addAll(groupMsgShowBaseEntities);
        mGroupChatRecycleviewAdapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.titleBack) {
            // Calls the parent's back handling directly, closing the screen as the system back key
            // would.
            super.onBackPressed();
        }
    }

    /**
     * Receives Image events; only the "show_img_from_group_session_chat" type opens the preview,
     * and all other types are ignored.
     */
    public void onEvent(Image image) {
        if (image.eventType == "show_img_from_group_session_chat") {
            ArrayList<Image> images = mGroupChatRecycleviewAdapter.getAllImgList();
            // index of the tapped image; falls back to the first one
            int position = 0;
            // A match needs both the image path and the thumbnail path to be equal. For example,
            // if the tapped image is third of three, position becomes 2.
            for (int i = 0; i < images.size(); i++) {
                if (images.get(i).getImagePath().equals(image.getImagePath()) &&
                        images.get(i).getThumbnailPath().equals(image.getThumbnailPath())) {
                    position = i;
                    break;
                }
            }
            Bundle bundle = new Bundle();
            bundle.putInt("index", position);
            // The preview receives the whole image list plus the start index, so it can page
            // through every image in the log.
            bundle.putSerializable("images", images);
            UIHelper.showChatImagePriview(this, bundle);
        }
    }

    @Override
    public void refreshShowListItem(GroupMsgShowBaseEntity baseEntity) {
        // Linear scan by msgId using TextUtils.equals, which also treats two nulls as equal. Only
        // the first matching row is refreshed, and no match does nothing.
        for(int i = 0 ; i < mGroupChatRecycleviewAdapter.getShowList().size() ; i++) {
            if(TextUtils.equals(baseEntity.msgId,((GroupMsgShowBaseEntity) mGroupChatRecycleviewAdapter.getShowList().get(i)).msgId)) {
                RefreshItemActionEntity refreshItemActionEntity = new RefreshItemActionEntity();
                // The action type plus the row index tell the adapter which single item to redraw.
                refreshItemActionEntity.type = "handle_list_refresh_item";
                refreshItemActionEntity.refreshItemIndex = i;

                mGroupChatRecycleviewAdapter.refreshList(refreshItemActionEntity);
                break;
            }
        }

    }

}
