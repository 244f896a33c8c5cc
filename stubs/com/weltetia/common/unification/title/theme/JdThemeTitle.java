/*
 * Stand-in for the host app's title bar com.weltetia.common.unification.title.theme.JdThemeTitle,
 * built in code: a back button (left 1) at the left, a centre area holding the title text (or a
 * view set with setCenterView) and a right area (getRightLayout, hidden until a caller shows it).
 * setLeft1DrawableId names a drawable; it is looked up in the app's resources and left empty when
 * the app has none of that name. Colours come from ThemeTitleHelper's theme.
 */
package com.weltetia.common.unification.title.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class JdThemeTitle extends RelativeLayout {

    private static final String PAGE = "MESSAGE";

    private final ImageView mLeft1ImageView;
    private final FrameLayout mCenterLayout;
    private final TextView mTitleTextView;
    private final FrameLayout mRightLayout;

    public JdThemeTitle(Context context) {
        this(context, null);
    }

    public JdThemeTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = Math.round(44 * context.getResources().getDisplayMetrics().density);

        mLeft1ImageView = new ImageView(context);
        mLeft1ImageView.setId(View.generateViewId());
        mLeft1ImageView.setScaleType(ImageView.ScaleType.CENTER);
        LayoutParams leftParams = new LayoutParams(size, size);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        addView(mLeft1ImageView, leftParams);

        mRightLayout = new FrameLayout(context);
        mRightLayout.setId(View.generateViewId());
        mRightLayout.setVisibility(GONE);
        LayoutParams rightParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightParams.addRule(CENTER_VERTICAL);
        addView(mRightLayout, rightParams);

        mCenterLayout = new FrameLayout(context);
        LayoutParams centerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        centerParams.addRule(RIGHT_OF, mLeft1ImageView.getId());
        centerParams.addRule(LEFT_OF, mRightLayout.getId());
        addView(mCenterLayout, centerParams);

        mTitleTextView = new TextView(context);
        mTitleTextView.setTextSize(18);
        mTitleTextView.setSingleLine(true);
        mCenterLayout.addView(mTitleTextView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        notifyChange();
    }

    public ImageView getLeft1ImageView() {
        return mLeft1ImageView;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public FrameLayout getRightLayout() {
        return mRightLayout;
    }

    /** Shows the drawable of that name from the app's resources on the back button. */
    public void setLeft1DrawableId(String drawableName) {
        Context context = getContext();
        int id = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
        if (id != 0) {
            mLeft1ImageView.setImageResource(id);
        } else {
            mLeft1ImageView.setImageDrawable(null);
        }
        mLeft1ImageView.setContentDescription(drawableName);
    }

    public void setTitleText(String title) {
        mTitleTextView.setText(title);
    }

    /** Replaces the centre (the title text) with the given view. */
    public void setCenterView(View view) {
        mCenterLayout.removeAllViews();
        mCenterLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Applies the current theme's colours again. */
    public void notifyChange() {
        mTitleTextView.setTextColor(ThemeTitleHelper.getTitleTextColor(getContext(), PAGE));
    }
}
