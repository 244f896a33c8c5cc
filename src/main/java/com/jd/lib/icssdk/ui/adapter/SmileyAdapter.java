/*
 * Grid adapter for smiley icons backed by a list of maps, each holding its picture under the
 * "icon" key as a Bitmap or a drawable resource id. getView reuses rows through a GridHolder
 * stored as the view's tag. notifyDataSetChanged(list) swaps the backing list and asks the grid to
 * redraw.
 */
package com.jd.lib.icssdk.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jd.lib.icssdk.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jd.cdyjy.jimcore.core.utils.LogUtils;

public class SmileyAdapter extends SimpleyBaseAdapter<Map<String, ?>> {
    final static String TAG = SmileyAdapter.class.getName();
    private List<Map<String, ?>> mList;

    private LayoutInflater mInflater;

    public SmileyAdapter(Context context, List<Map<String, ?>> list) {
        super(context, list);
        // Keeps the caller's list by reference, so changes to it show on the next redraw.
        mList = list;
        this.mInflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridHolder grid;
        if (convertView == null) {
            // Inflated without a parent, so the layout params of the item layout's root are not
            // applied.
            convertView = mInflater.inflate(R.layout.jd_ics_sdk_chat_smiley_item, null);
            grid = new GridHolder();
            grid.icon = (ImageView) convertView.findViewById(R.id.jd_ics_sdk_iv_smiley_icon);
            convertView.setTag(grid);
        } else {
            grid = (GridHolder) convertView.getTag();
        }

        if (grid != null) {
            // Each entry must be a HashMap; any other Map type fails this cast.
            HashMap<String, ?> mapItem = (HashMap<String, ?>) mList.get(position);

            if (grid.icon == null) {
                LogUtils.d(TAG, "holder.icon is null");
            }
            Object resIconObject = mapItem.get("icon");
            // Any value other than a Bitmap or an Integer leaves the icon unchanged, so a recycled
            // row can keep the previous icon.
            if (resIconObject instanceof Bitmap) {
                grid.icon.setImageBitmap((Bitmap) resIconObject);
            } else if (resIconObject instanceof Integer) {
                int resIconId = Integer.valueOf(resIconObject.toString()).intValue();
                grid.icon.setImageResource(resIconId);
            }
        }

        return convertView;
    }

    @Override
    public List<Map<String, ?>> getAllListItem() {
        // Always returns null, so callers cannot get the list through this method.
        return null;
    }

    @Override
    public void notifyDataSetChanged(List<Map<String, ?>> list) {
        // The given list replaces the current one and is redrawn.
        mList = list;
        super.notifyDataSetChanged();
    }

    /**
     * 九宫格中的item的类
     */
    private class GridHolder {
        /**
         * Found once when the row is inflated, then reused every time the row is bound again.
         */
        ImageView icon;
    }
}
