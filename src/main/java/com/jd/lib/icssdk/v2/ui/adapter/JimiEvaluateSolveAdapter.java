/*
 * Shows a list of strings as check boxes where at most one can be checked, reusing the reason
 * adapter's row layout and holder. The checked row is kept as an index, with -1 meaning none. Each
 * change to that index calls updateConfirm on the listener so the caller can refresh its confirm
 * control. getItem then reads back the chosen text.
 */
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

public class JimiEvaluateSolveAdapter extends
		RecyclerView.Adapter<JimiEvaluateReasonAdapter.ViewHolder> {
	private List<String> items = new ArrayList<String>();
	private Context context;
	JimiEvaluateReasonAdapter.UpdateConfirmListener listener;
	/**
	 * Index into items of the checked row; -1 means nothing is selected.
	 */
	int selectIndext = -1;

	public JimiEvaluateSolveAdapter(Context context, List<String> items,
			JimiEvaluateReasonAdapter.UpdateConfirmListener listener) {
		this.context = context;
		this.items = items;
		this.listener = listener;
	}

	/**
	 * Returns null while nothing is selected; otherwise the text at the selected index of the
	 * current list.
	 */
	public String getItem() {
		if (selectIndext >= 0) {
			return items.get(selectIndext);
		}
		return null;
	}

	/**
	 * Only stores the index; rows show the new state the next time they are bound.
	 */
	public void setSelectIndext(int i) {
		selectIndext = i;
	}

	@Override
	public JimiEvaluateReasonAdapter.ViewHolder onCreateViewHolder(
			ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.jd_ics_sdk_item_evaluate_reason, parent, false);
		JimiEvaluateReasonAdapter.ViewHolder holder = new JimiEvaluateReasonAdapter.ViewHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(JimiEvaluateReasonAdapter.ViewHolder holder, final int position) {
		holder.checkBox.setText(items.get(position));
		// Recycled holders may still be checked from another row, so the previous listener is
		// detached and each row's check state is set from the selected index.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(position == selectIndext);
		holder.checkBox
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking row 2 while row 0 was selected sets the index to 2, and the
						// full rebind then unchecks row 0 with its listener detached, so no second
						// callback fires.
						if (isChecked) {
							selectIndext = position;
							if (listener != null) {
								listener.updateConfirm();
							}
							notifyDataSetChanged();
						} else if (selectIndext == position) {
							selectIndext = -1;
							if (listener != null) {
								listener.updateConfirm();
							}
						}
					}
				});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		public CheckBox checkBox;

		public ViewHolder(View view) {
			super(view);
			checkBox = (CheckBox) view.findViewById(R.id.comment_attitude_service);
		}
	}

	public interface UpdateConfirmListener {
		void updateConfirm();
	}

	/**
	 * selectIndext is left as it is, so it then points at the same position in the new list.
	 */
	public void setItems(List<String> result) {
		this.items = result;
		notifyDataSetChanged();
	}
}
