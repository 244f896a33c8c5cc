/*
 * Drives the SDK's group chat screens end to end under Robolectric against the server that
 * CoreRunner runs. Each test opens the chat the way the host does (openChat, then start), waits
 * for the core to authenticate, and clicks through views. It then polls with runner.waitFor until
 * the UI or the server's recorded gateway calls show the expected effect. Every screen built
 * through open is kept in sOpened for teardown, and Member adds a second participant that speaks
 * raw newline-delimited JSON over its own socket. The texts, textView and row helpers search view
 * trees and RecyclerViews for what is shown.
 */
package com.jd.lib.icssdk.groupchat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.jd.lib.icssdk.ActivityShadow;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.groupchat.ui.activity.ActivityGroupChatSetting;
import com.jd.lib.icssdk.groupchat.ui.activity.ActivityGroupMemberList;
import com.jd.lib.icssdk.groupchat.ui.activity.ActivitySearchGroupMemberList;
import com.jd.lib.icssdk.groupchat.ui.activity.GroupChatActivty;
import com.jd.lib.icssdk.groupchat.ui.activity.GroupChatHandler;
import com.jd.lib.icssdk.groupchat.ui.activity.GroupChatSessionLogActivity;
import com.jd.lib.icssdk.groupchat.ui.activity.SpaceTrendsActivity;
import com.jd.lib.icssdk.groupchat.ui.adapter.GroupChatRecycleviewAdapter;
import com.jd.lib.icssdk.groupchat.ui.dialogs.MarketingSignDialog;
import com.jd.lib.icssdk.v2.ui.view.ChattingPullToRefreshRecyclerView;
import com.weltetia.common.login.LoginUserBase;
import com.weltetia.common.utils.PersonalInfoManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import jd.cdyjy.jimcore.core.ipc_global.CoreState;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.MyAccountInfo;
import jd.cdyjy.jimcore.tcp.protocol.GroupMsgShowBaseEntity;
import support.CoreRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Group chat as the host opens it: ActivityShadow (goToGroupChat) routes through
 * UIHelper.startGroupChat to GroupChatActivty, which pulls the group's messages and members from
 * the stand-in server; a second member talks to the group over its own connection.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    /** The group of the running test (the SDK's database outlives a test). */
    private static String GID;

    /** Screens opened by the test, closed after it (they listen on the process-wide event bus). */
    private static final List<ActivityController<?>> sOpened = new ArrayList<>();

    @Before
    public void newGroup() {
        // A fresh id per test keeps each test's messages and group state apart; it is "g" plus the
        // first 8 characters of a random UUID, for example "g1a2b3c4d".
        GID = "g" + UUID.randomUUID().toString().substring(0, 8);
    }

    @After
    public void closeScreens() {
        // Runs each controller through the rest of its lifecycle in the order Android requires
        // (pause, stop, destroy).
        for (ActivityController<?> screen : sOpened) {
            screen.pause().stop().destroy();
        }
        // Clearing the static list keeps destroyed screens from being torn down again in the next
        // test.
        sOpened.clear();
    }

    @Test
    public void openPullSendAndEcho() throws Exception {
        // try-with-resources closes bob's socket first and then the runner, in reverse order of
        // opening.
        try (CoreRunner runner = new CoreRunner(); Member bob = new Member(runner, "u2")) {
            // Bob speaks before the chat opens, so the message reaches the chat through the
            // history pull and not as a live push; row 0 is the only message in the fresh group.
            bob.say("hello from u2");
            GroupChatActivty chat = openChat(runner);

            List<GroupMsgShowBaseEntity> rows = rows(chat);
            assertEquals("hello from u2", rows.get(0).textContent);
            assertEquals("u2", rows.get(0).pin);

            EditText input = chat.findViewById(R.id.inputBox);
            input.setText("hi all");
            chat.findViewById(R.id.btn_send).performClick();
            // The lambda reads last(chat), which returns an empty entity while there are no rows,
            // so the poll never throws on an empty list.
            runner.waitFor("the send acked", 10000, () -> "send_status_success".equals(last(chat).sendStatus));
            assertEquals("hi all", last(chat).textContent);
            // A positive mid shows the server assigned the message a number when it acknowledged
            // the send.
            assertTrue(last(chat).mid > 0);
            // got needs a single received line to hold all three parts (type, this group's gid and
            // the text), so an echo for another group does not count.
            runner.waitFor("the echo at the other member", 10000, () -> bob.got("\"chat_message\"", "\"gid\":\"" + GID + "\"", "hi all"));

            // This message arrives while the chat is open, so it is appended live as the last row
            // rather than pulled.
            bob.say("welcome");
            runner.waitFor("the other member's message", 10000, () -> "welcome".equals(last(chat).textContent));
            assertEquals("u2", last(chat).pin);
        }
    }

    @Test
    public void unansweredPullTimesOut() throws Exception {
        try (CoreRunner runner = new CoreRunner()) {
            // The server is told to ignore "pull", so the history request the chat sends on open
            // goes unanswered.
            runner.server.ignore("pull");
            long opened = System.currentTimeMillis();
            GroupChatActivty chat = openChat(runner);
            // The chat shows what it has once the pull's 7 s are up, and works on.
            assertTrue(System.currentTimeMillis() - opened >= GroupChatHandler.GROUP_REQUEST_PULL_TIMEOUT_TIME);
            // Nothing was pulled, so the list is empty, yet sending below still works.
            assertTrue(rows(chat).isEmpty());
            ((EditText) chat.findViewById(R.id.inputBox)).setText("anyone?");
            chat.findViewById(R.id.btn_send).performClick();
            runner.waitFor("the send acked", 10000, () -> "send_status_success".equals(last(chat).sendStatus));
        }
    }

    @Test
    public void settingsMembersAndNoDisturb() throws Exception {
        try (CoreRunner runner = new CoreRunner()) {
            GroupChatActivty chat = openChat(runner);
            // The inner try closes bob's connection before the settings screens open; his message
            // makes "u2" known to the group for the member lists checked later.
            try (Member bob = new Member(runner, "u2")) {
                bob.say("hi, I am new");
                runner.waitFor("bob's message", 10000, () -> "hi, I am new".equals(last(chat).textContent));
            }
            // The first user in the group owns it and manages it from the title bar.
            View manage = chat.findViewById(R.id.toolbar_groupmember_manager);
            // The owner's manage button is visible.
            assertEquals(View.VISIBLE, manage.getVisibility());
            manage.performClick();
            ActivityGroupChatSetting settings = next(runner, ActivityGroupChatSetting.class);
            runner.waitFor("the settings", 10000, () -> texts(settings.findViewById(R.id.group_name)).contains("group " + GID));
            // The finish_group_chat entry stays hidden here.
            assertEquals(View.GONE, settings.findViewById(R.id.finish_group_chat).getVisibility());
            ImageView noDisturb = settings.findViewById(R.id.no_disturb_icon);
            // Compares the resource id the icon was created from: no-disturb starts switched off.
            assertEquals(R.drawable.jd_ics_sdk_switch_off, shadowOf(noDisturb.getDrawable()).getCreatedFromResId());

            settings.findViewById(R.id.no_disturb).performClick();
            // Exactly one request must be recorded, so a double send would also fail the wait.
            runner.waitFor("the no-disturb request", 10000, () -> calls(runner, "setChatGroupsDisturb").size() == 1);

            // The member list shows the nick the chat gave the server from the host's profile.
            settings.findViewById(R.id.group_member).performClick();
            ActivityGroupMemberList members = next(runner, ActivityGroupMemberList.class);
            // "Alice" is the petName openChat put into PersonalInfoManager before the chat
            // started.
            runner.waitFor("the members", 10000, () -> texts(members.findViewById(R.id.recycler_view)).containsAll(Arrays.asList("Alice", "u2")));

            // Searching the members shows those the server found for the word.
            members.findViewById(R.id.members_search).performClick();
            ActivitySearchGroupMemberList search = next(runner, ActivitySearchGroupMemberList.class);
            ((EditText) search.findViewById(R.id.search_members_edit)).setText("u2");
            runner.waitFor("the found members", 10000, () -> texts(search.findViewById(R.id.recycler_view)).contains("u2"));
            // The search for "u2" must not also return the owner.
            assertFalse(texts(search.findViewById(R.id.recycler_view)).contains("Alice"));

            // Toggling from off sent flag "1".
            assertTrue(calls(runner, "setChatGroupsDisturb").get(0).contains("\"flag\":\"1\""));

            // Opened again, the settings show the flag the server keeps.
            manage.performClick();
            ActivityGroupChatSetting again = next(runner, ActivityGroupChatSetting.class);
            runner.waitFor("the settings again", 10000, () -> texts(again.findViewById(R.id.group_name)).contains("group " + GID));
            ImageView stored = again.findViewById(R.id.no_disturb_icon);
            // The new screen reads the flag back and now shows the switch as on.
            assertEquals(R.drawable.jd_ics_sdk_switch_on, shadowOf(stored.getDrawable()).getCreatedFromResId());

            // Renaming my nick in the group from the settings: the server takes it, the page keeps it.
            again.findViewById(R.id.group_name).performClick();
            AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(rename).getView()).setText("Ally");
            rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Waiting for the loading container to hide as well ensures the page has handled the
            // reply before its text is read.
            runner.waitFor("the rename", 10000, () -> calls(runner, "getGroupNameData").size() == 1
                    && again.findViewById(R.id.loading_view_container).getVisibility() == View.GONE);
            assertTrue(calls(runner, "getGroupNameData").get(0).contains("\"name\":\"Ally\""));
            assertTrue(texts(again.findViewById(R.id.group_name)).contains("Ally"));
        }
    }

    @Test
    public void hotPointsSpaceAndRecordPage() throws Exception {
        try (CoreRunner runner = new CoreRunner()) {
            GroupChatActivty chat = openChat(runner);
            try (Member bob = new Member(runner, "u2")) {
                bob.say("worth keeping");
                bob.say("and this");
                runner.waitFor("bob's messages", 10000, () -> "and this".equals(last(chat).textContent));
            }
            // The owner publishes bob's first message as a hot point from its bubble menu.
            RecyclerView list = ((ChattingPullToRefreshRecyclerView) chat.findViewById(R.id.pull_to_refresh_chatting)).getRefreshableView();
            // Bob's two messages are the last two rows, so size - 2 points at "worth keeping";
            // with 2 rows first is 0, with 3 rows it is 1.
            int first = rows(chat).size() - 2;
            // Long-presses the bubble text and picks the first menu item; the hot point request
            // follows.
            menu(runner, textView(row(runner, list, first), "worth keeping"), "发布热点");
            // Success is judged by the latest toast equalling the app's own success string.
            runner.waitFor("the hot point made", 10000, () -> chat.getString(R.string.group_create_hot_spot_success).equals(ShadowToast.getTextOfLatestToast()));
            // Then both, ticked in multi-select, as a chat record.
            menu(runner, textView(row(runner, list, first), "worth keeping"), "多选");
            // row() is called again each time because the view holder for a position can be
            // rebound after the list changes mode.
            runner.waitFor("the check boxes", 5000, () -> row(runner, list, first).findViewById(R.id.cb_groupchat_right).getVisibility() == View.VISIBLE);
            row(runner, list, first).findViewById(R.id.cb_groupchat_right).performClick();
            row(runner, list, first + 1).findViewById(R.id.cb_groupchat_right).performClick();
            // Sends the ticked messages together as one chat record.
            chat.findViewById(R.id.tv_group_chat_send_hotpoint_list).performClick();
            // Two createHotspotExtend calls, one for the single hot point and one for the record,
            // and hidden check boxes show multi-select has ended.
            runner.waitFor("the record made", 10000, () -> calls(runner, "createHotspotExtend").size() == 2
                    && row(runner, list, first).findViewById(R.id.cb_groupchat_right).getVisibility() == View.GONE);

            // The group space (from the settings' group dynamics) lists both, newest first.
            chat.findViewById(R.id.toolbar_groupmember_manager).performClick();
            ActivityGroupChatSetting settings = next(runner, ActivityGroupChatSetting.class);
            runner.waitFor("the settings", 10000, () -> texts(settings.findViewById(R.id.group_name)).contains("group " + GID));
            settings.findViewById(R.id.group_dynamic).performClick();
            SpaceTrendsActivity space = next(runner, SpaceTrendsActivity.class);
            RecyclerView hotspots = ((ChattingPullToRefreshRecyclerView) space.findViewById(R.id.pull_to_refresh_hotspot)).getRefreshableView();
            // Both entries must be loaded before rows are read by position.
            runner.waitFor("the hot points", 10000, () -> hotspots.getAdapter().getItemCount() == 2);
            // Newest first puts the earlier single hot point at row 1.
            assertTrue(texts(row(runner, hotspots, 1)).contains("worth keeping"));

            // The Q&A tab lists the group's questions and answers.
            space.findViewById(R.id.space_radio_qa).performClick();
            // The null check is there because the Q&A list view may not be attached until its tab
            // is shown.
            runner.waitFor("the questions", 10000, () -> space.findViewById(R.id.pull_to_refresh_qa) != null
                    && texts(space.findViewById(R.id.pull_to_refresh_qa)).containsAll(Arrays.asList(
                    "how do I join the group?", "what is this group about?", "News and offers of group " + GID + ".")));
            // Switches back so the hotspot list is on screen again for the row lookups below.
            space.findViewById(R.id.space_radio_hotspot).performClick();

            // The record opens the record page with its messages.
            runner.waitFor("the record row", 5000, () -> textView(row(runner, hotspots, 0), "u2: worth keeping\nu2: and this") != null);
            textView(row(runner, hotspots, 0), "u2: worth keeping\nu2: and this").performClick();
            GroupChatSessionLogActivity record = next(runner, GroupChatSessionLogActivity.class);
            runner.waitFor("the record's messages", 10000, () -> texts(record.findViewById(R.id.pull_to_refresh_chatting))
                    .containsAll(Arrays.asList("worth keeping", "and this")));
        }
    }

    @Test
    public void couponAndDailySignIn() throws Exception {
        try (CoreRunner runner = new CoreRunner()) {
            GroupChatActivty chat = openChat(runner);
            LinearLayout cards = chat.findViewById(R.id.widget_marketing_activity_layout);
            // The panel holds exactly two cards: the coupon first, the sign-in second.
            runner.waitFor("the coupon and sign-in cards", 10000, () -> cards.getChildCount() == 2);

            // The coupon card (first) takes its coupon; taken, it offers to use it.
            View coupon = cards.getChildAt(0);
            assertTrue(texts(coupon).contains("coupon of group " + GID));
            TextView go = coupon.findViewById(R.id.widget_coupon_go_tv);
            // The button text is compared with the app's string resources, not a literal.
            assertEquals(chat.getString(R.string.group_marketing_coupon_get), go.getText().toString());
            go.performClick();
            runner.waitFor("the coupon taken", 10000, () -> chat.getString(R.string.group_marketing_coupon_use).equals(go.getText().toString()));
            // The coupon request is an "activity" gateway call with actType 3.
            assertTrue(calls(runner, "activity").get(0).contains("\"actType\":3"));

            View card = cards.getChildAt(1);
            card.performClick();
            // The dialog is looked up by tag, so the wait ends once it is shown.
            runner.waitFor("the sign-in result", 10000, () -> chat.getFragmentManager().findFragmentByTag("MarketingSignDialog") != null);
            MarketingSignDialog dialog = (MarketingSignDialog) chat.getFragmentManager().findFragmentByTag("MarketingSignDialog");
            assertEquals("signed in", ((TextView) dialog.getView().findViewById(R.id.dialog_sign_status_tv)).getText().toString());

            // The panel is asked again; signed in, the card no longer signs in; the coupon stays taken.
            runner.waitFor("the panel again", 10000, () -> cards.getChildCount() == 2 && cards.getChildAt(1) != card);
            // The panel was requested once on open and once after the sign-in.
            assertEquals(2, calls(runner, "initMarktingEntry").size());
            // Same view object: the rebuild kept the coupon card instead of recreating it.
            assertEquals(coupon, cards.getChildAt(0));
            cards.getChildAt(1).performClick();
            // Gives a click 300 ms to send anything before the count is checked.
            runner.runFor(300);
            // Still 2 "activity" calls (the coupon and the sign-in), so the signed-in card sent no
            // new request.
            assertEquals(2, calls(runner, "activity").size());

            // Opened again, the chat offers the coupon again; it is given once, and the refusal shows.
            GroupChatActivty again = loaded(runner, open(GroupChatActivty.class, chat.getIntent()));
            LinearLayout cardsAgain = again.findViewById(R.id.widget_marketing_activity_layout);
            runner.waitFor("the cards again", 10000, () -> cardsAgain.getChildCount() == 2);
            TextView goAgain = cardsAgain.getChildAt(0).findViewById(R.id.widget_coupon_go_tv);
            goAgain.performClick();
            runner.waitFor("the refusal", 10000, () -> "coupon taken before".equals(ShadowToast.getTextOfLatestToast()));
            // The refused coupon leaves the button on its "get" text.
            assertEquals(again.getString(R.string.group_marketing_coupon_get), goAgain.getText().toString());
        }
    }

    @Test
    public void joinFromTheGroupPage() throws Exception {
        try (CoreRunner runner = new CoreRunner(); Member bob = new Member(runner, "u2")) {
            bob.say("come in");
            // The from "groupChat" entry, with the group id and source "1", opens the group's page
            // and not the chat.
            Intent start = new Intent(runner.app, ActivityShadow.class).putExtra("from", "groupChat")
                    .putExtra("groupId", GID).putExtra("source", "1")
                    .putExtra("action", new JSONObject().put("pin", "U1").toString());
            // start returns the intent ActivityShadow started; next checks it targets
            // SpaceTrendsActivity.
            SpaceTrendsActivity page = next(runner, start(runner, start), SpaceTrendsActivity.class);
            runner.waitFor("the group's page", 10000, () -> texts(page.findViewById(R.id.group_name)).contains("group " + GID)
                    && calls(runner, "isInChatGroup").size() == 1);
            assertEquals(View.VISIBLE, page.findViewById(R.id.space_mid_fragment).getVisibility());

            page.findViewById(R.id.shop_to_join_group).performClick();
            // peekNextStartedActivity looks without consuming, so getNextStartedActivity below
            // still returns the same intent.
            runner.waitFor("the group chat", 10000, () -> shadowOf(runner.app).peekNextStartedActivity() != null);
            // The join request carries nick "u1", the login name start sets, not the "U1" pin in
            // the action.
            assertTrue(calls(runner, "joinChatGroup").get(0).contains("\"nick\":\"u1\""));
            GroupChatActivty chat = loaded(runner, next(runner, shadowOf(runner.app).getNextStartedActivity(), GroupChatActivty.class));
            // Bob's message, sent before the join, is the first row the newly joined chat pulls.
            assertEquals("come in", rows(chat).get(0).textContent);
            // The chat is bound to this test's group.
            assertEquals(GID, chat.getChattingState().gid);
        }
    }

    /** The host's part and the start: ActivityShadow with goToGroupChat for group GID. */
    private static GroupChatActivty openChat(CoreRunner runner) throws Exception {
        // The host profile must be set before the chat starts; the member list test expects this
        // nick.
        PersonalInfoManager.getInstance().getUserInfoSns().petName = "Alice";
        PersonalInfoManager.getInstance().getUserInfoSns().imgUrl = "http://127.0.0.1/a.png";
        // The action names the sender, the user pin, this test's group and entry "sdk_group" in
        // its body.
        JSONObject action = new JSONObject().put("from", "com.jd.start.dd.entryask").put("pin", "U1").put("gid", GID)
                .put("body", new JSONObject().put("entry", "sdk_group"));
        // goToGroupChat makes ActivityShadow go straight to the chat screen.
        Intent start = new Intent(runner.app, ActivityShadow.class).putExtra("action", action.toString())
                .putExtra("goToGroupChat", true);
        return loaded(runner, next(runner, start(runner, start), GroupChatActivty.class));
    }

    /**
     * The host's part (a fresh process, Fresco, its logged-in user u1), then ActivityShadow with
     * the intent; returns the screen intent it started once Android has started and bound the
     * services it asked for, as it does before the next screen.
     */
    private static Intent start(CoreRunner runner, Intent start) throws Exception {
        // Both the account info and MyInfo.mMy are reset, so a previous test's login in the same
        // process does not carry over.
        MyAccountInfo.clear();
        MyInfo.mMy = null;
        // SoLoader is put in test mode before Fresco.initialize is called under Robolectric.
        SoLoader.setInTestMode();
        Fresco.initialize(runner.app);
        LoginUserBase.setLoginUser("u1", "a2_u1");
        // setup() runs the host activity through create, start and resume, which is when it starts
        // the next screen.
        Robolectric.buildActivity(ActivityShadow.class, start).setup();
        // The started intent is taken before the wait, so the screen itself is built only after
        // the core is ready.
        Intent next = shadowOf(runner.app).getNextStartedActivity();
        // Bound receiver, authenticated core and CoreState authenticated must all hold; any one
        // alone is not enough.
        runner.waitFor("the core bound and logged in", 10000, () -> runner.receiver() != null
                && runner.core().isAuth() && CoreState.currentState() == CoreState.STATE_AUTHENTICATED);
        return next;
    }

    private static GroupChatActivty loaded(CoreRunner runner, GroupChatActivty chat) throws Exception {
        // The 20 s budget is longer than the other waits, enough to cover the pull timeout case.
        runner.waitFor("the chat loaded", 20000, () -> chat.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        return chat;
    }

    /** The screen the last one started, which must be of type. */
    private static <T extends Activity> T next(CoreRunner runner, Class<T> type) throws Exception {
        // Consumes the next started intent from the application's shadow, so each started screen
        // can be taken only once.
        return next(runner, shadowOf(runner.app).getNextStartedActivity(), type);
    }

    private static <T extends Activity> T next(CoreRunner runner, Intent intent, Class<T> type) throws Exception {
        // Comparing class names makes a wrong target fail with a clear message before anything is
        // built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start and resume; the controller is recorded so closeScreens can
        // tear it down.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        sOpened.add(screen);
        return screen.get();
    }

    /** The row view at position, once laid out. */
    private static View row(CoreRunner runner, RecyclerView list, int position) throws Exception {
        // A holder exists only once the RecyclerView has laid out that position, so this waits up
        // to 5 s for it.
        runner.waitFor("row " + position, 5000, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Long-presses view and picks item from the bubble menu that pops up. */
    private static void menu(CoreRunner runner, View view, String item) {
        // performLongClick returns true only if a listener handled the press.
        assertTrue(view.performLongClick());
        // The bubble menu is the latest PopupWindow the application shadow recorded.
        PopupWindow menu = shadowOf(runner.app).getLatestPopupWindow();
        textView(menu.getContentView(), item).performClick();
    }

    /** The gateway calls of functionId the server got. */
    private static List<String> calls(CoreRunner runner, String functionId) {
        // Each recorded call starts with its functionId and a space, so "activity" matches
        // "activity {...}" but not "activityList {...}".
        List<String> calls = new ArrayList<>();
        for (String call : runner.server.getGatewayCalls()) {
            if (call.startsWith(functionId + " ")) {
                calls.add(call);
            }
        }
        return calls;
    }

    /** Texts of the TextViews in view and below it. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // EditText and other TextView subclasses count as TextViews here; other leaf views add
        // nothing.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            // Children are visited depth-first in order, so texts come in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static TextView textView(View view, String text) {
        // Needs an exact match of the whole text; the first match in depth-first order wins, or
        // null if none.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The rows the chat list shows. */
    private static List<GroupMsgShowBaseEntity> rows(GroupChatActivty chat) {
        RecyclerView list = ((ChattingPullToRefreshRecyclerView) chat.findViewById(R.id.pull_to_refresh_chatting)).getRefreshableView();
        // Reads the adapter's show list, the messages the chat list displays.
        return ((GroupChatRecycleviewAdapter) list.getAdapter()).getShowList();
    }

    private static GroupMsgShowBaseEntity last(GroupChatActivty chat) {
        List<GroupMsgShowBaseEntity> rows = rows(chat);
        // An empty entity stands in for no rows, so callers can read fields such as sendStatus or
        // textContent without a null check.
        return rows.isEmpty() ? new GroupMsgShowBaseEntity() : rows.get(rows.size() - 1);
    }

    /** Another member of the group on its own TCP connection to the stand-in server. */
    static final class Member implements Closeable {
        /**
         * The socket the member writes packets to and the reader thread reads from.
         */
        private final Socket mSocket;
        private final OutputStream mOut;
        private final String mPin;
        /**
         * CopyOnWriteArrayList because the reader thread appends while the test thread iterates in
         * got().
         */
        private final List<String> mLines = new CopyOnWriteArrayList<>();

        Member(CoreRunner runner, String pin) throws Exception {
            mPin = pin;
            // Connects to the TCP port of runner.server, separately from the SDK core's own
            // connection.
            mSocket = new Socket("127.0.0.1", runner.server.getTcpPort());
            mOut = mSocket.getOutputStream();
            // Collects every line the server sends until the stream ends or the socket is closed.
            Thread reader = new Thread(() -> {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), StandardCharsets.UTF_8));
                    String line;
                    while ((line = in.readLine()) != null) {
                        mLines.add(line);
                    }
                } catch (Exception ignored) {
                }
            });
            // Daemon, so a reader still blocked in readLine does not keep the JVM alive.
            reader.setDaemon(true);
            reader.start();
            // The member must authenticate before it can say anything; the id is derived from its
            // pin.
            send(new JSONObject().put("type", "auth").put("id", pin + "-auth").put("from", from()));
            // Any received line containing "auth_result" counts as logged in.
            runner.waitFor("member " + pin + " logged in", 5000, () -> got("auth_result"));
        }

        void say(String text) throws Exception {
            // A random 32-character hex id, which also lets say() find the server's reply to this
            // packet.
            String id = UUID.randomUUID().toString().replace("-", "");
            send(new JSONObject().put("type", "chat_message").put("id", id).put("gid", GID).put("ver", "4.3")
                    .put("from", from()).put("body", new JSONObject().put("type", "text").put("content", text)));
            // Waits up to 5 s for any line carrying this id; on timeout it returns without
            // failing.
            long end = System.currentTimeMillis() + 5000;
            while (!got("\"id\":\"" + id + "\"") && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
        }

        /** True when a packet the member got has all the parts. */
        boolean got(String... parts) {
            for (String line : mLines) {
                boolean all = true;
                for (String part : parts) {
                    // The &= does not stop early; each part is checked against the line.
                    all &= line.contains(part);
                }
                if (all) {
                    return true;
                }
            }
            return false;
        }

        private JSONObject from() throws Exception {
            return new JSONObject().put("pin", mPin).put("app", "im.customer");
        }

        private void send(JSONObject packet) throws Exception {
            // Packets are newline-delimited UTF-8 JSON, one per line.
            mOut.write((packet + "\n").getBytes(StandardCharsets.UTF_8));
            mOut.flush();
        }

        @Override
        public void close() {
            try {
                // Closing the socket also ends the reader thread's readLine loop.
                mSocket.close();
            } catch (Exception ignored) {
            }
        }
    }
}
