/*
 * Caches the views of one coupon row: discount, quota, type, two description lines, deadline, a
 * status area and a received-status image. Each is looked up by id once when the holder is
 * created, so binding code can reuse them on every rebind.
 */
package com.jd.lib.icssdk.v2.ui.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.lib.icssdk.R;

public class BaseCouponListBottomHolder extends RecyclerView.ViewHolder {
    public TextView tv_discount;
    public TextView tv_quota;
    public TextView tv_type;
    public TextView tv_desc1;

    public TextView tv_desc2;
    public TextView tv_deadline;
    public RelativeLayout rel_status;
    public ImageView mIvReceiveStatus;


    public BaseCouponListBottomHolder(View v) {
        super(v);
        tv_discount = (TextView) v.findViewById(R.id.tv_discount);
        tv_quota = (TextView) v.findViewById(R.id.tv_quota);
        tv_type = (TextView) v.findViewById(R.id.tv_type);
        tv_desc1 = (TextView) v.findViewById(R.id.tv_desc1);

        tv_desc2 = (TextView) v.findViewById(R.id.tv_desc2);
        tv_deadline = (TextView) v.findViewById(R.id.tv_deadline);
        rel_status = (RelativeLayout) v.findViewById(R.id.rel_status);
        // The field name differs from its id, img_received_status; search by the id when changing
        // the layout.
        mIvReceiveStatus = (ImageView) v.findViewById(R.id.img_received_status);
    }
}
