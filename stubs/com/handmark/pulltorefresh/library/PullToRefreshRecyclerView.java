/*
 * Stand-in for the pull-to-refresh widget library's class
 * com.handmark.pulltorefresh.library.PullToRefreshRecyclerView: PullToRefreshBase over a
 * RecyclerView, ready to pull when the list cannot scroll further towards its start. Subclasses
 * supply the header (createLoadingLayout).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public abstract class PullToRefreshRecyclerView extends PullToRefreshBase<RecyclerView> {

    public PullToRefreshRecyclerView(Context context) {
        super(context);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshRecyclerView(Context context, Mode mode) {
        super(context, mode);
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        return new RecyclerView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return !mRefreshableView.canScrollVertically(-1);
    }
}
