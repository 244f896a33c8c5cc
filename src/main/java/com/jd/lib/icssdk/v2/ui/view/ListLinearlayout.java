/*
 * Lays out adapter items as children of a LinearLayout rather than a scrolling list. On each
 * update it hides every child and rebinds existing children, in order, through the adapter. It
 * creates and appends views only for items beyond the current child count. Each shown child gets a
 * click listener that reports its item and position. The adapter calls onDataChange to trigger the
 * same update.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jd.lib.icssdk.v2.ui.adapter.ListLinearlayoutAdapter;

public class ListLinearlayout extends LinearLayout implements ListLinearlayoutAdapter.DataSetChangedListener{

    private ListLinearlayoutAdapter mAdapter;

    OnItemClickListener mItemClickListener;

    public ListLinearlayout(Context context) {
        super(context);
    }

    public ListLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListLinearlayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(ListLinearlayoutAdapter adapter) {
        // The adapter must not be null; registering this view means later data changes rebuild the
        // children.
        mAdapter = adapter;
        mAdapter.setDataSetChangeListener(this);
        updateView();
    }

    public void setItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void updateView() {
        // With no adapter, nothing changes and the existing children keep their
        // visibility.
        if(mAdapter != null) {
            int total = mAdapter.getItemCount();
            int childCount = getChildCount();
            View v = null;
            for(int i=0; i<childCount; i++) {
                v = getChildAt(i);
                v.setVisibility(GONE);
            }
            Object item;
            for(int i=0; i<mAdapter.getItemCount(); i++) {
                item = mAdapter.getItem(i);
                // Example: with 2 children and 3 items, children 0 and 1 are rebound and a third
                // view is created. With 5 children and 3 items, children 3 and 4 stay GONE. For
                // reused views getView's return value is ignored, so the adapter must bind into
                // the view it is given.
                if(childCount >= total) {
                    v = getChildAt(i);
                    v.setVisibility(VISIBLE);
                    mAdapter.getView(i, v);
                }else{
                    if(i < childCount) {
                        v = getChildAt(i);
                        v.setVisibility(VISIBLE);
                        mAdapter.getView(i, v);
                    }else{
                        v = mAdapter.getView(i, null);
                        addView(v);
                    }
                }
                if(v != null) {
                    final int position = i;
                    final View itemView = v;
                    // A new listener replaces the old one on each update, so a click reports the
                    // item bound in the latest update.
                    v.setOnClickListener(new ListLinearlayoutItemClickListener(this, itemView, item, position));
                }
            }
        }
    }

    @Override
    public void onDataChange() {
        updateView();
    }

    public interface OnItemClickListener {
        void onItemClicked(View v, Object item, int position);
    }

}
