/*
 * Lookup tables for chat rendering. A static map, filled once when the class loads, ties each
 * message template key string to the data class holding that template's content. Nested
 * ChatViewStyle holds integer view-type numbers for chat rows, grouped by range: -1 for unknown, 1
 * to 35 for received messages, 50 to 53 for sent messages and 100 to 103 for tips.
 */
package com.jd.lib.icssdk.v2.common;

import com.jd.lib.icssdk.v2.model.entity.Template.AllRoadCardTemplateData;
import com.jd.lib.icssdk.v2.model.entity.Template.JIMIBooleanTemplateData;
import com.jd.lib.icssdk.v2.model.entity.Template.JIMIParameterTemplateData;
import com.jd.lib.icssdk.v2.model.entity.Template.JIMIQuickCardTemplateData;
import com.jd.lib.icssdk.v2.model.entity.Template.JIMIRemindersTemplateData;
import com.jd.lib.icssdk.v2.model.entity.Template.JIMISkillGroupTemplateData;
import com.jd.lib.icssdk.v2.model.entity.Template.JIMITransferTemplateData;
import com.jd.lib.icssdk.v2.model.entity.Template.JimiAutoTransferTemplateData;
import com.jd.lib.icssdk.v2.model.entity.Template.JimiCouponTemplateData;
import com.jd.lib.icssdk.v2.model.entity.Template.JimiCutTemplateData;
import com.jd.lib.icssdk.v2.model.entity.Template.JimiDeliveryFirstTemplateData;
import com.jd.lib.icssdk.v2.model.entity.Template.JimiMenuTemplateData;
import com.jd.lib.icssdk.v2.model.entity.Template.JimiPromotionTemplateData;
import com.jd.lib.icssdk.v2.model.entity.Template.JimiReceiptTemplateData;
import com.jd.lib.icssdk.v2.model.entity.Template.JimiServiceTicketTemplateData;
import com.jd.lib.icssdk.v2.model.entity.Template.JimiSingleServiceTicketTemplateData;
import com.jd.lib.icssdk.v2.model.entity.Template.JimiWeatherTemplateData;
import com.jd.lib.icssdk.v2.model.entity.Template.OrderCardJImiTemplateData;
import com.jd.lib.icssdk.v2.model.entity.Template.OrderCardTemplateData;
import com.jd.lib.icssdk.v2.model.entity.Template.OrderConfirmTemplateData;
import com.jd.lib.icssdk.v2.model.entity.Template.OrderEnterTemplateData;
import com.jd.lib.icssdk.v2.model.entity.Template.OrderJimiTemplateData;
import com.jd.lib.icssdk.v2.model.entity.Template.OrderListJimiTemplateData;
import com.jd.lib.icssdk.v2.model.entity.Template.PackListJimiTemplateData;
import com.jd.lib.icssdk.v2.model.entity.Template.PictureTextTemplateData;
import com.jd.lib.icssdk.v2.model.entity.Template.ProductJimiTemplateData;
import com.jd.lib.icssdk.v2.model.entity.Template.ProductListTemplateData;
import com.jd.lib.icssdk.v2.model.entity.Template.ProductTemplateData;
import com.jd.lib.icssdk.v2.model.entity.Template.RoadCardTemplateData;
import com.jd.lib.icssdk.v2.model.entity.Template.VerifyCodeTemplateData;

import java.util.HashMap;
import java.util.Map;

public class ChatConstans {
    /**
     * Keys are matched exactly and case-sensitively, so "road" and "allroad" reach different
     * classes; looking up a key not put below returns null from HashMap.get.
     */
    public static Map<String, Class> msgShowTemplateMap = new HashMap<String, Class>();

    static {
        // Thirty keys are registered, each once, so no put here replaces another; putting an
        // existing key again would silently replace its class. Keys keep their own spelling, such
        // as "order_comfirm", and a message must carry that exact text to match.
        msgShowTemplateMap.put("order_comfirm", OrderConfirmTemplateData.class);
        msgShowTemplateMap.put("product", ProductTemplateData.class);
        msgShowTemplateMap.put("order_card", OrderCardTemplateData.class);
        msgShowTemplateMap.put("order_enter", OrderEnterTemplateData.class);
        msgShowTemplateMap.put("verify_code", VerifyCodeTemplateData.class);
        msgShowTemplateMap.put("road", RoadCardTemplateData.class);
        msgShowTemplateMap.put("product_jimi", ProductJimiTemplateData.class);
        // Keys and class names follow no single pattern: "product_jimi_list" maps to
        // ProductListTemplateData, so look up the entry rather than derive a class name from the
        // key.
        msgShowTemplateMap.put("product_jimi_list", ProductListTemplateData.class);
        msgShowTemplateMap.put("order_jimi_list", OrderListJimiTemplateData.class);
        msgShowTemplateMap.put("jimi_menu", JimiMenuTemplateData.class);
        msgShowTemplateMap.put("jimi_boolean", JIMIBooleanTemplateData.class);
        msgShowTemplateMap.put("parameter", JIMIParameterTemplateData.class);
        msgShowTemplateMap.put("delivery_first", JimiDeliveryFirstTemplateData.class);
        msgShowTemplateMap.put("order_jimi", OrderJimiTemplateData.class);
        msgShowTemplateMap.put("jimi_cut", JimiCutTemplateData.class);
        msgShowTemplateMap.put("service_ticket", JimiServiceTicketTemplateData.class);
        msgShowTemplateMap.put("single_service_ticket", JimiSingleServiceTicketTemplateData.class);
        msgShowTemplateMap.put("pack_jimi_list", PackListJimiTemplateData.class);
        // Here too the wording differs: "single_order_list" maps to OrderCardJImiTemplateData.
        msgShowTemplateMap.put("single_order_list", OrderCardJImiTemplateData.class);
        msgShowTemplateMap.put("jimi_transfer", JIMITransferTemplateData.class);
        msgShowTemplateMap.put("skill_group", JIMISkillGroupTemplateData.class);
        msgShowTemplateMap.put("quick_card", JIMIQuickCardTemplateData.class);
        msgShowTemplateMap.put("jimi_picture_text", PictureTextTemplateData.class);
        msgShowTemplateMap.put("jimi_reminders", JIMIRemindersTemplateData.class);
        msgShowTemplateMap.put("jimi_promotion", JimiPromotionTemplateData.class);
        msgShowTemplateMap.put("jimi_coupon", JimiCouponTemplateData.class);
        msgShowTemplateMap.put("jimi_receipt", JimiReceiptTemplateData.class);
        msgShowTemplateMap.put("jimi_weather", JimiWeatherTemplateData.class);
        // This key has no underscore, unlike most keys here.
        msgShowTemplateMap.put("allroad", AllRoadCardTemplateData.class);
        msgShowTemplateMap.put("jimi_auto_transfer", JimiAutoTransferTemplateData.class);
    }

    //聊天中的视图样式
    public static class ChatViewStyle {
        /**
         * Sits outside every range below, so it cannot be mistaken for a real row kind.
         */
        public static int VIEW_TYPE_UNKNOWN = -1;
        // 消息
        // 接收消息
        // 中部内容
        public static int VIEW_TYPE_CHAT_MESSAGE_DOWN_TEXT = 1;
        public static int VIEW_TYPE_CHAT_MESSAGE_DOWN_IMAGE = 2;
        public static int VIEW_TYPE_CHAT_MESSAGE_DOWN_ORDER_CONFORM = 3;
        public static int VIEW_TYPE_CHAT_MESSAGE_DOWN_LINK = 4;
        // 底部提示
        public static int VIEW_TYPE_CHAT_MESSAGE_DOWN_INVITE_EVALUATE = 5;
        public static int VIEW_TYPE_CHAT_MESSAGE_DOWN_EVALUATE_RESULT = 6;
        public static int VIEW_TYPE_CHAT_MESSAGE_DOWN_SYSTEM_INFO = 7;
        public static int VIEW_TYPE_CHAT_MESSAGE_DOWN_MESSAGE_CHAT_RESULT = 8;

        public static int VIEW_TYPE_CHAT_MESSAGE_DOWN_CHAT_GUIDE = 9;
        public static int VIEW_TYPE_CHAT_MESSAGE_DOWN_TRANSFER_NOTICE = 10;
        public static int VIEW_TYPE_CHAT_MESSAGE_DOWN_MENU = 11;
        public static int VIEW_TYPE_CHAT_MESSAGE_DOWN_SERVICE_TICKET = 12;
        public static int VIEW_TYPE_CHAT_MESSAGE_DOWN_PRODUCT_JIMI = 13;
        public static int VIEW_TYPE_CHAT_MESSAGE_DOWN_PRODUCT_LIST = 14;
        public static int VIEW_TYPE_CHAT_MESSAGE_DOWN_ROAD = 15;
        public static int VIEW_TYPE_CHAT_MESSAGE_DOWN_ORDER_LIST = 16;
        public static int VIEW_TYPE_CHAT_MESSAGE_DOWN_BOOLEAN = 17;
        public static int VIEW_TYPE_CHAT_MESSAGE_DOWN_TRANSFER = 18;
        public static int VIEW_TYPE_CHAT_MESSAGE_DOWN_JIMI_DELIVERY_FIRST = 19;
        public static int VIEW_TYPE_CHAT_MESSAGE_DOWN_ORDER_JIMI = 20;
        public static int VIEW_TYPE_CHAT_MESSAGE_DOWN_SINGLE_SERVICE_TICKET = 21;
        public static int VIEW_TYPE_CHAT_MESSAGE_DOWN_CUT_JIMI = 22;
        public static int VIEW_TYPE_CHAT_MESSAGE_DOWN_PACK_LIST = 23;
        public static int VIEW_TYPE_CHAT_MESSAGE_DOWN_SINGLE_ORDER_CARD = 24;
        public static int VIEW_TYPE_CHAT_MESSAGE_DOWN_JIMI_SKILL_GROUP = 25;
        public static int VIEW_TYPE_CHAT_MESSAGE_DOWN_QUICK_CARD = 26;
        public static int VIEW_TYPE_CHAT_MESSAGE_DOWN_PICTURE_TEXT = 27;
        public static int VIEW_TYPE_CHAT_MESSAGE_DOWN_REMINDERS = 28;
        /**
         * HTML rows have a view type but no entry in the template map, so not every view type has
         * a template class.
         */
        public static int VIEW_TYPE_CHAT_MESSAGE_DOWN_HTML = 29;
        public static int VIEW_TYPE_CHAT_MESSAGE_DOWN_JIMI_PROMOTION = 30;
        public static int VIEW_TYPE_CHAT_MESSAGE_DOWN_JIMI_COUPON = 31;
        public static int VIEW_TYPE_CHAT_MESSAGE_DOWN_JIMI_RECEIPT = 32;
        /**
         * The name keeps its lowercase j, and references must use it exactly.
         */
        public static int VIEW_TYPE_CHAT_MESSAGE_DOWN_jIMI_WEATHER = 33;
        public static int VIEW_TYPE_CHAT_MESSAGE_DOWN_ALL_ROAD = 34;
        /**
         * Highest received value; keeping new received types below 50 keeps them apart from sent
         * types, so a test such as value < 50 can still tell direction.
         */
        public static int VIEW_TYPE_CHAT_MESSAGE_DOWN_AUTO_TRANSFER = 35;

        // 发送消息
        // 中部内容
        public static int VIEW_TYPE_CHAT_MESSAGE_UP_TEXT = 50;
        public static int VIEW_TYPE_CHAT_MESSAGE_UP_IMAGE = 51;
        public static int VIEW_TYPE_CHAT_MESSAGE_UP_LINK = 52;
        public static int VIEW_TYPE_CHAT_MESSAGE_UP_CARD_ORDER = 53;

        // 系统提示
        public static int VIEW_TYPE_SYSTEM_TIP = 100;

        /**
         * Though listed under the system-tip heading, this value names a waiting send-order row,
         * placed at 101 between the system tip and the last-message tip.
         */
        public static int VIEW_TYPE_CHAT_MESSAGE_WAITING_SEND_ORDER = 101;
        // 最后一条消息提示
        public static int VIEW_TYPE_LAST_CHAT_TIP = 102;
        // 本地提示
        public static int VIEW_TYPE_LOCAL_TIP = 103;
    }
}
