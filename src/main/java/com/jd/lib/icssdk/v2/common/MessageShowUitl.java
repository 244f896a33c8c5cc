package com.jd.lib.icssdk.v2.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.utils.album.Image;
import com.jd.lib.icssdk.v2.model.entity.Template;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownAllRoadEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownAutoTransferEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownBooleanEvent;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownEvaluateResultEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownFileEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownGuideEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownImageEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownInviteEvaluateEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownJimiCouponEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownJimiCutEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownJimiDeliveryEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownJimiHtmlEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownJimiMenuEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownJimiProductEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownJimiProductListEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownJimiPromotionEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownJimiReceiptEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownJimiWeatherEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownMsgResultEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownOrderConfirmEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownOrderEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownOrderListEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownOrderMultiModeEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownPackListEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownParameterEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownPictrueTextEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownQuickCardEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownRemindersEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownRepeakAskEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownRoadEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownServiceTicketEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownSingleOrderCardEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownSingleServiceTicketEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownSkillGroupEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownSysInfoEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownTextEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownTransferEvent;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownTransferNoticeEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownVideoEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatReceiveRedPacketEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatUnknownEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatUpImageEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatUpOrderEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatUpRedPacketEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatUpTextEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatUpVideoEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.ui.IChattingUi;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.bean.Msg;
import jd.cdyjy.jimcore.ics.AppSetting;
import jd.cdyjy.jimcore.ics.msgcenter.MessageCenterConvertUtils;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.ics.utils.SharedPreferencesUtil;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageDirection;
import jd.cdyjy.jimcore.tcp.protocol.EnumReadAck;
import jd.cdyjy.jimcore.tcp.protocol.MessageFactory;
import jd.cdyjy.jimcore.tcp.protocol.TcpChatMessageBody;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatEvaluate;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatGuide;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatInviteEvaluate;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatMessageResult;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatTransferNotice;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownJimiEvaluate;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownSystemInfo;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAsk;

/**
 * Turns packets and stored messages into the rows of the native chat list, and the small helpers
 * the rows share (times, links, avatars, template data).
 */
public class MessageShowUitl {

    private static final String TAG = "MessageShowUitl";

    /**
     * A product link as sent in chat: the item page with the product id as group 1.
     */
    private static final Pattern PRODUCTION_LINK = Pattern.compile(
            "^http(?:s)?:\\/\\/(?:item\\.m\\.jd\\.com\\/product|m\\.jd\\.com\\/product|item\\.jd\\.com|item\\.store\\.example)\\/(\\d+).html");

    /**
     * A shopping-list (清单) link: the list id is group 1.
     */
    private static final Pattern INVENTORY_LINK = Pattern.compile("^http(?:s)?:\\/\\/\\S*?youpin\\/qingdan\\/(\\w+)");

    /** Template card id of a yes/no card with buttons (ActivityChattingNew.addJimi). */
    private static final String CARD_BOOLEAN = "00020010";
    /** Template card id of the multi-floor order card. */
    private static final String CARD_ORDER_MULTI_MODE = "00020300";
    /** Template card id of a red packet sent by the user (MessageFactory red packet body). */
    private static final String CARD_RED_PACKET = "red_packet";

    /** A sent message can be revoked this long after it was sent. */
    private static final long REVOKE_TIME_LIMIT = 2 * 60 * 1000L;

    /**
     * Chat message result codes that only change the send state and show no row.
     */
    private static final int[] RESULT_CODES_NOT_SHOWN = {1, 181, 191, 207, 401200};

    /**
     * Rebuilds the packet of a stored message from its original protocol. A message from the user
     * (from_pin equals MyInfo.mMy.pin, ignoring case) is read as an up packet, any other as a down
     * packet; if that direction does not know the type, the other one is tried. The stored send and
     * read state, time and id are put on the packet. Null when nothing can be parsed.
     */
    public static BaseMessage MsgToBaseMessage(Msg msg) {
        if (msg == null || TextUtils.isEmpty(msg.originalProtocol)) {
            return null;
        }
        boolean fromMe = MyInfo.mMy != null && msg.from_pin != null && msg.from_pin.equalsIgnoreCase(MyInfo.mMy.pin);
        BaseMessage packet = null;
        try {
            packet = fromMe ? MessageFactory.toSocketUpMessage(msg.originalProtocol) : MessageFactory.toSocketDownMessage(msg.originalProtocol);
            if (packet == null) {
                packet = fromMe ? MessageFactory.toSocketDownMessage(msg.originalProtocol) : MessageFactory.toSocketUpMessage(msg.originalProtocol);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "MsgToBaseMessage: cannot parse " + msg.UUID, e);
        }
        if (packet == null) {
            return null;
        }
        packet.packet = msg.originalProtocol;
        packet.state = msg.state;
        packet.readed = msg.readed;
        if (packet.timestamp <= 0) {
            packet.timestamp = msg.timestamp;
        }
        if (TextUtils.isEmpty(packet.id)) {
            packet.id = msg.UUID;
        }
        return packet;
    }

    /**
     * The row for a packet, or null when the packet shows no row (a null packet, or a system
     * result that only changes the send state). A null msgState is replaced by one built from the
     * packet. isCacheMessage marks rows loaded from history.
     */
    public static MessageShowBaseEntity packetToMessageShowEntity(BaseMessage packet, MessageShowBaseEntity.MsgState msgState,
                                                                  boolean isCacheMessage, ChattingState chattingState) {
        if (packet == null) {
            return null;
        }
        MessageShowBaseEntity entity;
        if (packet instanceof TcpUpAsk) {
            entity = createUpEntity((TcpUpAsk) packet);
        } else if (packet instanceof TcpDownAnswer) {
            entity = createDownEntity((TcpDownAnswer) packet);
        } else if (packet instanceof TcpDownChatMessageResult) {
            entity = createResultEntity((TcpDownChatMessageResult) packet, null);
        } else if (packet instanceof TcpDownChatGuide) {
            entity = new ChatDownGuideEntity();
        } else if (packet instanceof TcpDownChatInviteEvaluate) {
            entity = new ChatDownInviteEvaluateEntity();
        } else if (packet instanceof TcpDownChatEvaluate || packet instanceof TcpDownJimiEvaluate) {
            entity = new ChatDownEvaluateResultEntity();
        } else if (packet instanceof TcpDownChatTransferNotice) {
            entity = new ChatDownTransferNoticeEntity();
        } else if (packet instanceof TcpDownSystemInfo) {
            entity = new ChatDownSysInfoEntity();
        } else {
            entity = new ChatUnknownEntity();
        }
        if (entity == null) {
            return null;
        }
        if (entity.packet == null) {
            entity.packet = packet;
        }
        if (msgState == null) {
            int direction = packet instanceof TcpUpAsk ? EnumMessageDirection.SEND.value() : EnumMessageDirection.RECEIVER.value();
            msgState = new MessageShowBaseEntity.MsgState(packet.state, "", direction, packet.readed, null, null, 0, 0, EnumReadAck.NONE.value());
        }
        entity.msgState = msgState;
        entity.localState.isCacheMessage = isCacheMessage;
        entity.localState.isOfflineMsg = packet.offline == 1;
        return entity;
    }

    private static MessageShowBaseEntity createUpEntity(TcpUpAsk ask) {
        TcpChatMessageBody body = ask.body;
        if (body == null || body.type == null) {
            return new ChatUnknownEntity();
        }
        switch (body.type) {
            case "text":
                return new ChatUpTextEntity();
            case "image":
                return new ChatUpImageEntity();
            case "video":
                return new ChatUpVideoEntity();
            case "template":
            case "template2": {
                String name = templateName(body);
                if (CARD_RED_PACKET.equals(name)) {
                    ChatUpRedPacketEntity redPacket = new ChatUpRedPacketEntity();
                    // The body data is the one-element list of the red packet.
                    try {
                        JSONObject data = new JSONArray(body.data).getJSONObject(0);
                        redPacket.redPacketId = data.optString("redPacketId");
                        redPacket.title = data.optString("title");
                    } catch (Exception e) {
                        LogUtils.e(TAG, "createUpEntity: red packet data", e);
                    }
                    return redPacket;
                } else if ("order_card".equals(name)) {
                    MessageShowBaseEntity order = new ChatUpOrderEntity();
                    order.templateData = processTemplateData(body.data, name);
                    order.tid = body.tid;
                    return order;
                }
                return new ChatUnknownEntity();
            }
            default:
                return new ChatUnknownEntity();
        }
    }

    private static MessageShowBaseEntity createDownEntity(TcpDownAnswer answer) {
        TcpChatMessageBody body = answer.body;
        if (body == null || body.type == null) {
            return new ChatUnknownEntity();
        }
        switch (body.type) {
            case "text":
                return new ChatDownTextEntity();
            case "image":
                return new ChatDownImageEntity();
            case "video":
                return new ChatDownVideoEntity();
            case "file":
                return new ChatDownFileEntity();
            case "html":
                return new ChatDownJimiHtmlEntity();
            case "control":
                // Control messages such as an identity change show as a system line.
                return new ChatDownSysInfoEntity();
            case "sys":
                return createSysEntity(answer);
            case "template":
            case "template2":
                return createTemplateEntity(body);
            default:
                return new ChatUnknownEntity();
        }
    }

    /**
     * A system answer is read again as a chat message result, as ActivityChattingNew does for
     * live ones.
     */
    private static MessageShowBaseEntity createSysEntity(TcpDownAnswer answer) {
        TcpDownChatMessageResult result = null;
        try {
            String json = TextUtils.isEmpty(answer.packet) ? GsonFactory.getInstance().toJson(answer) : answer.packet;
            result = (TcpDownChatMessageResult) GsonFactory.getInstance().formJson(json, TcpDownChatMessageResult.class);
        } catch (Exception e) {
            LogUtils.e(TAG, "createSysEntity: ", e);
        }
        if (result == null || result.body == null) {
            return new ChatUnknownEntity();
        }
        result.type = "chat_message_result";
        result.packet = answer.packet;
        return createResultEntity(result, answer.body.code);
    }

    /**
     * answerCode is the code of the answer the result came in, if any. 401600 asks to repeat the
     * question, a red packet notice shows as such, the codes that only change the send state give
     * null, anything else shows the result.
     */
    private static MessageShowBaseEntity createResultEntity(TcpDownChatMessageResult result, String answerCode) {
        MessageShowBaseEntity entity;
        if ("401600".equals(answerCode)) {
            entity = new ChatDownRepeakAskEntity();
        } else if (MessageCenterConvertUtils.isReceiveRedPacketSystemMessage(result)) {
            entity = new ChatReceiveRedPacketEntity();
        } else {
            if (result.body != null) {
                for (int code : RESULT_CODES_NOT_SHOWN) {
                    if (result.body.code == code) {
                        return null;
                    }
                }
            }
            entity = new ChatDownMsgResultEntity();
        }
        entity.packet = result;
        return entity;
    }

    private static MessageShowBaseEntity createTemplateEntity(TcpChatMessageBody body) {
        String name = templateName(body);
        MessageShowBaseEntity entity;
        Template.BaseMsgShowTemplateData data;
        if (CARD_ORDER_MULTI_MODE.equals(name)) {
            entity = new ChatDownOrderMultiModeEntity();
            data = parseOrderMultiMode(body.data);
        } else {
            if (CARD_BOOLEAN.equals(name)) {
                name = "jimi_boolean";
            }
            entity = downTemplateEntity(name);
            data = processTemplateData(body.data, name);
        }
        if (entity == null || data == null) {
            LogUtils.d(TAG, "createTemplateEntity: no row for template " + name);
            return new ChatUnknownEntity();
        }
        entity.templateData = data;
        entity.tid = body.tid;
        return entity;
    }

    /**
     * The template a message body names: its template's nativeId, else its code.
     */
    private static String templateName(TcpChatMessageBody body) {
        if (body.template == null) {
            return null;
        }
        return TextUtils.isEmpty(body.template.nativeId) ? body.template.code : body.template.nativeId;
    }

    /**
     * Row of a received template message, by the template names of ChatConstans.msgShowTemplateMap.
     */
    private static MessageShowBaseEntity downTemplateEntity(String name) {
        if (name == null) {
            return null;
        }
        switch (name) {
            case "order_comfirm":
                return new ChatDownOrderConfirmEntity();
            case "road":
                return new ChatDownRoadEntity();
            case "allroad":
                return new ChatDownAllRoadEntity();
            case "product_jimi":
                return new ChatDownJimiProductEntity();
            case "product_jimi_list":
                return new ChatDownJimiProductListEntity();
            case "order_jimi_list":
                return new ChatDownOrderListEntity();
            case "order_jimi":
                return new ChatDownOrderEntity();
            case "single_order_list":
                return new ChatDownSingleOrderCardEntity();
            case "jimi_menu":
                return new ChatDownJimiMenuEntity();
            case "jimi_boolean":
                return new ChatDownBooleanEvent();
            case "parameter":
                return new ChatDownParameterEntity();
            case "delivery_first":
                return new ChatDownJimiDeliveryEntity();
            case "jimi_cut":
                return new ChatDownJimiCutEntity();
            case "service_ticket":
                return new ChatDownServiceTicketEntity();
            case "single_service_ticket":
                return new ChatDownSingleServiceTicketEntity();
            case "pack_jimi_list":
                return new ChatDownPackListEntity();
            case "jimi_transfer":
                return new ChatDownTransferEvent();
            case "skill_group":
                return new ChatDownSkillGroupEntity();
            case "quick_card":
                return new ChatDownQuickCardEntity();
            case "jimi_picture_text":
                return new ChatDownPictrueTextEntity();
            case "jimi_reminders":
                return new ChatDownRemindersEntity();
            case "jimi_promotion":
                return new ChatDownJimiPromotionEntity();
            case "jimi_coupon":
                return new ChatDownJimiCouponEntity();
            case "jimi_receipt":
                return new ChatDownJimiReceiptEntity();
            case "jimi_weather":
                return new ChatDownJimiWeatherEntity();
            case "jimi_auto_transfer":
                return new ChatDownAutoTransferEntity();
            default:
                return null;
        }
    }

    /**
     * Parses template data into the class ChatConstans.msgShowTemplateMap gives for the template
     * name. Null for an unknown name, empty data or data that does not parse.
     */
    public static Template.BaseMsgShowTemplateData processTemplateData(String data, String templateName) {
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(templateName)) {
            return null;
        }
        Class cls = ChatConstans.msgShowTemplateMap.get(templateName);
        if (cls == null) {
            return null;
        }
        return parseTemplateData(data, cls);
    }

    /**
     * Order card in floors. Each floor is parsed as the class its floorTemplate code stands for
     * (0 title, 2 user items, the others the base floor), as the floor views cast them.
     */
    private static Template.BaseMsgShowTemplateData parseOrderMultiMode(String data) {
        Template.BaseMsgShowTemplateData parsed = parseTemplateData(data, Template.OrderMultiModeTemplateData.class);
        if (!(parsed instanceof Template.OrderMultiModeTemplateData)) {
            return parsed;
        }
        Template.OrderMultiModeTemplateData orderData = (Template.OrderMultiModeTemplateData) parsed;
        try {
            JSONArray floors = new JSONObject(data).optJSONArray("floorList");
            if (floors == null) {
                return orderData;
            }
            List<Template.OrderMultiModeTemplateData.BaseOrderMultiFloor> floorList = new ArrayList<>();
            for (int i = 0; i < floors.length(); i++) {
                JSONObject floor = floors.optJSONObject(i);
                if (floor == null) {
                    continue;
                }
                Class<? extends Template.OrderMultiModeTemplateData.BaseOrderMultiFloor> cls;
                switch (floor.optInt("floorTemplate", -1)) {
                    case 0:
                        cls = Template.OrderMultiModeTemplateData.OrderMultiTitleFloorData.class;
                        break;
                    case 2:
                        cls = Template.OrderMultiModeTemplateData.OrderMultiUserFloorData.class;
                        break;
                    default:
                        cls = Template.OrderMultiModeTemplateData.BaseOrderMultiFloor.class;
                        break;
                }
                Template.OrderMultiModeTemplateData.BaseOrderMultiFloor item =
                        GsonFactory.getInstance().formJson(floor.toString(), cls);
                if (item != null) {
                    floorList.add(item);
                }
            }
            orderData.floorList = floorList;
        } catch (Exception e) {
            LogUtils.e(TAG, "parseOrderMultiMode", e);
        }
        return orderData;
    }

    private static Template.BaseMsgShowTemplateData parseTemplateData(String data, Class cls) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            Object parsed = GsonFactory.getInstance().formJson(data, cls);
            if (parsed instanceof Template.BaseMsgShowTemplateData) {
                return (Template.BaseMsgShowTemplateData) parsed;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "parseTemplateData: " + cls.getSimpleName(), e);
        }
        return null;
    }

    /**
     * For a row whose text is a product link and whose card data is not there yet, asks the
     * presenter to fetch the product (requestTemplateProductData_start). from is "1" for a sent
     * and "2" for a received row.
     */
    public static void productionTemplateCheck(MessageShowBaseEntity entity, ChattingState chattingState, String from) {
        if (entity == null || chattingState == null || entity.templateData != null || entity.dataType != 0) {
            return;
        }
        String content = null;
        if (entity.packet instanceof TcpUpAsk && ((TcpUpAsk) entity.packet).body != null) {
            content = ((TcpUpAsk) entity.packet).body.content;
        } else if (entity.packet instanceof TcpDownAnswer && ((TcpDownAnswer) entity.packet).body != null) {
            content = ((TcpDownAnswer) entity.packet).body.content;
        }
        String pid = getProductionLinkPid(content);
        if (TextUtils.isEmpty(pid)) {
            return;
        }
        LogUtils.d(TAG, "productionTemplateCheck: pid:" + pid + ", from:" + from);
        ChattingEvent event = new ChattingEvent(chattingState.EVENT_ID, "requestTemplateProductData_start");
        event.entity = entity;
        event.chattingState = chattingState;
        event.pid = pid;
        EventBus.getDefault().post(event);
    }

    public static boolean isProductionLink(String text) {
        return !TextUtils.isEmpty(getProductionLinkPid(text));
    }

    /**
     * The product id of a text that starts with a product link, else null.
     */
    public static String getProductionLinkPid(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Matcher matcher = PRODUCTION_LINK.matcher(text);
        return matcher.find() ? matcher.group(1) : null;
    }

    public static boolean isInventoryLink(String text) {
        return !TextUtils.isEmpty(getInventoryLinkPid(text));
    }

    /**
     * The list id of a text that starts with a shopping-list link, else null.
     */
    public static String getInventoryLinkPid(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Matcher matcher = INVENTORY_LINK.matcher(text);
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * Time label of a chat row: "HH:mm" today, "昨天 HH:mm" yesterday, "MM-dd HH:mm" this year,
     * "yyyy-MM-dd HH:mm" before.
     */
    public static CharSequence getNewChatTime(long timestamp) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timestamp);
        String hourMinute = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(timestamp));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (yesterday.get(Calendar.YEAR) == time.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR)) {
            return "昨天 " + hourMinute;
        }
        if (now.get(Calendar.YEAR) == time.get(Calendar.YEAR)) {
            int days = now.get(Calendar.DAY_OF_YEAR) - time.get(Calendar.DAY_OF_YEAR);
            if (days == 0) {
                return hourMinute;
            } else if (days == 1) {
                return "昨天 " + hourMinute;
            }
            return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(timestamp));
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(timestamp));
    }

    /**
     * A time in ms as "yyyy-MM-dd HH:mm:ss".
     */
    public static CharSequence timeLong2Str(long timestamp) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(timestamp));
    }

    /**
     * Avatar of a received row: the robot's for a sender whose clientType is "jimi", else the
     * vender's. The avatars from the chat info request come before those of the entry.
     */
    public static String getVenderAvatar(ChattingState chattingState, String clientType) {
        if (chattingState == null) {
            return "";
        }
        if ("jimi".equalsIgnoreCase(clientType)) {
            return TextUtils.isEmpty(chattingState.mJimiAvatarNew) ? chattingState.mJimiAvatar : chattingState.mJimiAvatarNew;
        }
        return TextUtils.isEmpty(chattingState.mVenderAvatarNew) ? chattingState.mVenderAvatar : chattingState.mVenderAvatarNew;
    }

    /**
     * "¥" + price for a price above 0; "" for an empty, zero, negative or unparsable price.
     */
    public static String formatPrise(String prise) {
        String result = "";
        try {
            if (!TextUtils.isEmpty(prise) && Float.valueOf(prise) > 0) {
                result = "¥" + prise;
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "formatPrise: " + prise);
        }
        return result;
    }

    /**
     * The evaluation condition kept for the vender (EvaluationConditionEntity JSON); "{}" when none
     * is kept.
     */
    public static String getEvaluateInfo(String venderId) {
        return SharedPreferencesUtil.getString(venderId + "evaluateInfo", "{}");
    }

    public static void saveEvaluateInfo(String venderId, String evaluateInfoJson) {
        SharedPreferencesUtil.putString(venderId + "evaluateInfo", evaluateInfoJson);
    }

    /**
     * A sent message can be revoked while the revoke switch is "1" and for REVOKE_TIME_LIMIT after
     * it was sent.
     */
    public static boolean canRevokeMsg(long msgTime) {
        return TextUtils.equals("1", AppSetting.getInst().getRevokeStatusSwitch())
                && System.currentTimeMillis() - msgTime <= REVOKE_TIME_LIMIT;
    }

    /**
     * Asks whether to revoke the message; yes posts revoke_msg for it to the chat presenter.
     */
    public static void showRevokeNoticeDialog(final Context context, final String packetId) {
        if (context == null || TextUtils.isEmpty(packetId)) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage("是否撤回该条消息？")
                .setNegativeButton("取消", null)
                .setPositiveButton("撤回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String eventId = null;
                        if (context instanceof IChattingUi && ((IChattingUi) context).getChattingState() != null) {
                            eventId = ((IChattingUi) context).getChattingState().EVENT_ID;
                        }
                        ChattingEvent event = new ChattingEvent(eventId, "revoke_msg");
                        event.uuid = packetId;
                        EventBus.getDefault().post(event);
                    }
                })
                .show();
    }

    /**
     * Opens a link of a card: the product page for a product link, else the web page.
     */
    public static void jumpWebActivity(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        String pid = getProductionLinkPid(url);
        if (!TextUtils.isEmpty(pid)) {
            UIHelper.gotoProductDetailPage(context, pid);
        } else {
            UIHelper.showJdAppActivityWeb(context, url);
        }
    }

    /**
     * Shows one picture in the image preview.
     */
    public static void moveToPictureView(Context context, String imageUrl) {
        if (context == null || TextUtils.isEmpty(imageUrl)) {
            return;
        }
        ArrayList<Image> images = new ArrayList<>();
        Image image = new Image();
        image.setThumbnailPath(imageUrl);
        image.setImagePath(imageUrl);
        images.add(image);
        Bundle bundle = new Bundle();
        bundle.putInt("index", 0);
        bundle.putSerializable("images", images);
        UIHelper.showChatImagePriview(context, bundle);
    }

    /**
     * Makes the links of the text view open through jumpWebActivity instead of the system.
     */
    public static void setLinkClickIntercept(TextView textView, final Context context) {
        if (textView == null || !(textView.getText() instanceof Spannable)) {
            return;
        }
        Spannable text = (Spannable) textView.getText();
        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
        if (spans.length == 0) {
            return;
        }
        SpannableString intercepted = new SpannableString(text);
        for (URLSpan span : spans) {
            final String url = span.getURL();
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            intercepted.removeSpan(span);
            intercepted.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    jumpWebActivity(context, url);
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(intercepted);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
