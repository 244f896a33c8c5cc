/*
 * Shows question and answer pairs in a RecyclerView. Every row uses one layout, with the question
 * set as plain text and the answer passed through HtmlTextView's setTextSupportHtml. The adapter
 * reads the list it is given and makes no notify calls of its own.
 */
package com.jd.lib.icssdk.groupchat.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.groupchat.model.entity.SpaceQaEntity;
import com.jd.lib.icssdk.v2.ui.view.htmltext.HtmlTextView;

import java.util.ArrayList;
import java.util.List;

public class SpaceAdapter extends RecyclerView.Adapter {

    private LayoutInflater mInflater;
    private List<SpaceQaEntity> mSpaceData = new ArrayList<>();
    private Context mContext;

    public SpaceAdapter(Context context, List<SpaceQaEntity> spaceList) {
        this.mContext  = context;
        // Keeps the caller's list itself in place of the empty default, so later changes to that
        // list show up once a notify call is made elsewhere.
        this.mSpaceData = spaceList;
        mInflater = LayoutInflater.from(context);

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QaItemHolder(mInflater.inflate(R.layout.group_item_qa_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        QaItemHolder viewHolder = (QaItemHolder) holder;
        viewHolder.mTitleTextView.setText(mSpaceData.get(position).question);
        viewHolder.mAnswerTextView.setTextSupportHtml(mSpaceData.get(position).answer);
    }


    @Override
    public int getItemViewType(int position) {
        // Defers to the base class, which returns 0, so every row shares the single QaItemHolder
        // type.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mSpaceData == null ? 0 : mSpaceData.size();
    }

    public static class QaItemHolder extends RecyclerView.ViewHolder {

        TextView mTitleTextView;
        HtmlTextView mAnswerTextView;

        public QaItemHolder(View itemView) {
            super(itemView);
            mTitleTextView = itemView.findViewById(R.id.qa_item_title);
            mAnswerTextView = itemView.findViewById(R.id.qa_item_answer);
        }
    }
}
