/*
 * Stand-in for the host app's image loader com.weltetia.common.utils.JDImageUtils.
 *  - displayImage(url, view[, options]): a Fresco SimpleDraweeView (what the callers pass) loads
 *    the URL through Fresco, with the options' loading / failure pictures set on its hierarchy;
 *    any other ImageView loads through Glide 3.7 with those pictures.
 *    An empty URL shows the options' empty-URL picture.
 *  - displayImage(url, view, listener): loads the Bitmap through Glide and hands it to the
 *    listener, which puts it on the view (onLoadingStarted / onLoadingComplete /
 *    onLoadingFailed); an empty URL fails at once.
 * Call on the main thread.
 */
package com.weltetia.common.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.app.util.image.assist.JDFailReason;
import com.weltetia.app.util.image.listener.JDImageLoadingListener;

public class JDImageUtils {

    public static void displayImage(String url, ImageView view) {
        displayImage(url, view, (JDDisplayImageOptions) null);
    }

    public static void displayImage(String url, ImageView view, JDDisplayImageOptions options) {
        if (view == null) {
            return;
        }
        if (view instanceof SimpleDraweeView) {
            displayWithFresco(url, (SimpleDraweeView) view, options);
        } else {
            displayWithGlide(url, view, options);
        }
    }

    public static void displayImage(final String url, final ImageView view, final JDImageLoadingListener listener) {
        if (view == null) {
            return;
        }
        if (listener != null) {
            listener.onLoadingStarted(url, view);
        }
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onLoadingFailed(url, view, new JDFailReason(new IllegalArgumentException("empty uri")));
            }
            return;
        }
        Glide.with(view.getContext()).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                if (listener != null) {
                    listener.onLoadingComplete(url, view, resource);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                if (listener != null) {
                    listener.onLoadingFailed(url, view, new JDFailReason(e));
                }
            }
        });
    }

    private static void displayWithFresco(String url, SimpleDraweeView view, JDDisplayImageOptions options) {
        GenericDraweeHierarchy hierarchy = view.getHierarchy();
        if (options != null && hierarchy != null) {
            if (TextUtils.isEmpty(url)) {
                hierarchy.setPlaceholderImage(options.getImageForEmptyUri());
            } else if (options.getImageOnLoading() != 0) {
                hierarchy.setPlaceholderImage(options.getImageOnLoading());
            }
            if (options.getImageOnFail() != 0) {
                hierarchy.setFailureImage(options.getImageOnFail());
            }
        }
        view.setImageURI(TextUtils.isEmpty(url) ? null : Uri.parse(url));
    }

    private static void displayWithGlide(String url, ImageView view, JDDisplayImageOptions options) {
        if (TextUtils.isEmpty(url)) {
            Glide.clear(view);
            view.setImageDrawable(options == null ? null : options.getImageForEmptyUri());
            return;
        }
        DrawableRequestBuilder<String> request = Glide.with(view.getContext()).load(url);
        if (options != null && options.getImageOnLoading() != 0) {
            request = request.placeholder(options.getImageOnLoading());
        }
        if (options != null && options.getImageOnFail() != 0) {
            request = request.error(options.getImageOnFail());
        }
        request.into(view);
    }
}
