/*
 * Holds the views of one row in the road timeline: the item container, the lines above and below
 * the dot, the dot itself, the divider, and the node text, time and remark. Each is found once by
 * id in the constructor.
 */
package com.jd.lib.icssdk.v2.ui.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.lib.icssdk.R;

public class BaseRoadBottomHolder extends RecyclerView.ViewHolder {
    public RelativeLayout itemContainer;
    public View lineTop;
    public View lineBottom;
    public View bottomLine;
    /**
     * Kept as a plain View; RoadListBottomAdapter only sets its background and LinearLayout
     * params, so no ImageView cast is needed.
     */
    public View lineCircle;

    public TextView roadIntroduction;
    public TextView roadTime;
    public TextView roadPerson;

    public BaseRoadBottomHolder(View v) {
        super(v);
        itemContainer = (RelativeLayout) v.findViewById(R.id.item_container);
        lineTop = (View) v.findViewById(R.id.line_top);
        lineBottom = (View) v.findViewById(R.id.line_bottom);
        lineCircle = (View) v.findViewById(R.id.line_circle);

        roadTime = (TextView) v.findViewById(R.id.road_time);
        roadPerson = (TextView) v.findViewById(R.id.road_person);
        roadIntroduction = (TextView) v.findViewById(R.id.road_introduction);
        bottomLine = (View) v.findViewById(R.id.bottom_line);

    }
}
