/*
 * Holds the views of one product row: image, introduction, label, price, praise level and a
 * praise-detail image. All are looked up once by id, so they can be filled again on each bind.
 */
package com.jd.lib.icssdk.v2.ui.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.lib.icssdk.R;

public class BaseProductListBottomHolder extends RecyclerView.ViewHolder {
    public LinearLayout itemContainer;
    public SimpleDraweeView productCardImg;
    public TextView productCardIntroduction;
    public TextView goodsCardPrice;
    public TextView goodsPraiseLevel;
    /**
     * This field is an ImageView, cast from goods_praise_detail_container; the layout must match
     * or the cast fails.
     */
    public ImageView goodsPraiseDetailContainer;

    public TextView productLebal;

    public BaseProductListBottomHolder(View v) {
        super(v);
        // The container id is jimi_product_container, and the layout must provide it as a
        // LinearLayout.
        itemContainer = (LinearLayout) v.findViewById(R.id.jimi_product_container);
        productCardImg = (SimpleDraweeView) v.findViewById(R.id.product_card_img);
        productCardIntroduction = (TextView) v.findViewById(R.id.product_card_introduction);
        productLebal = (TextView) v.findViewById(R.id.product_lebal);
        goodsCardPrice = (TextView) v.findViewById(R.id.goods_card_price);
        goodsPraiseLevel = (TextView) v.findViewById(R.id.goods_praise_level);
        goodsPraiseDetailContainer = (ImageView) v.findViewById(R.id.goods_praise_detail_container);
    }
}
