package com.jd.lib.icssdk.groupchat.ui.widgets.marketing.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.groupchat.ui.widgets.marketing.model.MarketingMenuPojo;
import com.weltetia.common.utils.JDImageUtils;

/**
 * The marketing panel under the group chat title bar: a row of menu entries, a row of activity
 * cards and a loading view. The panel opens (show) and closes (dismiss) while the layout itself
 * stays in place; MarketingManager drives it.
 */
public class MarketingLayout extends LinearLayout {

    private View mContentLayout;
    private LinearLayout mMenuLayout;
    private LinearLayout mActivityLayout;
    private View mLoadingLayout;

    public MarketingLayout(Context context) {
        this(context, null);
    }

    public MarketingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.jd_ics_sdk_widget_marketing_layout, this);
        mContentLayout = findViewById(R.id.widget_marketing_content_layout);
        mMenuLayout = (LinearLayout) findViewById(R.id.widget_marketing_menu_layout);
        mActivityLayout = (LinearLayout) findViewById(R.id.widget_marketing_activity_layout);
        mLoadingLayout = findViewById(R.id.widget_marketing_loading_layout);
        mContentLayout.setVisibility(GONE);
        mLoadingLayout.setVisibility(GONE);
    }

    public boolean isShowing() {
        return mContentLayout.getVisibility() == VISIBLE;
    }

    public void show() {
        mContentLayout.setVisibility(VISIBLE);
    }

    public void dismiss() {
        mContentLayout.setVisibility(GONE);
    }

    public void toggle() {
        if (isShowing()) {
            dismiss();
        } else {
            show();
        }
    }

    public void showLoading() {
        mLoadingLayout.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        mLoadingLayout.setVisibility(GONE);
    }

    public void addActivity(AbsMarketingActivityCard card) {
        mActivityLayout.addView(card);
    }

    public void clearActivity() {
        mActivityLayout.removeAllViews();
    }

    /**
     * True when at least one activity card is shown.
     */
    public boolean hasActivity() {
        return mActivityLayout.getChildCount() > 0;
    }

    /**
     * Adds an entry to the menu row; it is found again by its actType in updateMenuText.
     */
    public void addMenu(MarketingMenuPojo pojo, View.OnClickListener listener) {
        View item = LayoutInflater.from(getContext()).inflate(R.layout.jd_ics_sdk_widget_marketing_menu_item, mMenuLayout, false);
        ((TextView) item.findViewById(R.id.widget_marketing_menu_item_tv)).setText(pojo.name);
        ImageView icon = (ImageView) item.findViewById(R.id.widget_marketing_menu_item_iv);
        if (!TextUtils.isEmpty(pojo.icon)) {
            JDImageUtils.displayImage(pojo.icon, icon);
        }
        item.setTag(pojo.actType);
        item.setOnClickListener(listener);
        mMenuLayout.addView(item);
    }

    public void clearMenu() {
        mMenuLayout.removeAllViews();
    }

    /**
     * Changes the text of the entries of pojo's actType.
     */
    public void updateMenuText(MarketingMenuPojo pojo) {
        for (int i = 0; i < mMenuLayout.getChildCount(); i++) {
            View item = mMenuLayout.getChildAt(i);
            if (TextUtils.equals((String) item.getTag(), pojo.actType)) {
                ((TextView) item.findViewById(R.id.widget_marketing_menu_item_tv)).setText(pojo.name);
            }
        }
    }
}
