/*
 * Stand-in for the pull-to-refresh widget library's class
 * com.handmark.pulltorefresh.library.PullToRefreshBase: a small working pull-to-refresh. It is a
 * vertical LinearLayout holding the header (createLoadingLayout) above the refreshable view
 * (createRefreshableView), scrolled so that the header is hidden. When the refreshable view is at
 * its start (isReadyForPullStart) a downward drag reveals the header (at half the finger's
 * distance); released beyond the header's content size it refreshes: the header stays shown and
 * the OnRefreshListener (or OnRefreshListener2.onPullDownToRefresh) is called on the main thread.
 * onRefreshComplete() hides the header again. Only pulling from the start is supported.
 */
package com.handmark.pulltorefresh.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.internal.BaseLoadingLayout;

/**
 * Touch input runs through onInterceptTouchEvent, which claims a gesture once a downward move
 * beats the touch slop and outweighs the sideways move, and then through onTouchEvent, whose
 * pullEvent turns the finger distance into a header reveal and moves mState between
 * PULL_TO_REFRESH and RELEASE_TO_REFRESH. On release, setState either animates to REFRESHING,
 * calling the listener only after that animation ends uncancelled, or animates back to RESET.
 * mState and mScrollAnimator are shared with onLayout, which re-hides the header only while
 * nothing is pulling or animating.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    private static final float FRICTION = 2.0f;
    private static final int SMOOTH_SCROLL_DURATION_MS = 200;

    /** Where a pull starts. The callers pull from the start (top) only. */
    public enum Mode {
        /**
         * Only one mode in this stub, while the library's Mode also has PULL_FROM_END, BOTH,
         * DISABLED and MANUAL_REFRESH_ONLY.
         */
        PULL_FROM_START
    }

    /** Direction the refreshable view scrolls in. */
    public enum Orientation {
        /**
         * The library's Orientation also has HORIZONTAL; this stub lays out and pulls vertically
         * only.
         */
        VERTICAL
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        /**
         * Never called in this stub, which has no pull from the end; the library calls it when a
         * pull from the end is released.
         */
        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    protected T mRefreshableView;

    private final Mode mMode;
    private BaseLoadingLayout mHeaderLayout;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private State mState = State.RESET;
    private int mTouchSlop;
    private float mInitialMotionY;
    private float mLastMotionX;
    private float mLastMotionY;
    private boolean mIsBeingDragged;
    private ValueAnimator mScrollAnimator;
    /** Kept as set; this stand-in has no over-scroll pulling of its own. */
    private boolean mOverScrollEnabled = true;

    public PullToRefreshBase(Context context) {
        super(context);
        mMode = Mode.PULL_FROM_START;
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMode = Mode.PULL_FROM_START;
        init(context, attrs);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        super(context);
        mMode = mode == null ? Mode.PULL_FROM_START : mode;
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshableView = createRefreshableView(context, attrs);
        mHeaderLayout = createLoadingLayout(context, mMode, null);
        addView(mHeaderLayout, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mRefreshableView, 1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Makes the view that is pulled, e.g. a RecyclerView. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Makes the header shown while pulling and refreshing. attrs may be null. */
    protected abstract BaseLoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs);

    /** Whether the refreshable view is at its start, so that a downward drag pulls. */
    protected abstract boolean isReadyForPullStart();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    public final void setPullToRefreshOverScrollEnabled(boolean enabled) {
        mOverScrollEnabled = enabled;
    }

    /** Ends a refresh: the header is hidden again. Does nothing when not refreshing. */
    public final void onRefreshComplete() {
        if (mState == State.REFRESHING) {
            setState(State.RESET);
        }
    }

    @Override
    protected void onSizeChanged(int w, final int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The refreshable view gets this layout's full height, the header sits above it.
        post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams lp = mRefreshableView.getLayoutParams();
                if (lp != null && lp.height != h) {
                    lp.height = h;
                    mRefreshableView.requestLayout();
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mState == State.RESET && !mIsBeingDragged && (mScrollAnimator == null || !mScrollAnimator.isRunning())) {
            scrollTo(0, headerHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (isReadyForPull()) {
                    mLastMotionY = mInitialMotionY = event.getY();
                    mLastMotionX = event.getX();
                    mIsBeingDragged = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mState != State.REFRESHING && isReadyForPull()) {
                    float y = event.getY();
                    float dy = y - mLastMotionY;
                    float dx = event.getX() - mLastMotionX;
                    if (dy > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                        mLastMotionY = y;
                        mIsBeingDragged = true;
                    }
                }
                break;
            default:
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mState == State.REFRESHING) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isReadyForPull()) {
                    mLastMotionY = mInitialMotionY = event.getY();
                    mLastMotionX = event.getX();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mIsBeingDragged) {
                    mLastMotionY = event.getY();
                    mLastMotionX = event.getX();
                    pullEvent();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    if (mState == State.RELEASE_TO_REFRESH
                            && (mOnRefreshListener != null || mOnRefreshListener2 != null)) {
                        setState(State.REFRESHING);
                    } else {
                        setState(State.RESET);
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private boolean isReadyForPull() {
        return mMode == Mode.PULL_FROM_START && isReadyForPullStart();
    }

    private int headerHeight() {
        return mHeaderLayout.getHeight();
    }

    /** How far the header must be revealed before a release refreshes. */
    private int refreshDistance() {
        int size = mHeaderLayout.getContentSize();
        return size > 0 ? size : headerHeight();
    }

    private void pullEvent() {
        int pull = Math.round(Math.max(mLastMotionY - mInitialMotionY, 0) / FRICTION);
        pull = Math.min(pull, Math.round(getHeight() / FRICTION));
        setHeaderReveal(pull);
        int itemDimension = refreshDistance();
        mHeaderLayout.onScroll(pull, itemDimension);
        if (pull != 0 && itemDimension > 0) {
            mHeaderLayout.onPull(pull / (float) itemDimension);
            if (mState != State.PULL_TO_REFRESH && itemDimension >= pull) {
                setState(State.PULL_TO_REFRESH);
            } else if (mState == State.PULL_TO_REFRESH && itemDimension < pull) {
                setState(State.RELEASE_TO_REFRESH);
            }
        }
    }

    /** Reveals the bottom `reveal` pixels of the header (0 = hidden). */
    private void setHeaderReveal(int reveal) {
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
        }
        mHeaderLayout.setVisibility(reveal > 0 ? View.VISIBLE : View.INVISIBLE);
        scrollTo(0, headerHeight() - reveal);
    }

    private void setState(State state) {
        mState = state;
        switch (state) {
            case PULL_TO_REFRESH:
                mHeaderLayout.pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                mHeaderLayout.releaseToRefresh();
                break;
            case REFRESHING:
                mHeaderLayout.setVisibility(View.VISIBLE);
                mHeaderLayout.refreshing();
                smoothReveal(refreshDistance(), new Runnable() {
                    @Override
                    public void run() {
                        callRefreshListener();
                    }
                });
                break;
            case RESET:
            default:
                mHeaderLayout.reset();
                smoothReveal(0, new Runnable() {
                    @Override
                    public void run() {
                        mHeaderLayout.setVisibility(View.INVISIBLE);
                    }
                });
                break;
        }
    }

    private void callRefreshListener() {
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            mOnRefreshListener2.onPullDownToRefresh(this);
        }
    }

    private void smoothReveal(int reveal, final Runnable whenDone) {
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
        }
        int target = headerHeight() - reveal;
        if (getScrollY() == target) {
            whenDone.run();
            return;
        }
        mScrollAnimator = ValueAnimator.ofInt(getScrollY(), target);
        mScrollAnimator.setDuration(SMOOTH_SCROLL_DURATION_MS);
        mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        mScrollAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCancelled) {
                    whenDone.run();
                }
            }
        });
        mScrollAnimator.start();
    }
}
