package com.jd.lib.icssdk.core;

import android.content.Intent;
import android.text.TextUtils;

import com.jd.lib.icssdk.ActivityShadow;
import com.weltetia.common.login.LoginUserBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.ipc_global.CoreState;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.MyAccountInfo;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.tcp.NotificationService;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import support.CoreRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Process start-up as the host starts the SDK: the Application from the manifest, the UI-side
 * service binding the core over AIDL, login, and the host's logout stopping it all again, both
 * through ActivityShadow.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Test
    public void startBindLoginAndQuit() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertSame(RuntimeEnvironment.getApplication(), App.instance());
        assertNotNull(ServiceManager.getInstance());
        assertNotNull(DbHelper.db());

        try (CoreRunner runner = new CoreRunner()) {
            // The host connects its logged-in user: login(pin), then the UI-side service.
            LoginUserBase.setLoginUser("start_user", "a2");
            host(runner, "com.jd.start.dd.globalask");

            runner.waitFor("the core bound and authenticated", 10000, () -> runner.receiver() != null
                    && runner.core().isAuth() && CoreState.currentState() == CoreState.STATE_AUTHENTICATED);
            runner.runFor(100);
            assertSame(runner.core().onBind(new Intent(runner.app, NotificationService.class)),
                    BinderProxyClient.serverPorxyer().asBinder());
            assertEquals(CoreState.STATE_AUTHENTICATED, BinderProxyClient.proxyUpdateCoreState());

            // The host's user logs out (no host login needed for that).
            LoginUserBase.setLoginUser(null, null);
            host(runner, "com.jd.start.jd.im.dd.logout");
            runner.waitFor("both services stopped", 10000, () -> runner.coreStopped() && runner.receiver() == null);
            assertFalse(runner.core().isConnected());
            assertNull(MyInfo.mMy);
            assertTrue(TextUtils.isEmpty(MyAccountInfo.get().aid));
            assertEquals(1, runner.received("auth", "start_user").size());
        }
    }

    /** Starts ActivityShadow as the host does, with the action from and the user start_user. */
    private static void host(CoreRunner runner, String from) throws Exception {
        String action = new JSONObject().put("from", from).put("pin", "start_user").toString();
        runner.show(ActivityShadow.class, new Intent(runner.app, ActivityShadow.class).putExtra("action", action));
    }
}
