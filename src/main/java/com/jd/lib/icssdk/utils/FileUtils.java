package com.jd.lib.icssdk.utils;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.jd.lib.icssdk.AppIcs;
import com.jd.lib.icssdk.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Locale;

import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * File helpers of the chat screens: the camera output file, picture sizes, the downloaded web-page
 * package, file sizes and icons. Unrelated to jd.cdyjy.jimcore.ics.utils.FileUtils, which serves
 * the core (temp images, database copy).
 */
public class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

    /**
     * Folder under the external storage root for the SDK's files. The camera result handlers cut a
     * content Uri's path at this name, so the camera file must lie below it.
     */
    static final String ROOT_DIR = "/JDIM";

    private static File sLastCameraFile;

    public static boolean hasExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Absolute path of the external storage root, without a trailing slash.
     */
    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * A new file for the next camera picture, /JDIM/camera/IMG_&lt;millis&gt;.jpg under the external
     * storage root. Its folder is created; the file itself is left to the camera. It is remembered
     * for getLastCameraUri.
     */
    public static File createLastCameraPath() {
        File dir = new File(getSDCardPath() + ROOT_DIR + "/camera");
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtils.e(TAG, "createLastCameraPath: cannot create " + dir);
        }
        sLastCameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        return sLastCameraFile;
    }

    /**
     * A file Uri of a new camera file, see createLastCameraPath.
     */
    public static Uri createLastCameraUri() {
        return Uri.fromFile(createLastCameraPath());
    }

    /**
     * A file Uri of the camera file created last, or null when none was created in this process.
     */
    public static Uri getLastCameraUri() {
        return sLastCameraFile == null ? null : Uri.fromFile(sLastCameraFile);
    }

    /**
     * Drops every character that is not a letter, a digit, '.', '_' or '-', so the name is safe in
     * a path and a URL. For example, "a b(1).jpg" gives "ab1.jpg". Letters include CJK.
     */
    public static String filterSpecialAsscii(String name) {
        if (name == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isLetterOrDigit(c) || c == '.' || c == '_' || c == '-') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Width and height of the picture in the file, decoded from its header only. {0, 0} when it
     * cannot be read.
     */
    public static int[] getImgWidthAndHeight(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (!TextUtils.isEmpty(path)) {
            BitmapFactory.decodeFile(path, options);
        }
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    /**
     * Folder of the downloaded web chat page (smart-static-package), in the app's own files.
     */
    public static File getStaticPackageDir() {
        return new File(AppIcs.getInst().getFilesDir(), "smart-static-package");
    }

    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * A size for people: bytes under 1 KB as "B", then "K", "M", "G" with one decimal when it
     * has one. For example, 1536 gives "1.5K" and 1048576 gives "1M".
     */
    public static String formatFileSize(long size) {
        DecimalFormat format = new DecimalFormat("#0.#");
        if (size < 1024) {
            return Math.max(size, 0) + "B";
        } else if (size < 1024L * 1024) {
            return format.format(size / 1024.0) + "K";
        } else if (size < 1024L * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + "M";
        }
        return format.format(size / (1024.0 * 1024 * 1024)) + "G";
    }

    /**
     * Icon for a file type, which is the extension with or without a dot ("pdf", ".docx").
     * Unknown or empty types get the generic icon.
     */
    public static int getFileImageResId(String fileType) {
        String type = fileType == null ? "" : fileType.trim().toLowerCase(Locale.ROOT);
        if (type.startsWith(".")) {
            type = type.substring(1);
        }
        switch (type) {
            case "doc":
            case "docx":
                return R.drawable.jd_ics_sdk_ic_file_word;
            case "xls":
            case "xlsx":
                return R.drawable.jd_ics_sdk_ic_file_excel;
            case "ppt":
            case "pptx":
                return R.drawable.jd_ics_sdk_ic_file_ppt;
            case "pdf":
                return R.drawable.jd_ics_sdk_ic_file_pdf;
            case "txt":
                return R.drawable.jd_ics_sdk_ic_file_txt;
            case "zip":
            case "rar":
            case "7z":
                return R.drawable.jd_ics_sdk_ic_file_zip;
            default:
                return R.drawable.jd_ics_sdk_ic_file_unknown;
        }
    }
}
