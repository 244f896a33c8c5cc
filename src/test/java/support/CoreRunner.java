package support;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.weltetia.jdsdk.network.ServerRedirect;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.Closeable;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import chatserver.ChatServer;
import com.jd.lib.icssdk.ServiceShadow;
import com.jd.lib.icssdk.core.MessageReceiverService;
import de.greenrobot.event.EventBus;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.ics.IcsEventBusEntity;
import jd.cdyjy.jimcore.ics.msgcenter.HandlerThreadMsgCenter;
import jd.cdyjy.jimcore.ics.utils.PopWindowNotifyManager;
import jd.cdyjy.jimcore.tcp.NotificationService;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part for the SDK's two services (and the host's commands to ServiceShadow) under
 * Robolectric, next to the stand-in chat server (started here; the icssdk.server setting points the
 * SDK's HTTP at it). The core service
 * is created once, and its binder answers bindService; started and stopped services are handed to
 * their instances, and the main looper runs, while a test waits. Everything on the event bus is
 * kept in {@link #events}.
 */
public final class CoreRunner implements Closeable {

    private static final long STEP_MS = 20;
    private static final String SERVICE_SHADOW_ACTION = "com.jd.lib.icssdk.ServiceShadow.action.cmd";

    public final Application app = RuntimeEnvironment.getApplication();
    public final ChatServer server;
    public final List<IcsEventBusEntity> events = new CopyOnWriteArrayList<>();

    private final ServiceController<NotificationService> core;
    private ServiceController<MessageReceiverService> receiver;
    private ServiceController<ServiceShadow> commands;
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private boolean coreStopped;
    private int startId;

    public CoreRunner() throws IOException {
        // The entry shadows open the database on every start; App.init does it once per process.
        DbHelper.create(app);
        // It starts the message centre's thread once per process too: each test gets its own.
        endMessageCentre();
        HandlerThreadMsgCenter.init();
        // A message pop-up an earlier test left up lost its closing timer with the main looper's
        // queue, which Robolectric empties between tests: what it tells NotificationManager is stale.
        PopWindowNotifyManager.currentShowTitle = null;
        PopWindowNotifyManager.currentShowVenderId = null;
        PopWindowNotifyManager.currentShowWindowIsOffline = false;
        PopWindowNotifyManager.onlineMsgCount = 0;
        PopWindowNotifyManager.offlineMsgCount = 0;
        server = new ChatServer().start();
        System.setProperty(ServerRedirect.PROPERTY, server.getHttpAddress());
        core = Robolectric.buildService(NotificationService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NotificationService.class),
                core.get().onBind(new Intent(app, NotificationService.class)));
        EventBus.getDefault().register(this);
    }

    /** Event bus subscriber (posting thread). */
    public void onEvent(IcsEventBusEntity event) {
        events.add(event);
    }

    public NotificationService core() {
        return core.get();
    }

    public boolean coreStopped() {
        return coreStopped;
    }

    public MessageReceiverService receiver() {
        return receiver == null ? null : receiver.get();
    }

    /** Packets of the given class posted on the event bus so far. */
    public <T> List<T> posted(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (IcsEventBusEntity e : events) {
            if (type.isInstance(e.packet)) {
                found.add(type.cast(e.packet));
            }
        }
        return found;
    }

    /** TCP lines the server got whose type (and, when given, text) match. */
    public List<String> received(String type, String text) {
        List<String> found = new ArrayList<>();
        for (String line : server.getReceived()) {
            if (line.contains("\"type\":\"" + type + "\"") && (text == null || line.contains(text))) {
                found.add(line);
            }
        }
        return found;
    }

    /** Runs Android's part (started and stopped services, the main looper) until done is true. */
    public void waitFor(String what, long timeoutMs, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            step();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(STEP_MS);
        }
    }

    /** Runs Android's part for the given time (the looper clock moves with it). */
    public void runFor(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        waitFor("", ms + 1000, () -> System.currentTimeMillis() >= end);
    }

    private void step() {
        ShadowApplication shadowApp = shadowOf(app);
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            if (isServiceShadow(intent)) {
                // The host's message-centre commands (the SDK's package stands for the host's here).
                if (commands == null) {
                    commands = Robolectric.buildService(ServiceShadow.class, intent).create();
                }
                commands.get().onStartCommand(intent, 0, ++startId);
                continue;
            }
            String name = intent.getComponent().getClassName();
            if (name.equals(NotificationService.class.getName()) && !coreStopped) {
                core.get().onStartCommand(intent, 0, ++startId);
            } else if (name.equals(MessageReceiverService.class.getName())) {
                if (receiver == null) {
                    receiver = Robolectric.buildService(MessageReceiverService.class, intent).create();
                }
                receiver.get().onStartCommand(intent, 0, ++startId);
            }
        }
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            if (intent.getComponent().getClassName().equals(MessageReceiverService.class.getName()) && receiver != null) {
                receiver.destroy();
                receiver = null;
            }
        }
        if (!coreStopped && shadowOf(core.get()).isStoppedBySelf()) {
            core.destroy();
            coreStopped = true;
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
    }

    /**
     * Creates, starts and resumes the screen an Intent asked for (as Android does with a started
     * activity); it is destroyed on close, so it hears nothing of a later test.
     */
    public <T extends Activity> T show(Class<T> type, Intent intent) {
        return open(type, intent).get();
    }

    /**
     * As show, for a test that moves the screen on itself; what the test leaves undestroyed, even
     * when it fails, is destroyed on close.
     */
    public <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen;
    }

    /** An intent for ServiceShadow, by its class or by the action of its intent filter. */
    private static boolean isServiceShadow(Intent intent) {
        return intent.getComponent() == null ? SERVICE_SHADOW_ACTION.equals(intent.getAction())
                : ServiceShadow.class.getName().equals(intent.getComponent().getClassName());
    }

    @Override
    public void close() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).get().isDestroyed()) {
                screens.get(i).pause().stop().destroy();
            }
        }
        EventBus.getDefault().unregister(this);
        if (commands != null) {
            commands.destroy();
        }
        if (receiver != null) {
            receiver.destroy();
        }
        if (!coreStopped) {
            core.destroy();
        }
        server.close();
        System.clearProperty(ServerRedirect.PROPERTY);
        endMessageCentre();
    }

    /**
     * Quits the message centre's thread and waits for it: a message it ran while Robolectric resets
     * between tests would kill it, and every later test's message centre with it.
     */
    private static void endMessageCentre() {
        HandlerThreadMsgCenter.clear();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (HandlerThreadMsgCenter.TAG.equals(thread.getName())) {
                try {
                    thread.join(5000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
