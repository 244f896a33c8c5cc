/*
 * Shows one after-sales service ticket card sent by the user, with ticket number, submit time,
 * product name, order number and product image. init inflates the card layout into this
 * RelativeLayout, caches its views and places the card, centered, in a left-style chat bubble.
 * update then fills those views from the entity's template data, so init must come first.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.common.MessageShowUitl;
import com.jd.lib.icssdk.v2.model.entity.Template.JimiSingleServiceTicketTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownSingleServiceTicketEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.weltetia.common.utils.JDImageUtils;

/**
 *
 * @ClassName: 我发送的单个电子售后服务关联售后单view
 */
public class ChatUpSingleServiceTicketView extends RelativeLayout implements
        IChatView<ChatDownSingleServiceTicketEntity> {
    private TextView tv_card_service_ticket_number;
    private TextView tv_card_service_ticket_time;
    private TextView tv_service_ticket_card_introduction;
    private TextView tv_service_ticket_card_order;
    private SimpleDraweeView service_ticket_card_img;
    private View root;
    /**
     * The constructor's context, kept to read the label strings in update.
     */
    private Context mContext;

    public ChatUpSingleServiceTicketView(Context context) {
        super(context);
        mContext = context;
    }

    public ChatUpSingleServiceTicketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ChatUpSingleServiceTicketView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    public void update(ChatDownSingleServiceTicketEntity entity) {
        // Only template data of type JimiSingleServiceTicketTemplateData is shown; for any other
        // data or a null entity the card keeps the texts and image from the previous update.
        if (null != entity && entity.templateData instanceof JimiSingleServiceTicketTemplateData) {
            JimiSingleServiceTicketTemplateData jimiSingleServiceTicketTemplateData = (JimiSingleServiceTicketTemplateData) entity.templateData;
            // 售后单号
            tv_card_service_ticket_number.setText(mContext.getString(R.string.serviceTicketNo) + jimiSingleServiceTicketTemplateData.afsId);
            // 售后单创建的时间
            tv_card_service_ticket_time.setText(MessageShowUitl.timeLong2Str(jimiSingleServiceTicketTemplateData.dateSubmit));
            // 商品名称
            tv_service_ticket_card_introduction.setText(jimiSingleServiceTicketTemplateData.wareName);
            // 订单号
            tv_service_ticket_card_order.setText(mContext.getString(R.string.orderNo) + jimiSingleServiceTicketTemplateData.orderId);
            // The product image is loaded from imagePath into the drawee view without display
            // options, so no fallback image is set here.
            JDImageUtils.displayImage(jimiSingleServiceTicketTemplateData.imagePath, service_ticket_card_img);
        }
    }

    @Override
    public void init(ChattingState chattingState) {
        // Fills the parent's width and wraps content height; these are plain ViewGroup params, so
        // no margins are set for the row.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);

        // Inflates into this view, so the card becomes its child; calling init twice would add a
        // second card.
        LayoutInflater.from(getContext()).inflate(R.layout.list_item_service_ticket, this);

        tv_card_service_ticket_number = (TextView) findViewById(R.id.card_service_ticket_number);
        tv_card_service_ticket_time = (TextView) findViewById(R.id.card_service_ticket_time);
        tv_service_ticket_card_introduction = (TextView) findViewById(R.id.service_ticket_card_introduction);
        tv_service_ticket_card_order = (TextView) findViewById(R.id.service_ticket_card_order);
        service_ticket_card_img = (SimpleDraweeView) findViewById(R.id.service_ticket_card_img);
        root = findViewById(R.id.service_ticket_card_content_container);
        // The card container gets the left-side chat bubble background.
        root.setBackgroundResource(R.drawable.jd_ics_sdk_mode_chat_left_bg);
        // Centering is applied only when the container's params are RelativeLayout params;
        // otherwise its position is left as the layout defines it. The params are set back so the
        // new rule takes effect on the next layout pass.
        if (root.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) root.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            root.setLayoutParams(layoutParams);
        }
    }
}
