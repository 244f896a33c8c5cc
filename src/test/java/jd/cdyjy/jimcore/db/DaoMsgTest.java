/*
 * Runs the message store without a network. Each test builds protocol packets by hand, converts
 * them with ProtocolConvertBeanUtils, writes them through DaoMsg and DaoMsgList, and then reads
 * them back. setUp opens the database and sets the current user, which every DAO call here is
 * keyed by. It also gives each test a venderId of its own. received() builds an incoming packet
 * and store() writes it the way the incoming path does, so the received-side tests chain the two.
 */
package jd.cdyjy.jimcore.db;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.UserInfo;
import jd.cdyjy.jimcore.db.bean.Msg;
import jd.cdyjy.jimcore.db.bean.MsgList;
import jd.cdyjy.jimcore.db.dao.DaoMsg;
import jd.cdyjy.jimcore.db.dao.DaoMsgList;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.Chatinfo;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageReadStatus;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageSendStatus;
import jd.cdyjy.jimcore.tcp.protocol.ProtocolConvertBeanUtils;
import jd.cdyjy.jimcore.tcp.protocol.TcpChatMessageBody;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAsk;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpSendReadState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Messages go through DaoMsg and DaoMsgList the way the core stores them: a sent message as
 * SendProcessor saves it and the server's ack marks it, a received one as ReceivedProcessor and
 * CoreModelTimline.processIncomeMsg save it, and the unread count of its conversation row as the
 * message centre reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoMsgTest {

    /**
     * The local user's pin. Every row is stored under it, and it is the sender of the outgoing
     * packet. WAITER_PIN is the sender of every incoming packet.
     */
    private static final String MY_PIN = "dao_msg_test_user";
    private static final String WAITER_PIN = "dao_msg_test_waiter";

    /**
     * Set anew in setUp. Every packet's chatinfo and every query in a test uses this value, so the
     * counts and sizes asserted below see only that test's rows.
     */
    private String venderId;

    @Before
    public void setUp() {
        // As ActivityShadow does before a chat opens.
        DbHelper.create(RuntimeEnvironment.getApplication());
        // The tests read MyInfo.mMy.pin directly, so the user has to be in place before any test
        // body runs.
        UserInfo me = new UserInfo();
        me.pin = MY_PIN;
        MyInfo.mMy = me;
        // A conversation of its own for every test, so rows left by another test do not count.
        venderId = "vender_" + System.nanoTime();
    }

    @Test
    public void sentMessageIsSavedAndReadBack() {
        TcpUpAsk packet = new TcpUpAsk();
        packet.id = "up_" + System.nanoTime();
        packet.type = "chat_message";
        packet.timestamp = System.currentTimeMillis();
        packet.state = -1;
        // Stored as already read, like a message the user wrote on the chat screen.
        packet.readed = EnumMessageReadStatus.READ.value();
        packet.from = new BaseMessage.From();
        packet.from.pin = MY_PIN;
        packet.to = new BaseMessage.To();
        packet.to.pin = WAITER_PIN;
        packet.body = new TcpChatMessageBody();
        packet.body.type = "text";
        packet.body.content = "where is my parcel";
        packet.body.chatinfo = new Chatinfo();
        packet.body.chatinfo.venderId = venderId;

        // SendProcessor.preprocessPacket with state -1
        DaoMsgList.updateIsShow(MyInfo.mMy.pin, packet.body.chatinfo.venderId);
        Msg msg = ProtocolConvertBeanUtils.up_chat_message_2_Msg(packet);
        // Set after conversion, overriding whatever the converter produced, as the send path does.
        msg.isShow = 1;
        DaoMsg.saveMsg(MyInfo.mMy.pin, msg);
        MsgList msgList = ProtocolConvertBeanUtils.convertTcpUpPacket2MsgList(packet);
        DaoMsgList.updateContent(MyInfo.mMy.pin, msgList);
        // ReceivedProcessor on the server's ack
        DaoMsg.updateState(MyInfo.mMy.pin, packet.id, EnumMessageSendStatus.MSG_SUCCESS.value());

        Msg stored = DaoMsg.findMsgByUUID(packet.id);
        assertNotNull(stored);
        assertEquals("where is my parcel", stored.body_content);
        assertEquals(MY_PIN, stored.from_pin);
        assertEquals(venderId, stored.body_chatinfo_venderId);
        assertEquals(EnumMessageSendStatus.MSG_SUCCESS.value(), stored.state);
        // Up to 20 messages of this conversation. The venderId is fresh, so the one sent message
        // is the whole history.
        List<Msg> history = DaoMsg.findMsgs(MY_PIN, venderId, 20);
        assertEquals(1, history.size());
        assertEquals(packet.id, history.get(0).UUID);
        // One's own message never counts as unread.
        assertEquals(0, DaoMsg.getUnReadMsgCount(MY_PIN, venderId));
    }

    @Test
    public void receivedMessageIsSavedAndReadBack() {
        TcpDownAnswer packet = received("your parcel left today");

        // ReceivedProcessor: a private message is handled only when it is not stored yet.
        assertFalse(DaoMsg.isRepeatedMsg(packet.id));
        store(packet);
        assertTrue(DaoMsg.isRepeatedMsg(packet.id));

        Msg stored = DaoMsg.findMsgByUUID(packet.id);
        assertNotNull(stored);
        assertEquals("your parcel left today", stored.body_content);
        assertEquals(WAITER_PIN, stored.from_pin);
        // localPin comes from the pin passed to saveMsg inside store, not from the packet.
        assertEquals(MY_PIN, stored.localPin);
        assertEquals(EnumMessageReadStatus.UNREAD.value(), stored.readed);
        assertEquals(EnumMessageSendStatus.MSG_SUCCESS.value(), stored.state);

        MsgList row = DaoMsgList.findByVenderId(MY_PIN, venderId);
        assertNotNull(row);
        // No row existed for this vender, so store took its else branch and saved the row with the
        // packet's own timestamp.
        assertEquals(packet.timestamp, row.message_datetime);
    }

    @Test
    public void listRowCountsUnreadMessages() {
        // Confirms the per-test venderId starts with no conversation row.
        assertNull(DaoMsgList.findByVenderId(MY_PIN, venderId));
        store(received("hello"));
        // This second store finds the row and replaces its content only if its timestamp is later.
        // If both packets fall in the same millisecond the row keeps "hello", but both messages
        // are still stored.
        store(received("how can I help"));

        MsgList row = DaoMsgList.findByVenderId(MY_PIN, venderId);
        assertNotNull(row);
        // MessageCenterConvertUtils shows this count on the conversation row.
        assertEquals(2, DaoMsg.getUnReadMsgCount(MyInfo.mMy.pin, row.venderId));

        // Opening the conversation marks its messages read.
        DaoMsg.updateChatMsgUnreadStatetoReadState(MY_PIN, venderId);
        assertEquals(0, DaoMsg.getUnReadMsgCount(MyInfo.mMy.pin, row.venderId));
    }

    @Test
    public void readReceiptAcknowledgesTheNewestMessage() {
        TcpDownAnswer ninth = received("ninth");
        // received() always sets mid 1, so each packet is overridden here to give distinct ids, 9
        // and 10.
        ninth.mid = 9;
        store(ninth);
        TcpDownAnswer tenth = received("tenth");
        tenth.mid = 10;
        store(tenth);

        // The chat screen reports this one as read when it comes to the front.
        TcpUpSendReadState.BodyRead receipt = DaoMsg.findVenderMaxMid(MY_PIN, venderId);
        // The highest mid, 10, wins, and the receipt carries the UUID of that same message.
        assertEquals(10, receipt.mid);
        assertEquals(tenth.id, receipt.id);
    }

    private TcpDownAnswer received(String content) {
        TcpDownAnswer packet = new TcpDownAnswer();
        // The nanoTime suffix gives each packet its own id, so two packets built in one test are
        // not taken as repeats.
        packet.id = "down_" + System.nanoTime();
        packet.type = "chat_message";
        packet.timestamp = System.currentTimeMillis();
        packet.mid = 1;
        packet.from = new TcpDownAnswer.From();
        packet.from.pin = WAITER_PIN;
        packet.body = new TcpChatMessageBody();
        packet.body.type = "text";
        packet.body.content = content;
        packet.body.chatinfo = new Chatinfo();
        packet.body.chatinfo.venderId = venderId;
        return packet;
    }

    /**
     * CoreModelTimline.processIncomeMsg for a private chat_message from the other side.
     */
    private void store(TcpDownAnswer packet) {
        Msg msg = ProtocolConvertBeanUtils.down_chat_message_2_Msg(packet);
        // Read state, send state and visibility are forced after conversion, whatever the
        // converter set.
        msg.readed = EnumMessageReadStatus.UNREAD.value();
        msg.state = EnumMessageSendStatus.MSG_SUCCESS.value();
        msg.isShow = 1;
        DaoMsg.saveMsg(MyInfo.mMy.pin, msg);

        MsgList msgList = ProtocolConvertBeanUtils.convertTcpDownPacket2MsgList(packet);
        // Looks up the conversation row whether or not it is currently shown.
        MsgList orignMsgList = DaoMsgList.findByVenderIdIgnoreShow2(MyInfo.mMy.pin, packet.body.chatinfo.venderId);
        if (orignMsgList != null) {
            // Only a newer packet moves the row's last message and time. An equal or older
            // timestamp leaves the row untouched.
            if (packet.timestamp > orignMsgList.message_datetime) {
                orignMsgList.message_datetime = packet.timestamp;
                orignMsgList.content = msgList.content;
                orignMsgList.state = EnumMessageSendStatus.MSG_SUCCESS.value();
                // Visibility is updated before the content, in the same order as the send path in
                // sentMessageIsSavedAndReadBack.
                DaoMsgList.updateIsShow(MyInfo.mMy.pin, packet.body.chatinfo.venderId);
                DaoMsgList.updateContent(MyInfo.mMy.pin, orignMsgList);
            }
        } else {
            DaoMsgList.save(MyInfo.mMy.pin, msgList);
        }
    }
}
