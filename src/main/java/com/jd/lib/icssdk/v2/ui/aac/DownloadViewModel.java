package com.jd.lib.icssdk.v2.ui.aac;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.utils.DownloadParam;
import com.jd.lib.icssdk.utils.UpdateFileInfoRunnable;

import java.io.File;

import de.greenrobot.event.EventBus;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * State of the file download screen. The file comes from the intent of the screen that observes
 * getLiveData(): the Bundle under "bundle" with FILE_NAME, FILE_SIZE, FILE_TYPE and FILE_URL, as
 * the file row passes it. Every change of the file's DownloadParam goes to the LiveData and, as
 * a copy, on EventBus, where the file rows of the chat pick it up by URL.
 * <p>
 * fileOperation 0 downloads the file (again from the start after a stop or a failure),
 * fileOperation 1 opens the downloaded file. The download stops when the screen goes for good.
 */
public class DownloadViewModel extends ViewModel {

    private static final String TAG = "DownloadViewModel";

    private static final int STATE_DOWNLOADING = 1;
    private static final int STATE_DONE = 2;
    private static final int STATE_FAILED = 3;
    /**
     * Stopped by the user; any state other than 0 to 3 counts as paused.
     */
    private static final int STATE_PAUSED = 4;

    private static final int OPERATION_DOWNLOAD = 0;
    private static final int OPERATION_OPEN = 1;

    /**
     * The file's state; guarded by itself, since the download reports on a background thread.
     */
    private final DownloadParam mParam = new DownloadParam();
    private final FileLiveData mLiveData = new FileLiveData();
    private final DownloadNavigator mNavigator = new DownloadNavigator();
    private boolean mFileLoaded;

    public DownloadViewModel() {
    }

    /**
     * The file's state. Observing it with the download screen as owner also takes the file from
     * that screen's intent.
     */
    public LiveData<DownloadParam> getLiveData() {
        return mLiveData;
    }

    /**
     * 0 starts the download, 1 opens the downloaded file in another app. Other values do nothing.
     */
    public void fileOperation(Activity activity, int operationType) {
        if (activity != null) {
            loadFile(activity.getIntent());
        }
        if (operationType == OPERATION_DOWNLOAD) {
            startDownload();
        } else if (operationType == OPERATION_OPEN) {
            boolean done;
            String filePath;
            synchronized (mParam) {
                done = mParam.done;
                filePath = mParam.getFilePath();
            }
            if (done) {
                mNavigator.openFile(activity, filePath);
            } else {
                LogUtils.d(TAG, "fileOperation: open, but the file is not downloaded yet");
            }
        }
    }

    /**
     * Stops a running download; the file is then shown as paused and can be downloaded again.
     */
    public void stopDownload() {
        String url;
        synchronized (mParam) {
            if (mParam.state != STATE_DOWNLOADING) {
                return;
            }
            mParam.state = STATE_PAUSED;
            url = mParam.getUrl();
        }
        LogUtils.d(TAG, "stopDownload: " + url);
        mNavigator.cancel(url);
        publish(true);
    }

    @Override
    protected void onCleared() {
        // A download left running would race a new screen's download of the same file.
        stopDownload();
        super.onCleared();
    }

    /**
     * Takes the file from the intent, once, and finds out whether it is already saved.
     */
    void loadFile(Intent intent) {
        if (mFileLoaded || intent == null) {
            return;
        }
        Bundle bundle = intent.getBundleExtra("bundle");
        if (bundle == null) {
            LogUtils.e(TAG, "loadFile: no bundle in the intent");
            return;
        }
        mFileLoaded = true;
        synchronized (mParam) {
            mParam.reset();
            mParam.filename = bundle.getString("FILE_NAME");
            mParam.fileSize = bundle.getLong("FILE_SIZE");
            mParam.fileType = bundle.getString("FILE_TYPE");
            mParam.setUrl(bundle.getString("FILE_URL"));
            // Marks a file saved earlier as done and posts it for the file rows.
            new UpdateFileInfoRunnable(mParam).run();
        }
        LogUtils.d(TAG, "loadFile: " + mParam.filename + ", " + mParam.fileSize + " bytes, state " + mParam.state);
        publish(false);
    }

    private void startDownload() {
        String url;
        String filePath;
        synchronized (mParam) {
            if (mParam.state == STATE_DOWNLOADING) {
                return;
            }
            url = mParam.getUrl();
            if (TextUtils.isEmpty(url)) {
                mParam.state = STATE_FAILED;
                mParam.error = App.getAppContext().getString(R.string.icssdk_file_download_fail);
                url = null;
            } else {
                mParam.state = STATE_DOWNLOADING;
                mParam.done = false;
                mParam.progress = 0;
                mParam.error = null;
            }
            filePath = mParam.getFilePath();
        }
        publish(true);
        if (url != null) {
            mNavigator.download(url, filePath, new FileListener(url));
        } else {
            LogUtils.e(TAG, "startDownload: the file has no URL");
        }
    }

    /**
     * Hands a copy of the current state to the LiveData (posted, so it works from any thread and
     * the last change wins) and, when asked, on EventBus.
     */
    private void publish(boolean toEventBus) {
        DownloadParam copy;
        synchronized (mParam) {
            copy = copyOf(mParam);
            mLiveData.postValue(copy);
        }
        if (toEventBus) {
            EventBus.getDefault().post(copyOf(copy));
        }
    }

    private static DownloadParam copyOf(DownloadParam param) {
        DownloadParam copy = new DownloadParam();
        copy.state = param.state;
        copy.done = param.done;
        copy.progress = param.progress;
        copy.fileSize = param.fileSize;
        copy.filename = param.filename;
        copy.fileType = param.fileType;
        copy.error = param.error;
        copy.setUrl(param.getUrl());
        return copy;
    }

    /**
     * Reports of one download; ignored once that download is no longer the running one.
     */
    private class FileListener implements DownloadNavigator.DownloadListener {

        private final String mUrl;

        FileListener(String url) {
            mUrl = url;
        }

        private boolean isRunning() {
            return mParam.state == STATE_DOWNLOADING && TextUtils.equals(mUrl, mParam.getUrl());
        }

        @Override
        public void onProgress(int percent) {
            synchronized (mParam) {
                if (!isRunning()) {
                    return;
                }
                mParam.progress = mParam.fileSize > 0 ? mParam.fileSize * percent / 100 : 0;
            }
            publish(true);
        }

        @Override
        public void onSuccess(File file) {
            synchronized (mParam) {
                if (!isRunning()) {
                    return;
                }
                mParam.state = STATE_DONE;
                mParam.done = true;
                mParam.progress = file.length();
                if (mParam.fileSize <= 0) {
                    mParam.fileSize = file.length();
                }
            }
            publish(true);
        }

        @Override
        public void onFail(Exception e) {
            synchronized (mParam) {
                if (!isRunning()) {
                    return;
                }
                mParam.state = STATE_FAILED;
                mParam.error = App.getAppContext().getString(R.string.icssdk_file_download_fail);
            }
            publish(true);
        }
    }

    /**
     * The LiveData of the file. The screen observes it with itself as owner, which is where the
     * view model, made without arguments, gets the file from.
     */
    private class FileLiveData extends MutableLiveData<DownloadParam> {

        @Override
        public void observe(LifecycleOwner owner, Observer<DownloadParam> observer) {
            super.observe(owner, observer);
            if (owner instanceof Activity) {
                loadFile(((Activity) owner).getIntent());
            }
        }
    }
}
