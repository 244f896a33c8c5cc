/*
 * Shows a list of flow nodes as a vertical timeline in a RecyclerView, one row per entry of
 * flowsBeenList. onBindViewHolder sets the connector lines and dot size by position (first, last
 * or middle) and the dot colour by the node's status string. Each optional detail line appears
 * only when its bizData field is non-empty. Taps on itemContainer go through dispatchItemClick to
 * the OnItemClickListener. The adapter stores the caller's list reference, so the constructor,
 * setter and getters all share one list with outside code.
 */
package com.jd.lib.icssdk.v2.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.utils.DisplayUtils;
import com.jd.lib.icssdk.v2.listener.RecyclerViewItemClickListener;
import com.jd.lib.icssdk.v2.model.entity.Template.AllRoadCardTemplateData;
import com.jd.lib.icssdk.v2.ui.adapter.viewholder.BaseAllRoadBottomHolder;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.ics.utils.DateUtils;

public class AllRoadListBottomAdapter extends RecyclerView.Adapter<BaseAllRoadBottomHolder> {

    private RecyclerViewItemClickListener listener;
    /**
     * Starts as an empty ArrayList, so getItemCount is 0 before data arrives. The two-argument
     * constructor and setFlowsBeenList swap in the caller's list, which must be non-null and, for
     * addFlowsBeen, must support addAll.
     */
    private List<AllRoadCardTemplateData.TplDataBean.FlowsBean> flowsBeenList = new ArrayList<>();
    private Context context;

    public AllRoadListBottomAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later edits to that list change the rows
     * after the next notify.
     */
    public AllRoadListBottomAdapter(Context context, List<AllRoadCardTemplateData.TplDataBean.FlowsBean> flowsBeens) {
        this.context = context;
        this.flowsBeenList = flowsBeens;
    }

    public List<AllRoadCardTemplateData.TplDataBean.FlowsBean> getFlowsBeenList() {
        return flowsBeenList;
    }

    /**
     * Replaces the list without notifying the RecyclerView, so the caller must call
     * notifyDataSetChanged afterwards.
     */
    public void setFlowsBeenList(List<AllRoadCardTemplateData.TplDataBean.FlowsBean> flowsBeenList) {
        this.flowsBeenList = flowsBeenList;
    }

    public void addFlowsBeen(List<AllRoadCardTemplateData.TplDataBean.FlowsBean> flowsBeen) {
        // Inserting at index size() appends after the current rows. A full notifyDataSetChanged is
        // needed because the old last row must be rebound: with 3 rows plus 2 added, row 2 changes
        // from last-row to middle-row styling.
        flowsBeenList.addAll(flowsBeenList.size(), flowsBeen);
        notifyDataSetChanged();
    }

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
     * Null until setOnItemClickListener(OnItemClickListener) is called. It is read on every tap,
     * not at bind time, so it can be set after rows are already shown.
     */
    OnItemClickListener onItemClickListener;

    /**
     * Once this listener is set, a row tap goes to it instead of the row's own action.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Returns the same list object as getFlowsBeenList.
     */
    public List<AllRoadCardTemplateData.TplDataBean.FlowsBean> getFlows() {
        return flowsBeenList;
    }

    /**
     * Hands a row tap to onItemClickListener, with v tagged for the row; false when none is set.
     */
    final boolean dispatchItemClick(View v, int position) {
        if (onItemClickListener == null) {
            return false;
        }
        // The tag is set just before the callback and overwrites any earlier tag on v, so the
        // listener can read the bound position back from v.getTag().
        v.setTag(new ViewHolder(position));
        onItemClickListener.onItemClick(v, position);
        return true;
    }

    @Override
    public BaseAllRoadBottomHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, the RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        View baseView = LayoutInflater.from(context).inflate(R.layout.jd_ics_sdk_chat_layout_mode_all_road_dialog_list_item, parent, false);
        return new BaseAllRoadBottomHolder(baseView);
    }

    @Override
    public void onBindViewHolder(BaseAllRoadBottomHolder holder, int position) {
        // Every branch sets lineTop, lineBottom, lineCircle and bottomLine, because a recycled
        // holder may still carry the look of another position. Row 0 gets a 10dp dot at a 15.5dp
        // margin, with its centre at 20.5dp. Other rows get a 6dp dot at 17dp, centred at 20dp, so
        // the dots line up within half a dp.
        if (position == 0) {
            holder.lineTop.setVisibility(View.INVISIBLE);
            holder.lineBottom.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtils.dip2px(10), DisplayUtils.dip2px(10));
            layoutParams.leftMargin = DisplayUtils.dip2px(15.5f);
            holder.lineCircle.setLayoutParams(layoutParams);
            holder.bottomLine.setVisibility(View.VISIBLE);
        } else if (position == flowsBeenList.size() - 1) {
            holder.lineTop.setVisibility(View.VISIBLE);
            holder.lineBottom.setVisibility(View.INVISIBLE);
            holder.bottomLine.setVisibility(View.INVISIBLE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtils.dip2px(6), DisplayUtils.dip2px(6));
            layoutParams.leftMargin = DisplayUtils.dip2px(17);
            holder.lineCircle.setLayoutParams(layoutParams);
        } else {
            holder.lineTop.setVisibility(View.VISIBLE);
            holder.lineBottom.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtils.dip2px(6), DisplayUtils.dip2px(6));
            layoutParams.leftMargin = DisplayUtils.dip2px(17);
            holder.lineCircle.setLayoutParams(layoutParams);
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
        // Only the first row's description is black; every later row is grey.
        if (position == 0) {
            holder.allRoadIntroduction.setTextColor(context.getResources().getColor(R.color.c_000000));
        } else {
            holder.allRoadIntroduction.setTextColor(context.getResources().getColor(R.color.c_999999));
        }
        AllRoadCardTemplateData.TplDataBean.FlowsBean flowsBeanData = flowsBeenList.get(position);
        // TextUtils.isEmpty also covers null. An empty status hides the whole itemContainer, which
        // is also the tap target. Status "0" or "1" gives a red dot; "-1" or any other value gives
        // a grey one.
        if (!TextUtils.isEmpty(flowsBeanData.status)) {
            holder.itemContainer.setVisibility(View.VISIBLE);
            if ("0".equals(flowsBeanData.status)) {
                holder.lineCircle.setBackgroundResource(R.drawable.jd_ics_sdk_road_circle_red_bg);
            } else if ("-1".equals(flowsBeanData.status)) {
                holder.lineCircle.setBackgroundResource(R.drawable.jd_ics_sdk_road_circle_gray_bg);
            } else if ("1".equals(flowsBeanData.status)) {
                holder.lineCircle.setBackgroundResource(R.drawable.jd_ics_sdk_road_circle_red_bg);
            } else {
                holder.lineCircle.setBackgroundResource(R.drawable.jd_ics_sdk_road_circle_gray_bg);
            }
        } else {
            holder.itemContainer.setVisibility(View.GONE);
        }
        // A null bizData hides the whole detail block. Inside it, each else branch clears the text
        // as well as hiding the view, so a recycled holder never shows an earlier row's detail.
        if (flowsBeanData.bizData != null) {
            holder.item_container_detail.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(flowsBeanData.bizData.rAmount)) {
                holder.rAmount.setVisibility(View.VISIBLE);
                String str = context.getResources().getString(R.string.roadramount) + flowsBeanData.bizData.rAmount;
                SpannableStringBuilder builder = new SpannableStringBuilder(str);
                ForegroundColorSpan redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.c_f23030));
                // The red span runs from index 5 to the end, so the text must be at least 5
                // characters long. With SPAN_EXCLUSIVE_INCLUSIVE, text added at the end would take
                // the red colour as well.
                builder.setSpan(redSpan, 5, str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.rAmount.setText(builder);
            } else {
                holder.rAmount.setVisibility(View.GONE);
                holder.rAmount.setTextSupportHtml("");
            }
            // The reason line appears only when both rReason and rDifference are non-empty. Both
            // fill the format arguments of R.string.roadreason.
            if (!TextUtils.isEmpty(flowsBeanData.bizData.rReason) && !TextUtils.isEmpty(flowsBeanData.bizData.rDifference)) {
                holder.rReason.setVisibility(View.VISIBLE);
                holder.rReason.setTextSupportHtml(context.getResources().getString(R.string.roadreason, flowsBeanData.bizData.rReason + "", flowsBeanData.bizData.rDifference + ""));
            } else {
                holder.rReason.setVisibility(View.GONE);
                holder.rReason.setTextSupportHtml("");
            }
            if (!TextUtils.isEmpty(flowsBeanData.bizData.rAddress)) {
                holder.rAddress.setVisibility(View.VISIBLE);
                holder.rAddress.setTextSupportHtml(context.getResources().getString(R.string.roadraddress) + flowsBeanData.bizData.rAddress);
            } else {
                holder.rAddress.setVisibility(View.GONE);
                holder.rAddress.setTextSupportHtml("");
            }
            if (!TextUtils.isEmpty(flowsBeanData.bizData.rDate)) {
                holder.rDate.setVisibility(View.VISIBLE);
                // Appending "" passes the date to DateUtils as a String, along with the display
                // pattern.
                holder.rDate.setTextSupportHtml(context.getResources().getString(R.string.roadrrdate) + DateUtils.getFromatDate(flowsBeanData.bizData.rDate + "", "yyyy年MM月dd日"));
            } else {
                holder.rDate.setVisibility(View.GONE);
                holder.rDate.setTextSupportHtml("");
            }
        } else {
            holder.item_container_detail.setVisibility(View.GONE);
        }
        // A new listener is set on every bind and captures that bind's position, so a recycled
        // holder does not report the row it showed before.
        holder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchItemClick(v, position);
            }
        });
        // An empty nodeDesc falls back to the R.string.nodata_now text, so the row is never left
        // blank.
        if (!TextUtils.isEmpty(flowsBeanData.nodeDesc)) {
            holder.allRoadIntroduction.setTextSupportHtml(flowsBeanData.nodeDesc);
        } else {
            holder.allRoadIntroduction.setTextSupportHtml(context.getResources().getString(R.string.nodata_now));
        }
        // INVISIBLE rather than GONE keeps the time view's space, so rows with and without a time
        // keep the same layout.
        if (!TextUtils.isEmpty(flowsBeanData.nodeTime)) {
            holder.allRoadTime.setVisibility(View.VISIBLE);
            holder.allRoadTime.setTextSupportHtml(DateUtils.getFromatDate(flowsBeanData.nodeTime + "", "yyyy-MM-dd HH:mm"));
        } else {
            holder.allRoadTime.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return flowsBeenList.size();
    }

    /**
     * Returns the entry as a plain Object. An out-of-range position fails in List.get, just as in
     * onBindViewHolder.
     */
    public Object getItemObject(int position) {
        return flowsBeenList.get(position);
    }
}
