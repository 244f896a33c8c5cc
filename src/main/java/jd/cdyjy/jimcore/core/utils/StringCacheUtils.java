package jd.cdyjy.jimcore.core.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 字符串缓存: keeps a reply text as a file named after its cache key in the app's cache dir
 * (sub folder "string_cache"), overwriting an older copy.
 */
public class StringCacheUtils {
    private static final String TAG = StringCacheUtils.class.getSimpleName();
    private static final String DIR = "string_cache";

    /**
     * A null context, an empty name or null data stores nothing. Write errors are logged.
     */
    public static void putString(Context context, String name, String data) {
        if (context == null || TextUtils.isEmpty(name) || data == null) {
            LogUtils.d(TAG, "putString: <<< nothing to store, name:" + name);
            return;
        }
        File dir = new File(context.getCacheDir(), DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, name), false);
            out.write(data.getBytes("UTF-8"));
            out.flush();
        } catch (IOException e) {
            LogUtils.e(TAG, "putString: >>><<< name:" + name, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtils.e(TAG, "putString: close", e);
                }
            }
        }
    }
}
