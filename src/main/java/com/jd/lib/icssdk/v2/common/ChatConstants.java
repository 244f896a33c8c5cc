/*
 * Holds the integer row types that the chat adapters switch on, and two maps from a group
 * message's string body type to its row type: one for sent messages and one for received ones. The
 * static initializer fills both maps once, when the class loads, and only "text" and "image" get
 * entries, so any other body string has no mapping. Received types use 1 to 40, sent types 50 to
 * 55, and tips and notices 100 to 105, so a type's range shows which kind of row it is.
 */
package com.jd.lib.icssdk.v2.common;

import java.util.HashMap;
import java.util.Map;

/**
 * View types of the chat rows (ChattingRecyclerViewAdapter, GroupChatRecycleviewAdapter) and the
 * group message-type maps. The numbers shared with ChatConstans.ChatViewStyle keep the values
 * given there; the types that only exist here follow on. All are compile-time constants.
 */
public class ChatConstants {

    /**
     * Group message body type of an outgoing message to its row type. A type not listed has no
     * entry; GroupMsgHandleUtil.convertStringMsgType2Int then falls back to VIEW_TYPE_UNKNOWN.
     */
    public static final Map<String, Integer> groupUpStringMsgType2IntMap = new HashMap<String, Integer>();

    /**
     * Same for incoming group messages.
     */
    public static final Map<String, Integer> groupDownStringMsgType2IntMap = new HashMap<String, Integer>();

    static {
        // Sent entries map to the 50-range types, so "text" gives 50 here. A later put with the
        // same key would silently replace this value.
        groupUpStringMsgType2IntMap.put("text", ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_UP_TEXT);
        groupUpStringMsgType2IntMap.put("image", ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_UP_IMAGE);

        // Uses the same keys as the sent map but maps them to the received types. For example,
        // "text" gives 1 here, while the sent map gives 50 for it.
        groupDownStringMsgType2IntMap.put("text", ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_TEXT);
        groupDownStringMsgType2IntMap.put("image", ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_IMAGE);
    }

    //聊天中的视图样式
    public static class ChatViewStyle {
        /**
         * -1 lies outside every range below, so the fallback for an unmapped body type can never
         * be mistaken for a real row type.
         */
        public static final int VIEW_TYPE_UNKNOWN = -1;
        // 接收消息
        public static final int VIEW_TYPE_CHAT_MESSAGE_DOWN_TEXT = 1;
        /**
         * Each value must stay unique across the whole class. An adapter switching on a repeated
         * number would bind both message kinds to the same row layout.
         */
        public static final int VIEW_TYPE_CHAT_MESSAGE_DOWN_IMAGE = 2;
        public static final int VIEW_TYPE_CHAT_MESSAGE_DOWN_ORDER_CONFORM = 3;
        public static final int VIEW_TYPE_CHAT_MESSAGE_DOWN_INVITE_EVALUATE = 5;
        public static final int VIEW_TYPE_CHAT_MESSAGE_DOWN_EVALUATE_RESULT = 6;
        public static final int VIEW_TYPE_CHAT_MESSAGE_DOWN_SYSTEM_INFO = 7;
        public static final int VIEW_TYPE_CHAT_MESSAGE_DOWN_MESSAGE_CHAT_RESULT = 8;
        public static final int VIEW_TYPE_CHAT_MESSAGE_DOWN_CHAT_GUIDE = 9;
        public static final int VIEW_TYPE_CHAT_MESSAGE_DOWN_TRANSFER_NOTICE = 10;
        public static final int VIEW_TYPE_CHAT_MESSAGE_DOWN_MENU = 11;
        public static final int VIEW_TYPE_CHAT_MESSAGE_DOWN_SERVICE_TICKET = 12;
        public static final int VIEW_TYPE_CHAT_MESSAGE_DOWN_PRODUCT_JIMI = 13;
        public static final int VIEW_TYPE_CHAT_MESSAGE_DOWN_PRODUCT_LIST = 14;
        public static final int VIEW_TYPE_CHAT_MESSAGE_DOWN_ROAD = 15;
        public static final int VIEW_TYPE_CHAT_MESSAGE_DOWN_ORDER_LIST = 16;
        public static final int VIEW_TYPE_CHAT_MESSAGE_DOWN_BOOLEAN = 17;
        public static final int VIEW_TYPE_CHAT_MESSAGE_DOWN_TRANSFER = 18;
        public static final int VIEW_TYPE_CHAT_MESSAGE_DOWN_JIMI_DELIVERY_FIRST = 19;
        public static final int VIEW_TYPE_CHAT_MESSAGE_DOWN_ORDER_JIMI = 20;
        public static final int VIEW_TYPE_CHAT_MESSAGE_DOWN_SINGLE_SERVICE_TICKET = 21;
        public static final int VIEW_TYPE_CHAT_MESSAGE_DOWN_CUT_JIMI = 22;
        public static final int VIEW_TYPE_CHAT_MESSAGE_DOWN_PACK_LIST = 23;
        public static final int VIEW_TYPE_CHAT_MESSAGE_DOWN_SINGLE_ORDER_CARD = 24;
        public static final int VIEW_TYPE_CHAT_MESSAGE_DOWN_JIMI_SKILL_GROUP = 25;
        public static final int VIEW_TYPE_CHAT_MESSAGE_DOWN_QUICK_CARD = 26;
        public static final int VIEW_TYPE_CHAT_MESSAGE_DOWN_PICTURE_TEXT = 27;
        public static final int VIEW_TYPE_CHAT_MESSAGE_DOWN_REMINDERS = 28;
        public static final int VIEW_TYPE_CHAT_MESSAGE_DOWN_HTML = 29;
        public static final int VIEW_TYPE_CHAT_MESSAGE_DOWN_JIMI_PROMOTION = 30;
        public static final int VIEW_TYPE_CHAT_MESSAGE_DOWN_JIMI_COUPON = 31;
        public static final int VIEW_TYPE_CHAT_MESSAGE_DOWN_JIMI_RECEIPT = 32;
        /**
         * The lowercase j is part of the name, as in ChatConstans.
         */
        public static final int VIEW_TYPE_CHAT_MESSAGE_DOWN_jIMI_WEATHER = 33;
        public static final int VIEW_TYPE_CHAT_MESSAGE_DOWN_ALL_ROAD = 34;
        public static final int VIEW_TYPE_CHAT_MESSAGE_DOWN_AUTO_TRANSFER = 35;
        public static final int VIEW_TYPE_CHAT_MESSAGE_DOWN_REPEAK_ASK = 36;
        public static final int VIEW_TYPE_CHAT_MESSAGE_DOWN_JIMI_EVALUATE = 37;
        public static final int VIEW_TYPE_CHAT_MESSAGE_DOWN_ORDER_MULTI_MODE = 38;
        public static final int VIEW_TYPE_CHAT_MESSAGE_DOWN_VIDEO = 39;
        /**
         * 40 is the highest received type, so new received types up to 49 still stay below the
         * sent range that starts at 50.
         */
        public static final int VIEW_TYPE_CHAT_MESSAGE_DOWN_FILE = 40;

        // 发送消息
        public static final int VIEW_TYPE_CHAT_MESSAGE_UP_TEXT = 50;
        /**
         * Sent types start at 50, so any type from 50 up to, but not including, 100 is an outgoing
         * row.
         */
        public static final int VIEW_TYPE_CHAT_MESSAGE_UP_IMAGE = 51;
        public static final int VIEW_TYPE_CHAT_MESSAGE_UP_CARD_ORDER = 53;
        public static final int VIEW_TYPE_CHAT_MESSAGE_UP_VIDEO = 54;
        public static final int VIEW_TYPE_CHAT_MESSAGE_UP_RED_PACKET = 55;

        // 系统提示
        public static final int VIEW_TYPE_SYSTEM_TIP = 100;
        /**
         * Sits in the 100 range with the system tip, outside both message ranges, alongside the
         * last-message tip, revoke and red-packet notices.
         */
        public static final int VIEW_TYPE_CHAT_MESSAGE_WAITING_SEND_ORDER = 101;
        // 最后一条消息提示
        public static final int VIEW_TYPE_LAST_CHAT_TIP = 102;
        // 撤回的消息
        public static final int VIEW_TYPE_CHAT_MESSAGE_REVOKE = 104;
        // 收到红包的提示
        public static final int VIEW_TYPE_RECEIVE_RED_PACKET = 105;
    }
}
