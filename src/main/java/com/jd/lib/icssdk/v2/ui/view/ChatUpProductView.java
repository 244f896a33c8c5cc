/*
 * Renders a chat row for a product message sent by the user. init inflates the right-aligned text
 * row, caches its child views and stores the chat state, so it must run before update. update
 * draws the message as a product card with image, name and price. Clicking the card opens the
 * product details, and clicking the send button posts an event to send the link as text. A live
 * message reports its exposure once, and the card replaces the text bubble in the row. Other
 * renderers show either a placeholder card or a plain link bubble with send status, and both can
 * queue a template check on the UI thread.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.utils.SmileyParser;
import com.jd.lib.icssdk.v2.common.ChattingEvent;
import com.jd.lib.icssdk.v2.common.MessageShowUitl;
import com.jd.lib.icssdk.v2.model.entity.Template.ProductTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.common.utils.JDImageUtils;
import com.weltetia.jdsdk.mta.JDMtaUtils;

import de.greenrobot.event.EventBus;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAsk;

/**
 * 上行商品消息的Item
 *
 */
public class ChatUpProductView extends RelativeLayout implements IChatView {
    
    private TextView chatRightText;
    private ImageView retrySendMessage;
    private SimpleDraweeView userHeadPortrait;
    private TextView chatRightTime;
    private LinearLayout chatRightContainer;
    private LinearLayout templetContainer;
    private FrameLayout viewContainer;
    /**
     * Set in init. The card's click handlers and the exposure report read mVenderId from it.
     */
    ChattingState chattingState;
    
    private Context context;
    /**
     * Copied from the chat state each time the link bubble renders, then loaded as the avatar
     * image.
     */
    private String avatarUserUrl;
    
    public ChatUpProductView(Context context) {
        super(context);
        this.context = context;
    }
    
    public ChatUpProductView(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
    }
    
    public ChatUpProductView(Context context, AttributeSet attr, int defstyleAttr) {
        super(context, attr, defstyleAttr);
        this.context = context;
    }
    
    @Override
    public void update(MessageShowBaseEntity entity) {
        BaseMessage baseMessage = entity.packet;
        
        renderProductionCardView(entity);
    }
    
    /**
     * 渲染 商品链接卡片
     *
     */
    private void renderProductionCardView(final MessageShowBaseEntity entity) {
        // A new card is inflated on every update and replaces whatever the container held, so
        // listeners from an earlier bind go away with the old card.
        View productionCardView = LayoutInflater.from(getContext()).inflate(R.layout.jd_ics_sdk_chat_layout_mode_card_product_templet, null);
        RelativeLayout product_templat_container = (RelativeLayout)productionCardView.findViewById(R.id.product_templat_container);
        SimpleDraweeView product_card_img = (SimpleDraweeView)productionCardView.findViewById(R.id.product_card_img);
        TextView product_card_introduction = (TextView)productionCardView.findViewById(R.id.product_card_introduction);
        TextView product_card_price = (TextView)productionCardView.findViewById(R.id.product_card_price);
        LinearLayout send_product_container = (LinearLayout)productionCardView.findViewById(R.id.send_product_container);
        
        // Any exception while binding is swallowed and leaves the card partly filled. Examples are
        // a template of another type or a price that is not a number. The exposure report and the
        // container swap below still run.
        try {
            final ProductTemplateData templateData = (ProductTemplateData)entity.templateData;
            // load img
            JDDisplayImageOptions options = new JDDisplayImageOptions();
            // The same gray placeholder appears both when the image fails to load and when the URL
            // is empty.
            options.showImageOnFail(R.drawable.sh_grayplaceholder_big);
            options.showImageForEmptyUri(getResources().getDrawable(R.drawable.sh_grayplaceholder_big));
            if (templateData != null) {
                JDImageUtils.displayImage(templateData.imgurl, product_card_img, options);
                
                product_card_introduction.setText(templateData.name);
                // An empty price2, or a value of 0 or less, shows the no-price text. For example
                // "0" shows no price, while "12.5" shows "¥12.5". A value such as "abc" makes
                // Float.valueOf throw, and the catch below ends binding at this point.
                if (!TextUtils.isEmpty(templateData.price2)) {
                    if (Float.valueOf(templateData.price2) <= 0) {
                        product_card_price.setText(getContext().getResources().getString(R.string.order_no_price));
                    } else {
                        product_card_price.setText("¥" + templateData.price2);
                    }
                } else {
                    product_card_price.setText(getContext().getResources().getString(R.string.order_no_price));
                }
                
                // Held in a final local so both click listeners use the same product URL, one to
                // navigate and one to send.
                final String url = templateData.url;// 商品详情URL
                product_templat_container.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Navigation happens only if a product id can be taken from the URL. The
                        // click report that follows labels the product id as the initial type when
                        // msgState is 10 and as the basic type otherwise.
                        jumpWebActivity(url);
                        
                        // 商品详情点击上报
                        JDMtaUtils.onClickWithPageId(getContext(),
                                "DongdongChat_WareCardSku",
                                entity.msgState != null && entity.msgState.state == 10 ? templateData.pid + "初始类型" : templateData.pid + "基础类型",
                                "",
                                chattingState.mVenderId,
                                "DongdongChat_Main");
                    }
                });
                
                // 发送按钮
                if (entity.msgState != null) {
                    // Only state 10 shows the send button. Every other state hides it, but the
                    // listener is attached either way. With a null msgState the button keeps its
                    // layout's visibility and gets no listener.
                    if (entity.msgState.state == 10) {
                        send_product_container.setVisibility(VISIBLE);
                    } else {
                        send_product_container.setVisibility(GONE);
                    }
                    // A click reports the action and posts a "send_text" event carrying the
                    // product URL. Sending is left to whatever subscribes to that event on the
                    // default EventBus.
                    send_product_container.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JDMtaUtils.onClickWithPageId(getContext(),
                                    "DongdongChat_WareCardWord",
                                    entity.msgState.state == 10 ? templateData.pid + "初始类型" : templateData.pid + "基础类型",
                                    "",
                                    chattingState.mVenderId,
                                    "DongdongChat_Main");
                            
                            // 发送一条商品链接文字消息
                            EventBus.getDefault().post(new ChattingEvent("send_text", url));
                        }
                    });
                }
                
            }
        } catch (Exception e) {
        }
        // 商品链接卡片曝光点上报
        if (!entity.localState.hasExproMta && !entity.localState.isCacheMessage) {
            // The flag is set before reporting, so exposure fires at most once per entity even
            // when the row is rebound. Messages loaded from cache never report.
            entity.localState.hasExproMta = true;
            JDMtaUtils.onClickWithPageId(getContext(),
                    "DongdongChat_WareCardExpo",
                    null,
                    "",
                    chattingState.mVenderId,
                    "DongdongChat_Main");
        }
        // 添加到最外层的 linearlayout中
        templetContainer.removeAllViews();
        // Clearing the container first leaves only this card in it when a recycled row is rebound.
        templetContainer.addView(productionCardView);
        templetContainer.setVisibility(VISIBLE);
        // Hiding the text bubble makes the card the only content shown for this message.
        chatRightContainer.setVisibility(GONE);
    }
    
    /**
     * 渲染商品链接卡片为初始化状态
     *
     */
    private void renderProductionInitView(final MessageShowBaseEntity entity) {
        // Builds a placeholder card with the no-price text and the no-data title, with no image
        // and no click handling.
        View productionCardView = LayoutInflater.from(getContext()).inflate(R.layout.jd_ics_sdk_chat_layout_mode_card_product_templet, null);
        TextView product_card_price = (TextView)productionCardView.findViewById(R.id.product_card_price);
        product_card_price.setText(getContext().getResources().getString(R.string.order_no_price));
        TextView product_card_introduction = (TextView)productionCardView.findViewById(R.id.product_card_introduction);
        product_card_introduction.setText(R.string.order_no_data);
        // 添加到最外层的 linearlayout中
        templetContainer.removeAllViews();
        templetContainer.addView(productionCardView);
        templetContainer.setVisibility(VISIBLE);
        chatRightContainer.setVisibility(GONE);
        // post puts the template check on the view's UI-thread queue, so it runs after this render
        // returns and the placeholder is already attached.
        post(new Runnable() {
            @Override
            public void run() {
                MessageShowUitl.productionTemplateCheck(entity, chattingState, "1");
            }
        });
    }
    
    /**
     * 渲染商品链接为普通链接类型
     *
     */
    private void renderProductionLinkView(final MessageShowBaseEntity entity) {
        // Defaults nHandler to true, so a template check is queued unless the send failed.
        renderProductionLinkView(entity, true);
    }
    
    /**
     * nHandler 为 true 且消息未发送失败时，进行商品模板校验
     */
    private void renderProductionLinkView(final MessageShowBaseEntity entity, boolean nHandler) {
        try {
            // 渲染链接文本
            templetContainer.setVisibility(GONE);
            chatRightContainer.setVisibility(VISIBLE);
            // The packet is cast to TcpUpAsk. A packet of another type throws, and the catch ends
            // rendering with nothing reported.
            chatRightText.setText(((TcpUpAsk)entity.packet).body.content);
            MessageShowUitl.setLinkClickIntercept(chatRightText, getContext());
            // The text is re-set with smiley spans built from the current text, after the link
            // click handling has been installed.
            chatRightText.setText(SmileyParser.getInstance().addSmileySpans(chatRightText.getText()));
            
            // 人员头像
            if (chattingState != null) {
                avatarUserUrl = chattingState.mUserAvatar;
            }
            
            // State 0 hides the status icon and stops its spin. State 1 shows the spinning sending
            // icon with clicks disabled. State 2 shows the failure icon, and clicking it resends
            // the packet. Any other value leaves the icon as the previous bind left it.
            if (entity.msgState.state == 0) {
                rorateImageCancel(retrySendMessage);
                retrySendMessage.setVisibility(GONE);
            } else if (entity.msgState.state == 1) {
                // 发送中
                retrySendMessage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.message_sending_icon));
                retrySendMessage.setVisibility(VISIBLE);
                // Clearing the listener stops a retry listener left from an earlier failed bind
                // from firing while the message is sending.
                retrySendMessage.setClickable(false);
                retrySendMessage.setOnClickListener(null);
                rorateImageStart(retrySendMessage);
            } else if (entity.msgState.state == 2) {
                // 发送失败
                rorateImageCancel(retrySendMessage);
                retrySendMessage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.send_fail));
                retrySendMessage.setVisibility(VISIBLE);
                retrySendMessage.setClickable(true);
                retrySendMessage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resends the same packet object. The shown state is not changed here.
                        ServiceManager.create(getContext()).sendPacket(entity.packet);
                    }
                });
            }
            // 显示消息时间
            if (entity.localState.showTime) {
                chatRightTime.setVisibility(VISIBLE);
                if (entity.packet != null) {
                    chatRightTime.setText(MessageShowUitl.getNewChatTime(entity.packet.timestamp));
                }
            } else {
                chatRightTime.setVisibility(GONE);
            }
            
            // 用户头像
            JDDisplayImageOptions options = new JDDisplayImageOptions();
            options.showImageOnFail(R.drawable.user_head_portrait_icon);
            options.showImageForEmptyUri(getResources().getDrawable(R.drawable.user_head_portrait_icon));
            // If chattingState is null, avatarUserUrl still holds the value from the previous
            // bind, or null on the first bind.
            JDImageUtils.displayImage(avatarUserUrl, userHeadPortrait, options);
            // 设置用户信息点击事件
            userHeadPortrait.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.gotoUserInfoPage(getContext());
                }
            });
            
            // 如果 nHandler 为false，则无需处理
            if (nHandler && entity.msgState.state != 2) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        MessageShowUitl.productionTemplateCheck(entity, chattingState, "1");
                    }
                });
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * 发送中的图案动画 旋转
     *
     * @param imageview
     */
    private void rorateImageStart(ImageView imageview) {
        Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.anim_round_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        // A linear interpolator keeps the spin at a constant speed. Clearing first restarts the
        // animation from the beginning if the icon was already spinning.
        rotate.setInterpolator(lin);
        if (rotate != null) {
            imageview.clearAnimation();
            imageview.startAnimation(rotate);
        }
    }
    
    /**
     * 取消动画
     *
     * @param imageview
     */
    private void rorateImageCancel(ImageView imageview) {
        // Only clears when an animation is attached, so it can be called for any state.
        if (imageview.getAnimation() != null) {
            imageview.clearAnimation();
        }
    }
    
    /**
     * 跳转到商品详情界面
     *
     * @param url
     */
    final void jumpWebActivity(String url) {
        // Opens the product detail page only when a non-empty product id comes out of the URL.
        // Otherwise the click does nothing.
        String pid = MessageShowUitl.getProductionLinkPid(url);
        if (pid != null && !"".equals(pid)) {
            UIHelper.gotoProductDetailPage(getContext(), pid);
        }
    }
    
    @Override
    public void init(ChattingState state) {
        // Inflates the text-row layout into this view. Every render method uses the fields
        // assigned here, so init must come before update.
        LayoutInflater.from(getContext()).inflate(R.layout.jd_ics_sdk_chat_layout_text_right_templet, this);
        
        chatRightText = (TextView)findViewById(R.id.chat_right_text);
        retrySendMessage = (ImageView)findViewById(R.id.retry_send_message);
        
        userHeadPortrait = (SimpleDraweeView)findViewById(R.id.user_head_portrait);
        chatRightTime = (TextView)findViewById(R.id.chat_right_time);
        chatRightContainer = (LinearLayout)findViewById(R.id.chat_right_container);
        templetContainer = (LinearLayout)findViewById(R.id.templet_container);
        viewContainer = (FrameLayout)findViewById(R.id.view_container);
        
        this.chattingState = state;
    }
}
