/*
 * Stand-in for the in-house OkHttp wrapper callback okhttp3.callback.FileCallBack: the reply body
 * is written to <dir>/<fileName> (replacing an older file), with progress in percent while it
 * downloads, then success(file); a failure or a status that is not 2xx goes to fail and leaves no
 * partial file. Runs on OkHttp's background thread; a cancelled call reports nothing.
 */
package okhttp3.callback;

import java.io.File;

public abstract class FileCallBack {

    private final String mDir;
    private final String mFileName;

    public FileCallBack(String dir, String fileName) {
        mDir = dir;
        mFileName = fileName;
    }

    public final File targetFile() {
        return new File(mDir, mFileName);
    }

    public abstract void progress(int progress);

    public abstract void success(File file);

    public abstract void fail(Exception e);
}
