package jd.cdyjy.jimcore.ics.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * 文件工具 of the core: temp images for upload, and the database file.
 */
public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();

    private static final String TEMP_IMAGE_DIR = "temp_image";

    /**
     * The last path segment, e.g. "/a/b/c.jpg" gives "c.jpg"; "" for an empty path.
     */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static void delete(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.exists() && !file.delete()) {
            LogUtils.d(TAG, "delete: <<< could not delete " + path);
        }
    }

    /**
     * Folder for scaled copies of images before upload, inside the app cache dir; created when
     * missing.
     */
    public static File getTempImageDir() {
        File dir = new File(App.getAppContext().getCacheDir(), TEMP_IMAGE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Decodes the image scaled down, keeping its ratio, so that width * height is at most
     * maxPixels; an image already within the budget is decoded as it is. Null when the file is
     * not an image.
     */
    public static Bitmap getSendBitmapFromFile(File file, int maxPixels) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while ((long) (options.outWidth / (sample * 2)) * (options.outHeight / (sample * 2)) >= maxPixels) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        long pixels = (long) bitmap.getWidth() * bitmap.getHeight();
        if (pixels > maxPixels) {
            double scale = Math.sqrt((double) maxPixels / pixels);
            int w = Math.max(1, (int) (bitmap.getWidth() * scale));
            int h = Math.max(1, (int) (bitmap.getHeight() * scale));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    /**
     * Writes the bitmap as JPEG (quality 90) to path, replacing an older file.
     */
    public static void save(String path, Bitmap bitmap) throws IOException {
        FileOutputStream out = new FileOutputStream(path, false);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } finally {
            out.close();
        }
    }

    public static boolean isDbExist(String dbName) {
        return App.getAppContext().getDatabasePath(dbName).exists();
    }

    /**
     * Puts a database named newName in place: an old database file named oldName is renamed to
     * it; without one, the asset oldName is copied. Does nothing when neither exists.
     */
    public static void renameOrcopyNewDb(String oldName, String newName) {
        Context context = App.getAppContext();
        File newDb = context.getDatabasePath(newName);
        File oldDb = context.getDatabasePath(oldName);
        File dir = newDb.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        if (oldDb.exists()) {
            LogUtils.d(TAG, "renameOrcopyNewDb: rename " + oldName + " -> " + newName);
            if (!oldDb.renameTo(newDb)) {
                LogUtils.e(TAG, "renameOrcopyNewDb: <<< rename failed");
            }
            return;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(oldName);
            out = new FileOutputStream(newDb);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            LogUtils.d(TAG, "renameOrcopyNewDb: copied asset " + oldName + " -> " + newName);
        } catch (IOException e) {
            LogUtils.e(TAG, "renameOrcopyNewDb: >>><<< no " + oldName, e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                LogUtils.e(TAG, "renameOrcopyNewDb: close", e);
            }
        }
    }
}
