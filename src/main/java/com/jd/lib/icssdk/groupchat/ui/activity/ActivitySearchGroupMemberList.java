/*
 * Shows a search screen for the members of one group chat. onCreate reads the group id, pin and
 * options from the launching intent and attaches the activity to its presenter as the view. It
 * then wires the search box so that each non-blank edit sends the trimmed text, with gid and pin,
 * to the presenter. The presenter drives the screen back through showProgress, hideProgress,
 * updateMembers and showErrorView, which swap between the loading view, the member list and the
 * error view.
 */
package com.jd.lib.icssdk.groupchat.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.cleanmvp.presenter.BaseNavigator;
import com.jd.lib.icssdk.cleanmvp.ui.MvpBaseActivity;
import com.jd.lib.icssdk.groupchat.IGroupSearchMembersUI;
import com.jd.lib.icssdk.groupchat.presenter.GroupSearchMemberPresenter;
import com.jd.lib.icssdk.groupchat.ui.adapter.GroupSearchMembersAdapter;

import java.util.List;

import jd.cdyjy.jimcore.tcp.protocol.GroupMembers;

/**
 * Acts as the presenter's view through IGroupSearchMembersUI, and as the listener for member-row
 * clicks in its adapter.
 */
public class ActivitySearchGroupMemberList extends MvpBaseActivity<GroupSearchMemberPresenter, BaseNavigator> implements View.OnClickListener, IGroupSearchMembersUI, GroupSearchMembersAdapter.OnMemberClickListener {

    private static final String TAG = ActivitySearchGroupMemberList.class.getSimpleName();
    private String gid;
    private String pin;
    private GroupMembers entity;
    private String memberListData;
    private GroupSearchMembersAdapter mGroupSearchMembersAdapter;

    private RecyclerView mRecyclerView;
    private View errorView;
    private ImageView errorImage;
    private TextView emptyText;
    private Button btnRetry;

    private View loadingView;
    private SimpleDraweeView loadingImgGif;

    private LinearLayout membersSearch;
    EditText searchMembersEdit;
    private TextView cancelSearch;

    /**
     * 是否需要显示编辑按钮
     */
    private boolean needShowEditButton = false;

    /**
     * Bound to the main looper, so anything given to runMainThread runs on the UI thread whichever
     * thread posts it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before content is added, so this call comes before
        // super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Without this the presenter has no view to report progress, results or errors to.
        this.getPresenter().attachUI(this);

        Intent intent = getIntent();
        if (intent != null) {
            // All arguments sit in a nested Bundle under the key "bundle". If it is absent, gid
            // and pin stay null and needShowEditButton stays false.
            Bundle bundle = intent.getBundleExtra("bundle");
            if (bundle != null) {
                gid = bundle.getString("gid");
                pin = bundle.getString("pin");
                needShowEditButton = bundle.getBoolean("needShowEditButton", false);
                memberListData = bundle.getString("memberListData");
            }
        }
        // The adapter is built before initView, because initView hands it to the RecyclerView.
        mGroupSearchMembersAdapter = new GroupSearchMembersAdapter(this);
        mGroupSearchMembersAdapter.setOnMemberClickListener(this);

        initView();
        initData();
    }


    private void initData() {

    }

    /**
     * Queries with the gid and pin captured in onCreate, which are null if the intent carried no
     * bundle.
     */
    final void getData(String search) {
        this.getPresenter().queryGroupSettingData(gid, pin, search);
    }

    private void initView() {
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mGroupSearchMembersAdapter);

        errorView = findViewById(R.id.error_view);
        errorImage = findViewById(R.id.empty_info);
        emptyText = findViewById(R.id.empty_text);
        btnRetry = findViewById(R.id.btn_retry);

        // Default text for the empty state; showErrorView replaces it with a network or retry
        // message.
        emptyText.setText(getResources().getString(R.string.group_member_search_nodata));
        btnRetry.setVisibility(View.GONE);

        loadingView = findViewById(R.id.loading_view_container);
        loadingImgGif = findViewById(R.id.loading_img_gif);
        // A res: URI made from the drawable's resource id lets Fresco load the local animated
        // image, and auto-play keeps it looping while the loading view is shown.
        Uri uri = (new Uri.Builder())
                .scheme("res")
                .path(String.valueOf(R.drawable.app_loading_logo))
                .build();

        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        loadingImgGif.setController(controller);

        //搜索群成员

        membersSearch = findViewById(R.id.members_search);
        membersSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
           }
        });

        searchMembersEdit = findViewById(R.id.search_members_edit);
        searchMembersEdit.addTextChangedListener(new TextWatcher() {

            // Text length and cursor position captured just before each edit, then used in
            // afterTextChanged.
            private int mTextLength;
            private int mLocation;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mTextLength = charSequence.length();
                mLocation = searchMembersEdit.getSelectionStart();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Blank or whitespace-only input sends no query, so clearing the box leaves the
                // last results on screen. Input like " ab " is searched as "ab".
                if (searchMembersEdit.getText() != null && !TextUtils.isEmpty(searchMembersEdit.getText().toString().trim())) {
                    getData(searchMembersEdit.getText().toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shift the cursor by the change in text length
                try {
                    // For example, with the cursor at 3 in a 5-character text, a 2-character paste
                    // gives 3 + 7 - 5 = 5. setSelection throws if the result falls outside the
                    // text, hence the catch.
                    searchMembersEdit.setSelection(mLocation + editable.length() - mTextLength);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        cancelSearch = findViewById(R.id.cancel_search);
        cancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel behaves exactly like the back key.
                onBackPressed();
            }
        });
    }

    /**
     * Delay is in milliseconds and the runnable runs on the main thread through the shared
     * handler.
     */
    public void runMainThread(  Runnable runnable, long delay) {
        handler.postDelayed(runnable, delay);
    }


    @Override
    protected BaseNavigator createNavigator() {
        return null;
    }

    @Override
    protected int createLayout() {
        return R.layout.activity_group_search_members;
    }

    @Override
    protected GroupSearchMemberPresenter createPresenter() {
        return new GroupSearchMemberPresenter(this);
    }

    @Override
    public void showProgress() {
        // The loading view is only toggled here, so the list and error views keep their own
        // visibility.
        loadingView.setVisibility(View.VISIBLE);
    }


    @Override
    public void hideProgress() {
        loadingView.setVisibility(View.GONE);
    }


    @Override
    public boolean isRetain() {
        // Returns false, telling the base activity not to retain this instance.
        return false;
    }

    @Override
    public void updateMembers(List<GroupMembers.ChatUsersBean> lists) {
        // A null list is ignored, so the adapter keeps whatever members it showed before.
        if (lists != null) {
            mGroupSearchMembersAdapter.setMembers(lists);
        }
    }

    @Override
    public void showErrorView(boolean show, boolean isNetworkError) {
        // The error view and the list are shown one at a time, never both. Hiding the error does
        // not restore the no-data text set in initView.
        if (show) {
            errorView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            if (isNetworkError) {
                emptyText.setText(getResources().getString(R.string.group_common_network_error));
            } else {
                emptyText.setText(getResources().getString(R.string.group_common_retry_error));
            }
        } else {
            errorView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the view with id title_back reacts; clicks from any other view are ignored.
        if (view.getId() == R.id.title_back) {
            finish();
        }
    }

    @Override
    public void onMemberClick(GroupMembers.ChatUsersBean bean) {
    }
}
