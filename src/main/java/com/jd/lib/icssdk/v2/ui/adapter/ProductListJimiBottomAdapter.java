/*
 * Shows a product list in a bottom window and sends the product the user picks. A row tap goes
 * first to dispatchItemClick; when no OnItemClickListener is set, it instead calls the
 * RecyclerViewItemClickListener and sends the product through MessageSendUtil, using entity and
 * chattingState. Each bind also formats the self-run label, name, price and applause rate, and
 * wires a second tap target that opens the product page. The product list is held by reference and
 * shared with the getters and the caller.
 */
package com.jd.lib.icssdk.v2.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.common.MessageSendUtil;
import com.jd.lib.icssdk.v2.common.MessageShowUitl;
import com.jd.lib.icssdk.v2.listener.RecyclerViewItemClickListener;
import com.jd.lib.icssdk.v2.model.entity.Template.ProductListTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownJimiProductListEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.ui.adapter.viewholder.BaseProductListBottomHolder;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.common.utils.JDImageUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductListJimiBottomAdapter extends RecyclerView.Adapter<BaseProductListBottomHolder> {

    Context context;
    private String TAG = ProductListJimiBottomAdapter.class.getSimpleName();
    private List<ProductListTemplateData.TplDataBean.DataBean> productBeanList = new ArrayList<>();
    RecyclerViewItemClickListener listener;
    MessageShowBaseEntity entity;
    ChattingState chattingState;

    /**
     * Leaves entity, chattingState and listener null; a row tap then needs an OnItemClickListener
     * set, because the fallback path uses listener and entity.
     */
    public ProductListJimiBottomAdapter(Context context) {
        super();
        this.context = context;
    }

    public ProductListJimiBottomAdapter(Context context, MessageShowBaseEntity entity,ChattingState chattingState,List<ProductListTemplateData.TplDataBean.DataBean> productBeanList) {
        super();
        this.context = context;
        this.entity = entity;
        this.productBeanList = productBeanList;
        this.chattingState = chattingState;
    }

    public List<ProductListTemplateData.TplDataBean.DataBean> getProductBeanList() {
        return productBeanList;
    }

    /**
     * 重新设置数据源
     */
    public void setProductBeanList(List<ProductListTemplateData.TplDataBean.DataBean> productBeanList) {
        // Does not notify, so the caller must refresh the rows itself.
        this.productBeanList = productBeanList;
    }

    public void addFlowsBeen(List<ProductListTemplateData.TplDataBean.DataBean> list) {
        // Appends to the list currently held, which may be the caller's own list, then redraws all
        // rows.
        this.productBeanList.addAll(this.productBeanList.size(), list);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(final RecyclerViewItemClickListener listener) {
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

    OnItemClickListener onItemClickListener;

    /**
     * Once this listener is set, a row tap goes to it instead of the row's own action.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public List<ProductListTemplateData.TplDataBean.DataBean> getProductList() {
        return productBeanList;
    }

    /**
     * Hands a row tap to onItemClickListener, with v tagged for the row; false when none is set.
     */
    final boolean dispatchItemClick(View v, int position) {
        if (onItemClickListener == null) {
            return false;
        }
        // The tag is set before the callback, so the listener can read the bound position from v.
        v.setTag(new ViewHolder(position));
        onItemClickListener.onItemClick(v, position);
        return true;
    }


    @Override
    public BaseProductListBottomHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.jd_ics_sdk_chat_layout_mode_card_goods_list_item_dialog_templet, viewGroup, false);
        BaseProductListBottomHolder holder = new BaseProductListBottomHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseProductListBottomHolder holder, final int i) {
        final ProductListTemplateData.TplDataBean.DataBean bean = productBeanList.get(i);

        // Set again on each bind, so a recycled holder's click acts on the bean and position of
        // the row it is now bound to.
        holder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window's listener takes the pick (and sends it) when set; its text view
                // stands for the row.
                if (dispatchItemClick(holder.productCardIntroduction, i)) return;
                // This fallback needs setOnItemClickListener(RecyclerViewItemClickListener) to
                // have been called first. The send also needs entity to be a
                // ChatDownJimiProductListEntity, since it is cast here.
                listener.OnItemClick(i);
                MessageSendUtil.sendProductMsg((ChatDownJimiProductListEntity) entity, chattingState, bean);
            }
        });

        /*商品头像*/
        JDDisplayImageOptions options = new JDDisplayImageOptions();
        options.showImageOnFail(R.drawable.sh_grayplaceholder_big);
        options.showImageForEmptyUri(context.getResources().getDrawable(R.drawable.sh_grayplaceholder_big));
        JDImageUtils.displayImage(bean.imagePath, holder.productCardImg, options);

        /*商品点赞信息*/
        holder.goodsPraiseDetailContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageShowUitl.jumpWebActivity(context, bean.wareUrl);
                listener.OnItemClick(i);
            }
        });
        //自营 标签
        if (bean.selfBusiness) {
            holder.productLebal.setVisibility(View.VISIBLE);
            holder.productLebal.setText("自营");
            holder.productLebal.setTextColor(context.getResources().getColor(R.color.c_ffffff));
            holder.productLebal.setBackgroundResource(R.drawable.jd_ics_sdk_card_single_product_white_bg);
        } else {
            // INVISIBLE rather than GONE keeps the label's space, so rows line up whether or not
            // the product is self-run.
            holder.productLebal.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(bean.wareName)) {
            holder.productCardIntroduction.setText(bean.wareName);
        } else {
            holder.productCardIntroduction.setText(context.getResources().getString(R.string.nodata_now));
        }
        if (!TextUtils.isEmpty(bean.price)) {
            holder.goodsCardPrice.setVisibility(View.VISIBLE);
            try {
                // "-1" marks a product with no price data. A price starting with a digit, such as
                // "59.90", becomes "¥59.90". Any other text is shown as is, and any exception
                // while formatting also falls back to the raw text.
                if ("-1".equals(bean.price)) {
                    holder.goodsCardPrice.setText(context.getResources().getString(R.string.order_no_data_price));
                } else if (Character.isDigit(bean.price.charAt(0))) {
                    holder.goodsCardPrice.setText("¥" + bean.price);
                } else {
                    holder.goodsCardPrice.setText(bean.price);
                }
            } catch (Exception e) {
                holder.goodsCardPrice.setText(bean.price);
            }
        } else {
            // A null or empty price shows the no-price string.
            holder.goodsCardPrice.setText(context.getResources().getString(R.string.order_no_price));
        }

        //商品评论
        if (!TextUtils.isEmpty(bean.applauseRate)) {
            holder.goodsPraiseLevel.setVisibility(View.VISIBLE);
            // The rate is substituted into the applause_rate format string; an empty rate hides
            // the view but keeps its space.
            holder.goodsPraiseLevel.setText(String.format(context.getResources().getString(R.string.applause_rate), bean.applauseRate));
        } else {
            holder.goodsPraiseLevel.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return productBeanList.size();
    }

    /**
     * Returns the bean at i as a plain Object; an index outside the list throws.
     */
    public Object getItemObject(int i){
        return productBeanList.get(i);
    }
}
