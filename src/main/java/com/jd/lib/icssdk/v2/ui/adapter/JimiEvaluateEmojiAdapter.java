package com.jd.lib.icssdk.v2.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.model.entity.Template.JIMIEvaluateTemplateData;

import java.util.ArrayList;
import java.util.List;

/**
 * The rating faces of the robot evaluation card, one per evaluation item. One face can be picked
 * at a time; the pick is reported to the card through NotifyUpdateView. Once the card is
 * submitted the faces no longer react and the picked one stays marked.
 */
public class JimiEvaluateEmojiAdapter extends RecyclerView.Adapter<JimiEvaluateEmojiAdapter.ViewHolder> {

    private Context mContext;
    private List<JIMIEvaluateTemplateData.EvaItem> mItems = new ArrayList<>();
    private NotifyUpdateView mNotifyUpdateView;
    /**
     * Index of the picked face; -1 while none is picked.
     */
    private int mSelectIndex = -1;
    private boolean mSubmit;

    /**
     * Told the index of a newly picked face.
     */
    public interface NotifyUpdateView {
        void updateView(int position);
    }

    /**
     * The items are kept by reference; a null list gives no faces.
     */
    public JimiEvaluateEmojiAdapter(Context context, List<JIMIEvaluateTemplateData.EvaItem> items, NotifyUpdateView notifyUpdateView) {
        mContext = context;
        if (items != null) {
            mItems = items;
        }
        mNotifyUpdateView = notifyUpdateView;
    }

    public List<JIMIEvaluateTemplateData.EvaItem> getItems() {
        return mItems;
    }

    /**
     * The picked item, or null while none is picked.
     */
    public JIMIEvaluateTemplateData.EvaItem getSelect() {
        if (mSelectIndex >= 0 && mSelectIndex < mItems.size()) {
            return mItems.get(mSelectIndex);
        }
        return null;
    }

    /**
     * True once the evaluation was sent: taps are ignored from then on.
     */
    public void setSubmit(boolean submit) {
        mSubmit = submit;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.jd_ics_sdk_item_evaluate_emoji, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        JIMIEvaluateTemplateData.EvaItem item = mItems.get(position);
        holder.name.setText(item.evalName == null ? "" : item.evalName);
        // The selected state picks the highlighted face of the drawable and the name colour.
        holder.image.setSelected(position == mSelectIndex);
        holder.name.setSelected(position == mSelectIndex);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSubmit || position == mSelectIndex) {
                    return;
                }
                mSelectIndex = position;
                notifyDataSetChanged();
                if (mNotifyUpdateView != null) {
                    mNotifyUpdateView.updateView(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView name;

        public ViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.service_level_img);
            name = (TextView) view.findViewById(R.id.service_level_name);
        }
    }
}
