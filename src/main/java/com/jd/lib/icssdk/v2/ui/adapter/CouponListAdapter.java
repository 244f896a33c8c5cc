package com.jd.lib.icssdk.v2.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.model.entity.Template.JimiCouponTemplateData;
import com.jd.lib.icssdk.v2.ui.adapter.viewholder.BaseCouponListBottomHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Coupon rows of the coupon bottom window: amount, threshold, kind, two description lines and the
 * validity. A coupon already received ("1" in receiveStatus) shows the received mark; any other
 * coupon shows the get area, and a tap on it is reported with the row position.
 */
public class CouponListAdapter extends RecyclerView.Adapter<BaseCouponListBottomHolder> {

    /**
     * receiveStatus of a coupon the user has already received.
     */
    public static final String STATUS_RECEIVED = "1";

    private Context mContext;
    private List<JimiCouponTemplateData.Data> dataList = new ArrayList<>();
    private onClickListener mOnClickListener;

    /**
     * Tap on the get area of a row.
     */
    public interface onClickListener {
        void onClick(int position);
    }

    public CouponListAdapter(Context context) {
        mContext = context;
    }

    /**
     * The list is kept by reference, so the window's own list is what is shown. A null list is
     * ignored.
     */
    public void setDataList(List<JimiCouponTemplateData.Data> list) {
        if (list != null) {
            dataList = list;
            notifyDataSetChanged();
        }
    }

    public void setOnClickListener(onClickListener listener) {
        mOnClickListener = listener;
    }

    @Override
    public BaseCouponListBottomHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The window may hand over a null context when showBottomWindow was not called; the
        // parent's context is used then.
        Context context = mContext != null ? mContext : parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.jd_ics_sdk_coupon_list_template_item, parent, false);
        return new BaseCouponListBottomHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseCouponListBottomHolder holder, final int position) {
        JimiCouponTemplateData.Data data = dataList.get(position);
        holder.tv_discount.setText(emptyIfNull(data.discount));
        holder.tv_quota.setText(emptyIfNull(data.quota));
        holder.tv_type.setText(emptyIfNull(data.couponType));
        holder.tv_desc1.setText(emptyIfNull(data.desc1));
        holder.tv_desc2.setText(emptyIfNull(data.desc2));
        // A second line that is empty is left out, so a one-line description does not leave a gap.
        holder.tv_desc2.setVisibility(TextUtils.isEmpty(data.desc2) ? View.GONE : View.VISIBLE);
        holder.tv_deadline.setText(emptyIfNull(data.deadline));
        // Every branch sets both views and the listener, because holders are recycled.
        if (STATUS_RECEIVED.equals(data.receiveStatus)) {
            holder.mIvReceiveStatus.setVisibility(View.VISIBLE);
            holder.rel_status.setVisibility(View.GONE);
            holder.rel_status.setOnClickListener(null);
        } else {
            holder.mIvReceiveStatus.setVisibility(View.GONE);
            holder.rel_status.setVisibility(View.VISIBLE);
            holder.rel_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(position);
                    }
                }
            });
        }
    }

    private static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
