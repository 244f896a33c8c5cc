package com.jd.lib.icssdk.utils;

import android.net.Uri;
import android.text.TextUtils;

/**
 * State of one received file: what it is, where it is saved and how far it has come. Posted on
 * EventBus and through the download screen's LiveData whenever it changes.
 */
public class DownloadParam {

    /**
     * Folder below the external storage root where received files are saved.
     */
    private static final String DOWNLOAD_DIR = FileUtils.ROOT_DIR + "/download";

    /**
     * 0 not started, 1 downloading, 2 downloaded, 3 failed; other values stand for a paused
     * download.
     */
    public int state;
    /**
     * The whole file has been saved at getFilePath().
     */
    public boolean done;
    /**
     * Bytes saved so far.
     */
    public long progress;
    /**
     * Size in bytes as sent with the message; 0 or less when unknown.
     */
    public long fileSize;
    public String filename;
    /**
     * Extension as sent with the message, e.g. "pdf".
     */
    public String fileType;
    /**
     * Why the last download failed, or null.
     */
    public String error;

    private String mUrl;

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * Where the file is (to be) saved: DOWNLOAD_DIR/&lt;file name&gt; under the external storage root.
     * The name is the message's file name, or the last segment of the URL when that is empty.
     */
    public String getFilePath() {
        String name = filename;
        if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(mUrl)) {
            name = Uri.parse(mUrl).getLastPathSegment();
        }
        if (TextUtils.isEmpty(name)) {
            name = "unknown";
        }
        return FileUtils.getSDCardPath() + DOWNLOAD_DIR + "/" + FileUtils.filterSpecialAsscii(name);
    }

    /**
     * Back to an empty, not started file.
     */
    public void reset() {
        state = 0;
        done = false;
        progress = 0;
        fileSize = 0;
        filename = null;
        fileType = null;
        error = null;
        mUrl = null;
    }
}
