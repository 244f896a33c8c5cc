package com.jd.lib.icssdk.v2.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.jd.lib.icssdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The reasons offered for the picked face of the robot evaluation card, as check boxes. Several
 * reasons can be ticked; selectMap holds the ticked ones by row. The rows are shared with
 * JimiEvaluateSolveAdapter (ViewHolder, jd_ics_sdk_item_evaluate_reason).
 */
public class JimiEvaluateReasonAdapter extends RecyclerView.Adapter<JimiEvaluateReasonAdapter.ViewHolder> {

    private Context mContext;
    private List<String> mItems = new ArrayList<>();
    /**
     * Ticked reasons by row, in row order. The card clears it when another face is picked.
     */
    public Map<Integer, String> selectMap = new TreeMap<>();

    /**
     * Told when a choice is made, so the card can restyle its confirm button; JimiEvaluateSolveAdapter
     * reports its picks through it.
     */
    public interface UpdateConfirmListener {
        void updateConfirm();
    }

    public JimiEvaluateReasonAdapter(Context context, List<String> items) {
        mContext = context;
        if (items != null) {
            mItems = items;
        }
    }

    /**
     * Replaces the reasons (kept by reference) and redraws; a null list is ignored.
     */
    public void setItems(List<String> items) {
        if (items != null) {
            mItems = items;
            notifyDataSetChanged();
        }
    }

    /**
     * The ticked reasons in row order; empty when none is ticked.
     */
    public List<String> getItem() {
        return new ArrayList<>(selectMap.values());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.jd_ics_sdk_item_evaluate_reason, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final String reason = mItems.get(position);
        // The old listener is removed first, so restoring the ticked state of a recycled row does
        // not count as a tap.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setText(reason);
        holder.checkBox.setChecked(selectMap.containsKey(position));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectMap.put(position, reason);
                } else {
                    selectMap.remove(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;

        public ViewHolder(View view) {
            super(view);
            checkBox = (CheckBox) view.findViewById(R.id.comment_attitude_service);
        }
    }
}
