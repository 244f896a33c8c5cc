/*
 * Tests ActivitySetting opened the way the host's message centre does: a login through
 * ActivityShadow with a globalask command, then a req_setting command to ServiceShadow, whose
 * started intent is opened through runner. Messages are injected as JSON pushes from an agent of
 * VENDER. Effects are read from the shadow NotificationManager, the window manager's views, the
 * DAO tables and the packets the server received. process() sets the app's process importance:
 * background for the notification cases, foreground for the pop-up. Each test gets its own
 * CoreRunner, closed in tearDown.
 */
package com.jd.lib.icssdk.ui.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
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
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import jd.cdyjy.jimcore.db.dao.DaoMsg;
import jd.cdyjy.jimcore.db.dao.DaoMsgList;
import jd.cdyjy.jimcore.ics.AppSetting;
import support.ChatScreen;
import support.CoreRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The global settings screen as the host's message centre opens it (ServiceShadow, req_setting):
 * a switch turned off silences the next notification, and clearing the history empties the chat.
 * With the app in front but no SDK screen (the host's page), a new message pops up over it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * Used both as the venderId in pushed messages and as the tag the notification is looked up
     * by.
     */
    private static final String VENDER = "3003";
    /**
     * The notification id looked up together with VENDER as the tag.
     */
    private static final int NOTIFICATION_ID = 1028;

    private CoreRunner runner;
    /**
     * Set by login and then used by command, push and the DAO lookups, so login must run first.
     */
    private String pin;

    @Before
    public void setUp() throws Exception {
        runner = new CoreRunner();
    }

    @After
    public void tearDown() {
        runner.close();
    }

    /** The host's login (ActivityShadow, globalask). */
    private void login(String user) throws Exception {
        pin = user;
        LoginUserBase.setLoginUser(pin, "a2_" + pin);
        // The component is set explicitly and the body is an empty object, so this start only logs
        // in.
        Robolectric.buildActivity(ActivityShadow.class, new Intent().setComponent(new ComponentName(runner.app, ActivityShadow.class))
                .putExtra("action", command("{}"))).setup();
        runner.waitFor("login", 10000, () -> runner.core().isAuth());
    }

    /** The host's login and then its req_setting command. */
    private ActivityController<ActivitySetting> openSettings(String user) throws Exception {
        login(user);
        Intent cmd = new Intent("com.jd.lib.icssdk.ServiceShadow.action.cmd")
                .putExtra("action", command("{\"msgCenterParam\":{\"cmd\":\"req_setting\"}}"));
        // startCommand(0, 1) delivers the intent with flags 0 and start id 1, as the system would
        // for a first start.
        Robolectric.buildIntentService(ServiceShadow.class, cmd).create().startCommand(0, 1);
        Intent[] started = new Intent[1];
        // A one-element array lets the lambda store the intent it found for use after the wait.
        runner.waitFor("the settings screen started", 5000, () -> (started[0] = shadowOf(runner.app).getNextStartedActivity()) != null);
        assertEquals(ActivitySetting.class.getName(), started[0].getComponent().getClassName());
        return runner.open(ActivitySetting.class, started[0]);
    }

    private String command(String body) throws Exception {
        // Wraps body in the envelope the host sends: sender, current pin and the parsed body.
        return new JSONObject().put("from", "com.jd.start.dd.globalask").put("pin", pin)
                .put("body", new JSONObject(body)).toString();
    }

    /** A message from the vender's agent, as the server pushes it; returns its id. */
    private String push(String text) {
        // The text is spliced into the JSON unescaped, so it must hold no quote or backslash; mid
        // is fixed at 9 and timestamp is the current time.
        String id = UUID.randomUUID().toString().replace("-", "");
        runner.server.push("{\"type\":\"chat_message\",\"id\":\"" + id + "\",\"mid\":9,\"timestamp\":" + System.currentTimeMillis()
                + ",\"from\":{\"pin\":\"agent3\",\"app\":\"im.waiter\",\"clientType\":\"pc\"},\"to\":{\"pin\":\"" + pin
                + "\",\"app\":\"im.customer\"},\"body\":{\"type\":\"text\",\"content\":\"" + text + "\",\"chatinfo\":{\"venderId\":\"" + VENDER + "\"}}}");
        return id;
    }

    private static int icon(ImageView view) {
        // The resource id the icon's drawable was created from, used to tell the on and off switch
        // images apart.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The importance Android gives the app's process (foreground or in the background). */
    private void process(int importance) {
        // A single process entry for this package and pid, with no package list.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                runner.app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = importance;
        shadowOf((ActivityManager) runner.app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    @Test
    public void newMessageSwitchOffSilencesTheNextNotification() throws Exception {
        // A cached process counts as in the background, where notifications are expected.
        process(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        ActivityController<ActivitySetting> setting = openSettings("switch_user");
        ImageView newMessage = setting.get().findViewById(R.id.iv_switch_newmessage_icon);
        assertEquals(R.drawable.jd_ics_sdk_switch_on, icon(newMessage));

        newMessage.performClick();
        // The click changes the stored flag at once, without waiting.
        assertEquals(0, AppSetting.getInst().getShowIncomingMsgFlag());
        // The user leaves the SDK's screens; messages are announced only then.
        setting.pause().stop().destroy();
        String id = push("silent one");
        android.app.NotificationManager manager = (android.app.NotificationManager) runner.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waiting for the stored message shows the push arrived, so the missing notification below
        // is not just a delay.
        runner.waitFor("the message stored", 10000, () -> DaoMsg.findMsgByUUID(id) != null);
        // 300 ms more gives any notification time to be posted before its absence is asserted.
        runner.runFor(300);
        assertNull(shadowOf(manager).getNotification(VENDER, NOTIFICATION_ID));

        // Read back when the screen opens again; turned on, the next message is announced.
        ActivityController<ActivitySetting> again = runner.open(ActivitySetting.class, setting.getIntent());
        ImageView newMessageAgain = again.get().findViewById(R.id.iv_switch_newmessage_icon);
        assertEquals(R.drawable.jd_ics_sdk_switch_off, icon(newMessageAgain));
        newMessageAgain.performClick();
        again.pause().stop().destroy();
        push("loud one");
        runner.waitFor("a notification", 10000, () -> shadowOf(manager).getNotification(VENDER, NOTIFICATION_ID) != null);
    }

    @Test
    public void soundSwitchOffSilencesTheNextNotificationAndOnPlaysIt() throws Exception {
        process(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        ActivityController<ActivitySetting> setting = openSettings("sound_user");
        setting.get().findViewById(R.id.iv_switch_sound_icon).performClick();
        setting.pause().stop().destroy();
        Notification quiet = notification("quiet one", 0);
        // With sound off the notification carries no sound.
        assertNull(quiet.sound);

        ActivityController<ActivitySetting> again = runner.open(ActivitySetting.class, setting.getIntent());
        assertEquals(R.drawable.jd_ics_sdk_switch_off, icon(again.get().findViewById(R.id.iv_switch_sound_icon)));
        again.get().findViewById(R.id.iv_switch_sound_icon).performClick();
        again.pause().stop().destroy();
        // Past the five seconds within which a burst of notifications stays silent.
        runner.runFor(5000);
        // Passing quiet.when makes the wait ignore the earlier notification under the same tag and
        // id.
        assertNotNull(notification("loud one", quiet.when).sound);
    }

    /**
     * The notification of a message pushed with text, newer than when. Android 8 and later leave
     * the sound to the notification channel (the support library drops the notification's own),
     * so the message is taken in as on Android 7.1, where the notification carries it.
     */
    private Notification notification(String text, long when) throws Exception {
        android.app.NotificationManager manager = (android.app.NotificationManager) runner.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The real level is saved and restored in finally, so later code sees it even if the wait
        // fails.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            push(text);
            // The same tag and id replace the earlier notification, so only a later when shows a
            // new one.
            runner.waitFor("the notification of " + text, 10000, () -> shadowOf(manager).getNotification(VENDER, NOTIFICATION_ID) != null
                    && shadowOf(manager).getNotification(VENDER, NOTIFICATION_ID).when > when);
            return shadowOf(manager).getNotification(VENDER, NOTIFICATION_ID);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void messagePopsUpOverTheHostsPage() throws Exception {
        // In the foreground the message pops up in a window instead of the tray.
        process(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        login("pop_user");
        // A plain Activity plays the host's page: the app is in front but no SDK screen is shown.
        runner.show(Activity.class, new Intent());
        List<Intent> taps = new ArrayList<>();
        // Records the broadcast a tap on the pop-up sends.
        runner.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                taps.add(intent);
            }
        }, new IntentFilter("jd.im.sdk.notification.send.jd_aura"), Context.RECEIVER_NOT_EXPORTED);
        // Windows already on screen are noted so pop() can find the one added later.
        List<View> before = windows();

        push("a pop for you");
        runner.waitFor("the pop-up", 10000, () -> pop(before) != null);
        assertNotNull(ChatScreen.find(pop(before), "a pop for you"));
        // A second message while it is up: the summary counts both.
        push("and another");
        // The summary string is the two resources with the count between them, here 2.
        String both = runner.app.getString(R.string.msg_notify_case1) + 2 + runner.app.getString(R.string.msg_notify_case2);
        runner.waitFor("the summary", 10000, () -> pop(before) != null && ChatScreen.find(pop(before), both) != null);
        // A tap opens the chat (the host's broadcast, as from the tray) and closes the pop-up.
        pop(before).performClick();
        runner.waitFor("the tap told", 5000, () -> !taps.isEmpty());
        assertEquals(VENDER, taps.get(0).getStringExtra("venderId"));
        assertEquals(pin, taps.get(0).getStringExtra("userPin"));
        // After the tap no window beyond those noted before remains.
        assertNull(pop(before));
    }

    /** The windows on the screen. */
    private List<View> windows() {
        // A copy, so the list does not change while pop() walks it.
        return new ArrayList<>(((ShadowWindowManagerImpl) shadowOf((WindowManager) runner.app.getSystemService(Context.WINDOW_SERVICE))).getViews());
    }

    /** The window added to the screen since before, or null. */
    private View pop(List<View> before) {
        // Returns the first window not present in before.
        for (View view : windows()) {
            if (!before.contains(view)) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void clearHistoryEmptiesTheChat() throws Exception {
        ActivityController<ActivitySetting> controller = openSettings("clear_user");
        ActivitySetting setting = controller.get();
        String id = push("an old message");
        // Both the message and its vender's session row must exist before clearing means anything.
        runner.waitFor("the message stored", 10000, () -> DaoMsg.findMsgByUUID(id) != null
                && DaoMsgList.findByVenderId(pin, VENDER) != null);

        setting.findViewById(R.id.tv_setting_clear_all_chatmessage).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The history is cleared only once the confirm button in the dialog is clicked.
        dialog.findViewById(R.id.jd_ics_sdk_dialog_ok_btn).performClick();

        // Checked right after the click with no wait, so the messages are deleted during the click
        // itself; up to 20 are asked for.
        assertTrue(DaoMsg.findMsgs(pin, VENDER, 20).isEmpty());
        // The session row for the vender stays, but its content is emptied.
        assertEquals("", DaoMsgList.findByVenderId(pin, VENDER).content);
        // The server must receive a read_all_msg packet that carries the user's pin.
        runner.waitFor("all read told to the server", 5000, () -> !runner.received("read_all_msg", pin).isEmpty());
        controller.pause().stop().destroy();
    }
}
