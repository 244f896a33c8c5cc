package com.jd.lib.icssdk.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.ics.utils.SharedPreferencesUtil;

/**
 * Finds the photo taken last on the device, so the input bar can offer to send it once.
 */
public class RecentlyPhotoUtils {

    private static final String TAG = RecentlyPhotoUtils.class.getSimpleName();

    /**
     * A photo added within this many seconds counts as new.
     */
    private static final long NEW_PHOTO_SECONDS = 30;

    private static final String KEY_LAST_PATH = "recently_photo_last_path";

    /**
     * A photo in the media store.
     */
    public static class FileItem {
        public String filePath;
        /**
         * When it was added, in seconds since 1970 (MediaStore DATE_ADDED).
         */
        long dateAdded;
    }

    /**
     * The photo added last, or null when there is none or the media store cannot be read (for
     * example without the storage permission).
     */
    public static FileItem getRecentlyPhotoId(Context context) {
        if (context == null) {
            return null;
        }
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null && cursor.moveToFirst()) {
                FileItem item = new FileItem();
                item.filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                item.dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
                return item;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getRecentlyPhotoId: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * True when the photo was added within the last NEW_PHOTO_SECONDS seconds.
     */
    public static boolean isNewPhoto(FileItem item) {
        if (item == null) {
            return false;
        }
        long nowSeconds = System.currentTimeMillis() / 1000;
        return nowSeconds - item.dateAdded <= NEW_PHOTO_SECONDS;
    }

    /**
     * Remembers the photo last sent or offered, across restarts.
     */
    public static void saveLastPath(String path) {
        SharedPreferencesUtil.putString(KEY_LAST_PATH, path);
    }

    public static boolean equalsLastPath(String path) {
        return TextUtils.equals(path, SharedPreferencesUtil.getString(KEY_LAST_PATH, null));
    }
}
