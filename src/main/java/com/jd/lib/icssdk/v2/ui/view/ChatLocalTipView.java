/*
 * Chat row view that shows a single line of tip text, picking the text from the entity's network
 * packet or its local tip string. init inflates the layout, finds the text view and keeps the
 * chatting state. update reads that state to name the agent after a successful evaluation. init
 * must run before update, because update writes to the text view that init looks up.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.model.entity.messageshow.LocalTipShowEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatEvaluate;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatMessageResult;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatTransferNotice;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownJimiEvaluate;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownSystemInfo;

public class ChatLocalTipView extends RelativeLayout implements IChatView {

    private final String TAG = "ChatLocalTipView";
    private TextView tv_tip;
    /**
     * Kept from init and read only when an evaluation succeeds, to choose which agent name goes
     * into the tip.
     */
    private ChattingState chattingState;

    public ChatLocalTipView(Context context) {
        super(context);
    }

    public ChatLocalTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatLocalTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Packet types are checked before the entity type. A LocalTipShowEntity whose packet is one of
     * those types shows the packet's text, not localTip. A null entity fails at the logging line.
     */
    @Override
    public void update(MessageShowBaseEntity messageShowBaseEntity) {
        LogUtils.d(TAG, "update :"+messageShowBaseEntity.packet);
        if (messageShowBaseEntity.packet instanceof TcpDownChatMessageResult) {
            TcpDownChatMessageResult message = (TcpDownChatMessageResult) messageShowBaseEntity.packet;
            // When a packet body is null, the text is left as it was, so a reused row keeps its
            // previous tip.
            if (message.body != null) {
                tv_tip.setText(message.body.msg);
            }
        } else if (messageShowBaseEntity.packet instanceof TcpDownChatEvaluate) {
            TcpDownChatEvaluate obj = (TcpDownChatEvaluate) messageShowBaseEntity.packet;
            if (obj.body != null) {
                // Code "1" means success and builds a confirmation. Any other code shows the
                // server message as given.
                if ("1".equals(obj.body.code)) {
                    String waiterName = "";
                    if (chattingState != null) {
                        // Session type "1" takes mWaiterName and "2" takes mJimiName; any other
                        // type, or a null state, leaves the name empty. For example, type "2" with
                        // mJimiName "A" yields the success text with "A" inserted.
                        if ("1".equals(chattingState.mSessionType)) {
                            waiterName = chattingState.mWaiterName;
                        } else if ("2".equals(chattingState.mSessionType)) {
                            waiterName = chattingState.mJimiName;
                        }
                    }
                    // An empty or null name falls back to the generic thank-you text, so no blank
                    // name appears in the sentence.
                    if (TextUtils.isEmpty(waiterName)) {
                        tv_tip.setText("感谢您对我的服务做出评价!");
                    } else {
                        tv_tip.setText("您对" + waiterName + "评价成功!");
                    }
                } else {
                    tv_tip.setText(obj.body.msg);
                }
            }
        } else if (messageShowBaseEntity.packet instanceof TcpDownJimiEvaluate) {
            TcpDownJimiEvaluate obj = (TcpDownJimiEvaluate) messageShowBaseEntity.packet;
            if (obj.body != null) {
                // Same success rule and name choice as the chat-evaluation branch above, applied
                // to this evaluation packet type.
                if ("1".equals(obj.body.code)) {
                    String waiterName = "";
                    if (chattingState != null) {
                        if ("1".equals(chattingState.mSessionType)) {
                            waiterName = chattingState.mWaiterName;
                        } else if ("2".equals(chattingState.mSessionType)) {
                            waiterName = chattingState.mJimiName;
                        }
                    }
                    if (TextUtils.isEmpty(waiterName)) {
                        tv_tip.setText("感谢您对我的服务做出评价!");
                    } else {
                        tv_tip.setText("您对" + waiterName + "评价成功!");
                    }
                } else {
                    tv_tip.setText(obj.body.msg);
                }
            }
        } else if (messageShowBaseEntity.packet instanceof TcpDownSystemInfo) {
            TcpDownSystemInfo obj = (TcpDownSystemInfo) messageShowBaseEntity.packet;
            if (obj.body != null) {
                tv_tip.setText(obj.body.content);
            }
        } else if (messageShowBaseEntity.packet instanceof TcpDownChatTransferNotice) {
            TcpDownChatTransferNotice obj = (TcpDownChatTransferNotice) messageShowBaseEntity.packet;
            if (obj.body != null) {
                tv_tip.setText(obj.body.msg);
            }
        } else if (messageShowBaseEntity instanceof LocalTipShowEntity) {
            LocalTipShowEntity localTipShowEntity = (LocalTipShowEntity) messageShowBaseEntity;
            tv_tip.setText(localTipShowEntity.localTip);
        } else {
            // Any other entity gets the shared unsupported-message string.
            tv_tip.setText(getContext().getString(R.string.notSurportedMessage));
        }
    }

    @Override
    public void init(ChattingState chattingState) {
        LayoutInflater.from(getContext()).inflate(R.layout.chat_item_common_tip, this);
        tv_tip = (TextView) findViewById(R.id.comment_finish_title);
        // Stored after the view lookup. It may be null, which the evaluation branches handle by
        // using the generic text.
        this.chattingState = chattingState;
    }
}
