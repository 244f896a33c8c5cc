/*
 * Fills an order confirmation card with title, address, order content, product name, receiver,
 * contact and product image, then lets the user ask to modify or confirm the order. Data comes
 * from typed OrderConfirmTemplateData when present; otherwise it is parsed later from the raw
 * packet's JSON body. init must run first, because it inflates the layout, finds the views and
 * stores the chat state the listeners use. update writes the shared orderId field, which both
 * button listeners read and send in EventBus events with the vendor id.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.common.ChattingEvent;
import com.jd.lib.icssdk.v2.model.entity.Template.OrderConfirmTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.common.utils.JDImageUtils;
import com.weltetia.jdsdk.mta.JDMtaUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;

import org.json.JSONObject;

public class ChatOrderConfirmTemplateView extends RelativeLayout implements IChatView {

    /**
     * Log tag for the update trace.
     */
    private final String TAG = "ChatOrderComfirmTemplateView";
    TextView tv_order_title_tip;
    TextView tv_order_message;
    TextView tv_order_count;
    TextView tv_order_recipients;
    TextView tv_order_recipients_number;
    TextView tv_address_txt_message;
    ChattingState mChattingState;
    SimpleDraweeView dv_order_card_img;
    /**
     * Written by whichever update path ran last, so button taps always act on the most recently
     * shown order.
     */
    String orderId;
    /**
     * The latest entity passed to update. The deferred parse compares against it to drop work for
     * an entity that has since been replaced.
     */
    private MessageShowBaseEntity mBoundEntity;
    private TextView tv_address_txt;
    private TextView tv_address_change;
    private TextView tv_address_confirm;
    /**
     * Set up in init with placeholder images; only the typed-data path passes these options when
     * loading the picture.
     */
    private JDDisplayImageOptions options = new JDDisplayImageOptions();
    public ChatOrderConfirmTemplateView(Context context) {
        super(context);
    }

    public ChatOrderConfirmTemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatOrderConfirmTemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void update(final MessageShowBaseEntity entity) {
        LogUtils.d(TAG, "update MessageShowBaseEntity:" + entity);
        mBoundEntity = entity;
        // Typed data is shown right away, on the calling thread.
        if (entity.templateData != null && entity.templateData instanceof OrderConfirmTemplateData) {
            OrderConfirmTemplateData orderConfirmTemplateData = (OrderConfirmTemplateData) entity.templateData;
            orderId = orderConfirmTemplateData.orderId;
            // Reports exposure once per entity, and only when the message is marked as cached. The
            // flag is stored on the entity, so rebinding does not repeat it.
            if (!entity.localState.hasExproMta && entity.localState.isCacheMessage) {
                entity.localState.hasExproMta = true;
                JDMtaUtils.onClickWithPageId(getContext(), "DongdongChat_OrderCofirmExpo", null, orderId + "", mChattingState.mVenderId, "DongdongChat_Main");
            }
            tv_order_title_tip.setText(orderConfirmTemplateData.title);
            tv_address_txt_message.setText(orderConfirmTemplateData.address);
            tv_order_count.setText(orderConfirmTemplateData.ordercontent);
            tv_order_message.setText(orderConfirmTemplateData.productName);
            tv_order_recipients.setText(getContext().getString(R.string.receiverPrefix) + orderConfirmTemplateData.receiver);
            tv_order_recipients_number.setText(getContext().getString(R.string.contactNumberPrefix) + orderConfirmTemplateData.contact);
            JDImageUtils.displayImage(orderConfirmTemplateData.productPic, dv_order_card_img, options);
        } else {
            // Without typed data, parsing is queued on the view's message queue with post, so it
            // runs after update has returned.
            post(new Runnable() {
                @Override
                public void run() {
                    // If update was called again with another entity before this ran (for example
                    // the view was reused), this stale run stops so it does not overwrite newer
                    // content.
                    if (entity != mBoundEntity) {
                        return;
                    }
                    //从原始消息数据解析
                    if (entity != null && entity.packet instanceof TcpDownAnswer) {
                        TcpDownAnswer downAnswer = (TcpDownAnswer) entity.packet;
                        if (downAnswer.body != null && downAnswer.body.data != null) {
                            try {
                                // Parsing body.data is the only step that can throw here. On a
                                // parse error no view is touched, and orderId keeps its earlier
                                // value.
                                JSONObject data = new JSONObject(downAnswer.body.data);
                                // optString with "" as the default means a missing key shows empty
                                // text; the receiver and contact lines then show only their
                                // prefix.
                                String orderContent = data.optString("ordercontent", "");
                                String title = data.optString("title", "");
                                String receiverName = data.optString("receiver", "");
                                String address = data.optString("address", "");
                                String productPic = data.optString("productPic", "");
                                String contact = data.optString("contact", "");
                                String productName = data.optString("productName", "");
                                orderId = data.optString("orderId", "");
                                tv_order_title_tip.setText(title);
                                tv_address_txt_message.setText(address);
                                tv_order_count.setText(orderContent);
                                tv_order_message.setText(productName);
                                tv_order_recipients.setText(getContext().getString(R.string.receiverPrefix) + receiverName);
                                tv_order_recipients_number.setText(getContext().getString(R.string.contactNumberPrefix) + contact);
                                // Unlike the typed path, this load passes no options, so the
                                // placeholders set in init do not apply.
                                JDImageUtils.displayImage(productPic, dv_order_card_img);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });

        }


    }

    @Override
    public void init(final ChattingState mChattingState) {
        this.mChattingState = mChattingState;
        LayoutInflater.from(getContext()).inflate(R.layout.chat_item_order_confirm, this);
        tv_order_title_tip = (TextView) findViewById(R.id.order_title_tip);
        tv_order_message = (TextView) findViewById(R.id.order_message);
        tv_order_count = (TextView) findViewById(R.id.order_count);
        tv_order_recipients = (TextView) findViewById(R.id.order_recipients);
        tv_order_recipients_number = (TextView) findViewById(R.id.order_recipients_number);
        tv_address_txt = (TextView) findViewById(R.id.address_txt);
        tv_address_txt_message = (TextView) findViewById(R.id.address_txt_message);
        tv_address_change = (TextView) findViewById(R.id.address_change);
        tv_address_confirm = (TextView) findViewById(R.id.address_confirm);
        dv_order_card_img = (SimpleDraweeView) findViewById(R.id.order_card_img);
        // Null vendor or order ids become "" in the event params, but tracking gets the raw
        // values. The event carries the chat's EVENT_ID, the name "order_modify_request" and the
        // value 0.
        tv_address_change.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String mVenderId = mChattingState.mVenderId;
                Map<String, String> params = new HashMap<>();
                params.put("venderId", mVenderId == null ? "" : mVenderId);
                params.put("orderId", orderId == null ? "" : orderId);
                JDMtaUtils.onClickWithPageId(getContext(), "DongdongChat_Ordermodify", null, orderId, mVenderId, "DongdongChat_Main");
                EventBus.getDefault().post(new ChattingEvent(ChatOrderConfirmTemplateView.this.mChattingState.EVENT_ID, "order_modify_request", params, 0));
            }
        });
        // Mirrors the modify button but logs "DongdongChat_OrderCofirm" and posts
        // "order_confirm_request".
        tv_address_confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String mVenderId = mChattingState.mVenderId;
                Map<String, String> params = new HashMap<>();
                params.put("venderId", mVenderId == null ? "" : mVenderId);
                params.put("orderId", orderId == null ? "" : orderId);
                JDMtaUtils.onClickWithPageId(getContext(), "DongdongChat_OrderCofirm", null, orderId, mVenderId, "DongdongChat_Main");
                EventBus.getDefault().post(new ChattingEvent(ChatOrderConfirmTemplateView.this.mChattingState.EVENT_ID, "order_confirm_request", params, 0));
            }
        });
        // The same gray placeholder is used when a load fails and when the picture URI is empty.
        options.showImageOnFail(R.drawable.sh_grayplaceholder_big);
        options.showImageForEmptyUri(getResources().getDrawable(R.drawable.sh_grayplaceholder_big));
    }

}
