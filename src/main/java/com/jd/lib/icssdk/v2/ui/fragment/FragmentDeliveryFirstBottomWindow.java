/*
 * Shows a bottom sheet that lists the goods of one order from a JimiDeliveryFirstTemplateData
 * card; tapping a row opens that product's detail page by its wareId. The caller first calls
 * showBottomWindow, which builds the list adapter, and then shows the dialog; initView attaches
 * that adapter. Each row repeats the order number and submit time and adds the item's name, price,
 * image and stock state. Stock text equal to the goods_available string is drawn in red on the
 * "sure" background, and any other text in grey on the "cancel" background.
 */
package com.jd.lib.icssdk.v2.ui.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.v2.common.MessageShowUitl;
import com.jd.lib.icssdk.v2.model.entity.Template.JimiDeliveryFirstTemplateData;
import com.weltetia.common.utils.JDImageUtils;

import java.util.List;

public class FragmentDeliveryFirstBottomWindow extends DialogFragment {
    private ImageView ivClose;
    private TextView tv_tip;
    private ListView listView;
    private View clickView;
    /**
     * Refers to the same list as data.tplData.data; both the adapter and the row click read it.
     */
    List<JimiDeliveryFirstTemplateData.Data> listData;
    /**
     * Used both to inflate rows and to open the product page.
     */
    Context mContext;

    private BaseAdapter mAdapter;

    public static FragmentDeliveryFirstBottomWindow getInstance() {
        return new FragmentDeliveryFirstBottomWindow();
    }

    /**
     * The adapter exists only when data, tplData and its list are all non-null. Otherwise mAdapter
     * stays null and the list is given no adapter. mContext is also set only here.
     */
    public void showBottomWindow(Context context, JimiDeliveryFirstTemplateData data) {
        if (data != null && data.tplData != null && data.tplData.data != null) {
            mContext = context;
            listData = data.tplData.data;
            mAdapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    // A null list gives zero rows.
                    return listData == null ? 0 : listData.size();
                }

                @Override
                public Object getItem(int position) {
                    return listData.get(position);
                }

                @Override
                public long getItemId(int position) {
                    // The row position doubles as its id.
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Looks up the views only when a new row is inflated; recycled rows reuse the
                    // holder stored in their tag.
                    ViewHolder holder = null;
                    if (convertView == null) {
                        holder = new ViewHolder();
                        // Inflating with a null parent means the item root's layout params are not
                        // applied.
                        convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_delivery_first, null);
                        holder.tv_card_order_number = ((TextView) convertView.findViewById(R.id.card_order_number));
                        holder.tv_card_order_time = ((TextView) convertView.findViewById(R.id.card_order_time));
                        holder.tv_order_card_introduction = ((TextView) convertView.findViewById(R.id.order_card_introduction));
                        holder.tv_order_card_price = ((TextView) convertView.findViewById(R.id.order_card_price));
                        holder.tv_card_order_status = ((TextView) convertView.findViewById(R.id.card_order_status));
                        holder.order_card_img = (SimpleDraweeView) convertView.findViewById(R.id.order_card_img);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    JimiDeliveryFirstTemplateData.Data mData = (JimiDeliveryFirstTemplateData.Data) getItem(position);
                    // The order number and time come from the card's whole order, taken from the
                    // captured data argument, so every row shows the same values.
                    holder.tv_card_order_number.setText(mContext.getString(R.string.orderNo) + data.tplData.orderId);
                    holder.tv_card_order_time.setText(MessageShowUitl.timeLong2Str(data.tplData.dateSubmit));
                    holder.tv_order_card_introduction.setText(mData.wareName);
                    holder.tv_order_card_price.setText(mData.price);
                    JDImageUtils.displayImage(mData.imagePath, holder.order_card_img);
                    // The match is on the exact localized resource text, so any other stockState
                    // value, including null, gets the grey style.
                    if (mContext.getString(R.string.goods_available).equals(mData.stockState)) {
                        holder.tv_card_order_status.setBackgroundResource(R.drawable.jd_ics_sdk_tab_bottom_order_sure);
                        holder.tv_card_order_status.setTextColor(mContext.getResources().getColor(R.color.c_f23030));
                    } else {
                        holder.tv_card_order_status.setBackgroundResource(R.drawable.jd_ics_sdk_tab_bottom_order_cancle);
                        holder.tv_card_order_status.setTextColor(mContext.getResources().getColor(R.color.c_999999));
                    }
                    holder.tv_card_order_status.setText(mData.stockState);
                    return convertView;
                }
            };

        }
    }

    /**
     * Holds the six views of a row, so that recycled rows skip findViewById.
     */
    public final class ViewHolder {
        TextView tv_card_order_number;
        TextView tv_card_order_status;
        SimpleDraweeView order_card_img;
        TextView tv_order_card_introduction;
        TextView tv_order_card_price;
        TextView tv_card_order_time;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the dialog exists, so the dialog has no title and uses the BottomWindow
        // style.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomWindow);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_dialog_menu_more, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        tv_tip = (TextView) view.findViewById(R.id.tv_tip);
        listView = (ListView) view.findViewById(R.id.listView);
        ivClose = (ImageView) view.findViewById(R.id.iv_close);
        clickView = view.findViewById(R.id.click_view);
        // The tip text comes from a fixed resource, not from the card.
        tv_tip.setText(view.getContext().getString(R.string.deliveryFirstDialogTip));
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes listData, and its wareId opens the detail page; the
                // sheet stays open.
                JimiDeliveryFirstTemplateData.Data data = listData.get(position);
                UIHelper.gotoProductDetailPage(mContext, data.wareId);
            }
        });
        // The adapter is attached only here, so showBottomWindow has to run before the view is
        // created for the list to show anything.
        listView.setAdapter(mAdapter);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pins the dialog window to the bottom with no padding and fills the screen, as the cut
        // sheet does.
        Window win = getDialog().getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.getDecorView().setPadding(0, 0, 0, 0);
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
