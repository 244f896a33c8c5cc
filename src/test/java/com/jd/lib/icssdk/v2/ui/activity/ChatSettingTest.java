/*
 * Checks that deleting all messages from a vendor chat's settings screen clears the chat locally
 * and tells the server. The host entry activity is driven with a JSON action, and the test waits
 * for the core to bind. It then opens the chat that entry starts, pushes one incoming message
 * through runner.server and waits for it to be stored. Next it opens the settings screen from the
 * chat's setting icon and confirms deletion. Each test gets its own CoreRunner, built in setUp and
 * closed in tearDown.
 */
package com.jd.lib.icssdk.v2.ui.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.jd.lib.icssdk.ActivityShadow;
import com.jd.lib.icssdk.R;
import com.weltetia.common.login.LoginUserBase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

import jd.cdyjy.jimcore.db.dao.DaoMsg;
import support.CoreRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A vendor chat's own settings, opened from the native chat's title: deleting all messages of
 * the chat tells the server and empties the chat locally.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingTest {

    private static final String VENDER = "4004";
    private static final String PIN = "chatset_user";

    private CoreRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new CoreRunner();
        // Test mode is set before Fresco.initialize, which runs before any activity inflates
        // views.
        SoLoader.setInTestMode();
        Fresco.initialize(runner.app);
    }

    @After
    public void tearDown() {
        runner.close();
    }

    @Test
    public void deleteAllMessagesOfTheChatFromItsTitle() throws Exception {
        // The login pin must match the action's "pin", or the entry opens the chat for another
        // user.
        LoginUserBase.setLoginUser(PIN, "a2_" + PIN);
        JSONObject action = new JSONObject().put("from", "com.jd.start.dd.entryask").put("pin", PIN)
                .put("body", new JSONObject().put("venderId", VENDER).put("entry", "sdk_shop"));
        Robolectric.buildActivity(ActivityShadow.class, new Intent().setComponent(new ComponentName(runner.app, ActivityShadow.class))
                .putExtra("action", action.toString()).putExtra("forceGoActivityNew", true)).setup();
        // Both conditions must hold before the chat is opened: a receiver exists and the app holds
        // at least one bound service connection.
        runner.waitFor("the core bound", 10000, () -> runner.receiver() != null
                && !shadowOf(runner.app).getBoundServiceConnections().isEmpty());
        ActivityController<ActivityChattingNew> chat = runner.open(ActivityChattingNew.class,
                shadowOf(runner.app).getNextStartedActivity());
        // The message is pushed only after the chat's info is loaded.
        runner.waitFor("the chat set up", 15000, () -> chat.get().mChattingState.mGetChatInfo != null);
        // A UUID with its dashes removed gives 32 hex characters, so the lookup at 74 matches only
        // this message.
        String id = UUID.randomUUID().toString().replace("-", "");
        // Sent from an im.waiter agent to this pin as im.customer, with chatinfo venderId = VENDER
        // so it belongs to this chat.
        runner.server.push("{\"type\":\"chat_message\",\"id\":\"" + id + "\",\"mid\":5,\"timestamp\":" + System.currentTimeMillis()
                + ",\"from\":{\"pin\":\"agent4\",\"app\":\"im.waiter\",\"clientType\":\"pc\"},\"to\":{\"pin\":\"" + PIN
                + "\",\"app\":\"im.customer\"},\"body\":{\"type\":\"text\",\"content\":\"hello\",\"chatinfo\":{\"venderId\":\"" + VENDER + "\"}}}");
        runner.waitFor("the message stored", 10000, () -> DaoMsg.findMsgByUUID(id) != null);

        chat.get().findViewById(R.id.iv_setting).performClick();
        Intent started = shadowOf(runner.app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ChatSettingActivity.class.getName(), started.getComponent().getClassName());
        // The settings screen is keyed to the chat through its EVENT_ID, passed as "EventId".
        assertEquals(chat.get().mChattingState.EVENT_ID, started.getStringExtra("EventId"));
        ActivityController<ChatSettingActivity> setting = runner.open(ChatSettingActivity.class, started);

        setting.get().findViewById(R.id.tv_delete_all_msg).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.jd_dialog_neg_button).performClick();
        // Checked right after the click without waiting, so the local clear must happen on the
        // click itself; only the server notice is awaited.
        assertTrue(DaoMsg.findMsgs(PIN, VENDER, 20).isEmpty());
        // The session key is pin:im.customer:vender, here "chatset_user:im.customer:4004".
        runner.waitFor("the server told", 5000, () -> !runner.received("del_session", PIN + ":im.customer:" + VENDER).isEmpty());
        setting.pause().stop().destroy();
        chat.pause().stop().destroy();
    }
}
