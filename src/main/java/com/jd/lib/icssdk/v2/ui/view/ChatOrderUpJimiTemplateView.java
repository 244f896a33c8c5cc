/*
 * Fills a centred order card from OrderCardJImiTemplateData when a chat message carries it, and
 * hides the card's container otherwise. init inflates the layout and looks up the child views, and
 * update writes the order and goods fields into them, so init has to run before the first update.
 * Each update also replaces the container's click listener, so a tap opens the goods address of
 * the data bound last.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.common.MessageShowUitl;
import com.jd.lib.icssdk.v2.model.entity.Template.OrderCardJImiTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.common.utils.JDImageUtils;

/**
 * Card of the single order the user chose to ask about (template single_order_list), centred in
 * the chat like the single service ticket: order number, submit time and state, and the goods
 * with picture, name, price and count. A tap on the goods opens them.
 */
public class ChatOrderUpJimiTemplateView extends RelativeLayout implements IChatView {

    /**
     * These fields stay null until init runs; update dereferences all of them.
     */
    private TextView cardOrderNumber;
    private TextView cardOrderTime;
    private TextView cardOrderStatus;
    private SimpleDraweeView cardImg;
    private TextView cardIntroduction;
    private TextView goodsCardPrice;
    private View container;

    public ChatOrderUpJimiTemplateView(Context context) {
        super(context);
    }

    public ChatOrderUpJimiTemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void update(MessageShowBaseEntity entity) {
        // A null template fails instanceof too, so missing or foreign data hides the whole card
        // instead of leaving the values of an earlier binding on screen.
        if (!(entity.templateData instanceof OrderCardJImiTemplateData)) {
            container.setVisibility(GONE);
            return;
        }
        container.setVisibility(VISIBLE);
        final OrderCardJImiTemplateData data = (OrderCardJImiTemplateData) entity.templateData;
        // The order number is the localized label with the id appended as is; a null id prints as
        // the text "null".
        cardOrderNumber.setText(getContext().getString(R.string.orderNo) + data.orderId);
        // A submit time of zero or below counts as unknown and clears the field, so a reused view
        // does not keep the previous order's time.
        cardOrderTime.setText(data.dateSubmit > 0 ? MessageShowUitl.timeLong2Str(data.dateSubmit) : "");
        cardOrderStatus.setText(data.orderStateName);
        cardIntroduction.setText(data.wareName);
        String price = MessageShowUitl.formatPrise(data.price);
        // The count is appended only when present, e.g. amount "2" turns the formatted price into
        // that price followed by " x2".
        if (!TextUtils.isEmpty(data.amount)) {
            price = price + " x" + data.amount;
        }
        goodsCardPrice.setText(price);
        JDDisplayImageOptions options = new JDDisplayImageOptions();
        // The same grey placeholder covers both a failed load and an empty image address.
        options.showImageOnFail(R.drawable.sh_grayplaceholder_big);
        options.showImageForEmptyUri(getResources().getDrawable(R.drawable.sh_grayplaceholder_big));
        JDImageUtils.displayImage(data.imagePath, cardImg, options);
        // The listener captures this binding's data, and setting it again on each update keeps a
        // recycled card from opening the previous goods.
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageShowUitl.jumpWebActivity(getContext(), data.wareUrl);
            }
        });
    }

    @Override
    public void init(ChattingState chattingState) {
        LayoutInflater.from(getContext()).inflate(R.layout.jd_ics_sdk_chat_layout_mode_card_single_order_products_list_templet, this);
        container = findViewById(R.id.card_order_container);
        cardOrderNumber = (TextView) findViewById(R.id.card_order_number);
        cardOrderTime = (TextView) findViewById(R.id.card_order_time);
        cardOrderStatus = (TextView) findViewById(R.id.card_order_status);
        cardImg = (SimpleDraweeView) findViewById(R.id.card_img);
        cardIntroduction = (TextView) findViewById(R.id.card_introduction);
        goodsCardPrice = (TextView) findViewById(R.id.goods_card_price);
    }
}
