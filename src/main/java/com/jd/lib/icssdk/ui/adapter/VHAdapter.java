package com.jd.lib.icssdk.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter built on view holders: a subclass makes the item view (createItemView) and a holder
 * for it (createViewHolder); the holder finds its views once (setupViewItem) and fills them for
 * each position (fillViewItem). The items are kept in mItems.
 */
public abstract class VHAdapter extends BaseAdapter {

    protected final Context mContext;
    protected final LayoutInflater mInflater;
    protected ArrayList<Object> mItems = new ArrayList<Object>();

    /**
     * Holds the views of one item view, stored as its tag.
     */
    public abstract class VH {
        /**
         * Finds the views in a newly made item view.
         */
        public abstract void setupViewItem(View convertView, int viewType);

        /**
         * Shows the item at the position.
         */
        public abstract void fillViewItem(Object data, int position);
    }

    public VHAdapter(Activity activity) {
        mContext = activity;
        mInflater = LayoutInflater.from(activity);
    }

    protected abstract View createItemView(int viewType, ViewGroup parent);

    protected abstract VH createViewHolder(int viewType);

    /**
     * Replaces oldData with newData wherever the subclass keeps items besides mItems. Does nothing
     * here.
     */
    public void update(Object oldData, Object newData) {
    }

    /**
     * Shows exactly the given items, in a copy the adapter owns. A loader that reloads calls it
     * again with the full new list.
     */
    public void addAllItems(List<?> items) {
        mItems = new ArrayList<Object>();
        if (items != null) {
            mItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Shows the given list itself; later changes to it show at the next notifyDataSetChanged.
     */
    public void setItems(ArrayList<Object> items) {
        mItems = items == null ? new ArrayList<Object>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        VH holder;
        if (convertView == null || !(convertView.getTag() instanceof VH)) {
            convertView = createItemView(viewType, parent);
            holder = createViewHolder(viewType);
            holder.setupViewItem(convertView, viewType);
            convertView.setTag(holder);
        } else {
            holder = (VH) convertView.getTag();
        }
        holder.fillViewItem(getItem(position), position);
        return convertView;
    }
}
