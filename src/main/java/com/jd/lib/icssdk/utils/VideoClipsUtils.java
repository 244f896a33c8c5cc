package com.jd.lib.icssdk.utils;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.jd.lib.icssdk.AppIcs;
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.v2.ui.fragment.FragmentChatBottom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * Short video helpers: reading a clip's size and cover, playing a clip, and opening the album to
 * pick media.
 */
public class VideoClipsUtils {

    private static final String TAG = VideoClipsUtils.class.getSimpleName();

    /**
     * Size, length and cover of a clip.
     */
    public static class VideoBean {
        /**
         * Displayed size in pixels, already turned for rotated clips.
         */
        public int videoWidth;
        public int videoHeight;
        /**
         * Length in whole seconds, rounded up, e.g. 12.3 s gives 13.
         */
        public int duration;
        /**
         * Path of the cover picture (first frame, JPEG), or "" when none could be made.
         */
        public String cache_path_image = "";
    }

    /**
     * Reads the clip at the local path and saves its first frame as the cover in the app cache
     * (video_cover/&lt;clip name&gt;.jpg). Values that cannot be read stay 0 / "". Slow: call it off the
     * main thread.
     */
    public static VideoBean getVideoInfo(String path) {
        VideoBean bean = new VideoBean();
        if (TextUtils.isEmpty(path)) {
            return bean;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            int width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int rotation = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            if (rotation == 90 || rotation == 270) {
                bean.videoWidth = height;
                bean.videoHeight = width;
            } else {
                bean.videoWidth = width;
                bean.videoHeight = height;
            }
            long millis = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            bean.duration = (int) ((millis + 999) / 1000);
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame != null) {
                bean.cache_path_image = saveCover(frame, new File(path).getName());
                frame.recycle();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getVideoInfo: " + path + ", " + e.toString());
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                LogUtils.e(TAG, "getVideoInfo: release " + e.toString());
            }
        }
        return bean;
    }

    /**
     * Plays a clip from an http(s) URL, a file:// URL or a plain local path in a video player
     * app.
     */
    public static void playVideo(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri;
        if (url.startsWith("http")) {
            uri = Uri.parse(url);
        } else {
            String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
            uri = OpenFileUtils.getUriForFile(context, new File(path));
        }
        OpenFileUtils.view(context, uri, "video/*");
    }

    /**
     * Opens the SDK picture album for the chat input bar, after the storage permission is granted.
     * The picked pictures come back to the bar's onActivityResult as from its gallery button
     * (FragmentChatBottom.OPEN_GALLERY_REQUEST_CODE).
     *
     * @param extras handed to the album, may be null
     */
    public static void showAlbum(final FragmentActivity activity, Bundle extras) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final Bundle bundle = extras == null ? new Bundle() : extras;
        PermissionsUtil.getInstance().setonRequestPermissionsListener(new PermissionsUtil.OnRequestPermissionsListener() {
            @Override
            public void onRequestPermissionsSuccess() {
                UIHelper.showPic(activity, bundle, FragmentChatBottom.OPEN_GALLERY_REQUEST_CODE);
            }

            @Override
            public void onRequestPermissionsFailured() {
                DialogFactory.showSettingDialog(activity, activity.getString(com.jd.lib.icssdk.R.string.permission_storage));
            }
        });
        PermissionsUtil.getInstance().requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                FragmentChatBottom.PERMISSION_GALLERY, activity);
    }

    private static String saveCover(Bitmap frame, String videoName) throws IOException {
        File dir = new File(AppIcs.getInst().getCacheDir(), "video_cover");
        if (!dir.exists() && !dir.mkdirs()) {
            return "";
        }
        File cover = new File(dir, videoName + ".jpg");
        FileOutputStream out = new FileOutputStream(cover);
        try {
            frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            out.close();
        }
        return cover.getAbsolutePath();
    }

    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
