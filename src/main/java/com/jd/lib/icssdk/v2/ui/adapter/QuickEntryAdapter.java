package com.jd.lib.icssdk.v2.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.model.entity.quickentry.QuickEntryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The vender's quick entries in the strip above the input bar, one button per entry labelled with
 * its name. The screen decides what a tap does (QuickEntryItemClickListener / its own listener).
 */
public class QuickEntryAdapter extends BaseAdapter {

    private Context mContext;
    private List mData = new ArrayList();

    public QuickEntryAdapter(Context context) {
        mContext = context;
    }

    /**
     * Replaces the entries (the list is kept by reference) and redraws; null empties the strip.
     * Entries are QuickEntryItem objects, normally PersonalQuickEntryItem.
     */
    public void setData(List data) {
        mData = data == null ? new ArrayList() : data;
        notifyDataSetChanged();
    }

    /**
     * Removes the entry at the position, if there is one, and redraws.
     */
    public void removeData(int position) {
        if (position >= 0 && position < mData.size()) {
            mData.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_quick_item, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.tv_quick_item_name);
        Object item = getItem(position);
        name.setText(item instanceof QuickEntryItem && ((QuickEntryItem) item).name != null ? ((QuickEntryItem) item).name : "");
        return convertView;
    }
}
