/*
 * Stand-in for the host app's image-loading options com.weltetia.app.util.image.JDDisplayImageOptions:
 * what JDImageUtils shows while an image loads, when it fails and when there is no URL.
 */
package com.weltetia.app.util.image;

import android.graphics.drawable.Drawable;

public class JDDisplayImageOptions {

    private int mImageOnLoading;
    private int mImageOnFail;
    private Drawable mImageForEmptyUri;

    public JDDisplayImageOptions() {
    }

    public JDDisplayImageOptions showImageOnLoading(int resId) {
        mImageOnLoading = resId;
        return this;
    }

    public JDDisplayImageOptions showImageOnFail(int resId) {
        mImageOnFail = resId;
        return this;
    }

    public JDDisplayImageOptions showImageForEmptyUri(Drawable drawable) {
        mImageForEmptyUri = drawable;
        return this;
    }

    /** Resource shown while loading; 0 = none. */
    public int getImageOnLoading() {
        return mImageOnLoading;
    }

    /** Resource shown when loading fails; 0 = none. */
    public int getImageOnFail() {
        return mImageOnFail;
    }

    /** Picture shown when the URL is empty; null = none. */
    public Drawable getImageForEmptyUri() {
        return mImageForEmptyUri;
    }
}
