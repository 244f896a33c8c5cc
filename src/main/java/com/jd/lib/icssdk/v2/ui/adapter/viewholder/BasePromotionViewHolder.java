/*
 * Holds the two text views of a promotion row, its type name and description, each found once by
 * id when the holder is created.
 */
package com.jd.lib.icssdk.v2.ui.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jd.lib.icssdk.R;

public class BasePromotionViewHolder extends RecyclerView.ViewHolder {
    public TextView tv_type_name;
    public TextView tv_desc;

    public BasePromotionViewHolder(View v) {
        super(v);
        tv_type_name = (TextView) v.findViewById(R.id.tv_type_name);
        tv_desc = (TextView) v.findViewById(R.id.tv_desc);
    }
}
