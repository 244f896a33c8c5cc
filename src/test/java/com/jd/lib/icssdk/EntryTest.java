/*
 * Robolectric tests of the host entry points, driven through a CoreRunner that runs the core, a
 * server and the app. The helper action builds the JSON "action" extra. start shows ActivityShadow
 * with it, checks that the shadow finished, and returns the next started Intent. object checks the
 * target screen and reads the IpcTransferObject from the "bundle" extra. open waits for login and
 * a bound receiver, then shows the screen. Assertions on runner.received match sent packets by
 * type and a substring of their text.
 */
package com.jd.lib.icssdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.jd.lib.icssdk.groupchat.ui.activity.GroupChatActivty;
import com.jd.lib.icssdk.groupchat.ui.activity.SpaceTrendsActivity;
import com.jd.lib.icssdk.ui.activity.ActivityChatting;
import com.jd.lib.icssdk.v2.ui.activity.ActivityChattingNew;
import com.weltetia.common.login.LoginUserBase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.MyAccountInfo;
import jd.cdyjy.jimcore.ics.IpcTransferObject;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatError;
import support.CoreRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's entries, ActivityShadow and ServiceShadow (the message centre's req_chat): each route
 * logs the user in and opens its screen for the vender or group given; without a host user none
 * opens; a kick-out from the server closes the chat screens again.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryTest {

    /**
     * The host passes "Entry_User", yet the transfer object is expected to carry this lower-case
     * form.
     */
    private static final String PIN = "entry_user";

    private CoreRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new CoreRunner();
        // SoLoader is put in test mode before Fresco.initialize, which uses it; the screens shown
        // later need Fresco set up.
        SoLoader.setInTestMode();
        Fresco.initialize(runner.app);
    }

    @After
    public void tearDown() {
        runner.close();
    }

    @Test
    public void eachRouteOpensItsScreen() throws Exception {
        // A host user must be set first; withoutHostUserTheHostLoginComesFirst shows that no route
        // opens without one.
        LoginUserBase.setLoginUser("Entry_User", "a2");

        // A product page asks for the vender's chat: the default screen (native), entry filled in.
        Intent chat = start(action("com.jd.start.dd.productask", "1001"));
        // The productask route is expected to arrive at the native screen as from entryask with
        // entry "sdk_item".
        IpcTransferObject object = object(chat, ActivityChattingNew.class);
        assertEquals("com.jd.start.dd.entryask", object.from);
        assertEquals(PIN, object.pin);
        assertEquals("1001", object.body.venderId);
        assertEquals("sdk_item", object.body.entry);
        open(chat, ActivityChattingNew.class);
        // The get_chat_info packet quoting "1001" shows the opened screen asked the server for its
        // vender.
        runner.waitFor("the chat info of 1001", 10000, () -> !runner.received("get_chat_info", "\"1001\"").isEmpty());

        // forceGoActivityNew keeps the native screen, and entryask maps to entry "sdk_recent".
        Intent native2 = start(action("com.jd.start.dd.entryask", "1002").putExtra("forceGoActivityNew", true));
        assertEquals("sdk_recent", object(native2, ActivityChattingNew.class).body.entry);
        open(native2, ActivityChattingNew.class);
        runner.waitFor("the chat info of 1002", 10000, () -> !runner.received("get_chat_info", "\"1002\"").isEmpty());

        // forceH5 selects ActivityChatting, and shopask maps to "sdk_shop"; nothing is awaited
        // from the server for this screen.
        Intent web = start(action("com.jd.start.dd.shopask", "1003").putExtra("forceH5", true));
        assertEquals("sdk_shop", object(web, ActivityChatting.class).body.entry);
        open(web, ActivityChatting.class);

        // Reuses the vender 1004 action JSON and adds gid "g77"; together with goToGroupChat this
        // selects GroupChatActivty.
        JSONObject group = new JSONObject(action("com.jd.start.dd.entryask", "1004").getStringExtra("action")).put("gid", "g77");
        Intent groupChat = start(new Intent().putExtra("action", group.toString()).putExtra("goToGroupChat", true));
        assertEquals("g77", object(groupChat, GroupChatActivty.class).gid);
        open(groupChat, GroupChatActivty.class);
        runner.waitFor("the group's messages asked for", 10000, () -> !runner.received("pull", "\"g77\"").isEmpty());

        // from "groupChat" selects SpaceTrendsActivity, and groupId and source are copied into its
        // "bundle" extra.
        Intent space = start(new Intent().putExtra("from", "groupChat").putExtra("groupId", "88").putExtra("source", "3")
                .putExtra("action", action("com.jd.start.dd.globalask", null).getStringExtra("action")));
        assertEquals(SpaceTrendsActivity.class.getName(), space.getComponent().getClassName());
        assertEquals("88", space.getBundleExtra("bundle").getString("groupId"));
        assertEquals("3", space.getBundleExtra("bundle").getString("source"));
        open(space, SpaceTrendsActivity.class);

        // One login for the one user, however often the host asked.
        assertEquals(1, runner.received("auth", "\"" + PIN + "\"").size());
    }

    @Test
    public void messageCentreOpensOneChatAtATime() throws Exception {
        LoginUserBase.setLoginUser("inbox_user", "a2");
        // A req_chat with msgType "1" and a groupId selects the group chat; it is started with
        // FLAG_ACTIVITY_NEW_TASK because it comes from the service side.
        command("inbox_user", new JSONObject().put("cmd", "req_chat").put("msgType", "1").put("groupId", "g5"));
        // peekNextStartedActivity leaves the Intent queued, so the next line can still take it.
        runner.waitFor("the group chat started", 10000, () -> shadowOf(runner.app).peekNextStartedActivity() != null);
        Intent group = shadowOf(runner.app).getNextStartedActivity();
        assertEquals("g5", object(group, GroupChatActivty.class).body.msgCenterParam.groupId);
        assertTrue((group.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A second chat asked for within 3 s is dropped (the inbox may pass a tap on twice).
        command("inbox_user", new JSONObject().put("cmd", "req_chat").put("venderId", "1001"));
        // 300 ms falls inside the 3 s window, so the vender chat started here must be dropped.
        runner.runFor(300);
        assertNull(shadowOf(runner.app).getNextStartedActivity());

        open(group, GroupChatActivty.class);
        runner.waitFor("the group's messages asked for", 10000, () -> !runner.received("pull", "\"g5\"").isEmpty());
        assertEquals(1, runner.received("auth", "\"inbox_user\"").size());
    }

    @Test
    public void withoutHostUserTheHostLoginComesFirst() throws Exception {
        // Clearing the host user makes the entry wait for the host's login.
        LoginUserBase.setLoginUser(null, null);
        Activity shadow = runner.show(ActivityShadow.class,
                action("com.jd.start.dd.entryask", "1001").setClass(runner.app, ActivityShadow.class));
        runner.runFor(200);
        // Waits for the host's login page (a host page, not rebuilt here): no chat, no login.
        assertFalse(shadow.isFinishing());
        assertNull(shadowOf(runner.app).getNextStartedActivity());
        // A null filter matches every auth packet, so no login was attempted at all.
        assertTrue(runner.received("auth", null).isEmpty());
    }

    @Test
    public void requestWithoutActionClosesTheShadow() throws Exception {
        LoginUserBase.setLoginUser("Entry_User", "a2");
        // Covers two bad inputs, no action extra and an action that is not JSON; each must close
        // the shadow without starting a screen.
        for (Intent extras : new Intent[]{new Intent().putExtra("forceH5", true),
                new Intent().putExtra("action", "not json")}) {
            Activity shadow = runner.show(ActivityShadow.class, extras.setClass(runner.app, ActivityShadow.class));
            assertTrue(shadow.isFinishing());
            assertNull(shadowOf(runner.app).getNextStartedActivity());
        }
    }

    @Test
    public void kickOutClosesTheChatScreens() throws Exception {
        LoginUserBase.setLoginUser("kicked_user", "a2");
        // The overload taking a pin keeps the action's pin equal to the host user kicked_user.
        Activity nativeChat = open(start(action("kicked_user", "com.jd.start.dd.entryask", "1001")), ActivityChattingNew.class);
        Activity webChat = open(start(action("kicked_user", "com.jd.start.dd.entryask", "1003").putExtra("forceH5", true)),
                ActivityChatting.class);

        // A server_msg with code 5 from "@im" is the kick-out; its id is a random UUID without
        // dashes.
        runner.server.push("{\"type\":\"server_msg\",\"id\":\"" + UUID.randomUUID().toString().replace("-", "")
                + "\",\"mid\":-1,\"from\":{\"pin\":\"@im\",\"app\":\"im.customer\"},\"body\":{\"code\":5,\"msgtext\":\"logged in elsewhere\"}}");
        runner.waitFor("the chat screens closed", 10000, () -> nativeChat.isFinishing() && webChat.isFinishing());
        // The kick-out is expected to be posted as a TcpDownChatError carrying the same code.
        assertEquals(5, runner.posted(TcpDownChatError.class).get(0).body.code);
        runner.waitFor("the connection closed", 5000, () -> !runner.core().isConnected());
        assertFalse(runner.core().isAuth());
        assertTrue(TextUtils.isEmpty(MyAccountInfo.get().aid));
        assertTrue(MyInfo.mMy == null || TextUtils.isEmpty(MyInfo.mMy.aid));
        // Kicked out means no login again on its own.
        runner.runFor(3000);
        // After 3 s more, still exactly one auth packet has been sent.
        assertEquals(1, runner.received("auth", "\"kicked_user\"").size());
    }

    /** The host inbox's command to ServiceShadow, from the message centre. */
    private void command(String pin, JSONObject msgCenterParam) throws Exception {
        // The message centre's command: an action JSON with from globalask, the pin, and
        // msgCenterParam nested in body.
        Bundle command = new Bundle();
        command.putString("action", new JSONObject().put("from", "com.jd.start.dd.globalask").put("pin", pin)
                .put("body", new JSONObject().put("msgCenterParam", msgCenterParam)).toString());
        ServiceShadow.startActionFoo(runner.app, command);
    }

    /** The host's start Intent (action only): from, pin "Entry_User", body.venderId when given. */
    private static Intent action(String from, String venderId) throws Exception {
        // Uses the default pin "Entry_User".
        return action("Entry_User", from, venderId);
    }

    private static Intent action(String pin, String from, String venderId) throws Exception {
        JSONObject body = new JSONObject();
        // Without a venderId the body is an empty JSON object.
        if (venderId != null) {
            body.put("venderId", venderId);
        }
        return new Intent().putExtra("action", new JSONObject().put("from", from).put("pin", pin).put("body", body).toString());
    }

    /**
     * Starts ActivityShadow with the extras of this Intent; checks it finished and returns the
     * screen it started.
     */
    private Intent start(Intent extras) throws Exception {
        // new Intent(extras) copies the caller's Intent, so setClass does not change it.
        Activity shadow = runner.show(ActivityShadow.class, new Intent(extras).setClass(runner.app, ActivityShadow.class));
        assertTrue(shadow.isFinishing());
        // getNextStartedActivity removes the Intent from Robolectric's queue, so each call returns
        // the next start.
        Intent next = shadowOf(runner.app).getNextStartedActivity();
        assertTrue(next != null);
        return next;
    }

    /** The transfer object a chat screen was started with, after checking the screen. */
    private static IpcTransferObject object(Intent screen, Class<? extends Activity> type) {
        assertEquals(type.getName(), screen.getComponent().getClassName());
        Bundle bundle = screen.getBundleExtra("bundle");
        return bundle.getParcelable("mIpcTransferObject");
    }

    /** Opens the screen as Android does once the shadow's services are up and the user is in. */
    private <T extends Activity> T open(Intent screen, Class<T> type) throws Exception {
        // The core logs in and binds asynchronously after the shadow starts, so each screen is
        // shown only once both are done.
        runner.waitFor("the login", 10000, () -> runner.core().isAuth() && runner.receiver() != null);
        T activity = runner.show(type, screen);
        // The 100 ms let the screen run its start-up before the check that it has not closed
        // itself.
        runner.runFor(100);
        assertFalse(activity.isFinishing());
        return activity;
    }
}
