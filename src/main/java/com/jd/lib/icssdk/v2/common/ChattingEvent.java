package com.jd.lib.icssdk.v2.common;

import com.jd.framework.json.JDJSONObject;
import com.jd.lib.icssdk.cleanmvp.common.BaseEvent;
import com.jd.lib.icssdk.v2.model.entity.AssociateInputEntity;
import com.jd.lib.icssdk.v2.model.entity.PopDialog;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;

import java.util.List;
import java.util.Map;

import jd.cdyjy.jimcore.db.bean.Msg;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownGetChatInfo;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAsk;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpEvent;

/**
 * Event of the native chat screen, posted on EventBus and handled by ChattingPresenter by type.
 * event_id is ChattingState.EVENT_ID of the screen the event is meant for; a null event_id reaches
 * every chat presenter. Which fields are set depends on the type.
 */
public class ChattingEvent extends BaseEvent {

    public String event_id;
    public String type;

    /** Text of save_draft and send_text. */
    public String draft;
    /** Text and group of chatDownGuideData / chatDownGuideDataWithSessionFirst. */
    public String content;
    public String groudId;
    public String secondOperation;

    /** Packet and chat-info JSON of send_chat_message_42 and send_event_message. */
    public TcpUpAsk jimiMsg;
    public TcpUpEvent eventMsg;
    public String chatInfoJson;

    /** Request parameters; the values depend on the type (strings, or the coupon entity). */
    public Map requestParamMap;
    /** MessageShowBaseEntity.entityId of the row a template request belongs to. */
    public int entityId;
    /** Template response (JSON with "result") for updateTemplateSuccess. */
    public String templateRespone;

    public JDJSONObject rsp;
    public String message;

    public TcpDownGetChatInfo chatInfo;
    public boolean replaceSessionType;
    public boolean replaceChatinfo;
    public boolean sayHello;

    public List<AssociateInputEntity.PromptList> mPromptLists;
    public String userInputAssociateContent;
    /** Associate-input switch value before the toggle; restored on failure. */
    public boolean restoreAssociateStatus;

    public SwitchConfig switchConfig;

    public List<Msg> msgList;
    public List<?> quickEntryItemList;

    public String wannaCallPhone;
    public String uuid;
    public BaseMessage packet;
    public PopDialog.GetOrderListData.Result orderData;

    public MessageShowBaseEntity entity;
    public ChattingState chattingState;
    public String pid;
    public String orderId;
    public String wareUrl;

    public int itemChangeStart;
    public int itemChangeCount;

    /** 1 opens the red packet flow, 0 tells it is switched off; -1 (default) is no red packet event. */
    public int sendRedPacket = -1;

    public ChattingEvent() {
    }

    public ChattingEvent(String event_id, String type) {
        this.event_id = event_id;
        this.type = type;
    }

    /**
     * save_draft / send_text with their text.
     */
    public ChattingEvent(String event_id, String type, String draft) {
        this(event_id, type);
        this.draft = draft;
    }

    /**
     * send_chat_message_42 (a TcpUpAsk) or send_event_message (a TcpUpEvent) with the chat info to
     * merge.
     */
    public ChattingEvent(String event_id, String type, Object msg, String chatInfoJson) {
        this(event_id, type);
        if (msg instanceof TcpUpAsk) {
            this.jimiMsg = (TcpUpAsk) msg;
        } else if (msg instanceof TcpUpEvent) {
            this.eventMsg = (TcpUpEvent) msg;
        }
        this.chatInfoJson = chatInfoJson;
    }

    /**
     * chatDownGuideData: the skill group and the text to send.
     */
    public ChattingEvent(String event_id, String type, String groudId, String content) {
        this(event_id, type);
        this.groudId = groudId;
        this.content = content;
    }

    /**
     * chatDownGuideDataWithSessionFirst: as above, with the second operation.
     */
    public ChattingEvent(String event_id, String type, String groudId, String content, String secondOperation) {
        this(event_id, type, groudId, content);
        this.secondOperation = secondOperation;
    }

    /**
     * Requests with parameters for one row (verify code, order confirm or modify).
     */
    public ChattingEvent(String event_id, String type, Map requestParamMap, int entityId) {
        this(event_id, type);
        this.requestParamMap = requestParamMap;
        this.entityId = entityId;
    }

    @Override
    public String toString() {
        return "ChattingEvent{event_id='" + event_id + "', type='" + type + "'}";
    }

    public static class Builder {
        private final ChattingEvent event = new ChattingEvent();

        public Builder event_id(String event_id) {
            event.event_id = event_id;
            return this;
        }

        public Builder type(String type) {
            event.type = type;
            return this;
        }

        /**
         * The packet a row shows (event_delete_single_msg).
         */
        public Builder packetId(BaseMessage packet) {
            event.packet = packet;
            return this;
        }

        public Builder historyMessageList(List<Msg> msgList) {
            event.msgList = msgList;
            return this;
        }

        public Builder setWannaCallPhone(String wannaCallPhone) {
            event.wannaCallPhone = wannaCallPhone;
            return this;
        }

        public ChattingEvent build() {
            return event;
        }
    }

    /**
     * Switches of the ddAppSwitchConfig answer. "1" turns a switch on.
     */
    public static class SwitchConfig {
        public String showInputPrompt;
        public String msgReadStatusSwitch;
        public String shortVideoSwitch;
        public int msgPushTimeLimit;
        public String msgWithdrawSwitch;
        public String msgSingleDeletionSwitch;
        public String redPacketSwitch;
        public String shopMsgCleanSwitch;

        public String getShowInputPrompt() {
            return showInputPrompt;
        }
    }
}
