package com.jd.lib.icssdk.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jd.lib.icssdk.R;

import java.io.File;

/**
 * Picture loading into ImageViews through Glide, which drops the request when the view is
 * recycled or the activity ends.
 */
public class ImageLoaderUtils {

    /**
     * Loads a drawable resource.
     */
    public static void displayImage(Context context, int resId, ImageView imageView) {
        if (context == null || imageView == null) {
            return;
        }
        Glide.with(context).load(resId).into(imageView);
    }

    /**
     * Loads a local file path or a URL. An empty path shows the default picture.
     */
    public static void displayImage(Activity activity, String path, ImageView imageView) {
        if (activity == null || imageView == null || activity.isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(path)) {
            imageView.setImageResource(R.drawable.jd_ics_sdk_default_image_broke);
            return;
        }
        DrawableTypeRequest<?> request = path.startsWith("/")
                ? Glide.with(activity).load(new File(path))
                : Glide.with(activity).load(path);
        request.placeholder(R.drawable.jd_ics_sdk_default_image_broke)
                .error(R.drawable.jd_ics_sdk_default_image_broke)
                .centerCrop()
                .into(imageView);
    }

    /**
     * Loads a local picture file decoded down to width x height pixels and cropped to fill the
     * view, as album thumbnails are shown. The decoded result is cached, the source is not.
     */
    public static void displayLocalImage(Context context, String path, ImageView imageView, int width, int height) {
        if (context == null || imageView == null) {
            return;
        }
        if (TextUtils.isEmpty(path)) {
            imageView.setImageResource(R.drawable.jd_ics_sdk_default_image_broke);
            return;
        }
        Glide.with(context)
                .load(new File(path))
                .override(Math.max(width, 1), Math.max(height, 1))
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .placeholder(R.drawable.jd_ics_sdk_default_image_broke)
                .error(R.drawable.jd_ics_sdk_default_image_broke)
                .into(imageView);
    }
}
