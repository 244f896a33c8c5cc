package jd.cdyjy.jimcore.http.fileupload.base;

import jd.cdyjy.jimcore.http.HttpTaskExecutorSingle;

/**
 * Runs file uploads on the single http thread (HttpTaskExecutorSingle), so files go out one at a
 * time in the order they were sent.
 */
public class FileTaskExecutor {

    private static final FileTaskExecutor sInstance = new FileTaskExecutor();

    private FileTaskExecutor() {
    }

    public static FileTaskExecutor getInstance() {
        return sInstance;
    }

    public void execute(Runnable upload) {
        HttpTaskExecutorSingle.getInstance().execute(upload);
    }
}
