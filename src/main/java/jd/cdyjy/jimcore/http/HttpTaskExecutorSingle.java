/*
 * Runs network tasks one at a time on a single background thread shared across the process.
 * execute creates the executor under a lock on first use and submits through a local copy of the
 * reference. On RejectedExecutionException it replaces the executor and tries once more, passing a
 * second rejection to the caller. clearInstance interrupts running work, discards queued tasks and
 * drops the instance.
 */
package jd.cdyjy.jimcore.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

public class HttpTaskExecutorSingle {

    /**
     * Used as the thread name prefix, so worker threads are named "HttpTaskExecutorSingle-0" and
     * so on.
     */
    private String TAG = HttpTaskExecutorSingle.class.getSimpleName();

    private static HttpTaskExecutorSingle sInstance;
    private ExecutorService mExecThreadTool;

    final ThreadFactory threadFactory = new WorkerThreadFactory(TAG);


    private HttpTaskExecutorSingle() {
    }

    public static HttpTaskExecutorSingle getInstance() {
        if (sInstance == null) {
            synchronized (HttpTaskExecutorSingle.class) {
                if (sInstance == null) {
                    sInstance = new HttpTaskExecutorSingle();
                }
            }
        }
        return sInstance;
    }

    /**
     * After this call, the next getInstance gives a new instance with no executor, which execute
     * then creates.
     */
    public void clearInstance() {
        if (mExecThreadTool != null) {
            mExecThreadTool.shutdownNow();
        }
        mExecThreadTool = null;
        sInstance = null;
    }

    public void execute(Runnable runnable) {
        if (null == runnable) {
            throw new NullPointerException();
        }

        // The field is read once into a local, so the executor that was checked for null is the
        // same one that receives the task, even if another thread replaces the field in between.
        ExecutorService executor = mExecThreadTool;
        if (executor == null) {
            synchronized (HttpTaskExecutorSingle.class) {
                executor = mExecThreadTool;
                if (executor == null) {
                    executor = Executors.newSingleThreadExecutor(threadFactory);
                    mExecThreadTool = executor;
                }
            }
        }
        try {
            executor.execute(runnable);
        } catch (final RejectedExecutionException e) {
            // 被拒绝时重建线程池并重试一次
            mExecThreadTool = null;
            // The replacement is a new single-thread executor, so a task retried here does not
            // keep its order relative to work queued in the executor that rejected it.
            mExecThreadTool = Executors.newSingleThreadExecutor(threadFactory);
            try {
                mExecThreadTool.execute(runnable);
            } catch (RejectedExecutionException e1) {
                // A rejection on the retry reaches the caller, unlike the other executors, which
                // fall back to a plain thread.
                throw e1;
            }
        }
    }

    /**
     * 线程工厂
     */
    public class WorkerThreadFactory implements ThreadFactory {
        private String prefix = "";
        private int count = 0;

        public WorkerThreadFactory(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, prefix + "-" + (count++));
        }
    }
}
