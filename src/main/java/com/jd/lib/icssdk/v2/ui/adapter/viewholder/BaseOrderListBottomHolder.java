/*
 * Holds the views of one order row: an entry container with order number, time and status, and a
 * content area with image, introduction and price. All are looked up by id once in the
 * constructor.
 */
package com.jd.lib.icssdk.v2.ui.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.lib.icssdk.R;

public class BaseOrderListBottomHolder extends RecyclerView.ViewHolder{
    public LinearLayout cardOrderContainer;

    public TextView cardOrderNumber;
    public TextView cardOrderTime;
    public TextView cardOrderStatus;
    public RelativeLayout orderCardContentContainer;
    public SimpleDraweeView orderCardImg;
    public TextView orderCardIntroduction;
    public TextView orderCardPrice;
    public RelativeLayout itemContainer;

    public BaseOrderListBottomHolder(View v) {
        super(v);

        // itemContainer and orderCardContentContainer both resolve to
        // order_card_content_container, so they are the same view, and a click handler set through
        // either field applies to both.
        itemContainer = (RelativeLayout) v.findViewById(R.id.order_card_content_container);
        cardOrderContainer = (LinearLayout) v.findViewById(R.id.enter_order_container);
        cardOrderNumber = (TextView) v.findViewById(R.id.card_order_number);
        cardOrderTime = (TextView) v.findViewById(R.id.card_order_time);
        orderCardContentContainer = (RelativeLayout) v.findViewById(R.id.order_card_content_container);
        orderCardImg = (SimpleDraweeView) v.findViewById(R.id.order_card_img);
        orderCardIntroduction = (TextView) v.findViewById(R.id.order_card_introduction);
        orderCardPrice = (TextView) v.findViewById(R.id.order_card_price);
        cardOrderStatus = (TextView) v.findViewById(R.id.card_order_status);
    }
}
