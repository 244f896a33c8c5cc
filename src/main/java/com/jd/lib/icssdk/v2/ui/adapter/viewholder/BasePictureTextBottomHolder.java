/*
 * Holds one picture-and-text row: its container, an image and an HtmlTextView introduction, each
 * found once by id in the constructor.
 */
package com.jd.lib.icssdk.v2.ui.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.ui.view.htmltext.HtmlTextView;

public class BasePictureTextBottomHolder extends RecyclerView.ViewHolder{
    public RelativeLayout itemContainer;

    public SimpleDraweeView cardImg;
    public HtmlTextView cardIntroduction;

    public BasePictureTextBottomHolder(View v) {
        super(v);

        // Looked up by templet_picture_item_container, not by the item_container id the road
        // holders use.
        itemContainer = (RelativeLayout) v.findViewById(R.id.templet_picture_item_container);
        cardImg = (SimpleDraweeView) v.findViewById(R.id.card_img);
        cardIntroduction = (HtmlTextView) v.findViewById(R.id.card_introduction);
    }
}
