/*
 * Holds the views of one package row, found once by id when the holder is built: the content
 * container as itemContainer, plus order number, time, image, introduction and detail text.
 */
package com.jd.lib.icssdk.v2.ui.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.lib.icssdk.R;

public class BasePackListBottomHolder extends RecyclerView.ViewHolder{
    public LinearLayout itemContainer;

    public TextView cardOrderNumber;
    public TextView cardOrderTime;
    public SimpleDraweeView orderCardImg;
    public TextView orderCardIntroduction;
    public TextView orderCardDetail;

    public BasePackListBottomHolder(View v) {
        super(v);

        // The field name differs from its id; the layout must provide pack_card_content_container
        // as a LinearLayout or the cast fails.
        itemContainer = (LinearLayout) v.findViewById(R.id.pack_card_content_container);
        cardOrderNumber = (TextView) v.findViewById(R.id.card_order_number);
        cardOrderTime = (TextView) v.findViewById(R.id.card_order_time);
        orderCardImg = (SimpleDraweeView) v.findViewById(R.id.order_card_img);
        orderCardIntroduction = (TextView) v.findViewById(R.id.order_card_introduction);
        orderCardDetail = (TextView) v.findViewById(R.id.order_card_detail);
    }
}
