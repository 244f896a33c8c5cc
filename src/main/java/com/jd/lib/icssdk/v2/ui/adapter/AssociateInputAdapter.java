package com.jd.lib.icssdk.v2.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.model.entity.AssociateInputEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the input-suggestion list shown above the input bar while the user types. The list is
 * the screen's own suggestion list, kept by reference: the screen clears and refills it and then
 * calls notifyDataSetChanged. What a tap on a row does is up to the list's item-click listener.
 */
public class AssociateInputAdapter extends BaseAdapter {

    private Context mContext;
    private List<AssociateInputEntity.PromptList> mPromptLists = new ArrayList<>();

    public AssociateInputAdapter(Context context, List<AssociateInputEntity.PromptList> promptLists) {
        mContext = context;
        if (promptLists != null) {
            mPromptLists = promptLists;
        }
    }

    @Override
    public int getCount() {
        return mPromptLists.size();
    }

    @Override
    public AssociateInputEntity.PromptList getItem(int position) {
        return mPromptLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_chat_associate_input, parent, false);
            holder = new ViewHolder();
            holder.content = (TextView) convertView.findViewById(R.id.tv_list_item_associateinput_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AssociateInputEntity.PromptList item = getItem(position);
        // The presenter wraps the first highlight of the text in a font tag; without it the plain
        // text is shown.
        if (item != null && !TextUtils.isEmpty(item.replaceHtmlContent)) {
            holder.content.setText(Html.fromHtml(item.replaceHtmlContent));
        } else {
            holder.content.setText(item == null || item.text == null ? "" : item.text);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView content;
    }
}
