package jd.cdyjy.jimcore.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One background thread for work that is neither http nor database, e.g. reading a video's
 * metadata before it is sent. Tasks run one at a time in submission order.
 */
public class OtherTaskExecutor {

    private static OtherTaskExecutor sInstance;
    private ExecutorService mExecThreadTool;

    private final ThreadFactory threadFactory = new ThreadFactory() {
        private int count = 0;

        @Override
        public Thread newThread(Runnable r) {
            // Names run "OtherTaskExecutor-0", "OtherTaskExecutor-1", and so on.
            return new Thread(r, "OtherTaskExecutor-" + (count++));
        }
    };

    private OtherTaskExecutor() {
    }

    public static OtherTaskExecutor getInstance() {
        if (sInstance == null) {
            synchronized (OtherTaskExecutor.class) {
                if (sInstance == null) {
                    sInstance = new OtherTaskExecutor();
                }
            }
        }
        return sInstance;
    }

    public void execute(Runnable runnable) {
        if (null == runnable) {
            throw new NullPointerException();
        }
        if (mExecThreadTool == null) {
            synchronized (OtherTaskExecutor.class) {
                if (mExecThreadTool == null) {
                    mExecThreadTool = Executors.newSingleThreadExecutor(threadFactory);
                }
            }
        }
        mExecThreadTool.execute(runnable);
    }
}
