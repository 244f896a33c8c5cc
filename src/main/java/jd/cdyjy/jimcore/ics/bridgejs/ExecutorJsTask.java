/*
 * Runs background tasks on one lazily built, process-wide thread pool that callers reach through
 * getInst. The pool is created on the first execute call, and its threads come from
 * WorkerThreadFactory. If handing a task to the pool throws, the pool is shut down and forgotten,
 * so the next call builds a new one, and the task runs on a thread of its own. clear shuts the
 * pool down and drops the singleton, so a later getInst returns a fresh instance.
 */
package jd.cdyjy.jimcore.ics.bridgejs;

import android.support.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 异步线程池
 */
public class ExecutorJsTask {
    private final static String TAG = ExecutorJsTask.class.getSimpleName();
    /**
     * Twice the processor count the runtime reports; on a device reporting 4 processors this gives
     * a fixed pool of 8 threads.
     */
    private final static int FIX_THREAD_POOL_COUNT = Runtime.getRuntime().availableProcessors() * 2;

    /**
     * volatile so that the unlocked first check in getInst sees a fully built instance.
     */
    private static volatile ExecutorJsTask inst = null;
    private ExecutorService executorService = null;

    private final ThreadFactory threadFactory = new WorkerThreadFactory("ExecutorJsTask");

    private ExecutorJsTask() {
    }

    public static ExecutorJsTask getInst() {
        if (inst == null) {
            synchronized (ExecutorJsTask.class) {
                if (inst == null)
                    inst = new ExecutorJsTask();
            }
        }

        return inst;
    }

    public void clear() {
        if (executorService != null) {
            executorService.shutdown();
        }
        executorService = null;
        inst = null;
    }

    public void execute(Runnable run) {
        if (run == null) {
            throw new NullPointerException();
        }

        if (executorService == null) {
            synchronized (ExecutorJsTask.class) {
                if (executorService == null) {
                    executorService = Executors.newFixedThreadPool(FIX_THREAD_POOL_COUNT, threadFactory);
                }
            }
        }

        try {
            executorService.execute(run);
        } catch (Throwable e) {
            // 线程池不可用时, 改用单独线程执行
            ExecutorService old = executorService;
            // Dropping the reference makes the next execute call build a fresh pool under the
            // class lock.
            executorService = null;
            if (old != null) {
                old.shutdown();
            }
            try {
                new Thread(run).start();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    public class WorkerThreadFactory implements ThreadFactory {

        private final String TAG = WorkerThreadFactory.class.getSimpleName();
        private int count = 0;
        private String prefix = "";

        public WorkerThreadFactory(String name) {
            prefix = name;
        }

        @Override
        public synchronized Thread newThread(@NonNull Runnable runnable) {
            // Threads are named ExecutorJsTask-0, ExecutorJsTask-1 and so on. The counter belongs
            // to this factory, so it keeps rising when the pool is rebuilt.
            Thread th = new Thread(runnable, prefix + "-" + count++);
            return th;
        }
    }
}
