/*
 * Reads gid and pin from the intent, registers itself as the presenter's UI and asks the presenter
 * for the member list. The presenter answers through the IGroupMembersUI methods: showProgress and
 * hideProgress toggle the loading overlay, showErrorView swaps the list for the error view, and
 * updateMembers hands the filtered list to the adapter. The retry button and a successful removal
 * both repeat the same query with the same gid and pin. attachUI runs before the query, and
 * initView runs before it too, so the views that the callbacks touch are already bound.
 */
package com.jd.lib.icssdk.groupchat.ui.activity;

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
import com.jd.lib.icssdk.groupchat.ui.adapter.GroupManagersMembersAdapter;
import com.jd.lib.icssdk.utils.voiceUtils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.tcp.protocol.GroupMembers;

/**
 * 群管理: the owner and the managers of the group. Started by UIHelper.moveToGroupManager from the
 * group settings with a Bundle under the intent key "bundle": gid and pin.
 */
public class ActivityGroupManagerMembers extends MvpBaseActivity<GroupMemberPresenter, BaseNavigator> implements View.OnClickListener,
        IGroupMembersUI {

    /**
     * Stay null when the intent has no bundle; the query is still sent with them.
     */
    private String gid;
    private String pin;

    private GroupManagersMembersAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private View errorView;
    private TextView emptyText;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before queryGroupMembersListData so the presenter has a UI to report to.
        getPresenter().attachUI(this);
        Bundle bundle = getIntent() == null ? null : getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            gid = bundle.getString("gid");
            pin = bundle.getString("pin");
        }
        initView();
        getPresenter().queryGroupMembersListData(gid, pin);
    }

    private void initView() {
        ImageButton titleBack = findViewById(R.id.title_back);
        titleBack.setOnClickListener(this);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.group_manage_label);

        // Starts empty; it is filled only by updateMembers.
        mAdapter = new GroupManagersMembersAdapter(this);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(mAdapter);

        errorView = findViewById(R.id.error_view);
        emptyText = findViewById(R.id.empty_text);
        Button btnRetry = findViewById(R.id.btn_retry);
        btnRetry.setOnClickListener(this);

        loadingView = findViewById(R.id.loading_view_container);
        SimpleDraweeView loadingImgGif = findViewById(R.id.loading_img_gif);
        // Builds a res: URI from the drawable's resource id so Fresco can load and animate it.
        Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.app_loading_logo)).build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        loadingImgGif.setController(controller);
    }

    @Override
    protected int createLayout() {
        return R.layout.activity_group_manager_members;
    }

    @Override
    protected GroupMemberPresenter createPresenter() {
        return new GroupMemberPresenter(this);
    }

    @Override
    protected BaseNavigator createNavigator() {
        // This screen navigates only by finishing itself.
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
        // The error view and the list are never shown together; the message is the network one
        // when isNetworkError is set, else the generic retry one.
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

    /**
     * Keeps the owner (role "0") and the managers (role "1"), owner first as the list is sorted.
     */
    @Override
    public void updateMembers(GroupMembers members) {
        // A fresh list each time, so the adapter is replaced, not extended; null members and any
        // role other than "0" or "1" are skipped, e.g. roles "0", "2", "1" keep the first and
        // third.
        List<GroupMembers.ChatUsersBean> managers = new ArrayList<>();
        if (members.getChat_users() != null) {
            for (GroupMembers.ChatUsersBean member : members.getChat_users()) {
                if (member != null && (TextUtils.equals(member.role, "0") || TextUtils.equals(member.role, "1"))) {
                    managers.add(member);
                }
            }
        }
        mAdapter.setMembers(managers);
    }

    @Override
    public void updateDeleteMembers() {
        // A removal changes the roles shown, so the whole list is fetched again.
        getPresenter().queryGroupMembersListData(gid, pin);
    }

    @Override
    public void deleteMembersError(String msg) {
        // Falls back to the generic retry message when the server gave none.
        ToastUtil.showShortToast(TextUtils.isEmpty(msg) ? getResources().getString(R.string.group_common_retry_error) : msg);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_back) {
            finish();
        } else if (id == R.id.btn_retry) {
            // Retries with the same gid and pin taken in onCreate.
            getPresenter().queryGroupMembersListData(gid, pin);
        }
    }
}
