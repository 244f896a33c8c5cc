package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.v2.common.MessageShowUitl;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.ui.IChattingUi;
import com.jd.lib.icssdk.v2.ui.view.htmltext.HtmlTextView;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.common.utils.JDImageUtils;
import com.weltetia.jdsdk.mta.JDMtaUtils;

import jd.cdyjy.jimcore.tcp.protocol.TcpChatMessageBody;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;

/**
 * Frame shared by the received template cards (layout chat_item_down_jimi_card): the time, the
 * avatar of the robot or the vender (a tap opens the shop), the agent's name when shown, the
 * message bubble, and under it the card with its rows and one action. A card subclass fills the
 * bubble and the card in bind.
 */
abstract class JimiCardBaseView extends RelativeLayout implements IChatView<MessageShowBaseEntity> {

    /**
     * Rows a card shows in the chat; the rest are in its bottom window.
     */
    static final int MAX_ROWS = 3;

    Context mContext;
    ChattingState mChattingState;
    private TextView tv_time;
    private SimpleDraweeView dv_head;
    private TextView tv_chat_down_nickname;
    private HtmlTextView tv_text;
    private LinearLayout card_container;
    private LinearLayout card_rows;
    private TextView tv_card_title;
    private TextView tv_card_action;

    JimiCardBaseView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Fills the bubble (setMessage) and the card (setCardTitle, addRow, setAction) for entity.
     */
    abstract void bind(MessageShowBaseEntity entity);

    @Override
    public void init(ChattingState chattingState) {
        mChattingState = chattingState;
        LayoutInflater.from(getContext()).inflate(R.layout.chat_item_down_jimi_card, this);
        tv_time = (TextView) findViewById(R.id.tv_time);
        dv_head = (SimpleDraweeView) findViewById(R.id.dv_head);
        tv_chat_down_nickname = (TextView) findViewById(R.id.tv_chat_down_nickname);
        tv_text = (HtmlTextView) findViewById(R.id.tv_text);
        card_container = (LinearLayout) findViewById(R.id.card_container);
        card_rows = (LinearLayout) findViewById(R.id.card_rows);
        tv_card_title = (TextView) findViewById(R.id.tv_card_title);
        tv_card_action = (TextView) findViewById(R.id.tv_card_action);
        dv_head.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.gotoShopPage(mContext, mChattingState.mShopedVenderId);
                JDMtaUtils.onClickWithPageId(mContext, "DongdongChat_MerchantAvatar", null, "", mChattingState.mVenderId, "DongdongChat_Main");
            }
        });
    }

    @Override
    public void update(MessageShowBaseEntity entity) {
        if (entity == null) {
            return;
        }
        if (entity.localState.need2ShowDownNickName) {
            tv_chat_down_nickname.setText(entity.localState.showDownNickName);
            tv_chat_down_nickname.setVisibility(VISIBLE);
        } else {
            tv_chat_down_nickname.setVisibility(GONE);
        }
        if (entity.localState.showTime && entity.packet != null) {
            tv_time.setVisibility(VISIBLE);
            tv_time.setText(MessageShowUitl.getNewChatTime(entity.packet.timestamp));
        } else {
            tv_time.setVisibility(GONE);
        }
        String clientType = entity.packet == null || entity.packet.from == null ? "" : entity.packet.from.clientType;
        JDDisplayImageOptions options = new JDDisplayImageOptions();
        options.showImageOnFail(R.drawable.service_head_portrait_icon);
        options.showImageForEmptyUri(getResources().getDrawable(R.drawable.service_head_portrait_icon));
        JDImageUtils.displayImage(MessageShowUitl.getVenderAvatar(mChattingState, clientType), dv_head, options);

        tv_card_title.setVisibility(GONE);
        card_rows.removeAllViews();
        tv_card_action.setVisibility(GONE);
        tv_card_action.setOnClickListener(null);
        bind(entity);
        card_container.setVisibility(tv_card_title.getVisibility() == VISIBLE || card_rows.getChildCount() > 0
                || tv_card_action.getVisibility() == VISIBLE ? VISIBLE : GONE);

        // Shown once per message, never for one loaded from history.
        TcpChatMessageBody body = bodyOf(entity);
        if (!entity.localState.hasExproMta && !entity.localState.isCacheMessage && body != null && body.template != null) {
            entity.localState.hasExproMta = true;
            JDMtaUtils.sendExposureData(mContext, getClass().getSimpleName(), "DongdongChat_Main",
                    mChattingState.mVenderId + "_" + entity.packet.id + "_", "DongdongChat_JimiModuleCardExpo",
                    body.template.nativeId, null, null, null);
        }
    }

    static TcpChatMessageBody bodyOf(MessageShowBaseEntity entity) {
        return entity.packet instanceof TcpDownAnswer ? ((TcpDownAnswer) entity.packet).body : null;
    }

    /**
     * The bubble text, which may be HTML; without one, the text of the message, else the default
     * card text.
     */
    void setMessage(MessageShowBaseEntity entity, String message) {
        if (TextUtils.isEmpty(message)) {
            TcpChatMessageBody body = bodyOf(entity);
            message = body == null ? null : body.content;
        }
        if (TextUtils.isEmpty(message)) {
            tv_text.setTextSupportHtml(getContext().getString(R.string.default_message_text));
        } else {
            tv_text.setTextSupportHtml(message);
        }
    }

    void setCardTitle(CharSequence title) {
        if (TextUtils.isEmpty(title)) {
            tv_card_title.setVisibility(GONE);
        } else {
            tv_card_title.setText(title);
            tv_card_title.setVisibility(VISIBLE);
        }
    }

    /**
     * A row of the card: a picture when imageUrl is not null, a title, a line under it and a
     * value on the right; a null text hides its view.
     */
    View addRow(String imageUrl, CharSequence title, CharSequence desc, CharSequence extra, OnClickListener listener) {
        View row = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_down_jimi_card_item, card_rows, false);
        SimpleDraweeView img = (SimpleDraweeView) row.findViewById(R.id.item_img);
        if (imageUrl == null) {
            img.setVisibility(GONE);
        } else {
            JDDisplayImageOptions options = new JDDisplayImageOptions();
            options.showImageOnFail(R.drawable.sh_grayplaceholder_big);
            options.showImageForEmptyUri(getResources().getDrawable(R.drawable.sh_grayplaceholder_big));
            JDImageUtils.displayImage(imageUrl, img, options);
        }
        showText((TextView) row.findViewById(R.id.item_title), title);
        showText((TextView) row.findViewById(R.id.item_desc), desc);
        showText((TextView) row.findViewById(R.id.item_extra), extra);
        if (listener != null) {
            row.setOnClickListener(listener);
        }
        card_rows.addView(row);
        return row;
    }

    private static void showText(TextView view, CharSequence text) {
        if (text == null) {
            view.setVisibility(GONE);
        } else {
            view.setText(text);
            view.setVisibility(VISIBLE);
        }
    }

    /**
     * The action at the foot of the card.
     */
    void setAction(CharSequence text, OnClickListener listener) {
        tv_card_action.setText(text);
        tv_card_action.setOnClickListener(listener);
        tv_card_action.setVisibility(VISIBLE);
    }

    /**
     * Opens a bottom window of the chat screen for this message (the types of
     * IChattingUi.showBottomDialog).
     */
    void showBottomDialog(int type, MessageShowBaseEntity entity) {
        if (mContext instanceof IChattingUi) {
            ((IChattingUi) mContext).showBottomDialog(type, entity);
        }
    }

    /**
     * Reports a tap on the card, as the other template cards do: nativeId_label.
     */
    void reportClick(MessageShowBaseEntity entity, String label) {
        TcpChatMessageBody body = bodyOf(entity);
        String nativeId = body == null || body.template == null ? "" : body.template.nativeId;
        JDMtaUtils.onClickWithPageId(mContext, "DongdongChat_JimiModuleCard", getClass().getSimpleName(),
                nativeId + "_" + label, mChattingState.mVenderId + "_" + (entity.packet == null ? "" : entity.packet.id) + "_",
                "DongdongChat_Main");
    }
}
