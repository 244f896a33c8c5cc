package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.handmark.pulltorefresh.library.internal.BaseLoadingLayout;

/**
 * Pull-to-refresh list that uses the chat loading header.
 */
public class ChattingPullToRefreshRecyclerView extends PullToRefreshRecyclerView {

    public ChattingPullToRefreshRecyclerView(Context context) {
        super(context);
    }

    public ChattingPullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChattingPullToRefreshRecyclerView(Context context,
                                             PullToRefreshBase.Mode mode) {
        super(context, mode);
    }

    @Override
    protected boolean isReadyForPullStart() {
        // An adapter with zero items always counts as ready, so an empty chat can still be pulled.
        // With no adapter, or with items, the inherited check decides.
        if (((RecyclerView) (Object) mRefreshableView).getAdapter() != null
                && ((RecyclerView) (Object) mRefreshableView).getAdapter().getItemCount() == 0) {
            return true;
        }

        return super.isReadyForPullStart();
    }

    /**
     * Creates the chat loading layout, initially invisible.
     *
     * @param context - Context to create view with
     * @param mode    - Mode that the PTR is currently in
     * @param attrs   - Attributes passed on to the loading layout
     * @return Newly created LoadingLayout
     */
    protected BaseLoadingLayout createLoadingLayout(Context context, PullToRefreshBase.Mode mode, TypedArray attrs) {
        // The orientation is always VERTICAL, whatever the mode. The header is created invisible
        // and stays hidden until made visible.
        BaseLoadingLayout mBaseLoadingLayout = new ChattingPullToRefreshLoadingView(context, mode,
                PullToRefreshBase.Orientation.VERTICAL, attrs);
        mBaseLoadingLayout.setVisibility(INVISIBLE);
        return mBaseLoadingLayout;
    }
}
