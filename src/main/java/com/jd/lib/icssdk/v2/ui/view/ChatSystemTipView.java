/*
 * Turns one chat entity into the text of a centred tip line. update hands the entity to tipOf,
 * which first checks for a revoked message and then picks the text by the class of the packet,
 * falling back to the not-supported string. Rating results go through evaluateTip, which reads the
 * agent's name from the ChattingState that init stored, so the name comes from the state at bind
 * time. init must run before update, since it creates the TextView.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;

import jd.cdyjy.jimcore.tcp.protocol.EnumMessageDirection;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatEvaluate;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatMessageResult;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatTransferNotice;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownJimiEvaluate;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownSystemInfo;

/**
 * Centred one-line tip of the chat: a revoked message, a system line (keyword prompt, system info,
 * control message), the result of a rating, a transfer notice, or a received red packet.
 */
public class ChatSystemTipView extends RelativeLayout implements IChatView {

    private TextView tv_tip;
    /**
     * Kept from init and read only by evaluateTip.
     */
    private ChattingState chattingState;

    public ChatSystemTipView(Context context) {
        super(context);
    }

    public ChatSystemTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatSystemTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void update(MessageShowBaseEntity entity) {
        // The text is recomputed on every bind, so a recycled row never keeps an older tip.
        tv_tip.setText(tipOf(entity));
    }

    /**
     * A packet of a known type whose body is present but whose text is null gives a null tip,
     * which TextView shows as empty; only a null body or an unlisted type reaches the
     * not-supported string.
     */
    private CharSequence tipOf(MessageShowBaseEntity entity) {
        // A revoked message of any type shows only who revoked it.
        if (entity.msgState != null && "revoke_message".equals(entity.msgState.revoke)) {
            // A SEND direction means this user revoked the message; any other direction names the
            // other side.
            if (entity.msgState.direction == EnumMessageDirection.SEND.value()) {
                return getContext().getString(R.string.revoke_by_master);
            }
            return getContext().getString(R.string.revoke_by_others);
        }
        // Each packet type is tested in turn, and only the first match applies.
        if (entity.packet instanceof TcpDownSystemInfo) {
            TcpDownSystemInfo info = (TcpDownSystemInfo) entity.packet;
            if (info.body != null) {
                return info.body.content;
            }
        } else if (entity.packet instanceof TcpDownChatEvaluate) {
            TcpDownChatEvaluate evaluate = (TcpDownChatEvaluate) entity.packet;
            if (evaluate.body != null) {
                // Both rating packet types share the same code and message handling.
                return evaluateTip(evaluate.body.code, evaluate.body.msg);
            }
        } else if (entity.packet instanceof TcpDownJimiEvaluate) {
            TcpDownJimiEvaluate evaluate = (TcpDownJimiEvaluate) entity.packet;
            if (evaluate.body != null) {
                return evaluateTip(evaluate.body.code, evaluate.body.msg);
            }
        } else if (entity.packet instanceof TcpDownChatTransferNotice) {
            TcpDownChatTransferNotice notice = (TcpDownChatTransferNotice) entity.packet;
            if (notice.body != null) {
                return notice.body.msg;
            }
        } else if (entity.packet instanceof TcpDownChatMessageResult) {
            // A red packet the other side received.
            TcpDownChatMessageResult result = (TcpDownChatMessageResult) entity.packet;
            // The server's message wins when non-empty; otherwise the default red packet tip
            // shows.
            if (result.body != null && !TextUtils.isEmpty(result.body.msg)) {
                return result.body.msg;
            }
            return getContext().getString(R.string.receive_red_packet_tip);
        } else if (entity.packet instanceof TcpDownAnswer) {
            // A control message, e.g. the change of the agent serving the user.
            TcpDownAnswer answer = (TcpDownAnswer) entity.packet;
            if (answer.body != null) {
                // content is preferred; when it is empty, msg is shown even if that is empty too.
                return TextUtils.isEmpty(answer.body.content) ? answer.body.msg : answer.body.content;
            }
        }
        // Reached for an unlisted packet type, a null packet, or a listed type with a null body.
        return getContext().getString(R.string.notSurportedMessage);
    }

    /**
     * Code "1" is a rating that went through: it thanks the agent of the session by name when the
     * name is known. Any other code shows the server's text.
     */
    private CharSequence evaluateTip(String code, String msg) {
        if (!"1".equals(code)) {
            return msg;
        }
        // Session type "1" takes mWaiterName and "2" takes mJimiName; any other type, or no state,
        // leaves the name empty.
        String waiterName = "";
        if (chattingState != null) {
            if ("1".equals(chattingState.mSessionType)) {
                waiterName = chattingState.mWaiterName;
            } else if ("2".equals(chattingState.mSessionType)) {
                waiterName = chattingState.mJimiName;
            }
        }
        // An empty name gives the generic thanks instead of a sentence with a blank name.
        if (TextUtils.isEmpty(waiterName)) {
            return "感谢您对我的服务做出评价!";
        }
        return "您对" + waiterName + "评价成功!";
    }

    @Override
    public void init(ChattingState chattingState) {
        // The tip TextView is looked up by its layout id, and update writes only into it.
        LayoutInflater.from(getContext()).inflate(R.layout.chat_item_system_tip, this);
        tv_tip = (TextView) findViewById(R.id.comment_finish_title);
        this.chattingState = chattingState;
    }
}
