/*
 * Robolectric tests for the native chat activity. Each test opens the activity for its own user
 * through ChatScreen, then acts on it through views, dialogs, clipboard, touch events or posted
 * events. It checks the outcome by polling with runner.waitFor until the server has received a
 * matching packet, a row with some text exists, or a view changes visibility. The runner is
 * created fresh before every test and closed after it, and the chat field holds the screen most
 * recently opened. The helpers push, pressRow and clickItem inject waiter packets and drive the
 * long-press menu.
 */
package com.jd.lib.icssdk.v2;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.redpacket.RedPacketInfo;
import com.jd.lib.icssdk.ui.activity.ActivityPictureGallery;
import com.iflytek.cloud.SpeechRecognizer;
import com.jd.lib.icssdk.v2.common.ChattingEvent;
import com.jd.lib.icssdk.v2.ui.activity.ActivityChattingNew;
import com.jd.lib.icssdk.v2.ui.fragment.FragmentJoySmall;
import com.jd.lib.icssdk.v2.ui.view.ChatDownHtmlView;
import com.jd.lib.icssdk.v2.ui.view.ChatDownJIMISkillGroupView;
import com.jd.lib.icssdk.v2.ui.view.ChatDownTextView;
import com.jd.lib.icssdk.v2.ui.view.ChatUnknownView;
import com.jd.lib.icssdk.v2.ui.view.ChatUpRedPacketView;
import com.jd.lib.icssdk.v2.ui.view.ChatUpTextView;
import com.jd.lib.icssdk.v2.ui.view.DebugView;
import com.weltetia.jdsdk.JdSdk;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.UUID;

import chatserver.ChatServer;
import de.greenrobot.event.EventBus;
import jd.cdyjy.jimcore.core.utils.NetworkConstantEvn;
import jd.cdyjy.jimcore.db.dao.DaoMsg;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageSendStatus;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;
import support.ChatScreen;
import support.CoreRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.ChatScreen.VENDER;
import static support.ChatScreen.find;

/**
 * The native chat screen from the host's entry (ActivityShadow to ActivityChattingNew) against the
 * stand-in server: a typed text goes out and the reply shows; then the rules the screen rests on.
 * A tall screen keeps every row of a test on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ChattingNewTest {

    /**
     * Owns the server, the application and the core for one test; it is rebuilt in setUp and
     * closed in tearDown.
     */
    private CoreRunner runner;
    /**
     * The screen currently open; the history test reassigns it on every reopen.
     */
    private ChatScreen chat;

    @Before
    public void setUp() throws Exception {
        // A fresh runner per test, so packets received and server settings from one test are not
        // read by the next.
        runner = new CoreRunner();
    }

    @After
    public void tearDown() {
        // Runs after a failing test too, so the server and core are shut down whatever the
        // outcome.
        runner.close();
    }

    @Test
    public void openSendAndReply() throws Exception {
        // Opening sends the chat info request once; the assertions below count it for VENDER and
        // read the waiter app id the screen kept from it.
        chat = ChatScreen.open(runner, "native_user");
        ActivityChattingNew screen = chat.screen;
        assertEquals(1, runner.received("get_chat_info", VENDER).size());
        assertEquals("im.waiter", screen.mChattingState.mVenderAppId);
        // Connected: the title shows the shop's name from the chat info.
        runner.waitFor("the shop's name in the title", 5000, () -> ("vender " + VENDER).equals(
                ((TextView) screen.findViewById(R.id.serviceName)).getText().toString()));

        ((EditText) screen.findViewById(R.id.inputBox)).setText("where is my parcel");
        // Sending takes the text from inputBox; the waits below rely on the server echoing it back
        // prefixed with "echo: ".
        screen.findViewById(R.id.btn_send).performClick();
        runner.waitFor("the reply shown", 10000, () -> chat.row("echo: where is my parcel") != null);
        // The user's own message becomes an up row, while the server's reply becomes a down row.
        assertTrue(chat.row("where is my parcel") instanceof ChatUpTextView);
        assertTrue(chat.row("echo: where is my parcel") instanceof ChatDownTextView);
        // After a send, the input bar is emptied.
        assertEquals("", ((EditText) screen.findViewById(R.id.inputBox)).getText().toString());
        // Read receipts: the screen tells the server the reply was read, and shows its own message read.
        String replyId = runner.posted(TcpDownAnswer.class).stream()
                .filter(answer -> "echo: where is my parcel".equals(answer.body.content)).findFirst().get().id;
        // The reply id comes from the TcpDownAnswer the core posted for the echo, and the wait
        // needs a msg_read_ack naming that id.
        runner.waitFor("the receipt sent", 10000, () -> !runner.received("msg_read_ack", replyId).isEmpty());
        // The own row counts as read only once it shows the status_read text.
        runner.waitFor("the receipt shown", 10000, () -> find(chat.row("where is my parcel"), runner.app.getString(R.string.status_read)) != null);
    }

    @Test
    public void longPressRevokesDeletesCopies() throws Exception {
        chat = ChatScreen.open(runner, "press_user");
        // send returns the message id, which is later matched against the revoke and delete
        // requests the server receives.
        String id1 = chat.send("first words");
        String id2 = chat.send("second words");

        // The copy_all item puts the row's whole text on the system clipboard.
        pressRow("first words", R.string.copy_all);
        ClipboardManager clipboard = (ClipboardManager) runner.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("first words", clipboard.getText().toString());

        // Revoking asks for confirmation in an alert dialog, and its positive button confirms.
        pressRow("first words", R.string.revoke);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both halves are required: the server got revoke_message for id1, and the original row is
        // gone.
        runner.waitFor("the revoke answered", 10000, () -> !runner.received("revoke_message", id1).isEmpty()
                && chat.row("first words") == null);
        // In place of the revoked message, a notice with the revoke_by_master text appears.
        assertNotNull(chat.row(runner.app.getString(R.string.revoke_by_master)));

        // Delete opens a second popup, and clickItem picks confirm_delete from that latest popup.
        pressRow("second words", R.string.delete);
        clickItem(R.string.confirm_delete);
        runner.waitFor("the row deleted", 10000, () -> !runner.received("del_message", id2).isEmpty()
                && chat.row("second words") == null);
    }

    @Test
    public void deletingAllFromTheSettingsEmptiesTheListWhenBack() throws Exception {
        chat = ChatScreen.open(runner, "clear_user");
        chat.send("forget me");
        chat.comeBack();
        // What the vender's settings screen does on "delete all": the stored messages go, then it says so.
        DaoMsg.deleteMsgByUser("clear_user");
        // The event carries the screen's own EVENT_ID, so only this screen handles clear_all_msg.
        EventBus.getDefault().post(new ChattingEvent.Builder().event_id(chat.screen.mChattingState.EVENT_ID).type("clear_all_msg").build());
        runner.waitFor("the list emptied", 5000, () -> chat.row("forget me") == null && chat.list().getAdapter().getItemCount() == 0);
        // Runs on for 300 ms after the list empties, then asserts again, so a late refill of the
        // list fails the test.
        runner.runFor(300);
        assertEquals(0, chat.list().getAdapter().getItemCount());
    }

    @Test
    public void rowTypeIsChosenPerMessage() throws Exception {
        chat = ChatScreen.open(runner, "rows_user");
        push("chat_message", "{\"type\":\"text\",\"content\":\"plain words\"}");
        push("chat_message", "{\"type\":\"html\",\"html\":\"<b>bold words</b>\"}");
        // "hologram" is a type with no row of its own, so its row is expected to be a
        // ChatUnknownView.
        push("chat_message", "{\"type\":\"hologram\",\"content\":\"future words\"}");
        // The skill group template's data is a JSON array encoded as a string inside the body,
        // hence the escaped quotes.
        push("chat_message", "{\"type\":\"template\",\"template\":{\"nativeId\":\"skill_group\"},\"content\":\"pick a desk\","
                + "\"data\":\"[{\\\"id\\\":\\\"31\\\",\\\"name\\\":\\\"refunds desk\\\"}]\"}");
        // The wait targets the last pushed packet's text, so by then the earlier rows are expected
        // to be there too.
        runner.waitFor("the rows", 10000, () -> chat.row("refunds desk") != null);
        assertTrue(chat.row("plain words") instanceof ChatDownTextView);
        assertTrue(chat.row("bold words") instanceof ChatDownHtmlView);
        assertTrue(chat.row("refunds desk") instanceof ChatDownJIMISkillGroupView);
        // The unknown row is found by its class rather than by text; the loop keeps the last
        // ChatUnknownView among the list's children.
        View unknown = null;
        for (int i = 0; i < chat.list().getChildCount(); i++) {
            unknown = chat.list().getChildAt(i) instanceof ChatUnknownView ? chat.list().getChildAt(i) : unknown;
        }
        assertNotNull(unknown);
    }

    @Test
    public void unansweredMessageIsMarkedFailed() throws Exception {
        chat = ChatScreen.open(runner, "lost_user");
        ActivityChattingNew screen = chat.screen;
        // Shortens the wait for an answer to 300 ms, so the failure shows well inside the
        // 10-second wait.
        NetworkConstantEvn.RECEIVED_PACKET_TIMEOUT = 300;
        // The server stops answering chat_message, so no send of this text is acknowledged.
        runner.server.ignore("chat_message");
        ((EditText) screen.findViewById(R.id.inputBox)).setText("hello?");
        screen.findViewById(R.id.btn_send).performClick();
        // The condition needs the retry icon visible and exactly two chat_message packets holding
        // "hello?", meaning one resend before the message is given up.
        runner.waitFor("the failed mark", 10000, () -> chat.row("hello?") != null
                && chat.row("hello?").findViewById(R.id.retry_send_message).getVisibility() == View.VISIBLE
                && runner.received("chat_message", "hello?").size() == 2);
        // Lets the screen finish for 500 ms before reading the stored state.
        runner.runFor(500);
        // The stored message is looked up by the id of the first packet the server received, and
        // its state must be MSG_FAILED.
        assertEquals(EnumMessageSendStatus.MSG_FAILED.value(), DaoMsg.findMsgByUUID(
                new JSONObject(runner.received("chat_message", "hello?").get(0)).getString("id")).state);
    }

    @Test
    public void historyComesFromTheServerAndOlderOnPull() throws Exception {
        chat = ChatScreen.open(runner, "hist_user");
        // Six messages, each echoed back, give the server a history longer than one page.
        for (int i = 1; i <= 6; i++) {
            chat.send("note " + i);
        }
        // The screen is closed before being reopened, so the second open starts a new activity.
        chat.close();
        // Opened again on this phone: the stored messages, without asking the server.
        long asked = runner.server.getGatewayCalls().stream().filter(call -> call.startsWith("queryHistoryChatLog ")).count();
        ChatScreen local = chat = ChatScreen.open(runner, "hist_user");
        assertNotNull(local.row("note 6"));
        // An unchanged count proves the reopened screen showed note 6 from local storage only.
        assertEquals(asked, runner.server.getGatewayCalls().stream().filter(call -> call.startsWith("queryHistoryChatLog ")).count());
        local.close();
        // The same user on another phone: nothing stored.
        DaoMsg.deleteMsgByUser("hist_user");
        ChatScreen again = chat = ChatScreen.open(runner, "hist_user");
        // The server's last page reaches back to the echo of note 6 but not to note 1, which the
        // next line checks.
        runner.waitFor("the last page", 10000, () -> again.row("echo: note 6") != null);
        assertNull(again.row("note 1"));

        // A pull-down drag: down at y=10, then moves every 40 px, each 40 ms later, to y=1210 at
        // 1200 ms, and up at 1300 ms. That is far enough to trigger loading the older page.
        View list = again.screen.findViewById(R.id.pull_to_refresh_chatting);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 1200; y += 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, 10 + y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 100, 1210, 0));
        runner.waitFor("the older page", 10000, () -> again.row("note 1") != null);
        // note 1 comes back from the server's history as an up row, since this user sent it.
        assertTrue(again.row("note 1") instanceof ChatUpTextView);
    }

    @Test
    public void connectionBannerShowsAndRetries() throws Exception {
        chat = ChatScreen.open(runner, "banner_user");
        ActivityChattingNew screen = chat.screen;
        // The active network and its info are kept so the connection can be restored after going
        // offline.
        ConnectivityManager cm = (ConnectivityManager) runner.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no networks and no active info, the broadcast makes the screen see itself offline
        // and show its mask.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(null);
        runner.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runner.waitFor("the offline mask", 5000, () -> screen.findViewById(R.id.app_network_model_layout).getVisibility() == View.VISIBLE);
        // Putting back the same network and info, then broadcasting again, must hide the mask.
        shadowOf(cm).addNetwork(network, info);
        shadowOf(cm).setActiveNetworkInfo(info);
        runner.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runner.waitFor("the mask gone", 5000, () -> screen.findViewById(R.id.app_network_model_layout).getVisibility() == View.GONE);

        // The ports are saved so a new server can listen where the client will reconnect.
        int tcpPort = runner.server.getTcpPort();
        int httpPort = runner.server.getHttpPort();
        // Closing the server drops the client's connection; the retry banner may take up to 20
        // seconds to show.
        runner.server.close();
        runner.waitFor("the retry banner", 20000, () -> screen.findViewById(R.id.ics_reload_container).getVisibility() == View.VISIBLE);
        // The new server is closed when the block ends, separately from the runner's own server.
        try (ChatServer back = new ChatServer().start(tcpPort, httpPort)) {
            screen.findViewById(R.id.ics_reload_container_retry_button).performClick();
            // Logged in again means all three: the new server received a packet, the core reports
            // auth, and the banner is gone.
            runner.waitFor("logged in again", 20000, () -> !back.getReceived().isEmpty() && runner.core().isAuth()
                    && screen.findViewById(R.id.ics_reload_container).getVisibility() == View.GONE);
        }
    }

    @Test
    public void guideCardAsksForThePickedDesk() throws Exception {
        chat = ChatScreen.open(runner, "guide_user");
        // The guide packet below reuses this message's id, so it reads as the answer to it.
        String id = chat.send("i need help");
        // The server answers a first message with the vender's desks to pick from.
        runner.server.push(new JSONObject().put("type", "chat_guide").put("id", id).put("mid", -1)
                .put("from", new JSONObject().put("pin", "@im").put("app", "im.customer"))
                .put("body", new JSONObject().put("venderId", VENDER).put("msg", "which desk?")
                        .put("data", new org.json.JSONArray().put(new JSONObject().put("id", "31").put("name", "refunds"))
                                .put(new JSONObject().put("id", "32").put("name", "repairs")))).toString());
        runner.waitFor("the guide row", 10000, () -> chat.row("repairs") != null);
        // find returns the view showing "repairs" inside the guide row, and clicking it picks desk
        // 32.
        find(chat.row("repairs"), "repairs").performClick();
        // The pick goes out as a chat_message carrying "groupId":"32".
        runner.waitFor("the pick sent", 10000, () -> !runner.received("chat_message", "\"groupId\":\"32\"").isEmpty());
        // That packet also carries this user's name, and the screen's state keeps 32 as the chosen
        // group.
        assertTrue(runner.received("chat_message", "\"groupId\":\"32\"").get(0).contains("guide_user"));
        assertEquals("32", chat.screen.mChattingState.mGroupId);
    }

    @Test
    public void phoneNumberInAMessageOpensTheDialer() throws Exception {
        chat = ChatScreen.open(runner, "phone_user");
        // The digits inside a plain text message are expected to be turned into a link.
        push("chat_message", "{\"type\":\"text\",\"content\":\"call us on 4006065500 any time\"}");
        runner.waitFor("the row", 10000, () -> chat.row("call us on 4006065500 any time") != null);
        TextView text = (TextView) find(chat.row("call us on 4006065500 any time"), "call us on 4006065500 any time");
        // Only one clickable span exists in the text, the phone number.
        ClickableSpan[] phones = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, phones.length);
        // The span's click opens a dialog, whose tv_call view starts the dialer.
        phones[0].onClick(text);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_call).performClick();
        // Gives the click 100 ms to start the activity before reading the app's started-activity
        // queue.
        runner.runFor(100);
        Intent dial = shadowOf(runner.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent's data is a tel: URI holding the number.
        assertEquals("tel:4006065500", dial.getDataString());
    }

    @Test
    public void robotQuickEntriesSendTheirQuestion() throws Exception {
        // Session type "2" is set before the open so the chat info gives the robot session that
        // shows quick entries.
        runner.server.setSessionType("2");
        chat = ChatScreen.open(runner, "entry_user");
        View entries = chat.screen.findViewById(R.id.layout_quick_entry);
        runner.waitFor("the robot's entries", 10000, () -> entries.getVisibility() == View.VISIBLE
                && find(entries, "track my parcel") != null && find(entries, "returns") != null);
        // find returns the view with the label, which may not itself be clickable, so the loop
        // climbs to the first parent with a click listener.
        View entry = find(entries, "track my parcel");
        while (!entry.hasOnClickListeners()) {
            entry = (View) entry.getParent();
        }
        entry.performClick();
        // The entry sends its own question, "where is my parcel", which the server echoes back.
        runner.waitFor("the entry answered", 10000, () -> chat.row("echo: where is my parcel") != null);
        // The outgoing packet is marked with cfg.quickEntry.
        assertTrue(runner.received("chat_message", "where is my parcel").get(0).contains("cfg.quickEntry"));
    }

    @Test
    public void debugViewFeedsATypedPacketToTheScreen() throws Exception {
        // A debug build of the host (its Application, as JdSdk holds it): the screen adds its debug view.
        ApplicationInfo host = JdSdk.getInstance().getApplication().getApplicationInfo();
        // The debuggable flag is set only for the open and put back in finally, so later screens
        // see the host's own flags.
        int flags = host.flags;
        host.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        try {
            chat = ChatScreen.open(runner, "debug_user");
        } finally {
            host.flags = flags;
        }
        // Climbs from the exec button to its enclosing DebugView, which is the panel whose
        // visibility is checked.
        View panel = chat.screen.findViewById(R.id.btnExec);
        while (!(panel instanceof DebugView)) {
            panel = (View) panel.getParent();
        }
        // Hidden at first; a long press on the title reveals it.
        assertEquals(View.INVISIBLE, panel.getVisibility());
        chat.screen.findViewById(R.id.serviceName).performLongClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        ((CheckBox) panel.findViewById(R.id.cb)).setChecked(true);
        ((EditText) panel.findViewById(R.id.editText)).setText(new JSONObject().put("type", "chat_message").put("id", "dbg1")
                .put("mid", -1).put("from", new JSONObject().put("pin", "waiter_" + VENDER).put("app", "im.waiter"))
                .put("body", new JSONObject().put("type", "text").put("content", "typed in the debug view")
                        .put("chatinfo", new JSONObject().put("venderId", VENDER))).toString());
        // Exec hands the typed JSON to the screen as if it came from the server; with the checkbox
        // ticked it shows as a down row.
        panel.findViewById(R.id.btnExec).performClick();
        runner.waitFor("the typed packet shown", 5000, () -> chat.row("typed in the debug view") instanceof ChatDownTextView);
        // Once executed, the panel goes away.
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void redPacketFromTheHostPageGoesOutAsItsRow() throws Exception {
        chat = ChatScreen.open(runner, "gift_user");
        // The tool button opens the tool bar that holds the red packet button.
        chat.screen.findViewById(R.id.toolBtn).performClick();
        chat.screen.findViewById(R.id.btn_red_packet).performClick();
        // Once the vender's allocation is known (getAllocateInfoByVender), the host's page opens.
        runner.waitFor("the host's red packet page", 10000, () -> shadowOf(chat.screen).peekNextStartedActivityForResult() != null
                && RedPacketInfo.ACTION_GIFT_MONEY.equals(shadowOf(chat.screen).peekNextStartedActivityForResult().intent.getAction()));
        // The result is fed back through the same intent, so the screen matches it to its own
        // request.
        Intent gift = shadowOf(chat.screen).getNextStartedActivityForResult().intent;
        // The host's red packet page answers with the packet it sent.
        shadowOf(chat.screen).receiveResult(gift, RedPacketInfo.RESULT_SENT, new Intent().putExtra("redPacketResult",
                "{\"resCode\":0,\"redPacketInfo\":{\"redPacketId\":\"rp9\",\"redPacketDesc\":\"for you\"}}"));
        // The packet id rp9 must reach the server, and the row must be an up red packet row
        // showing its description.
        runner.waitFor("the red packet sent", 10000, () -> !runner.received("chat_message", "rp9").isEmpty()
                && chat.row("for you") instanceof ChatUpRedPacketView);
        // Tapping the row's background opens the host's detail page for that packet id.
        chat.row("for you").findViewById(R.id.background_view).performClick();
        Intent detail = shadowOf(runner.app).getNextStartedActivity();
        assertEquals(RedPacketInfo.ACTION_RED_PACKET_DETAIL, detail.getAction());
        assertEquals("rp9", detail.getStringExtra("redPacketId"));
    }

    @Test
    public void orderConfirmCardConfirmsTheOrder() throws Exception {
        chat = ChatScreen.open(runner, "confirm_user");
        // "order_comfirm" is the native id the screen maps to the order card; data is again a JSON
        // string.
        push("chat_message", new JSONObject().put("type", "template").put("template", new JSONObject().put("nativeId", "order_comfirm"))
                .put("content", "please confirm").put("data", new JSONObject().put("orderId", "90001").put("title", "confirm your address")
                        .put("address", "1 harbour road").put("receiver", "li").put("contact", "13800000000")
                        .put("productName", "blue kettle").toString()).toString());
        runner.waitFor("the card", 10000, () -> chat.row("1 harbour road") != null);
        // The confirm button on the card makes a confirmOrderCard gateway call naming order 90001.
        chat.row("1 harbour road").findViewById(R.id.address_confirm).performClick();
        runner.waitFor("the order confirmed", 10000, () -> runner.server.getGatewayCalls().stream()
                .anyMatch(call -> call.startsWith("confirmOrderCard ") && call.contains("\"orderId\":\"90001\"")));
    }

    @Test
    public void smileyPickedFromThePanelIsSentAndShownAsItsPicture() throws Exception {
        chat = ChatScreen.open(runner, "smiley_user");
        chat.screen.findViewById(R.id.smileyButton).performClick();
        // Idling the main looper lets the smiley fragment attach after the button click.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pages = null;
        // Of the screen's fragments, only FragmentJoySmall supplies the pager, so the last such
        // fragment wins.
        for (Fragment f : chat.screen.getSupportFragmentManager().getFragments()) {
            pages = f instanceof FragmentJoySmall ? (ViewPager) f.getView().findViewById(R.id.joyPager) : pages;
        }
        // Measuring and laying out the pager makes it create its first page, whose grid is read
        // next.
        pages.measure(0, 0);
        pages.layout(0, 0, 400, 400);
        // The host's 20 small smileys, each with its picture, and the delete key.
        GridView grid = pages.getChildAt(0).findViewById(R.id.gridview);
        assertEquals(21, grid.getAdapter().getCount());
        // Each grid item is a map whose "icon" entry is a Bitmap.
        assertTrue(((Map<?, ?>) grid.getAdapter().getItem(2)).get("icon") instanceof Bitmap);
        // The cell at index 2 puts the code #E-s03 into the bar, drawn as one image span.
        grid.performItemClick(null, 2, 2);
        EditText input = chat.screen.findViewById(R.id.inputBox);
        assertEquals("#E-s03", input.getText().toString());
        assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);

        // The raw code is what goes out as content, and the sent row draws it as a picture again.
        chat.screen.findViewById(R.id.btn_send).performClick();
        runner.waitFor("the smiley sent and shown", 10000, () -> !runner.received("chat_message", "\"content\":\"#E-s03\"").isEmpty()
                && chat.row("#E-s03") instanceof ChatUpTextView);
        Spanned shown = (Spanned) ((TextView) find(chat.row("#E-s03"), "#E-s03")).getText();
        assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
    }

    @Test
    public void pasteReplacesAllTheSelectedText() throws Exception {
        chat = ChatScreen.open(runner, "paste_user");
        EditText input = chat.screen.findViewById(R.id.inputBox);
        input.setText("where is my parcel");
        // With all text selected, a paste replaces the whole selection instead of inserting at the
        // cursor.
        input.selectAll();
        ((ClipboardManager) runner.app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "when does it come"));
        input.onTextContextMenuItem(android.R.id.paste);
        assertEquals("when does it come", input.getText().toString());
    }

    @Test
    public void voiceInputFillsTheBarWithWhatWasHeard() throws Exception {
        // Granting audio and storage permissions before opening lets the voice button start
        // listening without a request dialog.
        shadowOf(runner.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chat = ChatScreen.open(runner, "speak_user");
        // Sets the phrase the recognizer reports, before the button starts it.
        SpeechRecognizer.hear("where is my parcel");
        chat.screen.findViewById(R.id.voiceButton).performClick();
        // Idling delivers the recognition result to the screen on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("where is my parcel", ((EditText) chat.screen.findViewById(R.id.inputBox)).getText().toString());
    }

    @Test
    public void albumOpensWhenTheSystemGrantsStorage() throws Exception {
        chat = ChatScreen.open(runner, "grant_user");
        chat.screen.findViewById(R.id.toolBtn).performClick();
        chat.screen.findViewById(R.id.galleryButton).performClick();
        // The gallery button asks for storage first, and that request is read back here.
        ShadowActivity.PermissionsRequest asked = shadowOf(chat.screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // Until the system answers, no album: only the system's dialog (and the screen's own start).
        for (ShadowActivity.IntentForResult started; (started = shadowOf(chat.screen).getNextStartedActivityForResult()) != null; ) {
            assertFalse(String.valueOf(started.intent.getComponent()).contains(ActivityPictureGallery.class.getName()));
        }

        // The grant is recorded and the result is then delivered by hand, since the test calls
        // onRequestPermissionsResult itself.
        shadowOf(runner.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chat.screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The first activity started after the grant is the gallery.
        assertEquals(ActivityPictureGallery.class.getName(),
                shadowOf(chat.screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** A packet from the vender's waiter, as the server pushes it. */
    private void push(String type, String body) throws Exception {
        // Each packet gets a fresh id without dashes, mid -1 and the current time. It comes from
        // the vender's waiter on a pc client, and its body gets the chatinfo that names the
        // vender.
        JSONObject packet = new JSONObject().put("type", type).put("id", UUID.randomUUID().toString().replace("-", ""))
                .put("mid", -1).put("timestamp", System.currentTimeMillis())
                .put("from", new JSONObject().put("pin", "waiter_" + VENDER).put("app", "im.waiter").put("clientType", "pc"))
                .put("body", new JSONObject(body).put("chatinfo", new JSONObject().put("venderId", VENDER)));
        // The count push returns must be 1; any other value fails the test at once.
        assertEquals(1, runner.server.push(packet.toString()));
    }

    /** Long-presses the row showing text and picks an item of its menu. */
    private void pressRow(String text, int item) throws Exception {
        // Retried: a row being bound again while pressed shows no menu.
        runner.waitFor("the menu of " + text, 5000, () -> chat.row(text) != null
                && chat.row(text).findViewById(R.id.chat_right_container).performLongClick()
                && shadowOf(runner.app).getLatestPopupWindow().isShowing());
        // Runs only after the menu is showing, so clickItem finds that popup.
        clickItem(item);
    }

    private void clickItem(int item) throws Exception {
        // Works on the latest popup the app opened, so it also serves a second menu opened by a
        // first choice.
        PopupWindow menu = shadowOf(runner.app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        // The entry is found by its label text, read from the string resource.
        View entry = find(menu.getContentView(), runner.app.getString(item));
        assertNotNull(entry);
        entry.performClick();
        // Gives the click's work 100 ms to run before the caller checks the result.
        runner.runFor(100);
    }
}
