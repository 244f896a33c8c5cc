package com.jd.lib.icssdk.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.utils.voiceUtils.ToastUtil;

import java.io.File;
import java.util.Locale;

import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * Opens files and media in another app.
 */
public class OpenFileUtils {

    private static final String TAG = OpenFileUtils.class.getSimpleName();

    /**
     * Opens a local file with an app that views its type, found from the extension ("*&#47;*"
     * when unknown). When no app can open it, a toast says so.
     */
    public static void openFile(Context context, String filePath) {
        if (context == null || TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        view(context, getUriForFile(context, file), getMimeType(file.getName()));
    }

    /**
     * Shows the content at the Uri with the given type in another app. File Uris are handed over
     * through this app's FileProvider on Android 7.0 and up.
     */
    static void view(Context context, Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.e(TAG, "view: no app for " + mimeType + ", " + e.toString());
            ToastUtil.showShortToast(R.string.jd_ics_sdk_no_app_to_open);
        }
    }

    /**
     * A Uri another app may read: the FileProvider Uri (authority package + ".fileProvider") on
     * Android 7.0 and up, a file Uri below.
     */
    static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        }
        return Uri.fromFile(file);
    }

    static String getMimeType(String fileName) {
        String mimeType = null;
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        if (dot >= 0 && dot < fileName.length() - 1) {
            String extension = fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return TextUtils.isEmpty(mimeType) ? "*/*" : mimeType;
    }
}
