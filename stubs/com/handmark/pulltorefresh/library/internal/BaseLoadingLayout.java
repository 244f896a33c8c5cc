/*
 * Stand-in for the pull-to-refresh widget library's header base class
 * com.handmark.pulltorefresh.library.internal.BaseLoadingLayout: the header a PullToRefreshBase
 * shows above its list while it is pulled and while it refreshes. PullToRefreshBase tells it the
 * pull (onScroll, onPull) and the state (pullToRefresh, releaseToRefresh, refreshing, reset) and
 * asks getContentSize() how far a pull must go to refresh. The label, drawable, typeface and
 * header-view setters are for subclasses that show such things.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class BaseLoadingLayout extends FrameLayout {

    public BaseLoadingLayout(Context context) {
        super(context);
    }

    /** Height of the part that must be revealed before a release refreshes; 0 if not known yet. */
    public abstract int getContentSize();

    /** The header is revealed by scrollSize pixels; a refresh needs itemDimension. */
    public abstract void onScroll(int scrollSize, int itemDimension);

    /** The pull as a share of getContentSize(); 1 or more means a release refreshes. */
    public abstract void onPull(float scaleOfLayout);

    public abstract void pullToRefresh();

    public abstract void releaseToRefresh();

    public abstract void refreshing();

    public abstract void reset();

    public abstract void hideAllViews();

    public abstract void showInvisibleViews();

    public abstract void setLastUpdatedLabel(CharSequence label);

    public abstract void setLoadingDrawable(Drawable drawable);

    public abstract void setPullLabel(CharSequence pullLabel);

    public abstract void setRefreshingLabel(CharSequence refreshingLabel);

    public abstract void setReleaseLabel(CharSequence releaseLabel);

    public abstract void setTextTypeface(Typeface tf);

    public abstract void addHeaderView(View view, ViewGroup.LayoutParams lp);
}
