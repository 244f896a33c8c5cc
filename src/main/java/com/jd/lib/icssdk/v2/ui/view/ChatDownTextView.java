/*
 * Renders one incoming chat message, either as a text bubble or as a product card built from
 * template data. The view has to be set up with init before update is called: init inflates the
 * layout, looks up the child views and keeps the ChattingState that the click handlers, analytics
 * calls and template checks read later. update picks one of three paths from the content and the
 * entity's state: a filled product card, a placeholder card that schedules a template check, or
 * the text bubble, which may also schedule that check. The card paths and the text path each show
 * one of templetContainer and chatLeftContainer and hide the other. Phone numbers found in the
 * text open one shared CheckPhoneDialog.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.utils.TextPhoneNumUtils;
import com.jd.lib.icssdk.utils.voiceUtils.ToastUtil;
import com.jd.lib.icssdk.v2.common.ChattingEvent;
import com.jd.lib.icssdk.v2.common.MessageShowUitl;
import com.jd.lib.icssdk.v2.listener.OnPhoneClickListener;
import com.jd.lib.icssdk.v2.model.entity.Template.ProductTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.ui.view.htmltext.HtmlTextView;
import com.jd.lib.icssdk.widget.CheckPhoneDialog;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.common.utils.JDImageUtils;
import com.weltetia.jdsdk.mta.JDMtaUtils;

import de.greenrobot.event.EventBus;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;

public class ChatDownTextView extends RelativeLayout implements IChatView {


    /**
     * Shows the message body with HTML support and phone-number detection; update passes it the
     * packet after rendering.
     */
    private HtmlTextView chatLeftText;
    private ImageView retrySendLeftMessage;
    private SimpleDraweeView serviceHeadPortrait;
    private TextView chatLeftTime;

    /**
     * Holds the text bubble, shown only on the link/text path.
     */
    private LinearLayout chatLeftContainer;
    /**
     * Holds the inflated product card; its old children are removed before each new card is added.
     */
    private LinearLayout templetContainer;
    private FrameLayout viewContainer;

    /**
     * 渲染部分所用成员变量
     */
    private String mVenderAvatarNew;
    private TextView mTvNickName;
    /**
     * Created on first use and reused; its click listener is replaced on every show so that it
     * acts on the latest phone number.
     */
    CheckPhoneDialog mCheckPhoneDialog;
    /**
     * Null until init runs; the listeners read it when they fire, not when they are created.
     */
    ChattingState chattingState;
    Context context;
    /**
     * Set to the packet id of the last card rendered; the card click handlers read this field when
     * clicked, so they see its value at click time.
     */
    String uuid = "";

    /**
     * The constructors only store the context; the child views stay null until init inflates the
     * layout.
     */
    public ChatDownTextView(Context context) {
        super(context);
        this.context = context;
    }

    public ChatDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ChatDownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public void update(final MessageShowBaseEntity entity) {
        // The body is read here without a null check, before the link view checks body and content
        // for null.
        String content = ((TcpDownAnswer) entity.packet).body.content;
        // The nickname row is shown or hidden on every bind, so a reused row never keeps an
        // earlier message's name.
        if (entity.localState.need2ShowDownNickName) {
            mTvNickName.setText(entity.localState.showDownNickName);
            mTvNickName.setVisibility(View.VISIBLE);
        } else {
            mTvNickName.setVisibility(View.GONE);
        }
        if (MessageShowUitl.isProductionLink(content)) {
            if( entity.templateData != null ){
                renderProductionCardView(entity);
            }else{
                // A non-cached message with no template data shows the plain link and also
                // schedules a template check through the one-argument overload.
                if(!entity.localState.isCacheMessage){
                    //非缓存消息，没有templateData时直接显示链接
                    renderProductionLinkView(entity);
                }
                else if(entity.msgState.state == 2 || entity.requestTemplateDataFail){ //发送失败或模板数据请求失败时，显示普通链接
                    renderProductionLinkView(entity, false);
                }else{
                    // A cached message that has not failed gets a placeholder card, and the
                    // template check is posted from there.
                    renderProductionInitView(entity);
                }
            }
        } else {
            // Content that is not a product link always goes to the text path without a template
            // check.
            renderProductionLinkView(entity, false);
        }
        chatLeftText.setMsgInfo(entity.packet);
    }

    /**
     * Fills the card from ProductTemplateData and wires navigation, the send button and the
     * analytics calls.
     */
    private void renderProductionCardView(final MessageShowBaseEntity entity) {
        if( entity != null && entity.packet != null)
            uuid = entity.packet.id;
        // With a null parent the root's XML layout params are not used; the view's size comes from
        // templetContainer when it is added.
        View productView = LayoutInflater.from(getContext()).inflate(R.layout.jd_ics_sdk_chat_layout_mode_card_product_templet, null);
        final LinearLayout product_send_text = (LinearLayout) productView.findViewById(R.id.send_product_container);
        // Any exception in this block, such as templateData not being a ProductTemplateData, is
        // caught silently, and the card is still attached below with whatever was set before the
        // failure.
        try {
            final ProductTemplateData productTemplateData = (ProductTemplateData) entity.templateData;
            JDDisplayImageOptions options = new JDDisplayImageOptions();
            options.showImageOnFail(R.drawable.sh_grayplaceholder_big);
            options.showImageForEmptyUri(getResources().getDrawable(R.drawable.sh_grayplaceholder_big));
            JDImageUtils.displayImage(productTemplateData.imgurl, (SimpleDraweeView) productView.findViewById(R.id.product_card_img), options);
            ((TextView) productView.findViewById(R.id.product_card_introduction)).setText(productTemplateData.name);
            TextView product_card_price = (TextView) productView.findViewById(R.id.product_card_price);
            // 若商品价格为空,或价格<= 0 显示暂无报价
            try {
                if (TextUtils.isEmpty(productTemplateData.price2)) {
                    product_card_price.setText(getContext().getResources().getString(R.string.order_no_price));
                } else {
                    if (Float.valueOf(productTemplateData.price2) <= 0) {
                        product_card_price.setText(getContext().getResources().getString(R.string.order_no_price));
                    } else {
                        product_card_price.setText("¥" + productTemplateData.price2);
                    }
                }
            } catch (Exception e) {
                product_card_price.setText(getContext().getResources().getString(R.string.order_no_price));
            }

            // Captured as final so the anonymous listeners can use it.
            final String url = productTemplateData.url;
            productView.findViewById(R.id.product_templat_container).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpWebActivity(url);
                    // The analytics label is the pid plus one suffix when the send state is 10 and
                    // another suffix plus uuid for other states.
                    JDMtaUtils.onClickWithPageId(getContext(), "DongdongChat_WareCardSku", "", entity.msgState.state == 10 ? productTemplateData.pid + "初始类型" : productTemplateData.pid + "基础类型_" + uuid + "_",chattingState.mVenderId, "DongdongChat_Main");

                }
            });

            // Clicking the introduction only navigates and logs no click event.
            productView.findViewById(R.id.product_card_introduction).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpWebActivity(url);
                }
            });

            // The send button is shown only for send state 10; a null msgState hides it.
            if (entity.msgState != null) {
                if (entity.msgState.state == 10) {
                    product_send_text.setVisibility(VISIBLE);
                } else {
                    product_send_text.setVisibility(GONE);
                }
            } else {
                product_send_text.setVisibility(GONE);
            }

            product_send_text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                                      	JDMtaUtils.onClickWithPageId(getContext(), "DongdongChat_WareCardWord", "", entity.msgState.state == 10 ? productTemplateData.pid + "初始类型" : productTemplateData.pid + "基础类型_" + uuid + "_",chattingState.mVenderId, "DongdongChat_Main");
                    // Asks the chat screen, through EventBus with this chat's EVENT_ID, to send
                    // the product url as a text message.
                    EventBus.getDefault().post(new ChattingEvent(chattingState.EVENT_ID,"send_text",url));
                }
            });
            // The exposure event is logged at most once per entity and never for cached messages;
            // the flag is set before logging so that rebinding the same entity does not log it
            // again.
            if (!entity.localState.hasExproMta) {
                if (!entity.localState.isCacheMessage) {
                    entity.localState.hasExproMta = true;
                    JDMtaUtils.onClickWithPageId(getContext(), "DongdongChat_WareCardExpo", null, entity.msgState.state==10? productTemplateData.pid+"_I" : productTemplateData.pid+"_B_"+uuid+"_",chattingState.mVenderId, "DongdongChat_Main");
                }
            }
        } catch (Exception e) {
        }

        // Shows the card in place of the text bubble; the text path does the reverse.
        templetContainer.removeAllViews();
        templetContainer.addView(productView);
        templetContainer.setVisibility(View.VISIBLE);
        chatLeftContainer.setVisibility(View.GONE);
    }

    /**
     * Shows a card with no-price and no-data text, no image and no click handlers while template
     * data is missing.
     */
    private void renderProductionInitView(final MessageShowBaseEntity entity) {
        View productView = LayoutInflater.from(getContext()).inflate(R.layout.jd_ics_sdk_chat_layout_mode_card_product_templet, null);
        TextView product_card_price = (TextView) productView.findViewById(R.id.product_card_price);
        product_card_price.setText(getContext().getResources().getString(R.string.order_no_price));
        TextView product_card_introduction = (TextView) productView.findViewById(R.id.product_card_introduction);
        product_card_introduction.setText(R.string.order_no_data);
        templetContainer.removeAllViews();
        templetContainer.addView(productView);

        templetContainer.setVisibility(View.VISIBLE);
        chatLeftContainer.setVisibility(View.GONE);

        // post runs the check on a later turn of the UI thread's message queue, after update has
        // finished binding this row.
        post(new Runnable() {
            @Override
            public void run() {
                MessageShowUitl.productionTemplateCheck(entity, chattingState, "2");
            }
        });
    }

    /**
     * The one-argument form always asks for a template check after rendering.
     */
    private void renderProductionLinkView(final MessageShowBaseEntity entity) {
        renderProductionLinkView(entity, true);
    }

    private void renderProductionLinkView(final MessageShowBaseEntity entity, boolean needPost) {
        templetContainer.setVisibility(View.GONE);
        chatLeftContainer.setVisibility(View.VISIBLE);
        // Phone detection is turned on only when there is content; otherwise the text is cleared.
        if(((TcpDownAnswer) entity.packet).body!=null&&((TcpDownAnswer) entity.packet).body.content!=null){
            setCheckPhone();
            chatLeftText.setTextSupportHtml(((TcpDownAnswer) entity.packet).body.content);
        }else{
            chatLeftText.setText("");
        }

        // The avatar URL depends on the sender's client type; "" is passed when there is no
        // packet.
        mVenderAvatarNew = MessageShowUitl.getVenderAvatar(chattingState, entity.packet == null ? "" : entity.packet.from.clientType);
        // State 0 hides the status icon, 1 shows the sending icon and 2 shows the failure icon;
        // any other state leaves the icon as it was.
        if (entity != null && entity.msgState != null) {
            if (entity.msgState.state == 0) {
                retrySendLeftMessage.setVisibility(GONE);
            } else if (entity.msgState.state == 1) {//消息发送中
                retrySendLeftMessage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.message_sending_icon));
                retrySendLeftMessage.setVisibility(VISIBLE);
            } else if (entity.msgState.state == 2) {//消息发送失败了
                retrySendLeftMessage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.send_fail));
                retrySendLeftMessage.setVisibility(VISIBLE);
            }
        }


        // The timestamp is shown only when the entity's showTime flag is set.
        if (entity.localState != null && entity.localState.showTime) {
            chatLeftTime.setVisibility(View.VISIBLE);
            chatLeftTime.setText(MessageShowUitl.getNewChatTime(entity.packet.timestamp));
        } else {
            chatLeftTime.setVisibility(View.GONE);
        }


        // The default head icon is shown when the load fails or the URL is empty.
        JDDisplayImageOptions options = new JDDisplayImageOptions();
        options.showImageOnFail(R.drawable.service_head_portrait_icon);
        options.showImageForEmptyUri(getResources().getDrawable(R.drawable.service_head_portrait_icon));
        JDImageUtils.displayImage(mVenderAvatarNew, serviceHeadPortrait, options);
        serviceHeadPortrait.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation uses mShopedVenderId, while the analytics call below uses mVenderId.
                UIHelper.gotoShopPage(getContext(), chattingState.mShopedVenderId);
                  	JDMtaUtils.onClickWithPageId(context, "DongdongChat_MerchantAvatar", null, "", chattingState.mVenderId,"DongdongChat_Main");
            }
        });
        if( needPost ){     //如果需要继续post事件，那么就尝试调用productionTemplateCheck看看是否能修改初始状态
            post(new Runnable() {
                @Override
                public void run() {
                    MessageShowUitl.productionTemplateCheck(entity, chattingState, "2");
                }
            });
        }
    }

    private void setCheckPhone() {
        // Clicks on numbers found in the text go to showPhoneDialog with that number.
        chatLeftText.setNeedCheckPhone(true);
        chatLeftText.setOnPhoneClickListener(new OnPhoneClickListener() {
            @Override
            public void onClick(String phone) {
                showPhoneDialog(phone);
            }
        });
    }

    /**
     * Called on every number click; the single dialog gets a new listener and number before it is
     * shown.
     */
    final void showPhoneDialog(final String phone){
        if(mCheckPhoneDialog == null){
            mCheckPhoneDialog = new CheckPhoneDialog(getContext());
        }
        mCheckPhoneDialog.setOnCheckPhoneClickListener(new CheckPhoneDialog.OnCheckPhoneClickListener() {
            @Override
            public void onClick(int id) {
                switch (id) {
                    // This id posts a call_phone event with the number and the chat's EVENT_ID and
                    // leaves the actual call to the event's receiver.
                    case 10010:
                        ChattingEvent event = new ChattingEvent.Builder().type("call_phone").event_id(chattingState.EVENT_ID).setWannaCallPhone(phone).build();
                        EventBus.getDefault().post(event);
                        break;
                    // This id opens the SMS composer for the number with an empty body.
                    case 10011:
                        TextPhoneNumUtils.doSendSMSTo(getContext(), phone, "");
                        break;
                    // This id copies the number and shows a toast; like the two cases above, it
                    // does not dismiss the dialog itself.
                    case 10012:
                        TextPhoneNumUtils.CopyToClip(getContext(),phone);
                        ToastUtil.showLongToast("复制成功");
                        break;
                    // Any other id only dismisses the dialog.
                    default:
                        mCheckPhoneDialog.dismiss();
                        break;
                }

            }
        });
        mCheckPhoneDialog.setPhone(phone);
        mCheckPhoneDialog.show();
    }

    final void jumpWebActivity( String url ){
        // Opens the product page only when a pid can be taken from the url; a null or empty pid
        // makes the click do nothing.
        String pid = MessageShowUitl.getProductionLinkPid(url);
        if(pid!=null&&!"".equals(pid))
            UIHelper.gotoProductDetailPage(getContext(), pid);
    }

    @Override
    public void init(ChattingState chattingState) {
        LayoutInflater.from(getContext()).inflate(R.layout.jd_ics_sdk_chat_layout_text_left_templet, this);
        chatLeftText = (HtmlTextView) findViewById(R.id.chat_bool_text);
        retrySendLeftMessage = (ImageView) findViewById(R.id.retry_send_left_message);
        serviceHeadPortrait = (SimpleDraweeView) findViewById(R.id.service_user_head_portrait);
        chatLeftTime = (TextView) findViewById(R.id.chat_left_time);


        chatLeftContainer = (LinearLayout) findViewById(R.id.chat_left_container);
        templetContainer = (LinearLayout) findViewById(R.id.templet_container);
        mTvNickName = (TextView) findViewById(R.id.tv_chat_down_nickname);
        // viewContainer is looked up here but not used by the rendering code.
        viewContainer = (FrameLayout) findViewById(R.id.view_container);


        this.chattingState = chattingState;
    }
}
