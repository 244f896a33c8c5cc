/*
 * Serializes the handling of incoming chat messages per type on one worker thread. putMsg queues a
 * message, starts its wait action if the model asks for one, and schedules a pass; each pass walks
 * every type and hands the ready prefix of its queue to the model. mQueues and mWaiting are shared
 * by callers and the worker and are touched only under this object's lock, while model calls run
 * outside it. Nothing is processed until start() is called, and stop() discards everything still
 * queued.
 */
package jd.cdyjy.jimcore.core.tcp.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * 收到的聊天消息的排队处理器：每种消息类型一个先进先出队列，在自己的工作线程上依次交给
 * AbstractCoreModel.processIncomeMsg。需要等待动作（如图片缩略图下载）的消息到达时即开始该动作，
 * 动作结束前它和它之后的同类消息都不处理，保证消息按到达顺序入库和显示。
 * notifyStart() (called when a message is put and when an action ends) runs a pass.
 */
public class UtilsIncomePacket {
    private static final String TAG = UtilsIncomePacket.class.getSimpleName();

    private final AbstractCoreModel mCoreModel;
    /**
     * 类型 -> 尚未交出的消息
     */
    private final Map<String, LinkedList<Object>> mQueues = new LinkedHashMap<>();
    /**
     * 已开始等待动作的消息
     */
    private final List<Object> mWaiting = new ArrayList<>();
    private ExecutorService mWorker;

    UtilsIncomePacket(AbstractCoreModel coreModel) {
        mCoreModel = coreModel;
    }

    /**
     * Creates a fresh worker on first use or after stop(); calling it while a worker runs keeps
     * that one.
     */
    synchronized void start() {
        if (mWorker == null || mWorker.isShutdown()) {
            mWorker = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "CoreIncomePacket");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
    }

    synchronized void stop() {
        if (mWorker != null) {
            // shutdownNow interrupts a running pass, and clearing the queues makes that pass drop
            // whatever it would have put back.
            mWorker.shutdownNow();
            mWorker = null;
        }
        mQueues.clear();
        mWaiting.clear();
    }

    /**
     * 放入一条收到的消息并开始处理
     */
    public void putMsg(String type, Object msg) {
        if (msg == null) {
            return;
        }
        boolean needWait = false;
        try {
            // Asked outside the lock; an exception counts as no wait, so the message is handed
            // over on the next pass like any other.
            needWait = mCoreModel.checkWaitForAction(msg);
        } catch (Exception e) {
            LogUtils.e(TAG, "putMsg.checkWaitForAction exception", e);
        }
        synchronized (this) {
            LinkedList<Object> queue = mQueues.get(type);
            if (queue == null) {
                queue = new LinkedList<>();
                mQueues.put(type, queue);
            }
            queue.add(msg);
            // The message is marked before its action starts, so a pass that runs in between
            // checks isWaitForActionEnd instead of handing it over unchecked.
            if (needWait) {
                mWaiting.add(msg);
            }
        }
        if (needWait) {
            mCoreModel.doWaitForAction(msg);
        }
        notifyStart();
    }

    /**
     * 在工作线程上处理一轮
     */
    public void notifyStart() {
        ExecutorService worker;
        synchronized (this) {
            worker = mWorker;
        }
        if (worker == null) {
            // Without a worker nothing runs; the message stays queued until start() and a later
            // notifyStart.
            LogUtils.e(TAG, "notifyStart() >>><<< not started, message stays queued");
            return;
        }
        try {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    processAll();
                }
            });
        } catch (RejectedExecutionException e) {
            LogUtils.e(TAG, "notifyStart() >>><<< worker stopped");
        }
    }

    private void processAll() {
        List<String> types;
        synchronized (this) {
            // A snapshot of the types in first-seen order; a type added during the pass waits for
            // the next pass.
            types = new ArrayList<>(mQueues.keySet());
        }
        for (String type : types) {
            processType(type);
        }
    }

    private void processType(String type) {
        LinkedList<Object> ready = new LinkedList<>();
        synchronized (this) {
            LinkedList<Object> queue = mQueues.get(type);
            if (queue == null) {
                return;
            }
            // Hand over messages in order up to the first one whose action has not ended.
            while (!queue.isEmpty()) {
                Object head = queue.peek();
                // Example: with queue [A, B, C] and B still waiting, only A is handed over while B
                // and C stay. Once B's action ends, B leaves mWaiting and B and C go in the same
                // pass.
                if (mWaiting.contains(head)) {
                    if (!mCoreModel.isWaitForActionEnd(head)) {
                        break;
                    }
                    mWaiting.remove(head);
                }
                ready.add(queue.poll());
            }
        }
        if (ready.isEmpty()) {
            return;
        }
        // After the call, messages left in ready and any added to this list are treated as
        // unhandled.
        List<Object> waitActionMsgCollector = new ArrayList<>();
        try {
            // Runs outside the lock so putMsg is not blocked while the model works.
            mCoreModel.processIncomeMsg(ready, waitActionMsgCollector);
        } catch (Exception e) {
            LogUtils.e(TAG, "processIncomeMsg exception", e);
        }
        if (waitActionMsgCollector.isEmpty() && ready.isEmpty()) {
            return;
        }
        // The model stopped at a message whose action failed (it and everything after it go back
        // to the head of the queue and the action is tried again), or it stopped on an error.
        synchronized (this) {
            LinkedList<Object> queue = mQueues.get(type);
            // Null only if stop() cleared the queues during the call; the leftovers are then
            // dropped.
            if (queue == null) {
                return;
            }
            List<Object> back = new ArrayList<>(waitActionMsgCollector);
            back.addAll(ready);
            // Leftovers go back at the head, retry messages first, ahead of anything put
            // meanwhile. Example: ready [C] and collector [B] make the queue [B, C, D] when D
            // arrived during the call.
            queue.addAll(0, back);
            mWaiting.addAll(waitActionMsgCollector);
        }
        for (Object msg : waitActionMsgCollector) {
            // Actions restart outside the lock, as in putMsg.
            mCoreModel.doWaitForAction(msg);
        }
        if (waitActionMsgCollector.isEmpty()) {
            // The pass ended early on an error; every pass takes at least one message, so go on
            // with the rest.
            notifyStart();
        }
    }
}
