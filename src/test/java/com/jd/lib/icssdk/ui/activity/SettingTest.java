package com.jd.lib.icssdk.ui.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.jd.lib.icssdk.ActivityShadow;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.ServiceShadow;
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

import java.util.Collections;
import java.util.UUID;

import jd.cdyjy.jimcore.db.dao.DaoMsg;
import jd.cdyjy.jimcore.db.dao.DaoMsgList;
import jd.cdyjy.jimcore.ics.AppSetting;
import support.CoreRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The global settings screen as the host's message centre opens it (ServiceShadow, req_setting):
 * a switch turned off silences the next notification, and clearing the history empties the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    private static final String VENDER = "3003";
    private static final int NOTIFICATION_ID = 1028;

    private CoreRunner runner;
    private String pin;

    @Before
    public void setUp() throws Exception {
        runner = new CoreRunner();
    }

    @After
    public void tearDown() {
        runner.close();
    }

    /** The host's login (ActivityShadow, globalask) and then its req_setting command. */
    private ActivityController<ActivitySetting> openSettings(String user) throws Exception {
        pin = user;
        LoginUserBase.setLoginUser(pin, "a2_" + pin);
        Robolectric.buildActivity(ActivityShadow.class, new Intent().setComponent(new ComponentName(runner.app, ActivityShadow.class))
                .putExtra("action", command("{}"))).setup();
        runner.waitFor("login", 10000, () -> runner.core().isAuth());

        Intent cmd = new Intent("com.jd.lib.icssdk.ServiceShadow.action.cmd")
                .putExtra("action", command("{\"msgCenterParam\":{\"cmd\":\"req_setting\"}}"));
        Robolectric.buildIntentService(ServiceShadow.class, cmd).create().startCommand(0, 1);
        Intent[] started = new Intent[1];
        runner.waitFor("the settings screen started", 5000, () -> (started[0] = shadowOf(runner.app).getNextStartedActivity()) != null);
        assertEquals(ActivitySetting.class.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(ActivitySetting.class, started[0]).setup();
    }

    private String command(String body) throws Exception {
        return new JSONObject().put("from", "com.jd.start.dd.globalask").put("pin", pin)
                .put("body", new JSONObject(body)).toString();
    }

    /** A message from the vender's agent, as the server pushes it; returns its id. */
    private String push(String text) {
        String id = UUID.randomUUID().toString().replace("-", "");
        runner.server.push("{\"type\":\"chat_message\",\"id\":\"" + id + "\",\"mid\":9,\"timestamp\":" + System.currentTimeMillis()
                + ",\"from\":{\"pin\":\"agent3\",\"app\":\"im.waiter\",\"clientType\":\"pc\"},\"to\":{\"pin\":\"" + pin
                + "\",\"app\":\"im.customer\"},\"body\":{\"type\":\"text\",\"content\":\"" + text + "\",\"chatinfo\":{\"venderId\":\"" + VENDER + "\"}}}");
        return id;
    }

    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void newMessageSwitchOffSilencesTheNextNotification() throws Exception {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                runner.app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) runner.app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        ActivityController<ActivitySetting> setting = openSettings("switch_user");
        ImageView newMessage = setting.get().findViewById(R.id.iv_switch_newmessage_icon);
        assertEquals(R.drawable.jd_ics_sdk_switch_on, icon(newMessage));

        newMessage.performClick();
        assertEquals(0, AppSetting.getInst().getShowIncomingMsgFlag());
        // The user leaves the SDK's screens; messages are announced only then.
        setting.pause().stop().destroy();
        String id = push("silent one");
        android.app.NotificationManager manager = (android.app.NotificationManager) runner.app.getSystemService(Context.NOTIFICATION_SERVICE);
        runner.waitFor("the message stored", 10000, () -> DaoMsg.findMsgByUUID(id) != null);
        runner.runFor(300);
        assertNull(shadowOf(manager).getNotification(VENDER, NOTIFICATION_ID));

        // Read back when the screen opens again; turned on, the next message is announced.
        ActivityController<ActivitySetting> again = Robolectric.buildActivity(ActivitySetting.class, setting.getIntent()).setup();
        ImageView newMessageAgain = again.get().findViewById(R.id.iv_switch_newmessage_icon);
        assertEquals(R.drawable.jd_ics_sdk_switch_off, icon(newMessageAgain));
        newMessageAgain.performClick();
        again.pause().stop().destroy();
        push("loud one");
        runner.waitFor("a notification", 10000, () -> shadowOf(manager).getNotification(VENDER, NOTIFICATION_ID) != null);
    }

    @Test
    public void clearHistoryEmptiesTheChat() throws Exception {
        ActivityController<ActivitySetting> controller = openSettings("clear_user");
        ActivitySetting setting = controller.get();
        String id = push("an old message");
        runner.waitFor("the message stored", 10000, () -> DaoMsg.findMsgByUUID(id) != null
                && DaoMsgList.findByVenderId(pin, VENDER) != null);

        setting.findViewById(R.id.tv_setting_clear_all_chatmessage).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.jd_ics_sdk_dialog_ok_btn).performClick();

        assertTrue(DaoMsg.findMsgs(pin, VENDER, 20).isEmpty());
        assertEquals("", DaoMsgList.findByVenderId(pin, VENDER).content);
        runner.waitFor("all read told to the server", 5000, () -> !runner.received("read_all_msg", pin).isEmpty());
        controller.pause().stop().destroy();
    }
}
