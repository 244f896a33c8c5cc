/*
 * Binds a right-hand chat row for an order the user sent, built from OrderCardTemplateData. init
 * keeps the ChattingState, inflates the layout and wires the reselect and avatar taps; update then
 * sets the time header, the user's avatar, the order number with one line per product id, and
 * whether reselect shows. Since update reads the views and the stored state that init sets up,
 * init must come first.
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
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.v2.common.MessageShowUitl;
import com.jd.lib.icssdk.v2.model.entity.Template.OrderCardTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatUpOrderEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.ui.IChattingUi;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.common.utils.JDImageUtils;

/**
 * Row of an order the user sent (template order_card), on the right: the order number and the
 * products of it. The newest such row also offers to choose another order, which opens the order
 * tab of the bottom window.
 */
public class ChatOrderUpTemplateView extends RelativeLayout implements IChatView {

    private TextView chatRightTime;
    private SimpleDraweeView userHeadPortrait;
    private TextView cardOrderNumber;
    private TextView cardOrderProducts;
    private TextView tvReselect;
    /**
     * Read on each update for the avatar address; may be null, which gives the placeholder.
     */
    private ChattingState chattingState;

    public ChatOrderUpTemplateView(Context context) {
        super(context);
    }

    public ChatOrderUpTemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void update(MessageShowBaseEntity entity) {
        // The time header needs both the entity's showTime flag and a packet to take the timestamp
        // from.
        if (entity.localState.showTime && entity.packet != null) {
            chatRightTime.setVisibility(VISIBLE);
            chatRightTime.setText(MessageShowUitl.getNewChatTime(entity.packet.timestamp));
        } else {
            chatRightTime.setVisibility(GONE);
        }
        JDDisplayImageOptions options = new JDDisplayImageOptions();
        options.showImageOnFail(R.drawable.user_head_portrait_icon);
        options.showImageForEmptyUri(getResources().getDrawable(R.drawable.user_head_portrait_icon));
        // A missing state passes an empty address, which the options turn into the default head
        // icon.
        JDImageUtils.displayImage(chattingState == null ? "" : chattingState.mUserAvatar, userHeadPortrait, options);

        // A template of another type or none at all gives the no-data text and hides the product
        // list.
        OrderCardTemplateData data = entity.templateData instanceof OrderCardTemplateData ? (OrderCardTemplateData) entity.templateData : null;
        if (data == null) {
            cardOrderNumber.setText(R.string.order_no_data);
            cardOrderProducts.setVisibility(GONE);
        } else {
            cardOrderNumber.setText(getContext().getString(R.string.orderNo) + data.orderId);
            // One line per product with a non-empty pid, joined by newlines; e.g. products "A",
            // null, "B" give the product label plus "A", a newline, then the label plus "B".
            StringBuilder products = new StringBuilder();
            if (data.products != null) {
                for (OrderCardTemplateData.Product product : data.products) {
                    if (product != null && !TextUtils.isEmpty(product.pid)) {
                        if (products.length() > 0) {
                            products.append('\n');
                        }
                        products.append(getContext().getString(R.string.productNo)).append(product.pid);
                    }
                }
            }
            cardOrderProducts.setText(products);
            // A list with no usable pid hides the view rather than showing an empty line.
            cardOrderProducts.setVisibility(products.length() > 0 ? VISIBLE : GONE);
        }
        // Only a ChatUpOrderEntity can carry the showReselect flag; every other entity hides the
        // option.
        boolean showReselect = entity instanceof ChatUpOrderEntity && ((ChatUpOrderEntity) entity).showReselect;
        tvReselect.setVisibility(showReselect ? VISIBLE : GONE);
    }

    @Override
    public void init(ChattingState chattingState) {
        // Stored before inflation so every later update can read the user's avatar from it.
        this.chattingState = chattingState;
        LayoutInflater.from(getContext()).inflate(R.layout.jd_ics_sdk_chat_layout_mode_card_order_templet, this);
        chatRightTime = (TextView) findViewById(R.id.chat_right_time);
        userHeadPortrait = (SimpleDraweeView) findViewById(R.id.user_head_portrait);
        cardOrderNumber = (TextView) findViewById(R.id.card_order_number);
        cardOrderProducts = (TextView) findViewById(R.id.card_order_products);
        tvReselect = (TextView) findViewById(R.id.tv_reselect);
        tvReselect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap does nothing when the hosting context does not implement IChattingUi.
                if (getContext() instanceof IChattingUi) {
                    ((IChattingUi) getContext()).showBottomDialog(0, false);
                }
            }
        });
        userHeadPortrait.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the user's own avatar opens the user info page.
                UIHelper.gotoUserInfoPage(getContext());
            }
        });
    }
}
