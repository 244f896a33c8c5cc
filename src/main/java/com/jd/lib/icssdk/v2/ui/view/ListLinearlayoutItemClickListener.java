/*
 * Reports a click on one ListLinearlayout child to the layout's item listener, with the view, item
 * and position captured when the child was bound.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.view.View;

class ListLinearlayoutItemClickListener implements View.OnClickListener {
    final ListLinearlayout listLinearlayout;
    final View itemView;
    final Object item;
    final int position;

    ListLinearlayoutItemClickListener(ListLinearlayout listLinearlayout, View itemView, Object item, int position) {
        this.listLinearlayout = listLinearlayout;
        this.itemView = itemView;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The listener is read at click time, so one set after binding still gets clicks; with
        // none set, the click is ignored.
        if(listLinearlayout.mItemClickListener != null) {
            listLinearlayout.mItemClickListener.onItemClicked(itemView, item, position);
        }
    }
}
