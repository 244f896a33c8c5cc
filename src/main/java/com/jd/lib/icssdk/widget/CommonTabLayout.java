/*
 * Keeps two pieces of state, the index of the current tab and the x of the indicator's centre, and
 * repaints from them. setTabData builds one weighted TextView per entry, and a tap goes through
 * onTabClicked, which either reports a reselect or makes the tab current via setCurrentTab before
 * telling the listener. setCurrentTab recolours the titles and moves the indicator, sliding it
 * with a ValueAnimator when it is already placed and a duration is set. onLayout keeps the
 * indicator on the current tab after a layout pass, and onDraw paints it as a bar along the bottom
 * edge.
 */
package com.jd.lib.icssdk.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.lib.icssdk.v2.model.entity.PopDialog;

import java.util.ArrayList;

/**
 * A row of equally wide text tabs with an indicator line under the current one, which slides to a
 * newly selected tab. Tabs come from setTabData; taps are reported to the OnTabSelectListener.
 */
public class CommonTabLayout extends LinearLayout {

    private static final float TEXT_SIZE_SP = 14;
    private static final float INDICATOR_HEIGHT_DP = 2;

    private final ArrayList<TextView> mTabs = new ArrayList<TextView>();
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTabSelectListener mListener;
    private int mCurrentTab;
    private int mTextSelectColor = Color.BLACK;
    private int mTextUnselectColor = Color.GRAY;
    /**
     * Indicator width in pixels; 0 means the width of the tab.
     */
    private float mIndicatorWidth;
    private long mIndicatorAnimDuration = 0;
    /**
     * Horizontal centre of the indicator, in pixels from the left; negative until laid out.
     */
    private float mIndicatorCenter = -1;
    private ValueAnimator mAnimator;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        // A LinearLayout skips onDraw by default, so without this the indicator would never be
        // painted.
        setWillNotDraw(false);
        mIndicatorPaint.setColor(Color.RED);
    }

    /**
     * Replaces the tabs with one per entry, titled by the entry, and selects the first.
     */
    public void setTabData(ArrayList<PopDialog.CustomTabEntity> tabEntities) {
        removeAllViews();
        mTabs.clear();
        if (tabEntities != null) {
            for (int i = 0; i < tabEntities.size(); i++) {
                final int position = i;
                TextView tab = new TextView(getContext());
                tab.setGravity(Gravity.CENTER);
                tab.setSingleLine(true);
                tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
                tab.setText(tabEntities.get(i) == null ? "" : tabEntities.get(i).getTabTitle());
                tab.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTabClicked(position);
                    }
                });
                // Width 0 with weight 1 splits the row evenly whatever the title lengths, so every
                // tab is equally wide.
                addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
                mTabs.add(tab);
            }
        }
        mCurrentTab = 0;
        // Forgets the old position, so the indicator is placed on the new first tab rather than
        // sliding from where the old tabs were.
        mIndicatorCenter = -1;
        updateTabStyles();
    }

    final void onTabClicked(int position) {
        // A tap on the current tab changes no state, so the indicator and colours stay as they
        // are.
        if (position == mCurrentTab) {
            if (mListener != null) {
                mListener.onTabReselect(position);
            }
        } else {
            // The state is updated before the listener runs, so the listener already sees the new
            // tab as current.
            setCurrentTab(position);
            if (mListener != null) {
                mListener.onTabSelect(position);
            }
        }
    }

    /**
     * Makes the tab current and slides the indicator to it. Positions outside the tabs are
     * ignored.
     */
    public void setCurrentTab(int position) {
        if (position < 0 || position >= mTabs.size()) {
            return;
        }
        mCurrentTab = position;
        updateTabStyles();
        animateIndicator();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    public void setTextSelectColor(int color) {
        mTextSelectColor = color;
        updateTabStyles();
    }

    public void setTextUnselectColor(int color) {
        mTextUnselectColor = color;
        updateTabStyles();
    }

    public void setIndicatorColor(int color) {
        mIndicatorPaint.setColor(color);
        invalidate();
    }

    /**
     * @param widthDp indicator width in dp
     */
    public void setIndicatorWidth(int widthDp) {
        mIndicatorWidth = dp2px(widthDp);
        invalidate();
    }

    /**
     * @param durationMillis how long the indicator slides; 0 jumps
     */
    public void setIndicatorAnimDuration(int durationMillis) {
        // Negative values become 0, which makes the indicator jump.
        mIndicatorAnimDuration = Math.max(durationMillis, 0);
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabs.size(); i++) {
            mTabs.get(i).setTextColor(i == mCurrentTab ? mTextSelectColor : mTextUnselectColor);
        }
    }

    private float targetCenter() {
        // With no tabs, -1 is returned, and the negative centre keeps onDraw from painting.
        if (mCurrentTab >= mTabs.size()) {
            return -1;
        }
        TextView tab = mTabs.get(mCurrentTab);
        // The tab's middle in this layout's coordinates, e.g. a tab at left 200 and 100 wide gives
        // 250.
        return tab.getLeft() + tab.getWidth() / 2f;
    }

    private void animateIndicator() {
        if (mAnimator != null) {
            // Stops an earlier slide so its updates cannot overwrite the new one; the new slide
            // starts from wherever the indicator is now.
            mAnimator.cancel();
        }
        float target = targetCenter();
        // Jumps when nothing has been placed yet, when no duration is set, or before layout, when
        // the tabs' positions are not known yet.
        if (mIndicatorCenter < 0 || mIndicatorAnimDuration == 0 || getWidth() == 0) {
            mIndicatorCenter = target;
            invalidate();
            return;
        }
        mAnimator = ValueAnimator.ofFloat(mIndicatorCenter, target);
        mAnimator.setDuration(mIndicatorAnimDuration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mIndicatorCenter = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A running slide is left alone so a layout pass does not snap it to the end; otherwise
        // the centre follows the tab after a size change.
        if (mAnimator == null || !mAnimator.isRunning()) {
            mIndicatorCenter = targetCenter();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTabs.isEmpty() || mIndicatorCenter < 0) {
            return;
        }
        // With width 0 the bar spans the whole tab, e.g. a tab from 200 to 300 gives a bar from
        // 200 to 300 whose height is 2dp, which is 6px at density 3.
        float width = mIndicatorWidth > 0 ? mIndicatorWidth : mTabs.get(mCurrentTab).getWidth();
        float height = dp2px(INDICATOR_HEIGHT_DP);
        canvas.drawRect(mIndicatorCenter - width / 2, getHeight() - height,
                mIndicatorCenter + width / 2, getHeight(), mIndicatorPaint);
    }

    private float dp2px(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }
}
