/*
 * Shows one incoming chat message whose body is HTML, with an optional sender nickname, an
 * optional timestamp and the vendor avatar. init must run before update, because init inflates the
 * layout, stores the chat state and looks up every child view that update writes to. update sets
 * the HTML only when the packet is a TcpDownAnswer. Tables inside the HTML are handled by a span
 * wired up in init, and tapping one shows that table's HTML in a toast.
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
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.utils.voiceUtils.ToastUtil;
import com.jd.lib.icssdk.v2.common.MessageShowUitl;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.ui.view.htmltext.ClickableTableSpan;
import com.jd.lib.icssdk.v2.ui.view.htmltext.DrawTableLinkSpan;
import com.jd.lib.icssdk.v2.ui.view.htmltext.HtmlTextView;
import com.weltetia.common.utils.JDImageUtils;
import com.weltetia.jdsdk.mta.JDMtaUtils;

import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;

public class ChatDownHtmlView extends RelativeLayout implements IChatView {

    /**
     * Kept from the constructor and used both for inflating the layout and for the avatar click
     * handler.
     */
    Context mContext;
    /**
     * Set in init; it supplies the vendor ids for the avatar click and is passed to the avatar
     * lookup in update.
     */
    ChattingState mChattingState;
    private SimpleDraweeView dv_head;
    private HtmlTextView htmlTextView;
    private TextView tv_time;
    private TextView mTvNickName;

    public ChatDownHtmlView(Context context) {
        super(context);
        mContext = context;
    }

    public ChatDownHtmlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ChatDownHtmlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    public void update(MessageShowBaseEntity entity) {
        // A null entity leaves every child view as it was.
        if (entity != null) {
            if (entity.localState.need2ShowDownNickName) {
                mTvNickName.setText(entity.localState.showDownNickName);
                mTvNickName.setVisibility(VISIBLE);
            } else {
                mTvNickName.setVisibility(GONE);
            }
            // The time and the HTML both need the packet, so with no packet they keep whatever
            // they showed before.
            if (entity.packet != null) {
                if (entity.localState.showTime) {
                    tv_time.setVisibility(VISIBLE);
                    tv_time.setText(MessageShowUitl.getNewChatTime(entity.packet.timestamp));
                } else {
                    tv_time.setVisibility(GONE);
                }
                // Other packet types still get the time and avatar but leave the HTML text
                // unchanged.
                if (entity.packet instanceof TcpDownAnswer) {
                    TcpDownAnswer packet = (TcpDownAnswer) entity.packet;
                    htmlTextView.setTextSupportHtml(packet.body.html);
                }
            }
            // Runs even without a packet, with an empty client type, so an avatar is always
            // requested.
            JDImageUtils.displayImage(MessageShowUitl.getVenderAvatar(mChattingState, entity.packet == null ? "" : entity.packet.from.clientType), dv_head);
        }
    }

    @Override
    public void init(ChattingState state) {
        // Attaches the layout to this view itself, so the findViewById calls below look inside it.
        LayoutInflater.from(mContext).inflate(R.layout.chat_item_down_html, this);
        mChattingState = state;
        dv_head = (SimpleDraweeView) findViewById(R.id.dv_head);
        mTvNickName = (TextView) findViewById(R.id.tv_chat_down_nickname);
        htmlTextView = (HtmlTextView) findViewById(R.id.tv_text);
        tv_time = (TextView) findViewById(R.id.tv_time);
        dv_head.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the shop page for the stored shop vendor id, then records the avatar click
                // with the vendor id.
                UIHelper.gotoShopPage(mContext,mChattingState.mShopedVenderId);
                JDMtaUtils.onClickWithPageId(mContext, "DongdongChat_MerchantAvatar", null, "", mChattingState.mVenderId,"DongdongChat_Main");
            }
        });

        //处理table标签
        DrawTableLinkSpan drawTableLinkSpan = new DrawTableLinkSpan();
        // Both table spans are set on the HtmlTextView here, before any update hands it HTML to
        // render.
        drawTableLinkSpan.setTableLinkText("[tap for table]");
        htmlTextView.setDrawTableLinkSpan(drawTableLinkSpan);
        htmlTextView.setClickableTableSpan(new ClickableTableSpanImpl());
    }

    /**
     * Table span whose click shows the table's HTML as a short toast.
     */
    class ClickableTableSpanImpl extends ClickableTableSpan {

        @Override
        public ClickableTableSpan newInstance() {
            return new ClickableTableSpanImpl();
        }

        @Override
        public void onClick(View view) {
            ToastUtil.showShortToast(getTableHtml());
        }
    }
}
