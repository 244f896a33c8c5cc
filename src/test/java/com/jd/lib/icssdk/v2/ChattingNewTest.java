package com.jd.lib.icssdk.v2;

import android.content.ComponentName;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.jd.lib.icssdk.ActivityShadow;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.ui.activity.ActivityChattingNew;
import com.jd.lib.icssdk.v2.ui.view.ChatDownHtmlView;
import com.jd.lib.icssdk.v2.ui.view.ChatDownJIMISkillGroupView;
import com.jd.lib.icssdk.v2.ui.view.ChatDownTextView;
import com.jd.lib.icssdk.v2.ui.view.ChatUnknownView;
import com.jd.lib.icssdk.v2.ui.view.ChatUpTextView;
import com.jd.lib.icssdk.v2.ui.view.ChattingPullToRefreshRecyclerView;
import com.weltetia.common.login.LoginUserBase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import chatserver.ChatServer;
import java.util.UUID;

import jd.cdyjy.jimcore.core.utils.NetworkConstantEvn;
import jd.cdyjy.jimcore.db.dao.DaoMsg;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageSendStatus;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;

import support.CoreRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The native chat screen from the host's entry: ActivityShadow routes to ActivityChattingNew, which
 * asks the stand-in server for the chat, sends the text typed in its input bar and shows the reply.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ChattingNewTest {

    private static final String VENDER = "1001";

    private CoreRunner runner;
    private ActivityController<ActivityChattingNew> chat;

    @Before
    public void setUp() throws Exception {
        runner = new CoreRunner();
        SoLoader.setInTestMode();
        Fresco.initialize(runner.app);
    }

    @After
    public void tearDown() {
        if (chat != null) {
            chat.pause().stop().destroy();
        }
        runner.close();
    }

    @Test
    public void openSendAndReply() throws Exception {
        ActivityChattingNew screen = open("native_user");
        assertEquals(1, runner.received("get_chat_info", VENDER).size());
        assertEquals("im.waiter", screen.mChattingState.mVenderAppId);

        ((EditText) screen.findViewById(R.id.inputBox)).setText("where is my parcel");
        screen.findViewById(R.id.btn_send).performClick();
        runner.waitFor("the reply shown", 10000, () -> row(screen, "echo: where is my parcel") != null);
        assertTrue(row(screen, "where is my parcel") instanceof ChatUpTextView);
        assertTrue(row(screen, "echo: where is my parcel") instanceof ChatDownTextView);
        assertEquals("", ((EditText) screen.findViewById(R.id.inputBox)).getText().toString());
        // Read receipts: the screen tells the server the reply was read, and shows its own message read.
        String replyId = runner.posted(TcpDownAnswer.class).get(1).id;
        runner.waitFor("the receipt sent", 10000, () -> !runner.received("msg_read_ack", replyId).isEmpty());
        runner.waitFor("the receipt shown", 10000, () -> find(row(screen, "where is my parcel"), runner.app.getString(R.string.status_read)) != null);
    }

    @Test
    public void longPressRevokesDeletesCopies() throws Exception {
        ActivityChattingNew screen = open("press_user");
        String id1 = send(screen, "first words");
        String id2 = send(screen, "second words");

        pressRow(screen, "first words", R.string.copy_all);
        ClipboardManager clipboard = (ClipboardManager) runner.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("first words", clipboard.getText().toString());

        pressRow(screen, "first words", R.string.revoke);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runner.waitFor("the revoke answered", 10000, () -> !runner.received("revoke_message", id1).isEmpty()
                && row(screen, "first words") == null);
        assertNotNull(row(screen, runner.app.getString(R.string.revoke_by_master)));

        pressRow(screen, "second words", R.string.delete);
        clickItem(R.string.confirm_delete);
        runner.waitFor("the row deleted", 10000, () -> !runner.received("del_message", id2).isEmpty()
                && row(screen, "second words") == null);
    }

    @Test
    public void rowTypeIsChosenPerMessage() throws Exception {
        ActivityChattingNew screen = open("rows_user");
        push("chat_message", "{\"type\":\"text\",\"content\":\"plain words\"}");
        push("chat_message", "{\"type\":\"html\",\"html\":\"<b>bold words</b>\"}");
        push("chat_message", "{\"type\":\"hologram\",\"content\":\"future words\"}");
        push("chat_message", "{\"type\":\"template\",\"template\":{\"nativeId\":\"skill_group\"},\"content\":\"pick a desk\","
                + "\"data\":\"[{\\\"id\\\":\\\"31\\\",\\\"name\\\":\\\"refunds desk\\\"}]\"}");
        runner.waitFor("the rows", 10000, () -> row(screen, "refunds desk") != null);
        assertTrue(row(screen, "plain words") instanceof ChatDownTextView);
        assertTrue(row(screen, "bold words") instanceof ChatDownHtmlView);
        assertTrue(row(screen, "refunds desk") instanceof ChatDownJIMISkillGroupView);
        View unknown = null;
        for (int i = 0; i < list(screen).getChildCount(); i++) {
            unknown = list(screen).getChildAt(i) instanceof ChatUnknownView ? list(screen).getChildAt(i) : unknown;
        }
        assertNotNull(unknown);
    }

    @Test
    public void unansweredMessageIsMarkedFailed() throws Exception {
        ActivityChattingNew screen = open("lost_user");
        NetworkConstantEvn.RECEIVED_PACKET_TIMEOUT = 300;
        runner.server.ignore("chat_message");
        ((EditText) screen.findViewById(R.id.inputBox)).setText("hello?");
        screen.findViewById(R.id.btn_send).performClick();
        runner.waitFor("the failed mark", 10000, () -> row(screen, "hello?") != null
                && row(screen, "hello?").findViewById(R.id.retry_send_message).getVisibility() == View.VISIBLE
                && runner.received("chat_message", "hello?").size() == 2);
        runner.runFor(500);
        assertEquals(EnumMessageSendStatus.MSG_FAILED.value(), DaoMsg.findMsgByUUID(
                new JSONObject(runner.received("chat_message", "hello?").get(0)).getString("id")).state);
    }

    @Test
    public void historyComesFromTheServerAndOlderOnPull() throws Exception {
        ActivityChattingNew screen = open("hist_user");
        for (int i = 1; i <= 6; i++) {
            send(screen, "note " + i);
        }
        chat.pause().stop().destroy();
        // The same user on another phone: nothing stored.
        DaoMsg.deleteMsgByUser("hist_user");
        ActivityChattingNew again = open("hist_user");
        runner.waitFor("the last page", 10000, () -> row(again, "echo: note 6") != null);
        assertNull(row(again, "note 1"));

        View list = again.findViewById(R.id.pull_to_refresh_chatting);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 1200; y += 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, 10 + y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 100, 1210, 0));
        runner.waitFor("the older page", 10000, () -> row(again, "note 1") != null);
        assertTrue(row(again, "note 1") instanceof ChatUpTextView);
    }

    @Test
    public void connectionBannerShowsAndRetries() throws Exception {
        ActivityChattingNew screen = open("banner_user");
        ConnectivityManager cm = (ConnectivityManager) runner.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        NetworkInfo info = cm.getActiveNetworkInfo();
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(null);
        runner.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runner.waitFor("the offline mask", 5000, () -> screen.findViewById(R.id.app_network_model_layout).getVisibility() == View.VISIBLE);
        shadowOf(cm).addNetwork(network, info);
        shadowOf(cm).setActiveNetworkInfo(info);
        runner.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runner.waitFor("the mask gone", 5000, () -> screen.findViewById(R.id.app_network_model_layout).getVisibility() == View.GONE);

        int tcpPort = runner.server.getTcpPort();
        int httpPort = runner.server.getHttpPort();
        runner.server.close();
        runner.waitFor("the retry banner", 20000, () -> screen.findViewById(R.id.ics_reload_container).getVisibility() == View.VISIBLE);
        try (ChatServer back = new ChatServer().start(tcpPort, httpPort)) {
            screen.findViewById(R.id.ics_reload_container_retry_button).performClick();
            runner.waitFor("logged in again", 20000, () -> !back.getReceived().isEmpty() && runner.core().isAuth()
                    && screen.findViewById(R.id.ics_reload_container).getVisibility() == View.GONE);
        }
    }

    /** A packet from the vender's waiter, as the server pushes it. */
    private void push(String type, String body) throws Exception {
        JSONObject packet = new JSONObject().put("type", type).put("id", UUID.randomUUID().toString().replace("-", ""))
                .put("mid", -1).put("timestamp", System.currentTimeMillis())
                .put("from", new JSONObject().put("pin", "waiter_" + VENDER).put("app", "im.waiter").put("clientType", "pc"))
                .put("body", new JSONObject(body).put("chatinfo", new JSONObject().put("venderId", VENDER)));
        assertEquals(1, runner.server.push(packet.toString()));
    }

    /** Types and sends a text; returns the id of the message once the server confirmed it. */
    private String send(ActivityChattingNew screen, String text) throws Exception {
        ((EditText) screen.findViewById(R.id.inputBox)).setText(text);
        screen.findViewById(R.id.btn_send).performClick();
        runner.waitFor("the reply to " + text, 10000, () -> row(screen, "echo: " + text) != null);
        List<String> sent = runner.received("chat_message", "\"content\":\"" + text + "\"");
        return new JSONObject(sent.get(0)).getString("id");
    }

    /** Long-presses the row showing text and picks an item of its menu. */
    private void pressRow(ActivityChattingNew screen, String text, int item) throws Exception {
        // Retried: a row being bound again while pressed shows no menu.
        runner.waitFor("the menu of " + text, 5000, () -> row(screen, text) != null
                && row(screen, text).findViewById(R.id.chat_right_container).performLongClick()
                && shadowOf(runner.app).getLatestPopupWindow().isShowing());
        clickItem(item);
    }

    private void clickItem(int item) throws Exception {
        PopupWindow menu = shadowOf(runner.app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        View entry = find(menu.getContentView(), runner.app.getString(item));
        assertNotNull(entry);
        entry.performClick();
        runner.runFor(100);
    }

    static View find(View view, String text) {
        if (view == null) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static RecyclerView list(ActivityChattingNew screen) {
        return (RecyclerView) ((ChattingPullToRefreshRecyclerView) screen.findViewById(R.id.pull_to_refresh_chatting)).getRefreshableView();
    }

    /** The message row (a child of the chat list) showing the given text, or null. */
    static View row(ActivityChattingNew screen, String text) {
        RecyclerView list = list(screen);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Opens the chat with VENDER from the host's entry, until the vender's welcome shows. */
    private ActivityChattingNew open(String pin) throws Exception {
        LoginUserBase.setLoginUser(pin, "a2_" + pin);
        JSONObject action = new JSONObject().put("from", "com.jd.start.dd.entryask").put("pin", pin)
                .put("body", new JSONObject().put("venderId", VENDER).put("entry", "sdk_item"));
        Intent entry = new Intent().setComponent(new ComponentName(runner.app, ActivityShadow.class))
                .putExtra("action", action.toString()).putExtra("forceGoActivityNew", true);
        Robolectric.buildActivity(ActivityShadow.class, entry).setup();
        // Android creates the started services and binds the core before the next screen is up.
        runner.waitFor("the core bound", 10000, () -> runner.receiver() != null
                && !shadowOf(runner.app).getBoundServiceConnections().isEmpty());
        Intent next = shadowOf(runner.app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ActivityChattingNew.class.getName(), next.getComponent().getClassName());
        chat = Robolectric.buildActivity(ActivityChattingNew.class, next).setup();
        ActivityChattingNew screen = chat.get();
        runner.waitFor("the welcome shown", 15000, () -> row(screen, "vender " + VENDER + " welcomes you") != null);
        return screen;
    }
}
