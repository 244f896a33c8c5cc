/*
 * Runs database tasks one at a time on one shared background thread. getInstance gives the
 * process-wide instance, and execute creates a single-thread executor on first use, so tasks run
 * in the order they were submitted. If a submission fails, the executor reference is dropped and
 * that task runs on a new plain thread. clearInstance stops the executor and drops the instance,
 * so the next getInstance and execute build new ones.
 */
package jd.cdyjy.jimcore.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class DBTaskExecutor {
    /**
     * Created lazily by getInstance and reset to null by clearInstance.
     */
    private static DBTaskExecutor sInstance;
    private ExecutorService mExecThreadTool;

    final ThreadFactory threadFactory = new WorkerThreadFactory("Database task runner");

    private DBTaskExecutor() {
    }

    public static DBTaskExecutor getInstance() {
        if (sInstance == null) {
            synchronized (DBTaskExecutor.class) {
                if (sInstance == null) {
                    sInstance = new DBTaskExecutor();
                }
            }
        }
        return sInstance;
    }

    /**
     * shutdownNow interrupts the task that is running and throws away queued tasks that have not
     * started.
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

        // The executor is created inside a lock on the class, so two callers arriving at the same
        // moment do not each build one.
        if (mExecThreadTool == null) {
            synchronized (DBTaskExecutor.class) {
                if (mExecThreadTool == null) {
                    mExecThreadTool = Executors.newSingleThreadExecutor(threadFactory);
                }
            }
        }
        try {
            mExecThreadTool.execute(runnable);
        } catch (Throwable e) {
            // 提交失败时丢弃线程池，改用新线程执行
            mExecThreadTool = null;
            // The fallback thread runs outside the single worker, so this task may run at the same
            // time as queued tasks or out of order; any failure to start it is swallowed and the
            // task is lost.
            try {
                new Thread(runnable).start();
            } catch (Throwable e1) {

            }
        }
    }

    /**
     * 数据库操作线程工厂
     */
    public class WorkerThreadFactory implements ThreadFactory {

        private String prefix = "";
        /**
         * Increases once for each thread created, giving names such as "Database task runner-0"
         * and then "Database task runner-1".
         */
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
