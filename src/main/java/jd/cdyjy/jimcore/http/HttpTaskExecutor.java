/*
 * Runs network tasks in parallel on one shared fixed-size thread pool. getInstance gives the
 * process-wide instance, and execute creates the pool on first use with FIX_THREAD_POOL_COUNT
 * threads. If a submission throws, the old pool is shut down and dropped, and that task runs on a
 * new plain thread. clearInstance lets queued work finish and drops the instance.
 */
package jd.cdyjy.jimcore.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpTaskExecutor {
    private static HttpTaskExecutor sInstance;
    private ExecutorService mExecThreadTool;
    /**
     * Twice the processor count; for example, 4 cores give 8 threads. The field is public and not
     * final, so it is read only when the pool is next created.
     */
    public static int FIX_THREAD_POOL_COUNT = Runtime.getRuntime().availableProcessors() * 2;

    final ThreadFactory threadFactory = new WorkerThreadFactory("HttpTaskRunner");


    private HttpTaskExecutor() {
    }

    public static HttpTaskExecutor getInstance() {
        if (sInstance == null) {
            synchronized (HttpTaskExecutor.class) {
                if (sInstance == null) {
                    sInstance = new HttpTaskExecutor();
                }
            }
        }
        return sInstance;
    }

    /**
     * shutdown, unlike shutdownNow, lets tasks that are running or queued finish while refusing
     * new ones.
     */
    public void clearInstance() {
        if (mExecThreadTool != null) {
            mExecThreadTool.shutdown();
        }
        mExecThreadTool = null;
        sInstance = null;
    }

    public void execute(Runnable runnable) {
        if (null == runnable) {
            throw new NullPointerException();
        }

        if (mExecThreadTool == null) {
            synchronized (HttpTaskExecutor.class) {
                if (mExecThreadTool == null) {
                    // Threads beyond the pool size are never created; extra tasks wait in the
                    // pool's queue.
                    mExecThreadTool = Executors.newFixedThreadPool(FIX_THREAD_POOL_COUNT, threadFactory);
                }
            }
        }
        try {
            mExecThreadTool.execute(runnable);
        } catch (Throwable e) {
            // 提交失败时丢弃线程池，改用新线程执行
            ExecutorService old = mExecThreadTool;
            // Shutting down the old pool lets its queued tasks finish and its threads end, instead
            // of leaving them idle; the next execute builds a new pool.
            mExecThreadTool = null;
            if (old != null) {
                old.shutdown();
            }
            try {
                // This task runs on its own thread outside any pool; if that thread cannot start
                // either, the error is swallowed and the task does not run.
                new Thread(runnable).start();
            } catch (Throwable e1) {

            }
        }
    }


    /**
     * 线程池工厂
     */
    public class WorkerThreadFactory implements ThreadFactory {

        private String prefix = "";
        private int count = 0;

        public WorkerThreadFactory(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            // Thread names look like "HttpTaskRunner-0", "HttpTaskRunner-1" and so on.
            return new Thread(r, prefix + "-" + (count++));
        }
    }
}
