/*
 * Renders a left-side guide card: message text with links, the sender avatar, an optional nickname
 * and time, a sending or failed icon, and up to two answer buttons taken from the first two
 * entries of the packet's data list. update sets the nickname and passes everything else to
 * renderProductionLinkView, which reads the entity's TcpDownChatGuide packet. Tapping an answer
 * greys its button out, records that on the entity so a later render shows it as already answered,
 * and posts a ChattingEvent carrying the entry id and a text naming the customer and any order or
 * product id. init must run first, because it inflates the layout and stores the ChattingState
 * used for ids and analytics.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.v2.common.ChattingEvent;
import com.jd.lib.icssdk.v2.common.MessageShowUitl;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownGuideEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.ui.view.htmltext.LocalLinkMovementMethod;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.common.utils.JDImageUtils;
import com.weltetia.jdsdk.mta.JDMtaUtils;

import de.greenrobot.event.EventBus;

import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatGuide;

public class ChatDownGuideView extends RelativeLayout implements IChatView<ChatDownGuideEntity> {
    /**
     * Kept from the constructor and used by the avatar click's analytics call.
     */
    Context context;

    /**
     * The answer buttons bound to data entries 0 and 1; their visibility, look and listener are
     * set again on every render.
     */
    TextView btnOne;
    TextView btnTwo;
    ChattingState chattingState;


    private TextView chatBoolText;
    private TextView chatBoolTime;
    private TextView mTvNickName;//客服昵称
    private SimpleDraweeView serviceHeadPortrait;
    private ImageView retrySendLeftMessage;
    private LinearLayout chatBoolContainer;
    private LinearLayout boolMessageContainer;
    private String mVenderAvatarNew;

    public ChatDownGuideView(Context context) {
        super(context);
        this.context = context;
    }

    public ChatDownGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ChatDownGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public void update(ChatDownGuideEntity data) {
        // No null checks are made here, so data and its localState must be non-null.
        if (data.localState.need2ShowDownNickName) {
            mTvNickName.setText(data.localState.showDownNickName);
            mTvNickName.setVisibility(View.VISIBLE);
        } else {
            mTvNickName.setVisibility(GONE);
        }

        renderProductionLinkView(data);
    }

    private void renderProductionLinkView(final ChatDownGuideEntity data) {
        // The cast requires the entity to carry a TcpDownChatGuide; a missing body shows empty
        // text.
        final TcpDownChatGuide tcpDownChatGuide = (TcpDownChatGuide) data.packet;
        chatBoolContainer.setVisibility(VISIBLE);
        chatBoolText.setText(tcpDownChatGuide.body == null ? "" : tcpDownChatGuide.body.msg);
        chatBoolText.setMovementMethod(LocalLinkMovementMethod.getInstance());
        // 头像
        mVenderAvatarNew = MessageShowUitl.getVenderAvatar(chattingState, data.packet == null ? "" : data.packet.from.clientType);

        // State 0 hides the status icon, 1 shows the sending icon and 2 shows the failure icon;
        // any other value leaves the icon as the previous render set it.
        if(data!=null && data.msgState != null) {
            if(data.msgState.state == 0) {
                retrySendLeftMessage.setVisibility(GONE);
            } else if(data.msgState.state == 1) {
                retrySendLeftMessage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.message_sending_icon));
                retrySendLeftMessage.setVisibility(VISIBLE);
            } else if(data.msgState.state == 2) {
                retrySendLeftMessage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.send_fail));
                retrySendLeftMessage.setVisibility(VISIBLE);
            }
        }

        if (data != null && data.localState != null  && data.localState.showTime) {
            chatBoolTime.setVisibility(VISIBLE);
            chatBoolTime.setText(MessageShowUitl.getNewChatTime(data.packet.timestamp));
        } else {
            chatBoolTime.setVisibility(GONE);
        }
        final JDDisplayImageOptions option = new JDDisplayImageOptions();
        option.showImageOnFail(R.drawable.service_head_portrait_icon);
        option.showImageForEmptyUri(getResources().getDrawable(R.drawable.service_head_portrait_icon));
        JDImageUtils.displayImage(mVenderAvatarNew, serviceHeadPortrait, option);
        // A new listener replaces the previous one on each render.
        serviceHeadPortrait.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.gotoShopPage(getContext(), chattingState.mShopedVenderId);
                //商家头像点击
                JDMtaUtils.onClickWithPageId(context, "DongdongChat_MerchantAvatar", null, "", chattingState.mVenderId, "DongdongChat_Main");
            }
        });

        // The flag is set on the entity before logging, so card exposure is recorded at most once
        // per entity, and never for messages marked as cached.
        if(!data.localState.hasExproMta && !data.localState.isCacheMessage) {
            data.localState.hasExproMta = true;
            //卡片曝光
            JDMtaUtils.onClickWithPageId(getContext(), "DongdongChat_BooleanCardExpo", null, "", chattingState.mVenderId, "DongdongChat_Main");
        }

        // Any exception in this block ends rendering silently. An empty list hides the answer
        // container, and a list with a single entry hides the second button.
        try {
            if (tcpDownChatGuide.body != null //body不为空
                    && tcpDownChatGuide.body.data != null//data中不为空
                    && tcpDownChatGuide.body.data.size() > 0) {
                // The event text is the customer phrase holding the user's pin, followed by a
                // suffix. With order id 123 and product id 456 the suffix is " 咨询订单号：123
                // 商品ID：456"; with neither, the suffix is empty.
                String content = "";
                String nick = "顾客 " + chattingState.mUser.pin + " 加入咨询";
                String orderId = TextUtils.isEmpty(chattingState.mOrderId) && TextUtils.isEmpty(chattingState.mPid) ? "" : " 咨询";
                if (!TextUtils.isEmpty(chattingState.mOrderId)) {
                    orderId += "订单号：" + chattingState.mOrderId + " ";
                }
                if (!TextUtils.isEmpty(chattingState.mPid)) {
                    orderId += "商品ID：" + chattingState.mPid;
                }
                content = nick + orderId;
                // A final copy, so that the click listeners below can capture it.
                final String contentNew = content;
                if (tcpDownChatGuide.body.data.get(0) != null && tcpDownChatGuide.body.data.get(0).name != null) {
                    btnOne.setVisibility(View.VISIBLE);
                    btnOne.setText(tcpDownChatGuide.body.data.get(0).name);
                    // hasGuideBtnOne is stored on the entity, so a button answered earlier stays
                    // greyed and unclickable when the view is bound again.
                    if(data.hasGuideBtnOne) {
                        btnOne.setBackgroundResource(R.drawable.jd_ics_sdk_mode_bool_button_finish_bg);
                        btnOne.setClickable(false);
                        btnOne.setOnClickListener(null);
                    } else {
                        btnOne.setBackgroundResource(R.drawable.jd_ics_sdk_mode_bool_button_bg);
                        btnOne.setClickable(true);
                        btnOne.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                JDMtaUtils.onClickWithPageId(getContext(), "DongdongChat_BooleanCard", null, tcpDownChatGuide.body.data.get(0).name, chattingState.mVenderId, "DongdongChat_Main");
                                // The button is disabled and the flag recorded before the event is
                                // posted, so a second tap finds no listener and cannot post again.
                                btnOne.setBackgroundResource(R.drawable.jd_ics_sdk_mode_bool_button_finish_bg);
                                btnOne.setClickable(false);
                                btnOne.setOnClickListener(null);
                                data.hasGuideBtnOne = true;
                                EventBus.getDefault().post(new ChattingEvent(chattingState.EVENT_ID, "chatDownGuideData", tcpDownChatGuide.body.data.get(0).id, contentNew));
                            }
                        });
                    }
                } else {
                    btnOne.setVisibility(View.GONE);
                }
                // Button two follows the same rules as button one, but it reads entry 1 and the
                // hasGuideBtnTwo flag.
                if (tcpDownChatGuide.body.data.size() > 1 && tcpDownChatGuide.body.data.get(1) != null && tcpDownChatGuide.body.data.get(1).name != null) {
                    btnTwo.setVisibility(View.VISIBLE);
                    btnTwo.setText(tcpDownChatGuide.body.data.get(1).name);
                    if(data.hasGuideBtnTwo) {
                        btnTwo.setBackgroundResource(R.drawable.jd_ics_sdk_mode_bool_button_finish_bg);
                        btnTwo.setClickable(false);
                        btnTwo.setOnClickListener(null);
                    } else {
                        btnTwo.setClickable(true);
                        btnTwo.setBackgroundResource(R.drawable.jd_ics_sdk_mode_bool_button_bg);
                        btnTwo.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                JDMtaUtils.onClickWithPageId(getContext(), "DongdongChat_BooleanCard", null, tcpDownChatGuide.body.data.get(1).name, chattingState.mVenderId, "DongdongChat_Main");
                                btnTwo.setBackgroundResource(R.drawable.jd_ics_sdk_mode_bool_button_finish_bg);
                                btnTwo.setClickable(false);
                                btnTwo.setOnClickListener(null);
                                data.hasGuideBtnTwo = true;
                                EventBus.getDefault().post(new ChattingEvent(chattingState.EVENT_ID, "chatDownGuideData", tcpDownChatGuide.body.data.get(1).id, contentNew));
                            }
                        });
                    }
                } else {
                    btnTwo.setVisibility(View.GONE);
                }
                // The answer container is shown whenever the list is non-empty, even if both
                // buttons end up hidden because their entries have no name.
                boolMessageContainer.setVisibility(VISIBLE);
            } else {
                boolMessageContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ;
        }
    }

    @Override
    public void init(ChattingState chattingSate) {
        // Inflates the guide layout into this view and looks up each child view; update and
        // renderProductionLinkView depend on these references and on chattingState.
        LayoutInflater.from(this.getContext()).inflate(R.layout.jd_ics_sdk_chat_layout_bool_left_templet, this);
        chatBoolText = (TextView) findViewById(R.id.chat_bool_text);
        retrySendLeftMessage = (ImageView) findViewById(R.id.retry_send_left_message);
        serviceHeadPortrait = (SimpleDraweeView) findViewById(R.id.service_user_head_portrait);
        mTvNickName = (TextView) findViewById(R.id.tv_chat_down_nickname);
        chatBoolTime = (TextView) findViewById(R.id.chat_bool_time);
        chatBoolContainer = (LinearLayout) findViewById(R.id.chat_bool_container);
        boolMessageContainer = (LinearLayout) findViewById(R.id.bool_message_container);

        btnOne = (TextView) findViewById(R.id.btn_one);
        btnTwo = (TextView) findViewById(R.id.btn_two);
        chattingState = chattingSate;
    }
}
