/*
 * Shows the order card waiting to be sent, driven by the chattingState stored in init and by the
 * entity's dataType. init must run before update, because it stores the state and inflates the
 * layout that fills the four view fields. Each update picks one of three states: complete shows
 * the send button; an error or a failed request shows the no-data text; anything else shows a
 * loading text and posts a request for the order. The answer to that request changes dataType, so
 * a later update lands in another branch.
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
import com.jd.lib.icssdk.v2.common.ChattingEvent;
import com.jd.lib.icssdk.v2.model.entity.PopDialog;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.common.utils.JDImageUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Card of the order the chat was opened for, waiting to be sent, on the right. It first has the
 * order checked with the server (requestTemplateDataCardOrder_start); while that runs it says so,
 * a failure says the order could not be loaded, and a found order gets the send action, which
 * sends it as an order card (sendTemplateOrderData).
 */
public class ChatOrderSendTemplateView extends RelativeLayout implements IChatView {

    private SimpleDraweeView userHeadPortrait;
    private TextView cardOrderNumber;
    private TextView cardOrderStatus;
    private TextView sendOrder;
    /**
     * Set only by init; update falls back to an empty avatar and no order id when it is null.
     */
    private ChattingState chattingState;

    public ChatOrderSendTemplateView(Context context) {
        super(context);
    }

    public ChatOrderSendTemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void update(final MessageShowBaseEntity entity) {
        JDDisplayImageOptions options = new JDDisplayImageOptions();
        options.showImageOnFail(R.drawable.user_head_portrait_icon);
        options.showImageForEmptyUri(getResources().getDrawable(R.drawable.user_head_portrait_icon));
        // An empty URI shows the default portrait, and so does a failed load.
        JDImageUtils.displayImage(chattingState == null ? "" : chattingState.mUserAvatar, userHeadPortrait, options);

        final String orderId = chattingState == null ? null : chattingState.mOrderId;
        // With no order id, the label is shown with nothing after it.
        cardOrderNumber.setText(getContext().getString(R.string.orderNo) + (orderId == null ? "" : orderId));
        // Hidden first so that only the complete branch shows it; both other branches leave it
        // gone.
        sendOrder.setVisibility(GONE);
        if (entity.dataType == MessageShowBaseEntity.TYPE_DATA_COMPLETE) {
            cardOrderStatus.setVisibility(GONE);
            sendOrder.setVisibility(VISIBLE);
            sendOrder.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sent order holds only the stored orderId and a single product whose pid
                    // is chattingState.mPid.
                    PopDialog.GetOrderListData.Result order = new PopDialog.GetOrderListData.Result();
                    order.orderId = orderId;
                    PopDialog.GetOrderListData.Products product = new PopDialog.GetOrderListData.Products();
                    product.pid = chattingState.mPid;
                    order.products = new ArrayList<>();
                    order.products.add(product);
                    ChattingEvent event = new ChattingEvent(chattingState.EVENT_ID, "sendTemplateOrderData");
                    event.orderData = order;
                    EventBus.getDefault().post(event);
                }
            });
        } else if (entity.dataType == MessageShowBaseEntity.TYPE_DATA_ERROR || entity.requestTemplateDataFail) {
            cardOrderStatus.setText(R.string.order_no_data);
            cardOrderStatus.setVisibility(VISIBLE);
        } else {
            cardOrderStatus.setText(R.string.ics_tab_data_getting);
            cardOrderStatus.setVisibility(VISIBLE);
            // With an empty order id nothing is requested, so the card stays on the loading text.
            if (!TextUtils.isEmpty(orderId)) {
                // Asked after this bind; the answer sets dataType and redraws the row.
                post(new Runnable() {
                    @Override
                    public void run() {
                        ChattingEvent event = new ChattingEvent(chattingState.EVENT_ID, "requestTemplateDataCardOrder_start");
                        event.entity = entity;
                        event.chattingState = chattingState;
                        // orderId is the final value read when update ran, not read again from
                        // chattingState when the runnable executes.
                        event.orderId = orderId;
                        EventBus.getDefault().post(event);
                    }
                });
            }
        }
    }

    @Override
    public void init(ChattingState chattingState) {
        this.chattingState = chattingState;
        // Inflated into this view so that the findViewById calls below find its children; calling
        // update before init would use null fields.
        LayoutInflater.from(getContext()).inflate(R.layout.jd_ics_sdk_chat_layout_mode_card_order_send_templet, this);
        userHeadPortrait = (SimpleDraweeView) findViewById(R.id.user_head_portrait);
        cardOrderNumber = (TextView) findViewById(R.id.card_order_number);
        cardOrderStatus = (TextView) findViewById(R.id.card_order_status);
        sendOrder = (TextView) findViewById(R.id.send_order);
    }
}
