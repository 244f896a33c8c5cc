package example;

import android.content.ComponentName;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.jd.lib.icssdk.core.MessageReceiverService;
import com.weltetia.common.login.LoginUserBase;

import org.json.JSONObject;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jd.cdyjy.jimcore.core.ipc_global.CoreState;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.MyAccountInfo;
import jd.cdyjy.jimcore.core.tcp.UserInfo;
import jd.cdyjy.jimcore.ics.IpcTransferObject;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import support.CoreRunner;

/**
 * The host app's part, run only on request (README, "Start"):
 * mvn -B test -Dtest=HostExample -Dexample=1 -Dpin=u1 -DvenderId=1001 -Dentry=sdk_item -Dsurefire.failIfNoSpecifiedTests=false
 * It starts the stand-in chat server, initialises what the host initialises (Fresco, its logged-in
 * user), builds the start Intent of com.jd.lib.icssdk.ActivityShadow from pin, vendor and entry,
 * and starts the SDK as ActivityShadow.handleAction does, then prints what happened.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void start() throws Exception {
        Assume.assumeTrue("run with -Dexample=1", System.getProperty("example") != null);
        String pin = System.getProperty("pin", "u1");
        String venderId = System.getProperty("venderId", "1001");
        String entry = System.getProperty("entry", "sdk_item");

        try (CoreRunner runner = new CoreRunner()) {
            SoLoader.setInTestMode();
            Fresco.initialize(runner.app);
            LoginUserBase.setLoginUser(pin, "a2_" + pin);

            JSONObject action = new JSONObject().put("from", "com.jd.start.dd.entryask").put("pin", pin)
                    .put("body", new JSONObject().put("venderId", venderId).put("entry", entry));
            Intent intent = new Intent().setComponent(new ComponentName(runner.app, "com.jd.lib.icssdk.ActivityShadow"))
                    .putExtra("action", action.toString());
            System.out.println("[example] start " + intent.getComponent().getClassName() + " action=" + intent.getStringExtra("action"));

            // ActivityShadow does not compile yet: its handleIntent/handleAction for a new user.
            IpcTransferObject object = GsonFactory.getInstance().formJson(intent.getStringExtra("action"), IpcTransferObject.class);
            MyAccountInfo.clear();
            MyInfo.mMy = new UserInfo();
            MyInfo.mMy.pin = object.pin.toLowerCase();
            ServiceManager.getInstance().login(MyInfo.mMy.pin, "");
            MessageReceiverService.startMsgService(runner.app);
            runner.waitFor("login", 15000, () -> runner.core().isAuth() && CoreState.currentState() == CoreState.STATE_AUTHENTICATED);
            runner.runFor(500);

            System.out.println("[example] core state " + CoreState.currentState() + " (6 = authenticated)");
            System.out.println("[example] pin " + MyInfo.mMy.pin + ", session aid " + MyInfo.mMy.aid
                    + ", chat to open: vender " + object.body.venderId + " from entry " + object.body.entry);
            for (String packet : runner.server.getReceived()) {
                System.out.println("[example] server received " + packet);
            }
        }
    }
}
