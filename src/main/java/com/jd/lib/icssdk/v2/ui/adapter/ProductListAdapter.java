/*
 * Shows a list of products, each as a row with name, price and picture, using a plain RecyclerView
 * adapter. Data enters only through setList, which swaps the list and redraws.
 */
package com.jd.lib.icssdk.v2.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.model.entity.Template.ProductListTemplateData;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.common.utils.JDImageUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ViewHolder> {
    private Context context;
    private List<ProductListTemplateData.TplDataBean.DataBean> list;

    public ProductListAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    /**
     * A null list is ignored and the previous rows stay; otherwise the caller's list is kept by
     * reference, not copied.
     */
    public void setList(List<ProductListTemplateData.TplDataBean.DataBean> list) {
        if (list != null) {
            this.list = list;
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.jd_ics_sdk_product_list_template_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Assumes position is within the current list, which holds as long as the list is changed
        // only through setList.
        ProductListTemplateData.TplDataBean.DataBean bean = list.get(position);

        holder.tvName.setText(bean.wareName);
        holder.tvPrise.setText(bean.price);

        // The same gray placeholder shows while the image loads and if the load fails.
        JDDisplayImageOptions options = new JDDisplayImageOptions();
        options.showImageOnFail(R.drawable.sh_grayplaceholder_big);
        options.showImageOnLoading(R.drawable.sh_grayplaceholder_big);
        JDImageUtils.displayImage(bean.imagePath, holder.ivPic, options);

        holder.btn_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        holder.btn_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the child views once per inflated row, so that binding does not search the view
     * tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView ivPic;
        public TextView tvName;
        public TextView tvTag;
        public TextView tvPrise;
        public TextView tvRate;
        public TextView btn_detail;
        public ImageView btn_cart;

        public ViewHolder(View itemView) {
            super(itemView);
            ivPic = (SimpleDraweeView) itemView.findViewById(R.id.iv_pic);
            tvName = (TextView) itemView.findViewById(R.id.product_name);
            tvTag = (TextView) itemView.findViewById(R.id.product_tag);
            tvPrise = (TextView) itemView.findViewById(R.id.product_prise);
            tvRate = (TextView) itemView.findViewById(R.id.product_rate);
            btn_detail = (TextView) itemView.findViewById(R.id.product_detail);
            btn_cart = (ImageView) itemView.findViewById(R.id.product_cart);
        }
    }
}
