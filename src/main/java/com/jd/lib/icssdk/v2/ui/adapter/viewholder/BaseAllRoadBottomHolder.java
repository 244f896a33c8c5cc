/*
 * Holds the views of one row in the full road timeline, each looked up once by id in the
 * constructor, so binding code can set them directly. Besides the timeline parts (lines above and
 * below, circle, divider) it has time and introduction text, plus a detail container with reason,
 * amount, date and address fields, all HtmlTextView. A field is null if the inflated layout lacks
 * its id.
 */
package com.jd.lib.icssdk.v2.ui.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.ui.view.htmltext.HtmlTextView;

public class BaseAllRoadBottomHolder extends RecyclerView.ViewHolder {
    public LinearLayout itemContainer;
    public LinearLayout item_container_detail;

    public HtmlTextView allRoadTime;
    public HtmlTextView allRoadIntroduction;

    public HtmlTextView rReason;
    public HtmlTextView rAmount;

    public HtmlTextView rDate;
    public HtmlTextView rAddress;
    public View lineTop;
    public View lineBottom;
    public View bottomLine;
    /**
     * Cast to ImageView here, so the layout's line_circle must be an ImageView or the constructor
     * throws.
     */
    public ImageView lineCircle;

    public BaseAllRoadBottomHolder(View v) {
        super(v);
        itemContainer = (LinearLayout) v.findViewById(R.id.item_container);
        lineTop = (View) v.findViewById(R.id.line_top);
        lineBottom = (View) v.findViewById(R.id.line_bottom);
        lineCircle = (ImageView) v.findViewById(R.id.line_circle);

        allRoadTime = (HtmlTextView) v.findViewById(R.id.all_road_time);
        allRoadIntroduction = (HtmlTextView) v.findViewById(R.id.all_road_introduction);
        bottomLine = (View) v.findViewById(R.id.bottom_line);
        item_container_detail = (LinearLayout) v.findViewById(R.id.item_container_detail);
        rAmount = (HtmlTextView) v.findViewById(R.id.rAmount);
        rReason = (HtmlTextView) v.findViewById(R.id.rReason);
        rAddress = (HtmlTextView) v.findViewById(R.id.rAddress);
        rDate = (HtmlTextView) v.findViewById(R.id.rDate);
    }
}
