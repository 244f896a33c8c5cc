package example;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.jd.lib.icssdk.ActivityShadow;
import com.weltetia.common.login.LoginUserBase;

import org.json.JSONObject;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jd.cdyjy.jimcore.core.ipc_global.CoreState;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.ics.IpcTransferObject;
import support.CoreRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host app's part, run only on request (README, "Start"):
 * mvn -B test -Dtest=HostExample -Dexample=1 -Dpin=u1 -DvenderId=1001 -Dentry=sdk_item -Dsurefire.failIfNoSpecifiedTests=false
 * It starts the stand-in chat server, initialises what the host initialises (Fresco, its logged-in
 * user), starts com.jd.lib.icssdk.ActivityShadow with the Intent built from pin, vendor and entry,
 * opens the screen ActivityShadow started, and prints what happened.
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
            // The host's signed-in user: without one, ActivityShadow sends the user to the host's login page.
            LoginUserBase.setLoginUser(pin, "a2_" + pin);

            JSONObject action = new JSONObject().put("from", "com.jd.start.dd.entryask").put("pin", pin)
                    .put("body", new JSONObject().put("venderId", venderId).put("entry", entry));
            Intent intent = new Intent().setComponent(new ComponentName(runner.app, ActivityShadow.class))
                    .putExtra("action", action.toString());
            System.out.println("[example] start " + intent.getComponent().getClassName() + " action=" + intent.getStringExtra("action"));
            Activity shadow = runner.show(ActivityShadow.class, intent);
            System.out.println("[example] ActivityShadow " + (shadow.isFinishing() ? "finished" : "still open"));

            Intent screen = shadowOf(runner.app).getNextStartedActivity();
            if (screen == null) {
                System.out.println("[example] no screen started");
                return;
            }
            runner.waitFor("login", 15000, () -> runner.core().isAuth() && CoreState.currentState() == CoreState.STATE_AUTHENTICATED);
            Activity chat = runner.show(Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class), screen);
            runner.runFor(2000);

            IpcTransferObject object = screen.getBundleExtra("bundle").getParcelable("mIpcTransferObject");
            System.out.println("[example] screen opened " + screen.getComponent().getClassName() + " for vender "
                    + object.body.venderId + " from entry " + object.body.entry + (chat.isFinishing() ? " (closed again)" : ""));
            System.out.println("[example] core state " + CoreState.currentState() + " (6 = authenticated)");
            System.out.println("[example] pin " + MyInfo.mMy.pin + ", session aid " + MyInfo.mMy.aid);
            for (String packet : runner.server.getReceived()) {
                System.out.println("[example] server received " + packet);
            }
        }
    }
}
