/*
 * Stand-in for the host app's image-loading callback
 * com.weltetia.app.util.image.listener.JDImageLoadingListener (see JDImageUtils): the listener gets
 * the loaded Bitmap and puts it on the view itself.
 */
package com.weltetia.app.util.image.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.weltetia.app.util.image.assist.JDFailReason;

public interface JDImageLoadingListener {

    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view, JDFailReason failReason);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadingCancelled(String imageUri, View view);
}
