/*
 * Holds the child views of one list row so an adapter can bind order, date, picture, name, price
 * and state data to them without looking them up again.
 */
package com.jd.lib.icssdk.v2.ui.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.lib.icssdk.R;

public class BaseTabBottomHolder extends RecyclerView.ViewHolder{
    public TextView order;
    public TextView date;
    public SimpleDraweeView pic;
    public TextView name;
    public TextView prise;
    public TextView state;
    public LinearLayout item;
    public LinearLayout tab_line_order;

    /**
     * itemView must come from a layout holding the tab_* ids; each view is found once here, and a
     * field stays null if its id is missing.
     */
    public BaseTabBottomHolder(View itemView) {
        super(itemView);
        order = itemView.findViewById(R.id.tab_order);
        date = itemView.findViewById(R.id.tab_date);
        pic = itemView.findViewById(R.id.tab_pic);
        name = itemView.findViewById(R.id.tab_name);
        prise = itemView.findViewById(R.id.tab_price);
        state = itemView.findViewById(R.id.tab_state);
        item = itemView.findViewById(R.id.tab_item);
        tab_line_order = itemView.findViewById(R.id.tab_line_order);
    }
}
