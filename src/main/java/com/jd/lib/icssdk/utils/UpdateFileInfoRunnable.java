package com.jd.lib.icssdk.utils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import de.greenrobot.event.EventBus;

/**
 * Checks what of a received file is already saved and posts the updated DownloadParam on
 * EventBus, where the file's bubble picks it up by URL.
 */
public class UpdateFileInfoRunnable implements Runnable {

    private final DownloadParam mParam;

    public UpdateFileInfoRunnable(DownloadParam param) {
        mParam = param;
    }

    /**
     * A saved file at least as long as the announced size, or any saved file of a size that was
     * not announced, counts as done (state 2). A shorter file gives the progress so far.
     */
    @Override
    public void run() {
        if (mParam == null || mParam.getUrl() == null) {
            return;
        }
        File file = new File(mParam.getFilePath());
        if (file.isFile()) {
            long length = file.length();
            mParam.progress = length;
            if ((mParam.fileSize > 0 && length >= mParam.fileSize) || (mParam.fileSize <= 0 && length > 0)) {
                mParam.done = true;
                mParam.state = 2;
            }
        }
        EventBus.getDefault().post(mParam);
    }

    /**
     * One background thread for the file checks, so they run in order and off the main thread.
     */
    public static class IOThreadPool {

        private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

        public static void execute(Runnable runnable) {
            sExecutor.execute(runnable);
        }
    }
}
