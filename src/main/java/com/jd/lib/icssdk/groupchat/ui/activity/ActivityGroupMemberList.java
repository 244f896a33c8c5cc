/*
 * Reads the launch flags from the intent, tells both the presenter and the adapter whether it runs
 * as the mention picker, then loads the member list. If there is no bundle, it shows the error
 * view instead of loading. The title-right button drives a small state machine kept in the
 * adapter. Outside edit mode it enters edit mode. In edit mode with no member ticked it leaves
 * edit mode again. With members ticked it sets the adapter's kicking flag and asks the presenter
 * to remove them. updateDeleteMembers ends that flow by resetting the adapter and reloading;
 * deleteMembersError ends it by only clearing the flag. updateMembers decides whether the button
 * is shown at all, and updateEditButton keeps its label in step with the adapter's state.
 */
package com.jd.lib.icssdk.groupchat.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.cleanmvp.presenter.BaseNavigator;
import com.jd.lib.icssdk.cleanmvp.ui.MvpBaseActivity;
import com.jd.lib.icssdk.groupchat.IGroupMembersUI;
import com.jd.lib.icssdk.groupchat.presenter.GroupMemberPresenter;
import com.jd.lib.icssdk.groupchat.ui.adapter.GroupMembersAdapter;
import com.jd.lib.icssdk.utils.voiceUtils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.core.ipc_global.GroupInfo;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.tcp.protocol.GroupMembers;

/**
 * 群成员列表. Started by UIHelper.moveToGroupMenberList with a Bundle under the intent key "bundle":
 * gid, groupId, pin, oper_nick (the user's nick in the group), needShowEditButton, isFromSetting
 * and isFromAtSign.
 * <p>
 * From the settings screen it lists the members by initial; an owner or manager can switch to
 * edit mode, tick members and remove them from the group. From the chat input bar
 * (isFromAtSign) it is the @-mention picker: a tap on a member returns it to the caller as the
 * Serializable "atBringBackUserInfoExtra" of the Bundle "atBringBackUserInfo" with RESULT_OK.
 */
public class ActivityGroupMemberList extends MvpBaseActivity<GroupMemberPresenter, BaseNavigator> implements View.OnClickListener,
        IGroupMembersUI, GroupMembersAdapter.OnMemberClickListener, GroupMembersAdapter.OnMemberCheckClickListener {

    private static final String TAG = ActivityGroupMemberList.class.getSimpleName();

    private String gid;
    private String groupId;
    private String pin;
    /**
     * The user's nick in the group; sent only with a removal request.
     */
    private String operNick;
    /**
     * Set by the caller; without it the edit button never appears, whatever the user's role.
     */
    private boolean needShowEditButton;
    /**
     * Switches the page to the mention picker: other title, no search, no edit button, taps return
     * a member.
     */
    private boolean isFromAtSign;

    private GroupMembersAdapter mGroupMembersAdapter;
    private RecyclerView mRecyclerView;
    private View membersSearch;
    private TextView titleRight;
    private View errorView;
    private TextView emptyText;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the UI before any presenter call that may report back.
        getPresenter().attachUI(this);
        Bundle bundle = getIntent() == null ? null : getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            gid = bundle.getString("gid");
            groupId = bundle.getString("groupId");
            pin = bundle.getString("pin");
            operNick = bundle.getString("oper_nick");
            needShowEditButton = bundle.getBoolean("needShowEditButton", false);
            isFromAtSign = bundle.getBoolean("isFromAtSign", false);
        }
        // Set before the first query so the presenter knows the mode when it handles the answer.
        getPresenter().setFromAtSign(isFromAtSign);
        initView();
        if (bundle == null) {
            // The settings screen opens this page with no bundle while its data is not loaded.
            showErrorView(true, false);
        } else {
            // gid and pin may still be null here if the bundle lacked them.
            getPresenter().queryGroupMembersListData(gid, pin);
        }
    }

    private void initView() {
        ImageButton titleBack = findViewById(R.id.title_back);
        titleBack.setOnClickListener(this);
        TextView titleText = findViewById(R.id.title_text);
        titleText.setText(getResources().getString(isFromAtSign ? R.string.group_member_at_title : R.string.group_member_title));
        titleRight = findViewById(R.id.title_right);
        // Hidden until updateMembers has checked the user's role.
        titleRight.setVisibility(View.GONE);
        titleRight.setOnClickListener(this);

        membersSearch = findViewById(R.id.members_search);
        membersSearch.setOnClickListener(this);
        // The search page cannot pick a member for a mention.
        membersSearch.setVisibility(isFromAtSign ? View.GONE : View.VISIBLE);

        mGroupMembersAdapter = new GroupMembersAdapter(this);
        // The adapter is told the mode before it receives any members.
        mGroupMembersAdapter.setFromAtSign(isFromAtSign);
        mGroupMembersAdapter.setOnMemberClickListener(this);
        mGroupMembersAdapter.setmOnMemberCheckClickListener(this);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(mGroupMembersAdapter);

        errorView = findViewById(R.id.error_view);
        emptyText = findViewById(R.id.empty_text);
        Button btnRetry = findViewById(R.id.btn_retry);
        btnRetry.setOnClickListener(this);
        // The error view starts hidden; showErrorView is the only thing that shows it.
        errorView.setVisibility(View.GONE);

        loadingView = findViewById(R.id.loading_view_container);
        SimpleDraweeView loadingImgGif = findViewById(R.id.loading_img_gif);
        Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.app_loading_logo)).build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        loadingImgGif.setController(controller);
    }

    @Override
    protected int createLayout() {
        return R.layout.activity_group_members;
    }

    @Override
    protected GroupMemberPresenter createPresenter() {
        return new GroupMemberPresenter(this);
    }

    @Override
    protected BaseNavigator createNavigator() {
        return null;
    }

    @Override
    public boolean isRetain() {
        return false;
    }

    @Override
    public void showProgress() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void showErrorView(boolean show, boolean isNetworkError) {
        if (show) {
            errorView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            emptyText.setText(getResources().getString(isNetworkError ? R.string.group_common_network_error
                    : R.string.group_common_retry_error));
        } else {
            errorView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateMembers(GroupMembers members) {
        // Hands the adapter the formatted list, not the raw chat users.
        mGroupMembersAdapter.setMembers(members.chat_users_after_format);
        // Only the owner and the managers may remove members.
        GroupMembers.ChatUsersBean me = MyInfo.mMy == null ? null : GroupInfo.cacheMemberInfo.get(MyInfo.mMy.pin);
        // Example: needShowEditButton true, not the mention picker, and own role "1" shows the
        // button; role "2", or needShowEditButton false, hides it.
        boolean canEdit = needShowEditButton && !isFromAtSign && me != null
                && (TextUtils.equals(me.role, "0") || TextUtils.equals(me.role, "1"));
        titleRight.setVisibility(canEdit ? View.VISIBLE : View.GONE);
        // Called again because edit mode may still be on from before the reload.
        updateEditButton();
    }

    @Override
    public void updateDeleteMembers() {
        ToastUtil.showShortToast(getResources().getString(R.string.group_member_delete_success));
        // These resets run before updateEditButton, so the button falls back to the edit label;
        // the reload then shows the list without the removed members.
        mGroupMembersAdapter.clearMembersNotChoosed();
        mGroupMembersAdapter.setNeedShowDealDataWithoutUpdate(false);
        mGroupMembersAdapter.setKickPeopleing(false);
        updateEditButton();
        getPresenter().queryGroupMembersListData(gid, pin);
    }

    @Override
    public void deleteMembersError(String msg) {
        ToastUtil.showShortToast(TextUtils.isEmpty(msg) ? getResources().getString(R.string.group_common_retry_error) : msg);
        // Releases the guard so the user can try again; the ticked members stay ticked.
        mGroupMembersAdapter.setKickPeopleing(false);
    }

    @Override
    public void onMemberClick(GroupMembers.ChatUsersBean member) {
        // Outside the mention picker a tap does nothing here.
        if (!isFromAtSign || member == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // The member is passed as a Serializable, so ChatUsersBean must stay Serializable for the
        // caller to read it back.
        bundle.putSerializable("atBringBackUserInfoExtra", member);
        Intent data = new Intent();
        data.putExtra("atBringBackUserInfo", bundle);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onMemberCheckClick(List<GroupMembers.ChatUsersBean> members) {
        // Keeps the count on the delete button in step with each tick.
        updateEditButton();
    }

    /**
     * "编辑" outside edit mode; in edit mode "删除" with the number of ticked members.
     */
    private void updateEditButton() {
        if (mGroupMembersAdapter.getNeedShowDealData()) {
            // The count is 0 while the adapter holds no rows, whatever the ticked list still
            // holds.
            int count = mGroupMembersAdapter.getItemCount() > 0 ? mGroupMembersAdapter.getmMembersHasBeenChoosed().size() : 0;
            titleRight.setText(getResources().getString(R.string.group_member_delete_count, String.valueOf(count)));
        } else {
            titleRight.setText(getResources().getString(R.string.group_member_edit));
        }
    }

    /**
     * In edit mode: removes the ticked members, or leaves edit mode when none is ticked.
     */
    private void onEditClick() {
        // Ignores taps while a removal request is still running.
        if (mGroupMembersAdapter.isKickPeopleing()) {
            return;
        }
        // First tap: enter edit mode and show the delete label with its count.
        if (!mGroupMembersAdapter.getNeedShowDealData()) {
            mGroupMembersAdapter.setNeedShowDealData(true);
            updateEditButton();
            return;
        }
        List<GroupMembers.ChatUsersBean> chosen = mGroupMembersAdapter.getmMembersHasBeenChoosed();
        // Pressing delete with nothing ticked just leaves edit mode.
        if (chosen.isEmpty()) {
            mGroupMembersAdapter.setNeedShowDealData(false);
            updateEditButton();
            return;
        }
        ArrayList<String> pins = new ArrayList<>();
        ArrayList<String> nicks = new ArrayList<>();
        // pins and nicks are built in the same order, so each index names one member.
        for (GroupMembers.ChatUsersBean member : chosen) {
            pins.add(member.pin);
            nicks.add(member.nick);
        }
        LogUtils.d(TAG, "onEditClick: remove " + pins);
        // Set before the request so further taps are ignored until one of the removal callbacks
        // clears it.
        mGroupMembersAdapter.setKickPeopleing(true);
        getPresenter().deleteGroupMembersListData(gid, pin, operNick, pins, nicks);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_back) {
            finish();
        } else if (id == R.id.title_right) {
            onEditClick();
        } else if (id == R.id.btn_retry) {
            // Without a gid, for example when no bundle was passed, retry does nothing and the
            // error view stays.
            if (!TextUtils.isEmpty(gid)) {
                getPresenter().queryGroupMembersListData(gid, pin);
            }
        } else if (id == R.id.members_search) {
            // The search page gets the same ids and the edit permission, but not oper_nick or the
            // mention flag.
            Bundle bundle = new Bundle();
            bundle.putString("gid", gid);
            bundle.putString("groupId", groupId);
            bundle.putString("pin", pin);
            bundle.putBoolean("needShowEditButton", needShowEditButton);
            Intent intent = new Intent(this, ActivitySearchGroupMemberList.class);
            intent.putExtra("bundle", bundle);
            startActivity(intent);
        }
    }
}
