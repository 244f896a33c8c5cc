/*
 * Keeps a single background HandlerThread and its HandlerEventH5 in static fields, so JS-to-native
 * work can be queued off the caller's thread. init must run before send, sendDelay, post or
 * postDelay, because each of them dereferences the static handler. clear quits the looper and
 * nulls both fields, and a later init then builds a fresh thread.
 */
package jd.cdyjy.jimcore.ics.bridgejs;

import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import jd.cdyjy.jimcore.core.utils.LogUtils;

public class HandlerThreadJsCallNative extends HandlerThread {
    public static final String TAG = HandlerThreadJsCallNative.class.getSimpleName();

    private static HandlerEventH5 handler;
    private static HandlerThreadJsCallNative inst;

    public HandlerThreadJsCallNative() {
        super(TAG, Process.THREAD_PRIORITY_DEFAULT);
        LogUtils.d(TAG, "HandlerThreadJsCallNative: >>>");
    }

    /**
     * 启动线程并创建处理 H5 消息的 Handler
     */
    public static void init() {
        LogUtils.d(TAG, "init: >>>");
        // Repeat calls do nothing while a thread exists, so the handler is built at most once per
        // init/clear cycle.
        if (inst == null) {
            inst = new HandlerThreadJsCallNative();
            inst.start();
            // getLooper blocks until the started thread has prepared its looper, which is why
            // start must run first.
            handler = new HandlerEventH5(inst.getLooper());
        }
        LogUtils.d(TAG, "init: <<<");
    }

    /**
     * 发送消息
     */
    public static void send(Message msg) {
        LogUtils.d(TAG, "send: >>>");
        handler.sendMessage(msg);
        LogUtils.d(TAG, "send: <<<");
    }

    /**
     * 发送消息
     */
    public static void sendDelay(Message msg, int delayMs) {
        LogUtils.d(TAG, "sendDelay: >>>");
        handler.sendMessageDelayed(msg, delayMs);
        LogUtils.d(TAG, "sendDelay: <<<");
    }

    /**
     * 发送消息
     */
    public static void post(Runnable r) {
        LogUtils.d(TAG, "post: >>>");
        // Posted runnables run directly on the worker thread and skip
        // HandlerEventH5.handleMessage, so no JSON parsing or event posting happens for them.
        handler.post(r);
        LogUtils.d(TAG, "post: <<<");
    }

    /**
     * 发送消息
     */
    public static void postDelay(Runnable r, int delayMs) {
        LogUtils.d(TAG, "postDelay: >>>");
        handler.postDelayed(r, delayMs);
        LogUtils.d(TAG, "postDelay: <<<");
    }

    /**
     * 退出线程并释放 Handler
     */
    public static void clear() {
        LogUtils.d(TAG, "clear: >>>");
        if (inst != null) {
            // quit ends the looper without running queued messages or runnables, including delayed
            // ones.
            inst.quit();
            inst = null;
            handler = null;
        }
        if (handler != null) {
            handler = null;
        }
        LogUtils.d(TAG, "clear: <<<");
    }
}
