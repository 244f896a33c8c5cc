/*
 * Lists the flow nodes of a road card as a vertical timeline, one row per FlowsBean, with the
 * first node highlighted and the last node ending the line. The list can come from the
 * constructor, be replaced with setFlowsBeenList or be extended with addFlowsBeen. getItemCount,
 * onBindViewHolder and the getters all read that same list. A row tap goes through
 * dispatchItemClick to an OnItemClickListener when one is set, and only otherwise to the
 * RecyclerViewItemClickListener with the bound position.
 */
package com.jd.lib.icssdk.v2.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.utils.DisplayUtils;
import com.jd.lib.icssdk.v2.listener.RecyclerViewItemClickListener;
import com.jd.lib.icssdk.v2.model.entity.Template.RoadCardTemplateData;
import com.jd.lib.icssdk.v2.ui.adapter.viewholder.BaseRoadBottomHolder;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.ics.utils.DateUtils;

public class RoadListBottomAdapter extends RecyclerView.Adapter<BaseRoadBottomHolder> {
    private Context context;
    /**
     * Replaced outright by setFlowsBeenList or the two-argument constructor; if null is passed
     * there, getItemCount throws.
     */
    private List<RoadCardTemplateData.TplDataBean.FlowsBean> flowsBeenList = new ArrayList<>();
    RecyclerViewItemClickListener listener;

    public List<RoadCardTemplateData.TplDataBean.FlowsBean> getFlowsBeenList() {
        return flowsBeenList;
    }

    public void setFlowsBeenList(List<RoadCardTemplateData.TplDataBean.FlowsBean> flowsBeenList) {
        // Swaps the list without calling notifyDataSetChanged, so the caller must notify before
        // the new rows show.
        this.flowsBeenList = flowsBeenList;
    }

    public RoadListBottomAdapter(Context context) {
        this.context = context;
    }

    public RoadListBottomAdapter(Context context, List<RoadCardTemplateData.TplDataBean.FlowsBean> orderList) {
        this.context = context;
        this.flowsBeenList = orderList;

    }

    public void addFlowsBeen(List<RoadCardTemplateData.TplDataBean.FlowsBean> orderList) {
        // Appends after the current last item and redraws every row; with 3 items and 2 added, the
        // new ones land at positions 3 and 4.
        flowsBeenList.addAll(flowsBeenList.size(), orderList);
        this.notifyDataSetChanged();
    }

    /**
     * Sets the position-only listener used when no OnItemClickListener is set; the two setters
     * differ only by parameter type.
     */
    public void setOnItemClickListener(RecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Row tap for FragmentListBottomWindow. The view handed over carries a ViewHolder tag with the
     * position the row was bound at, so the window can check the tap is still for that row.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Tag of the view handed to OnItemClickListener.
     */
    public static class ViewHolder {
        public int position;

        ViewHolder(int position) {
            this.position = position;
        }
    }

    /**
     * Null until the other setOnItemClickListener overload is called; while it is null, taps fall
     * back to listener.
     */
    OnItemClickListener onItemClickListener;

    /**
     * Once this listener is set, a row tap goes to it instead of the row's own action.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Returns the same list as getFlowsBeenList.
     */
    public List<RoadCardTemplateData.TplDataBean.FlowsBean> getFlows() {
        return flowsBeenList;
    }

    /**
     * Hands a row tap to onItemClickListener, with v tagged for the row; false when none is set.
     */
    final boolean dispatchItemClick(View v, int position) {
        if (onItemClickListener == null) {
            return false;
        }
        // A new tag replaces any earlier tag on v at every tap, and it is set before the callback
        // runs.
        v.setTag(new ViewHolder(position));
        onItemClickListener.onItemClick(v, position);
        return true;
    }

    @Override
    public BaseRoadBottomHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.jd_ics_sdk_chat_layout_mode_road_dialog_list_item, parent, false);
        return new BaseRoadBottomHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseRoadBottomHolder holder, final int position) {

        // Timeline shape by position. Row 0 gets a 10dp red dot at a 15.5dp margin and no line
        // above. The last row gets a 6dp gray dot at 17dp, with no line below and no divider.
        // Middle rows get the gray dot with lines on both sides. With a single flow, position 0 is
        // also the last, but this first branch wins, so the lone row keeps its line below.
        if (position == 0) {
            holder.lineTop.setVisibility(View.INVISIBLE);
            holder.lineBottom.setVisibility(View.VISIBLE);
            holder.lineCircle.setBackgroundResource(R.drawable.jd_ics_sdk_road_circle_red_bg);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.dip2px(10f), DisplayUtils.dip2px(10f));
            params.leftMargin = DisplayUtils.dip2px(15.5f);
            holder.lineCircle.setLayoutParams(params);
            holder.bottomLine.setVisibility(View.VISIBLE);
        } else if (position == flowsBeenList.size() - 1) {
            holder.lineTop.setVisibility(View.VISIBLE);
            holder.lineBottom.setVisibility(View.INVISIBLE);
            holder.bottomLine.setVisibility(View.INVISIBLE);
            holder.lineCircle.setBackgroundResource(R.drawable.jd_ics_sdk_road_circle_gray_bg);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.dip2px(6f), DisplayUtils.dip2px(6f));
            params.leftMargin = DisplayUtils.dip2px(17f);
            holder.lineCircle.setLayoutParams(params);
        } else {
            holder.lineTop.setVisibility(View.VISIBLE);
            holder.lineBottom.setVisibility(View.VISIBLE);
            holder.lineCircle.setBackgroundResource(R.drawable.jd_ics_sdk_road_circle_gray_bg);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.dip2px(6f), DisplayUtils.dip2px(6f));
            params.leftMargin = DisplayUtils.dip2px(17f);
            holder.lineCircle.setLayoutParams(params);
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
        // Only the first node's text is black; all later nodes use the gray color.
        if (position == 0) {
            holder.roadIntroduction.setTextColor(context.getResources().getColor(R.color.c_000000));
        } else {
            holder.roadIntroduction.setTextColor(context.getResources().getColor(R.color.c_999999));
        }
        RoadCardTemplateData.TplDataBean.FlowsBean flowsBean = flowsBeenList.get(position);
        if (!TextUtils.isEmpty(flowsBean.nodeDesc)) {
            holder.roadIntroduction.setText(flowsBean.nodeDesc);
        } else {
            // An empty or null nodeDesc shows the nodata_now string instead of a blank row.
            holder.roadIntroduction.setText(context.getResources().getString(R.string.nodata_now));
        }
        // Once nodeTime is non-null, appending "" gives a non-empty string, so the time shows
        // whenever nodeTime is set, formatted by DateUtils as year-month-day hour:minute.
        if (flowsBean.nodeTime != null && !TextUtils.isEmpty(flowsBean.nodeTime + "")) {
            holder.roadTime.setVisibility(View.VISIBLE);
            holder.roadTime.setText(DateUtils.getFromatDate(flowsBean.nodeTime + "", "yyyy-MM-dd HH:mm"));
        } else {
            // INVISIBLE rather than GONE keeps the view's space, so rows keep the same layout when
            // the time is missing.
            holder.roadTime.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(flowsBean.remark)) {
            holder.roadPerson.setVisibility(View.VISIBLE);
            holder.roadPerson.setText(flowsBean.remark);
        } else {
            // INVISIBLE also keeps the remark's space when the remark is empty.
            holder.roadPerson.setVisibility(View.INVISIBLE);
        }
        holder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dispatchItemClick takes the tap when an OnItemClickListener is set; otherwise
                // listener gets the position and is called without a null check.
                if (dispatchItemClick(view, position)) return;
                listener.OnItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return flowsBeenList.size();
    }

    /**
     * Returns the flow at position as a plain Object; a position outside the list throws, as with
     * List.get.
     */
    public Object getItemObject(int position) {
        return flowsBeenList.get(position);
    }
}
