/*
 * Shows PackListJimiTemplateData DataBean items as rows with order number, submit date, image,
 * ware name and packing list. The four-argument constructor keeps the caller's list as
 * packsBeanList, and the one-argument constructor starts with an empty list. A tap goes to
 * OnItemClickListener when one is set. Otherwise it opens bean.wareUrl through
 * MessageShowUitl.jumpWebActivity and then tells the RecyclerViewItemClickListener the position.
 */
package com.jd.lib.icssdk.v2.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.common.MessageShowUitl;
import com.jd.lib.icssdk.v2.listener.RecyclerViewItemClickListener;
import com.jd.lib.icssdk.v2.model.entity.Template.PackListJimiTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.ui.adapter.viewholder.BasePackListBottomHolder;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.common.utils.JDImageUtils;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.ics.utils.DateUtils;

public class PackListJimiBottomAdapter extends RecyclerView.Adapter<BasePackListBottomHolder> {

    private String TAG = PackListJimiBottomAdapter.class.getSimpleName();

    private final String URL_PRE = "https://img10.360buyimg.com/n0/s200x200_"; //默认加载图片的前缀

    RecyclerViewItemClickListener listener;

    /**
     * Backing list for every row; getOrdersBeanList and getPackList both return this same list.
     */
    private List<PackListJimiTemplateData.TplDataBean.DataBean> packsBeanList = new ArrayList<>();
    Context context;
    private MessageShowBaseEntity entity;
    private ChattingState chattingState;

    public PackListJimiBottomAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the passed list itself, so appends through addOrdersBeanList also change the caller's
     * list.
     */
    public PackListJimiBottomAdapter(Context context, ChattingState chattingState, MessageShowBaseEntity entity, List<PackListJimiTemplateData.TplDataBean.DataBean> packsBeanList) {
        this.context = context;
        this.entity = entity;
        this.chattingState = chattingState;
        this.packsBeanList = packsBeanList;
    }


    public List<PackListJimiTemplateData.TplDataBean.DataBean> getOrdersBeanList() {
        return packsBeanList;
    }

    /**
     * Swaps the list without notifyDataSetChanged, so visible rows change only after a later
     * refresh.
     */
    public void setOrdersBeanList(List<PackListJimiTemplateData.TplDataBean.DataBean> ordersBeanLists) {
        this.packsBeanList = ordersBeanLists;
    }

    //加载更多
    public void addOrdersBeanList(List<PackListJimiTemplateData.TplDataBean.DataBean> waresBeans) {
        // Inserting at size() appends at the end, and notifyDataSetChanged rebinds every row.
        packsBeanList.addAll(packsBeanList.size(), waresBeans);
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
     * Null until set; while null, a tap opens the ware's web page.
     */
    OnItemClickListener onItemClickListener;

    /**
     * Once this listener is set, a row tap goes to it instead of the row's own action.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public List<PackListJimiTemplateData.TplDataBean.DataBean> getPackList() {
        return packsBeanList;
    }

    /**
     * Hands a row tap to onItemClickListener, with v tagged for the row; false when none is set.
     */
    final boolean dispatchItemClick(View v, int position) {
        if (onItemClickListener == null) {
            return false;
        }
        v.setTag(new ViewHolder(position));
        onItemClickListener.onItemClick(v, position);
        return true;
    }


    @Override
    public BasePackListBottomHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every viewType inflates the same layout; attachToRoot is false because RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.jd_ics_sdk_chat_layout_mode_card_single_order_products_detail_list_item_dialog_templet, parent, false);
        BasePackListBottomHolder packListBottomHolder = new BasePackListBottomHolder(view);
        return packListBottomHolder;
    }

    @Override
    public void onBindViewHolder(BasePackListBottomHolder holder, final int position) {
        // The click handler below captures this bind-time position.
        final PackListJimiTemplateData.TplDataBean.DataBean bean = packsBeanList.get(position);

        //订单号
        holder.cardOrderNumber.setText(TextUtils.isEmpty(bean.orderId) ? context.getResources().getString(R.string.nodata_now)
                : String.format(context.getResources().getString(R.string.tab_order), bean.orderId + ""));
        //订单时间
        holder.cardOrderTime.setText(DateUtils.getFromatDate(bean.dateSubmit + "", "yyyy-MM-dd HH:mm"));
        // Both a failed load and an empty URI fall back to the grey placeholder.
        JDDisplayImageOptions options = new JDDisplayImageOptions();
        options.showImageOnFail(R.drawable.sh_grayplaceholder_big);
        options.showImageForEmptyUri(context.getResources().getDrawable(R.drawable.sh_grayplaceholder_big));
        // imagePath is read with no empty check, so it must be non-null here. For example,
        // jfs/a.jpg gets URL_PRE in front, while a full URL passes through unchanged.
        String imageUrlCode = bean.imagePath.indexOf("jfs") == 0
                ? (URL_PRE + bean.imagePath) : bean.imagePath;
        JDImageUtils.displayImage(imageUrlCode, holder.orderCardImg, options); //图片
        holder.orderCardIntroduction.setText(TextUtils.isEmpty(bean.wareName) ? context.getResources().getString(R.string.nodata_now)
                : bean.wareName);//订单简介


        //包装清单
        holder.orderCardDetail.setText(TextUtils.isEmpty(bean.packingList) ? context.getResources().getString(R.string.nodata_now)
                : context.getResources().getString(R.string.pack_menu) + bean.packingList);


        //item点击
        holder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window's listener takes the pick (and sends it) when set; its text view
                // stands for the row.
                if (dispatchItemClick(holder.orderCardIntroduction, position)) return;
                // Opens the ware page first, then tells listener, which is called without a null
                // check.
                MessageShowUitl.jumpWebActivity(context, bean.wareUrl);
                listener.OnItemClick(position);
            }
        });
    }


    @Override
    public int getItemCount() {
        return packsBeanList.size();
    }

    public Object getItemObject(int position) {
        // Returns the raw DataBean; a position outside the list throws IndexOutOfBoundsException.
        return packsBeanList.get(position);
    }


}
