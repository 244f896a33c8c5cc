/*
 * Shows a pull-to-refresh list of question-and-answer entries inside a SpaceTrendsActivity and
 * gets its pages from SpaceQaPresenter. onStart sends the first FIRST_TIME request, once per
 * instance. Pulling the list sends PULL_REFRESH, and stopping a scroll at the last row sends
 * LOAD_MORE. The presenter answers through notifyData, netError and netEmpty, which switch between
 * the list and the error layout. mData is the list the adapter draws and is changed in place
 * before each notifyDataSetChanged.
 */
package com.jd.lib.icssdk.groupchat.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.cleanmvp.presenter.BaseNavigator;
import com.jd.lib.icssdk.groupchat.interfaces.IFragmentUi;
import com.jd.lib.icssdk.groupchat.model.entity.SpaceQaEntity;
import com.jd.lib.icssdk.groupchat.presenter.SpaceQaPresenter;
import com.jd.lib.icssdk.groupchat.presenter.interactor.SpaceNextPageInteractor;
import com.jd.lib.icssdk.groupchat.ui.activity.SpaceTrendsActivity;
import com.jd.lib.icssdk.groupchat.ui.adapter.SpaceAdapter;
import com.jd.lib.icssdk.v2.ui.view.ChattingPullToRefreshRecyclerView;
import com.jd.lib.icssdk.v2.ui.view.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class QaFragment extends IcsBaseFragment<SpaceQaPresenter, BaseNavigator> implements IFragmentUi<SpaceQaEntity>{

    public QaFragment(){}

    private View mRootView;
    private RelativeLayout mNetErrorLayout;
    private TextView mNetStatusTextView;
    private Button mRepeakBtn;
    private Bundle mBundle;
    private ChattingPullToRefreshRecyclerView mRecyclerView;

    /**
     * Never reassigned after it reaches the adapter, so each change is made in place and announced
     * to the adapter.
     */
    private List<SpaceQaEntity> mData = new ArrayList<>();
    private SpaceAdapter mSpaceAdapter;
    /**
     * Binds to the Looper of the constructing thread and is used only to delay completeRefresh.
     */
    Handler mHandler = new Handler();
    /**
     * Keeps later onStart calls from reloading the first page.
     */
    private boolean mHasRequestData = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        mRootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_group_space_qa, null);
        mBundle = getArguments();
        mNetErrorLayout = (RelativeLayout) mRootView.findViewById(R.id.net_failed_layout);
        mNetStatusTextView = (TextView) mRootView.findViewById(R.id.net_failed_text);
        mRepeakBtn = (Button) mRootView.findViewById(R.id.net_failed_button);
        // The retry click lands in onClick below.
        mRepeakBtn.setOnClickListener(this);
        mRecyclerView = (ChattingPullToRefreshRecyclerView) mRootView.findViewById(R.id.pull_to_refresh_qa);
        mSpaceAdapter = new SpaceAdapter(getActivity(), mData);
        mRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {

            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                getPresenter().requestSpaceDataHttp(SpaceNextPageInteractor.RequestType.PULL_REFRESH);
                // Ends the spinner after 1000 ms whether or not a reply has come; a PULL_REFRESH
                // reply in notifyData ends it too.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        completeRefresh();
                    }
                }, 1000);

            }

        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.getRefreshableView().setLayoutManager(layoutManager);

        SpacesItemDecoration decoration = new SpacesItemDecoration();
        // Each row gets the spacing from SpacesItemDecoration.
        mRecyclerView.getRefreshableView().addItemDecoration(decoration);
        mRecyclerView.getRefreshableView().setAdapter(mSpaceAdapter);
        // With no item animator, rows redraw without change animations.
        mRecyclerView.getRefreshableView().setItemAnimator(null);
        mRecyclerView.getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Runs only once the scroll has settled, not on every scroll step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                    //加载更多功能的代码
                    if (layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                        getPresenter().requestSpaceDataHttp(SpaceNextPageInteractor.RequestType.LOAD_MORE);
                    }
                }
            }
        });
        return mRootView;
    }

    @Override
    protected BaseNavigator createNavigator() {
        return null;
    }

    @Nullable
    @Override
    protected SpaceQaPresenter createPresenter() {
        return new SpaceQaPresenter();
    }

    /**
     * The cast means the fragment must be hosted by SpaceTrendsActivity, or this throws
     * ClassCastException.
     */
    @Override
    public void showProgress() {
        ((SpaceTrendsActivity) getActivity()).showProgress();
    }

    @Override
    public void hideProgress() {
        ((SpaceTrendsActivity) getActivity()).hideProgress();
    }

    @Override
    public void changeUi(SpaceQaEntity data) {
    }

    /**
     * Does nothing, so single-row updates from the presenter are not shown.
     */
    @Override
    public void refreshShowListItem(SpaceQaEntity entity) {
    }

    /**
     * FIRST_TIME and PULL_REFRESH clear the list first, and other types append; for example, 10
     * rows plus a LOAD_MORE page of 5 gives 15.
     */
    @Override
    public void notifyData(List<SpaceQaEntity> data, SpaceNextPageInteractor.RequestType actionType) {
        if (actionType == SpaceNextPageInteractor.RequestType.PULL_REFRESH) {
            mData.clear();
            completeRefresh();
        }else if (actionType == SpaceNextPageInteractor.RequestType.FIRST_TIME){
            mData.clear();
        }
        mData.addAll(data);
        mSpaceAdapter.notifyDataSetChanged();
        mNetErrorLayout.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        hideProgress();
    }

    @Override
    public void completeRefresh() {
        // The view exists only after onCreateView, so an earlier call does nothing.
        if (null != mRecyclerView){
            mRecyclerView.onRefreshComplete();
        }
    }

    @Override
    public void netError() {
        mNetErrorLayout.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        hideProgress();
    }

    @Override
    public void runMainThread(Runnable runnable) {
    }

    @Override
    public Activity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public Bundle getBundle() {
        return mBundle;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!mHasRequestData) {
            getPresenter().requestSpaceDataHttp(SpaceNextPageInteractor.RequestType.FIRST_TIME);
            mHasRequestData = true;
        }
    }


    @Override
    public void hideErrorView() {
        mNetErrorLayout.setVisibility(View.GONE);
    }

    @Override
    public void netEmpty() {
        // Changes only the message and hides the retry button; the layout's visibility stays as it
        // was.
        mNetStatusTextView.setText(getString(R.string.empty_data));
        mRepeakBtn.setVisibility(View.INVISIBLE);
    }
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.net_failed_button){
            // FIRST_TIME makes a successful retry replace the list. The layout is set INVISIBLE
            // here and GONE once notifyData runs.
            getPresenter().requestSpaceDataHttp(SpaceNextPageInteractor.RequestType.FIRST_TIME);
            mNetErrorLayout.setVisibility(View.INVISIBLE);
        }
    }
}
