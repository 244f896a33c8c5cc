/*
 * Acts as the pull-to-refresh header for the chat list. It inflates its own layout, spins a
 * loading image only while refreshing, and hides it again on reset. The pull-progress, label,
 * typeface and drawable callbacks are accepted but do nothing, so the header shows nothing until
 * refreshing() runs. Extra header content can be added into the inflated header container.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.BaseLoadingLayout;
import com.jd.lib.icssdk.R;

@SuppressLint("ViewConstructor")
public class ChattingPullToRefreshLoadingView extends BaseLoadingLayout {

    static final String LOG_TAG = "ChattingPullToRefreshLoadingView";

    private ViewGroup headerLayout;
    private ViewGroup contentLayout;
    private SimpleDraweeView loadingView;
    protected final PullToRefreshBase.Mode mMode;
    protected final PullToRefreshBase.Orientation mScrollDirection;
    private Animation animation;
    private ObjectAnimator animator;

    public ChattingPullToRefreshLoadingView(Context context, final PullToRefreshBase.Mode mode, final PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context);

        mMode = mode;
        mScrollDirection = scrollDirection;

        // Inflation must come before the findViewById calls. reset() then leaves the loading image
        // invisible and unanimated, so a new header starts idle.
        LayoutInflater.from(context).inflate(R.layout.pulltorefresh_load, this);

        headerLayout = (ViewGroup) findViewById(R.id.headerlayout);
        contentLayout = (ViewGroup) findViewById(R.id.content_layout);
        loadingView = (SimpleDraweeView) findViewById(R.id.loading);

        reset();
    }

    /**
     * Set the height of the Layout.
     *
     * @param height - Value to set height to. This is the value specified in
     *               {@link View#setLayoutParams(ViewGroup.LayoutParams)}
     */
    public final void setHeight(int height) {
        // Layout params must already be assigned, which happens once the view is added to a
        // parent; requestLayout makes the new height take effect.
        getLayoutParams().height = height;
        requestLayout();
    }

    /**
     * Set the width of the Layout.
     *
     * @param width - Value to set width to. This is the value specified in
     *              {@link View#setLayoutParams(ViewGroup.LayoutParams)}
     */
    public final void setWidth(int width) {
        getLayoutParams().width = width;
        requestLayout();
    }

    @Override
    public final int getContentSize() {
        // Reports the height of the content container, not of the whole view, as the header size
        // the pull library uses.
        return contentLayout.getHeight();
    }

    @Override
    public void onScroll(final int scrollSize, int itemDimension) {
    }

    /**
     * Alpha is capped at 1 and horizontal translation at 0. So an alpha of 1.4 becomes 1, a
     * translation of 12 becomes 0, and -12 is kept.
     */
    private void setView(View view, float scale, float alpha, float transX) {
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setAlpha(alpha > 1.0f ? 1.0f : alpha);
        view.setTranslationX(transX > 0.0f ? 0.0f : transX);
    }

    /**
     * Restores scale 1, full opacity and no translation.
     */
    private void resetDefalut(View view) {
        setView(view, 1.0f, 1.0f, 0.0f);
    }

    @Override
    public final void onPull(float scaleOfLayout) {

    }

    @Override
    public final void pullToRefresh() {
    }

    @Override
    public final void refreshing() {
        loadingView.setVisibility(VISIBLE);

        // 360000 degrees over 1,000,000 ms is 1000 turns in 1000 seconds, one full turn per second
        // about the image's center. A repeat count of -1 (infinite) keeps it spinning, and the
        // linear interpolator keeps the speed steady.
        animation = new RotateAnimation(0f, 360000f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000000);
        animation.setRepeatCount(-1);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        if (animation != null) {
            loadingView.startAnimation(animation);
        }
    }

    @Override
    public final void releaseToRefresh() {
        Log.d("wywy", "releaseToRefresh");
    }

    @Override
    public final void reset() {
        // clearAnimation stops the rotation started by refreshing(); the image then stays hidden
        // until the next refresh.
        if (loadingView != null) {
            loadingView.clearAnimation();
        }
        loadingView.setVisibility(INVISIBLE);
    }

    @Override
    public void hideAllViews() {

    }

    @Override
    public void showInvisibleViews() {

    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {

    }

    @Override
    public final void setLoadingDrawable(Drawable drawable) {

    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {

    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {

    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {

    }

    @Override
    public void setTextTypeface(Typeface tf) {

    }

    @Override
    public void addHeaderView(View view, ViewGroup.LayoutParams lp) {
        // If the layout has no header container, the view is silently ignored; otherwise it is
        // added there with the given params.
        if (headerLayout != null) {
            headerLayout.addView(view, lp);
        }
    }
}
