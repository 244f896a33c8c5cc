package com.jd.lib.icssdk.v2.ui.aac;

import android.content.Context;

import com.jd.lib.icssdk.utils.OpenFileUtils;

import java.io.File;

import jd.cdyjy.jimcore.core.utils.LogUtils;

import okhttp3.Http;
import okhttp3.callback.FileCallBack;

/**
 * What the download screen does with a file: fetches it from its URL into its local path, with
 * progress, and opens the saved file in another app. Used by DownloadViewModel.
 */
public class DownloadNavigator {

    private static final String TAG = "DownloadNavigator";

    /**
     * Hears how one download goes. Called on the HTTP client's background thread; a cancelled
     * download reports nothing more.
     */
    public interface DownloadListener {
        /**
         * Percent of the reply saved so far, 0 to 100; only reported when the size is known.
         */
        void onProgress(int percent);

        void onSuccess(File file);

        void onFail(Exception e);
    }

    /**
     * Downloads url into filePath (its folder is created). The file appears under filePath only
     * once it is complete, so a stopped or failed download leaves no file there. The request is
     * tagged with the URL, so cancel(url) stops it.
     */
    public void download(String url, String filePath, final DownloadListener listener) {
        File target = new File(filePath);
        String dir = target.getParent() == null ? "" : target.getParent();
        LogUtils.d(TAG, "download: " + url + " -> " + filePath);
        Http.download()
                .url(url)
                .build()
                .tag(url)
                .call(new FileCallBack(dir, target.getName()) {
                    @Override
                    public void progress(int progress) {
                        listener.onProgress(progress);
                    }

                    @Override
                    public void success(File file) {
                        LogUtils.d(TAG, "download: done " + file.getAbsolutePath() + ", " + file.length() + " bytes");
                        listener.onSuccess(file);
                    }

                    @Override
                    public void fail(Exception e) {
                        LogUtils.e(TAG, "download: failed " + e.toString());
                        listener.onFail(e);
                    }
                });
    }

    /**
     * Stops the download of url, if one is running.
     */
    public void cancel(String url) {
        Http.cancle(url);
    }

    /**
     * Opens the saved file with an app that views its type.
     */
    public void openFile(Context context, String filePath) {
        OpenFileUtils.openFile(context, filePath);
    }
}
