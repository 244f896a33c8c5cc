package jd.cdyjy.jimcore.ics.msgcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.jd.lib.icssdk.ServiceShadow;
import com.weltetia.common.login.LoginUserBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.db.dao.DaoMsgList;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import support.CoreRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The host inbox's req_session_log command to ServiceShadow: the local chat list, then the
 * server's session log merged into it, both handed to the host as message-centre broadcasts. A
 * vender new to the user, known only by its pushed message, gets its name from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionLogTest {

    private static final String PIN = "log_user";
    private static final String VENDER = "2002";

    private final List<JSONObject> toHost = new CopyOnWriteArrayList<>();

    @Test
    public void localListThenServerSessionLogReachTheHost() throws Exception {
        try (CoreRunner runner = new CoreRunner()) {
            LoginUserBase.setLoginUser(PIN, "a2_" + PIN);
            listen(runner);

            // An earlier conversation: the server keeps it, this device keeps the messages but has
            // lost its chat list.
            ServiceManager.getInstance().login(PIN, "");
            // On login the message centre fetches the session log itself (still empty here).
            runner.waitFor("the list after login", 10000, () -> runner.core().isAuth() && !lists().isEmpty());
            ServiceManager.getInstance().sendPacket(ServiceManager.getInstance().sendChatMsg42(MyInfo.mMy,
                    "is it in stock?", "", VENDER, "", "", "sdk_item", "im.waiter", "text"));
            runner.waitFor("the reply stored", 10000, () -> DaoMsgList.findByVenderId(PIN, VENDER) != null
                    && DaoMsgList.findByVenderId(PIN, VENDER).venderName != null);
            DaoMsgList.deleteMsgListByUser(PIN);
            toHost.clear();

            sessionLog(runner, PIN);

            runner.waitFor("the session log handed over", 10000, () -> !lists().isEmpty()
                    && item(lists().get(lists().size() - 1), VENDER) != null);
            // First the local list: no item yet.
            assertNull(item(lists().get(0), VENDER));
            JSONObject merged = item(lists().get(lists().size() - 1), VENDER);
            assertEquals("vender " + VENDER, merged.getString("venderName"));
            assertEquals("echo: is it in stock?", merged.getString("lastMsg"));
            assertNotNull(DaoMsgList.findByVenderId(PIN, VENDER).venderName);
        }
    }

    @Test
    public void newVenderGetsItsNameAndJoinsTheList() throws Exception {
        String pin = "new_vender_user";
        String vender = "2077";
        try (CoreRunner runner = new CoreRunner()) {
            LoginUserBase.setLoginUser(pin, "a2_" + pin);
            listen(runner);
            sessionLog(runner, pin);
            runner.waitFor("the list after login", 10000, () -> runner.core().isAuth() && !lists().isEmpty());

            // A vender the user never wrote to sends a message.
            runner.server.push("{\"type\":\"chat_message\",\"id\":\"" + UUID.randomUUID().toString().replace("-", "")
                    + "\",\"mid\":9,\"timestamp\":" + System.currentTimeMillis() + ",\"from\":{\"pin\":\"agent7\",\"app\":\"im.waiter\"},"
                    + "\"to\":{\"pin\":\"" + pin + "\",\"app\":\"im.customer\"},\"body\":{\"type\":\"text\",\"content\":\"new offers\","
                    + "\"chatinfo\":{\"venderId\":\"" + vender + "\"}}}");
            runner.waitFor("the vender's name stored", 10000, () -> DaoMsgList.findByVenderId(pin, vender) != null
                    && DaoMsgList.findByVenderId(pin, vender).venderName != null);
            toHost.clear();

            sessionLog(runner, pin);
            runner.waitFor("the list with the vender", 10000, () -> !lists().isEmpty() && item(lists().get(lists().size() - 1), vender) != null);
            JSONObject item = item(lists().get(lists().size() - 1), vender);
            assertEquals("vender " + vender, item.getString("venderName"));
            assertEquals("new offers", item.getString("lastMsg"));
        }
    }

    /** The host's side of the message centre: every broadcast it gets is kept in toHost. */
    private void listen(CoreRunner runner) {
        runner.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    toHost.add(new JSONObject(intent.getStringExtra(HandlerMsgCenterEvent.EXTRA_DATA)));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        }, new IntentFilter(HandlerMsgCenterEvent.ACTION_MSG_CENTER), Context.RECEIVER_NOT_EXPORTED);
    }

    /** The host inbox's command to ServiceShadow: cmd req_session_log. */
    private static void sessionLog(CoreRunner runner, String pin) throws Exception {
        Bundle command = new Bundle();
        command.putString("action", new JSONObject().put("from", "com.jd.start.dd.globalask").put("pin", pin)
                .put("body", new JSONObject().put("msgCenterParam", new JSONObject().put("cmd", "req_session_log"))).toString());
        ServiceShadow.startActionFoo(runner.app, command);
    }

    /** The chat lists handed to the host (cmd req_session_log), in order. */
    private List<JSONObject> lists() {
        List<JSONObject> lists = new ArrayList<>();
        for (JSONObject o : toHost) {
            if ("req_session_log".equals(o.optString("cmd"))) {
                lists.add(o);
            }
        }
        return lists;
    }

    /** The item of the vender in a chat list, or null. */
    private static JSONObject item(JSONObject list, String vender) throws Exception {
        JSONArray data = list.getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            if (vender.equals(data.getJSONObject(i).optString("venderId"))) {
                return data.getJSONObject(i);
            }
        }
        return null;
    }
}
