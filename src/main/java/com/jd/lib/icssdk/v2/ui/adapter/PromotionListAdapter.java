/*
 * Feeds a RecyclerView with promotion entries, showing each entry's type name and a right-hand
 * description in one shared item layout. setDataList swaps in a new backing list and refreshes
 * every row. onBindViewHolder passes each entry to showGiftsOrNot, which builds the description
 * from the gift list for gift-type entries and uses the plain desc field for all others. The text
 * is built in the rightDesc field, which every bind overwrites.
 */
package com.jd.lib.icssdk.v2.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.model.entity.Template.JimiPromotionTemplateData;
import com.jd.lib.icssdk.v2.ui.adapter.viewholder.BasePromotionViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PromotionListAdapter extends RecyclerView.Adapter<BasePromotionViewHolder> {

    /**
     * Only entries whose type equals this value get a description assembled from their gifts;
     * every other type shows its desc field as is.
     */
    public static final String TYPE_GIFTS = "10";//赠品类型
    public static final String GIFT_DISPLAY = "1";//默认展示的赠品
    public static final String GIFT_ATTACHMENT = "1";//附件赠品

    private List<JimiPromotionTemplateData.Data> dataList;
    private Context mContext;
    private String rightDesc = "";

    public PromotionListAdapter(Context mContext) {
        this.mContext = mContext;
        dataList = new ArrayList<>();
    }

    /**
     * A null list is ignored and the previous list stays. A non-null list is stored by reference,
     * so later changes to it show up on the next refresh.
     */
    public void setDataList(List<JimiPromotionTemplateData.Data> list) {
        if (list != null) {
            dataList = list;
            notifyDataSetChanged();
        }
    }

    @Override
    public BasePromotionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.jd_ics_sdk_promotion_list_template_item, viewGroup, false);
        return new BasePromotionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BasePromotionViewHolder basePromotionViewHolder, int i) {
        JimiPromotionTemplateData.Data data = dataList.get(i);
        if (data != null) {
            basePromotionViewHolder.tv_type_name.setText(data.typeName);
            showGiftsOrNot(data, basePromotionViewHolder.itemView, basePromotionViewHolder);
        }
    }

    public void showGiftsOrNot(JimiPromotionTemplateData.Data data, View itemView, BasePromotionViewHolder viewHolder) {
        itemView.setVisibility(View.VISIBLE);
        if (TYPE_GIFTS.equals(data.type)) {
            List<JimiPromotionTemplateData.Gift> censusBeanList = data.gifts;
            if (censusBeanList == null) censusBeanList = new ArrayList<>();
            rightDesc = "";
            // Gifts whose giftType equals GIFT_ATTACHMENT are listed only when their display flag
            // also matches. All other gifts are always listed. Example: A (giftType "1", display
            // "1"), B (giftType "1", display "0"), C (giftType "2"), with no restriction, gives "
            // A C ". Note the leading space and the trailing space.
            for (int i = 0; i < censusBeanList.size(); i++) {
                if (GIFT_ATTACHMENT.equals(censusBeanList.get(i).giftType)) {//附件赠品
                    if (GIFT_DISPLAY.equals(censusBeanList.get(i).display)) {//内部字段为1
                        rightDesc = rightDesc + " " + censusBeanList.get(i).wareName;
                    }
                } else {
                    rightDesc = rightDesc + " " + censusBeanList.get(i).wareName;
                }
            }
            // A null or empty restriction is written back as "" on the entry itself, so the
            // appended tail is a single space rather than the text "null".
            if (TextUtils.isEmpty(data.giftRestrict)) data.giftRestrict = "";//为空时赋值为空串
            rightDesc = rightDesc + " " + data.giftRestrict;
        } else {
            itemView.setVisibility(View.VISIBLE);
            rightDesc = data.desc;
        }
        viewHolder.tv_desc.setText(rightDesc);
    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
