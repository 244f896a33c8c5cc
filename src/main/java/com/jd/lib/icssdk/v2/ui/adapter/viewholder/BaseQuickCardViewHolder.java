/*
 * Common holder type for QuickCardAdapter rows; it adds nothing to RecyclerView.ViewHolder, and
 * subclasses find their own views.
 */
package com.jd.lib.icssdk.v2.ui.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseQuickCardViewHolder extends RecyclerView.ViewHolder {

    public BaseQuickCardViewHolder(View v) {
        super(v);
    }
}
