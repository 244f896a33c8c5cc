package jd.cdyjy.jimcore.tcp;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.UUID;

import jd.cdyjy.jimcore.core.ipc_global.CoreState;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.core.Packet;
import jd.cdyjy.jimcore.core.utils.NetworkConstantEvn;
import jd.cdyjy.jimcore.db.bean.Msg;
import jd.cdyjy.jimcore.db.dao.DaoMsg;
import jd.cdyjy.jimcore.db.dao.DaoMsgList;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageReadStatus;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageSendStatus;
import jd.cdyjy.jimcore.tcp.protocol.MessageType;
import jd.cdyjy.jimcore.tcp.protocol.ProtocolConvertBeanUtils;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatMessageResult;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAsk;
import jd.cdyjy.jimcore.ics.IcsEventBusEntity;
import support.CoreRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The TCP core through ServiceManager as the program calls it, against the stand-in chat server:
 * login, a text message out and its reply in; then the rules the connection rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreTcpTest {

    /**
     * The vender every sent message goes to. The send result is checked against it.
     */
    private static final String VENDER = "1001";

    private CoreRunner runner;

    @Before
    public void setUp() throws Exception {
        // A new runner per test, so exact counts of received packets and the posted lists begin
        // empty.
        runner = new CoreRunner();
    }

    @After
    public void tearDown() {
        runner.close();
    }

    @Test
    public void loginSendAndReceive() throws Exception {
        login("tcp_user");
        // Exactly one auth packet carrying this pin reached the server.
        assertEquals(1, runner.received("auth", "\"pin\":\"tcp_user\"").size());

        TcpUpAsk msg = sendText("where is my parcel");
        // Waits for both signs of the ack: the stored state turned to success, and a result event
        // posted.
        runner.waitFor("the sent message marked sent", 10000, () ->
                DaoMsg.findMsgByUUID(msg.id).state == EnumMessageSendStatus.MSG_SUCCESS.value()
                        && !runner.posted(TcpDownChatMessageResult.class).isEmpty());
        // Exactly one copy reached the server, so nothing was resent.
        assertEquals(1, runner.received("chat_message", msg.id).size());
        TcpDownChatMessageResult result = runner.posted(TcpDownChatMessageResult.class).get(0);
        assertEquals(msg.id, result.id);
        assertEquals(VENDER, result.body.venderId);
        // The outgoing packet itself was also posted as an event.
        assertTrue(runner.posted(TcpUpAsk.class).contains(msg));

        runner.waitFor("the reply posted", 10000, () -> !runner.posted(TcpDownAnswer.class).isEmpty());
        TcpDownAnswer reply = runner.posted(TcpDownAnswer.class).get(0);
        assertEquals("echo: where is my parcel", reply.body.content);
        Msg stored = DaoMsg.findMsgByUUID(reply.id);
        assertNotNull(stored);
        assertEquals("echo: where is my parcel", stored.body_content);
        assertEquals(EnumMessageReadStatus.UNREAD.value(), stored.readed);
        assertNotNull(DaoMsgList.findByVenderId("tcp_user", VENDER));
        // The reply carried a server message id, so the client confirms it.
        runner.waitFor("the reply confirmed", 5000, () -> !runner.received("msg_receive_ack", reply.from.pin).isEmpty());
    }

    @Test
    public void heartbeatLossReconnects() throws Exception {
        // Heartbeats go out every 200 ms and the server never answers them, so the 500 ms timeout
        // is expected to trip and force a new connection. The wait below sees that as a second
        // auth.
        NetworkConstantEvn.HEARTBEAT_INTERVAL_SEND = 200;
        NetworkConstantEvn.RECEIVED_PACKET_TIMEOUT = 500;
        runner.server.ignore("client_heartbeat");
        login("hb_user");
        // Captured before the connection drops, to find it again in the second auth packet.
        String aid = MyInfo.mMy.aid;

        // Exactly two auths, and authenticated again.
        runner.waitFor("a second login", 15000, () -> runner.received("auth", "hb_user").size() == 2
                && runner.core().isAuth());
        assertFalse(runner.received("client_heartbeat", null).isEmpty());
        // The new session logs in with the session id of the lost one.
        assertTrue(runner.received("auth", "hb_user").get(1).contains(aid));
        assertEquals(CoreState.STATE_AUTHENTICATED, CoreState.currentState());
    }

    @Test
    public void unansweredMessageIsResentOnceThenFails() throws Exception {
        NetworkConstantEvn.RECEIVED_PACKET_TIMEOUT = 500;
        // With every chat_message ignored and a 500 ms timeout, the test expects one resend, then
        // the failed state and a timeout event.
        runner.server.ignore("chat_message");
        login("resend_user");

        TcpUpAsk msg = sendText("anyone there?");
        runner.waitFor("the message marked failed", 10000, () -> timeoutPosted(msg.id)
                && DaoMsg.findMsgByUUID(msg.id).state == EnumMessageSendStatus.MSG_FAILED.value());
        // Two copies of the message: the first send and its single resend.
        assertEquals(2, runner.received("chat_message", msg.id).size());
    }

    /** Whether the core told the screens (timeout_msg on the event bus) that this message timed out. */
    private boolean timeoutPosted(String id) {
        for (IcsEventBusEntity e : runner.events) {
            // A timeout event holds the marker value under the event key and the timed-out Packet
            // under the message key. Its id picks out this message.
            if (e.intent != null && MessageType.LOCAL_MSG_TIMEOUT_VALUE.equals(e.intent.getStringExtra(MessageType.LOCAL_MSG_EVENTBUS_KEY))
                    && id.equals(((Packet) e.intent.getSerializableExtra(MessageType.LOCAL_MSG_KEY)).id)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void receivedMessageIsNotifiedWhenNoScreenIsInFront() throws Exception {
        // Set before login and push, so the pushed message arrives while no process of the app is
        // in the foreground.
        inBackground();
        login("notify_user");

        push(VENDER, "your parcel left today");
        Notification notification = notification(VENDER);
        assertEquals("your parcel left today", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void tappingAnEarlierVendersNotificationOpensThatVender() throws Exception {
        inBackground();
        login("tap_user");

        push(VENDER, "your parcel left today");
        Notification first = notification(VENDER);
        push("1002", "a coupon for you");
        notification("1002");
        // The first notification's tap intent still names VENDER after the notification for 1002
        // is posted.
        assertEquals(VENDER, shadowOf(first.contentIntent).getSavedIntent().getStringExtra("venderId"));
    }

    /** The app's process as Android reports it when the user has left the app. */
    private void inBackground() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                runner.app.getPackageName(), android.os.Process.myPid(), null);
        // The only process reported is this app's, marked cached.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) runner.app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    /** A text message from the vender's agent, as the server pushes it. */
    private void push(String vender, String text) {
        // The mid of 7 gives the message a server message id. The new id keeps repeated pushes
        // from being taken as duplicates.
        runner.server.push("{\"type\":\"chat_message\",\"id\":\"" + newId() + "\",\"mid\":7,\"timestamp\":" + System.currentTimeMillis()
                + ",\"from\":{\"pin\":\"agent1\",\"app\":\"im.waiter\",\"clientType\":\"pc\"},\"to\":{\"pin\":\"" + MyInfo.mMy.pin + "\",\"app\":\"im.customer\"},"
                + "\"body\":{\"type\":\"text\",\"content\":\"" + text + "\",\"chatinfo\":{\"venderId\":\"" + vender + "\"}}}");
    }

    /** The vender's notification in the tray, once it is there. */
    private Notification notification(String vender) throws Exception {
        android.app.NotificationManager manager = (android.app.NotificationManager) runner.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are looked up with the vender id as tag and 1028 as id, so each vender has
        // its own entry.
        runner.waitFor("a notification of " + vender, 10000, () -> shadowOf(manager).getNotification(vender, 1028) != null);
        return shadowOf(manager).getNotification(vender, 1028);
    }

    /** ServiceManager.login as the entry shadows call it, until the core is authenticated. */
    private void login(String pin) throws Exception {
        // Login with an empty second argument. The wait below requires both isAuth and the
        // authenticated state.
        ServiceManager.getInstance().login(pin, "");
        runner.waitFor("login of " + pin, 10000, () -> runner.core().isAuth()
                && CoreState.currentState() == CoreState.STATE_AUTHENTICATED);
        assertEquals(pin, MyInfo.mMy.pin);
    }

    /** A text message as the chat screen builds, sends and stores it (ChattingPresenter.sendTextMessage). */
    private TcpUpAsk sendText(String content) {
        TcpUpAsk msg = (TcpUpAsk) ServiceManager.getInstance().sendChatMsg42(MyInfo.mMy, content, "", VENDER, "", "",
                "sdk_item", "im.waiter", "text", null);
        // The packet is rebuilt from the message fields before sending, and the same string is
        // later stored as the row's originalProtocol.
        msg.packet = ProtocolConvertBeanUtils.rebuildTcpUpPacket(msg);
        msg.state = EnumMessageSendStatus.MSG_SENDING.value();
        msg.readed = EnumMessageReadStatus.READ.value();
        ServiceManager.getInstance().sendPacket(msg);
        Msg dbMsg = ProtocolConvertBeanUtils.up_chat_message_2_Msg(msg);
        dbMsg.state = EnumMessageSendStatus.MSG_SENDING.value();
        dbMsg.readed = EnumMessageReadStatus.READ.value();
        dbMsg.originalProtocol = msg.packet;
        dbMsg.isShow = 1;
        // The message and conversation rows are written after sendPacket, as sendTextMessage is
        // described to do.
        DaoMsg.saveMsg(MyInfo.mMy.pin, dbMsg);
        DaoMsgList.save(MyInfo.mMy.pin, ProtocolConvertBeanUtils.convertTcpUpPacket2MsgList(msg));
        return msg;
    }

    private static String newId() {
        // A random UUID with its dashes removed, 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
