package com.jd.lib.icssdk.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.jd.lib.icssdk.AppIcs;
import com.jd.lib.icssdk.core.MessageReceiverService;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.tcp.ServiceManager;

/**
 * Session-wide actions the host and the settings screen trigger.
 */
public class JdImSdkWrapper {

    private static final String TAG = JdImSdkWrapper.class.getSimpleName();

    /**
     * The host's user logged out: the core logs out (closes the connection and forgets the
     * account), the core service and the UI receiver service stop, and the current user is
     * cleared. The next start from the host logs in again.
     */
    public static void quit() {
        LogUtils.d(TAG, "quit() >>>");
        ServiceManager serviceManager = ServiceManager.getInstance();
        serviceManager.logout();
        serviceManager.stopServiceAndQuitIt();
        Context context = AppIcs.getInst();
        if (context != null) {
            MessageReceiverService.stopMsgService(context);
        }
        MyInfo.getInstance().reset();
        LogUtils.d(TAG, "quit() <<<");
    }

    /**
     * The server ended the session (kicked out): the core logs out so it does not log in again on
     * its own, and the current user is cleared. The services keep running, ready for the next
     * login from the host.
     */
    public static void quitForKickOut() {
        LogUtils.d(TAG, "quitForKickOut() >>>");
        ServiceManager.getInstance().logout();
        MyInfo.getInstance().reset();
        LogUtils.d(TAG, "quitForKickOut() <<<");
    }

    /**
     * Clears the picture caches (memory and disk) of both image libraries the screens use. Chat
     * history is not touched. The memory caches are cleared at once, so call it on the main
     * thread; the disk caches are cleared on a background thread.
     */
    public static void clearCache() {
        LogUtils.d(TAG, "clearCache() >>>");
        final Context context = AppIcs.getInst();
        if (context == null) {
            return;
        }
        Glide.get(context).clearMemory();
        if (Fresco.hasBeenInitialized()) {
            Fresco.getImagePipeline().clearMemoryCaches();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Glide.get(context).clearDiskCache();
                    if (Fresco.hasBeenInitialized()) {
                        Fresco.getImagePipeline().clearDiskCaches();
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "clearCache: " + e.toString());
                }
            }
        }, "jd_ics_clear_cache").start();
    }
}
