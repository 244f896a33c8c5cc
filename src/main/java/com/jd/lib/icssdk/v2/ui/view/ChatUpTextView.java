/*
 * Binds one sent text message to a right-side row and picks one of three looks: a plain bubble, a
 * filled product card, or a placeholder card. init must run before update, because the
 * constructors inflate nothing. init inflates the layout, finds the child views, and wires the
 * long-press menu and the avatar tap. update keeps the entity in mEntity, which the long-press
 * menu and onOperationClick read later, and chattingState supplies the avatar, the read-status
 * switch and the vender id used in reports. Requests for product data are posted to run after the
 * current bind, not inside it.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.v2.common.ChattingEvent;
import com.jd.lib.icssdk.v2.common.MessageShowUitl;
import com.jd.lib.icssdk.v2.model.entity.Template.ProductTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.ui.view.htmltext.HtmlTextView;
import com.jd.lib.icssdk.v2.ui.view.selectabletext.OperationItem;
import com.jd.lib.icssdk.v2.ui.view.selectabletext.OperationView;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.common.utils.JDImageUtils;
import com.weltetia.jdsdk.mta.JDMtaUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.ics.AppSetting;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageSendStatus;
import jd.cdyjy.jimcore.tcp.protocol.EnumReadAck;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAsk;

/**
 * Row of a text message the user sent, on the right. A product link shows as a product card once
 * its data is there (state 10, waiting to send, adds the send button); any other text shows in a
 * bubble with the send state (sending, failed with tap to resend), the read state when that switch
 * is on, and a long-press menu: copy, revoke within the time limit, delete when that switch is on.
 */
public class ChatUpTextView extends RelativeLayout implements IChatView, OperationView.OperationItemClickListener {

    /**
     * All view fields are filled by init and stay null until it runs.
     */
    private HtmlTextView chatRightText;
    private ImageView retrySendMessage;
    private SimpleDraweeView userHeadPortrait;
    private TextView chatRightTime;
    private TextView unReadStatusTv;
    private LinearLayout chatRightContainer;
    private LinearLayout templetContainer;

    /**
     * Set by init. renderTextView and updateUnreadStatus check it for null, but the card taps, the
     * exposure report and the menu reports read mVenderId from it directly, so those paths need it
     * set.
     */
    ChattingState chattingState;
    /**
     * The last entity bound. showOperationMenu and onOperationClick act on it, and both return
     * early while it is null.
     */
    MessageShowBaseEntity mEntity;
    /**
     * The menu from the latest long press. It is replaced on each press and kept so
     * dismissCardPopWindow can close it.
     */
    CardPopWindow mCardPopWindow;

    /**
     * None of the constructors inflate the layout; init does that later.
     */
    public ChatUpTextView(Context context) {
        super(context);
    }

    public ChatUpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatUpTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void update(final MessageShowBaseEntity entity) {
        // Stored before rendering, so a long press afterwards acts on this message and not on one
        // from an earlier bind of this row.
        mEntity = entity;
        showTime(entity);
        // update expects a TcpUpAsk packet here and throws ClassCastException on another type,
        // although showTime allows a null packet.
        String content = ((TcpUpAsk) entity.packet).body.content;
        // Same choice as the received text: a card when the product data is there; without it a
        // live message shows the link and asks for the data, a failed one or one whose data could
        // not be had shows the link only, and any other stored one shows a placeholder card.
        if (MessageShowUitl.isProductionLink(content)) {
            if (entity.templateData != null) {
                renderProductionCardView(entity);
            } else if (!entity.localState.isCacheMessage) {
                renderTextView(entity, true);
            } else if (entity.msgState.state == EnumMessageSendStatus.MSG_FAILED.value() || entity.requestTemplateDataFail) {
                renderTextView(entity, false);
            } else {
                renderProductionInitView(entity);
            }
        } else {
            renderTextView(entity, false);
        }
    }

    private void showTime(MessageShowBaseEntity entity) {
        // The time row needs both the showTime flag and a packet. Otherwise it is hidden, so a
        // reused row does not keep an old time.
        if (entity.localState.showTime && entity.packet != null) {
            chatRightTime.setVisibility(VISIBLE);
            chatRightTime.setText(MessageShowUitl.getNewChatTime(entity.packet.timestamp));
        } else {
            chatRightTime.setVisibility(GONE);
        }
    }

    /**
     * The text bubble. checkTemplate asks, after this bind, for the product data of a link.
     */
    private void renderTextView(final MessageShowBaseEntity entity, boolean checkTemplate) {
        templetContainer.setVisibility(GONE);
        chatRightContainer.setVisibility(VISIBLE);
        chatRightText.setTextSupportHtml(((TcpUpAsk) entity.packet).body.content);

        // A null msgState counts as MSG_SUCCESS, so no send icon shows. This is also why the
        // failed branch below can safely write to entity.msgState.
        int state = entity.msgState == null ? EnumMessageSendStatus.MSG_SUCCESS.value() : entity.msgState.state;
        if (state == EnumMessageSendStatus.MSG_SENDING.value()) {
            retrySendMessage.setImageResource(R.drawable.message_sending_icon);
            retrySendMessage.setVisibility(VISIBLE);
            // A sending icon cannot be tapped. Clearing the listener drops any resend handler left
            // from an earlier failed bind of this reused row.
            retrySendMessage.setOnClickListener(null);
            retrySendMessage.setClickable(false);
            Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.anim_round_rotate);
            rotate.setInterpolator(new LinearInterpolator());
            // Clearing the animation first restarts the spin from zero when the row is bound again
            // while still sending.
            retrySendMessage.clearAnimation();
            retrySendMessage.startAnimation(rotate);
        } else if (state == EnumMessageSendStatus.MSG_FAILED.value()) {
            // Stops a spin left over from an earlier sending bind, so the failed icon sits still.
            retrySendMessage.clearAnimation();
            retrySendMessage.setImageResource(R.drawable.send_fail);
            retrySendMessage.setVisibility(VISIBLE);
            retrySendMessage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same packet goes again; the row shows sending until the answer.
                    ServiceManager.create(getContext()).sendPacket(entity.packet);
                    entity.msgState.state = EnumMessageSendStatus.MSG_SENDING.value();
                    update(entity);
                }
            });
        } else {
            retrySendMessage.clearAnimation();
            // Any state other than sending or failed hides the icon; its old listener stays but
            // cannot be reached.
            retrySendMessage.setVisibility(GONE);
        }
        updateUnreadStatus(entity);

        // With no chattingState the avatar url is empty, and the empty-uri option shows the
        // default head icon.
        String avatar = chattingState == null ? "" : chattingState.mUserAvatar;
        JDDisplayImageOptions options = new JDDisplayImageOptions();
        options.showImageOnFail(R.drawable.user_head_portrait_icon);
        options.showImageForEmptyUri(getResources().getDrawable(R.drawable.user_head_portrait_icon));
        JDImageUtils.displayImage(avatar, userHeadPortrait, options);

        // Only a live link asks for product data, and never once sending has failed. Posting
        // defers the request until after the current bind returns.
        if (checkTemplate && state != EnumMessageSendStatus.MSG_FAILED.value()) {
            post(new Runnable() {
                @Override
                public void run() {
                    MessageShowUitl.productionTemplateCheck(entity, chattingState, "1");
                }
            });
        }
    }

    /**
     * Read or unread under a sent message, only while the read-status switch is on.
     */
    private void updateUnreadStatus(MessageShowBaseEntity entity) {
        // Shown only when all hold: chattingState is set, its read-status switch is on, msgState
        // is present, and the message was sent successfully.
        if (chattingState != null && chattingState.showUnreadStatus && entity.msgState != null
                && entity.msgState.state == EnumMessageSendStatus.MSG_SUCCESS.value()) {
            // Read means readAck equals EnumReadAck.READ; any other value, including null, shows
            // unread.
            boolean isRead = TextUtils.equals(EnumReadAck.READ.value(), entity.msgState.readAck);
            unReadStatusTv.setText(isRead ? R.string.status_read : R.string.status_unread);
            unReadStatusTv.setTextColor(getResources().getColor(isRead ? R.color.text_color_read : R.color.text_color_unread));
            unReadStatusTv.setVisibility(VISIBLE);
        } else {
            unReadStatusTv.setVisibility(GONE);
        }
    }

    private void renderProductionCardView(final MessageShowBaseEntity entity) {
        // A fresh card is inflated on every bind with no parent; templetContainer receives it at
        // the end.
        View productView = LayoutInflater.from(getContext()).inflate(R.layout.jd_ics_sdk_chat_layout_mode_card_product_templet, null);
        // When templateData is some other type, the empty card layout is still added, with no data
        // and no listeners.
        if (entity.templateData instanceof ProductTemplateData) {
            final ProductTemplateData data = (ProductTemplateData) entity.templateData;
            JDDisplayImageOptions options = new JDDisplayImageOptions();
            options.showImageOnFail(R.drawable.sh_grayplaceholder_big);
            options.showImageForEmptyUri(getResources().getDrawable(R.drawable.sh_grayplaceholder_big));
            JDImageUtils.displayImage(data.imgurl, (SimpleDraweeView) productView.findViewById(R.id.product_card_img), options);
            ((TextView) productView.findViewById(R.id.product_card_introduction)).setText(data.name);
            // An empty formatted price shows the order_no_price text instead.
            String price = MessageShowUitl.formatPrise(data.price2);
            ((TextView) productView.findViewById(R.id.product_card_price)).setText(
                    TextUtils.isEmpty(price) ? getContext().getString(R.string.order_no_price) : price);
            final String url = data.url;
            productView.findViewById(R.id.product_templat_container).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The product id is parsed from the card url. An empty id skips the detail
                    // page, but the tap is still reported.
                    String pid = MessageShowUitl.getProductionLinkPid(url);
                    if (!TextUtils.isEmpty(pid)) {
                        UIHelper.gotoProductDetailPage(getContext(), pid);
                    }
                    JDMtaUtils.onClickWithPageId(getContext(), "DongdongChat_WareCardSku", null,
                            isWaitingToSend(entity) ? data.pid + "初始类型" : data.pid + "基础类型",
                            chattingState.mVenderId, "DongdongChat_Main");
                }
            });
            View sendContainer = productView.findViewById(R.id.send_product_container);
            // The send button shows only while the message waits to be sent (state 10). The
            // listener is attached either way.
            sendContainer.setVisibility(isWaitingToSend(entity) ? VISIBLE : GONE);
            sendContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    JDMtaUtils.onClickWithPageId(getContext(), "DongdongChat_WareCardWord", null,
                            data.pid + "初始类型", chattingState.mVenderId, "DongdongChat_Main");
                    // The row sends nothing itself; it posts a send_text ChattingEvent carrying
                    // the link url.
                    EventBus.getDefault().post(new ChattingEvent(chattingState.EVENT_ID, "send_text", url));
                }
            });
            // hasExproMta lives on the entity, so a reused row bound to the same message does not
            // report the card view twice. Messages loaded from the cache are never reported.
            if (!entity.localState.hasExproMta && !entity.localState.isCacheMessage) {
                entity.localState.hasExproMta = true;
                // The label suffix is _I for a message waiting to send and _B otherwise.
                JDMtaUtils.onClickWithPageId(getContext(), "DongdongChat_WareCardExpo", null,
                        isWaitingToSend(entity) ? data.pid + "_I" : data.pid + "_B",
                        chattingState.mVenderId, "DongdongChat_Main");
            }
        }
        // Clearing first keeps repeated binds from stacking cards.
        templetContainer.removeAllViews();
        templetContainer.addView(productView);
        templetContainer.setVisibility(VISIBLE);
        // With the bubble hidden, its long-press menu cannot be reached while a card shows.
        chatRightContainer.setVisibility(GONE);
    }

    /**
     * Placeholder card until the product data asked for after this bind is there.
     */
    private void renderProductionInitView(final MessageShowBaseEntity entity) {
        View productView = LayoutInflater.from(getContext()).inflate(R.layout.jd_ics_sdk_chat_layout_mode_card_product_templet, null);
        ((TextView) productView.findViewById(R.id.product_card_price)).setText(R.string.order_no_price);
        ((TextView) productView.findViewById(R.id.product_card_introduction)).setText(R.string.order_no_data);
        // The placeholder never offers sending, whatever the state.
        productView.findViewById(R.id.send_product_container).setVisibility(GONE);
        templetContainer.removeAllViews();
        templetContainer.addView(productView);
        templetContainer.setVisibility(VISIBLE);
        chatRightContainer.setVisibility(GONE);
        // The same deferred request as in renderTextView. This is the path for a stored link whose
        // data has neither arrived nor failed.
        post(new Runnable() {
            @Override
            public void run() {
                MessageShowUitl.productionTemplateCheck(entity, chattingState, "1");
            }
        });
    }

    /**
     * A null msgState counts as not waiting.
     */
    private static boolean isWaitingToSend(MessageShowBaseEntity entity) {
        return entity.msgState != null && entity.msgState.state == EnumMessageSendStatus.MSG_WAITING_TO_SEND.value();
    }

    /**
     * The return value becomes the long-click result: false leaves the press unconsumed when there
     * is no entity or packet.
     */
    private boolean showOperationMenu() {
        if (mEntity == null || mEntity.packet == null) {
            return false;
        }
        List<OperationItem> items = new ArrayList<>();
        // Copy is always offered, first in the list.
        OperationItem copy = new OperationItem();
        copy.action = OperationItem.ACTION_COPY;
        copy.name = getContext().getString(R.string.copy_all);
        items.add(copy);
        // Revoke is offered only for a message sent successfully and still inside the limit
        // canRevokeMsg checks against its timestamp.
        if (mEntity.msgState != null && mEntity.msgState.state == EnumMessageSendStatus.MSG_SUCCESS.value()
                && MessageShowUitl.canRevokeMsg(mEntity.packet.timestamp)) {
            OperationItem revoke = new OperationItem();
            revoke.action = OperationItem.ACTION_REVOKE;
            revoke.name = getContext().getString(R.string.revoke);
            items.add(revoke);
        }
        // Delete is offered only when the app setting reads exactly "1".
        if (TextUtils.equals(AppSetting.getInst().getSingleMsgDeleteSwitch(), "1")) {
            OperationItem delete = new OperationItem();
            delete.action = OperationItem.ACTION_DELETE;
            delete.name = getContext().getString(R.string.delete);
            items.add(delete);
        }
        // A new window is built on each press. This view handles its clicks through
        // onOperationClick.
        mCardPopWindow = new CardPopWindow(getContext(), items);
        mCardPopWindow.setOperationClickListener(this);
        mCardPopWindow.show(chatRightContainer);
        return true;
    }

    @Override
    public void onOperationClick(OperationItem item) {
        // A menu click that arrives before any bind, or with no item, is ignored.
        if (item == null || mEntity == null) {
            return;
        }
        switch (item.action) {
            case OperationItem.ACTION_COPY:
                dismissCardPopWindow();
                ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the whole message text, using the same TcpUpAsk cast as update.
                cmb.setText(((TcpUpAsk) mEntity.packet).body.content);
                break;
            case OperationItem.ACTION_REVOKE:
                dismissCardPopWindow();
                // Revoking only opens the confirmation dialog for this packet id, then reports the
                // tap.
                MessageShowUitl.showRevokeNoticeDialog(getContext(), mEntity.packet.id);
                JDMtaUtils.onClickWithPageId(getContext(), "DongdongChat_LongPressOptions", null, "撤销", chattingState.mVenderId, "DongdongChat_Main");
                break;
            case OperationItem.ACTION_DELETE:
                dismissCardPopWindow();
                // The delete event goes out only when the item is marked isDelete. Otherwise the
                // menu just closes.
                if (item.isDelete) {
                    EventBus.getDefault().post(new ChattingEvent.Builder().type("event_delete_single_msg").packetId(mEntity.packet).build());
                }
                break;
            case OperationItem.PRE_ACTION_DELETE:
                // This only reports the tap and leaves the menu open.
                JDMtaUtils.onClickWithPageId(getContext(), "DongdongChat_LongPressOptions", null, "删除", chattingState.mVenderId, "DongdongChat_Main");
                break;
            default:
                break;
        }
    }

    private void dismissCardPopWindow() {
        // Checking isShowing avoids dismissing a window that is already closed, and the null check
        // covers a click before any menu was built.
        if (mCardPopWindow != null && mCardPopWindow.isShowing()) {
            mCardPopWindow.dismiss();
        }
    }

    @Override
    public void init(ChattingState chattingState) {
        this.chattingState = chattingState;
        // Inflating with this view as root attaches the layout's children, so the findViewById
        // calls below resolve within this row.
        LayoutInflater.from(getContext()).inflate(R.layout.jd_ics_sdk_chat_layout_text_right_templet, this);
        chatRightText = (HtmlTextView) findViewById(R.id.chat_right_text);
        retrySendMessage = (ImageView) findViewById(R.id.retry_send_message);
        userHeadPortrait = (SimpleDraweeView) findViewById(R.id.user_head_portrait);
        chatRightTime = (TextView) findViewById(R.id.chat_right_time);
        unReadStatusTv = (TextView) findViewById(R.id.unread_status_tv);
        chatRightContainer = (LinearLayout) findViewById(R.id.chat_right_container);
        templetContainer = (LinearLayout) findViewById(R.id.templet_container);

        // One listener serves both the container and the text, so a long press on either opens the
        // same menu for mEntity.
        OnLongClickListener longClick = new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return showOperationMenu();
            }
        };
        chatRightContainer.setOnLongClickListener(longClick);
        chatRightText.setOnLongClickListener(longClick);
        userHeadPortrait.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every avatar tap opens the user info page; it does not depend on the bound
                // message.
                UIHelper.gotoUserInfoPage(getContext());
            }
        });
    }
}
