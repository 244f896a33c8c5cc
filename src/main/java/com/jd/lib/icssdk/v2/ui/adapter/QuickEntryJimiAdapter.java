package com.jd.lib.icssdk.v2.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.model.entity.quickentry.JimiQuickEntryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The robot's quick entries in the strip above the input bar, one button per entry labelled with
 * its text. The screen decides what a tap does (by the entry's type).
 */
public class QuickEntryJimiAdapter extends BaseAdapter {

    private Context mContext;
    private List<JimiQuickEntryItem> mData = new ArrayList<>();

    public QuickEntryJimiAdapter(Context context) {
        mContext = context;
    }

    /**
     * Replaces the entries (kept by reference) and redraws; null empties the strip.
     */
    public void setData(List<JimiQuickEntryItem> data) {
        mData = data == null ? new ArrayList<JimiQuickEntryItem>() : data;
        notifyDataSetChanged();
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
        JimiQuickEntryItem item = mData.get(position);
        name.setText(item == null || item.text == null ? "" : item.text);
        return convertView;
    }
}
