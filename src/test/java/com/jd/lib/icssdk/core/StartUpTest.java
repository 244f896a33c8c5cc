package com.jd.lib.icssdk.core;

import android.content.Intent;
import android.text.TextUtils;

import com.jd.lib.icssdk.utils.JdImSdkWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.ipc_global.CoreState;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.MyAccountInfo;
import jd.cdyjy.jimcore.core.tcp.UserInfo;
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
 * service binding the core over AIDL, login, and JdImSdkWrapper.quit stopping it all again.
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
            // ActivityShadow.handleAction for a new user: login(pin), then the UI-side service.
            MyAccountInfo.clear();
            MyInfo.mMy = new UserInfo();
            MyInfo.mMy.pin = "start_user";
            ServiceManager.getInstance().login("start_user", "");
            MessageReceiverService.startMsgService(runner.app);

            runner.waitFor("the core bound and authenticated", 10000, () -> runner.receiver() != null
                    && runner.core().isAuth() && CoreState.currentState() == CoreState.STATE_AUTHENTICATED);
            runner.runFor(100);
            assertSame(runner.core().onBind(new Intent(runner.app, NotificationService.class)),
                    BinderProxyClient.serverPorxyer().asBinder());
            assertEquals(CoreState.STATE_AUTHENTICATED, BinderProxyClient.proxyUpdateCoreState());

            JdImSdkWrapper.quit();
            runner.waitFor("both services stopped", 10000, () -> runner.coreStopped() && runner.receiver() == null);
            assertFalse(runner.core().isConnected());
            assertNull(MyInfo.mMy);
            assertTrue(TextUtils.isEmpty(MyAccountInfo.get().aid));
            assertEquals(1, runner.received("auth", "start_user").size());
        }
    }
}
