/*
 * Runs submitted tasks one after another on a single-thread executor, which is created lazily and
 * owned by a lazily created shared instance. execute builds the executor on first use. If
 * submitting a task throws, execute drops the executor and starts the task on a new plain thread
 * instead. clearInstance stops the executor and forgets both it and the instance, so later calls
 * to getInstance and execute start over.
 */
package com.jd.lib.icssdk.http.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ImageTaskExecutor {
    private static ImageTaskExecutor sInstance;

    private ImageTaskExecutor() {
    }

    public static ImageTaskExecutor getInstance() {
        if (ImageTaskExecutor.sInstance == null) {
            synchronized (ImageTaskExecutor.class) {
                if (ImageTaskExecutor.sInstance == null) {
                    sInstance = new ImageTaskExecutor();
                }
            }
        }
        return sInstance;
    }

    private ExecutorService mExecThreadTool;
    final ThreadFactory threadFactory = new WorkerThreadFactory("Database task runner");

    public void clearInstance() {
        if (mExecThreadTool != null)
            mExecThreadTool.shutdownNow();
        mExecThreadTool = null;
        sInstance = null;
    }

    public void execute(Runnable command) {
        if (command == null)
            throw new NullPointerException();

        // The executor is built here on the first call, and again after clearInstance or a failed
        // submission has set the field back to null.
        if (mExecThreadTool == null) {
            synchronized (ImageTaskExecutor.class) {
                if (mExecThreadTool == null) {
                    mExecThreadTool = Executors.newSingleThreadExecutor(threadFactory);
                }
            }
        }

        try {
            mExecThreadTool.execute(command);
        } catch (Throwable e) {
            // Clearing the field makes the next execute build a fresh executor, and this call
            // still runs the task on its own thread.
            mExecThreadTool = null;

            try {
                new Thread(command).start();
            } catch (Throwable ingore) {
            }
        }
    }

    public class WorkerThreadFactory implements ThreadFactory {
        private int count;
        private String prefix;

        public WorkerThreadFactory(String prefix) {
            this.count = 0;
            this.prefix = "";
            this.prefix = prefix;
        }

        public Thread newThread(Runnable runnable) {
            // Threads are named prefix-count, so the first is "Database task runner-0" and the
            // next ends in -1.
            return new Thread(runnable, String.valueOf(this.prefix) + "-" + count++);
        }
    }

}
