/*
 * Applies the result of loading a video preview image to a chat image view, but only while the
 * view's tag still equals the preview URL. If the view has since been given another URL, the
 * result is dropped. A failure fills the view with a default bitmap from the owning
 * ChatUpVideoView. A success fills it with the loaded bitmap scaled to the view's layout size.
 * Start and cancel events are ignored.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.weltetia.app.util.image.assist.JDFailReason;
import com.weltetia.app.util.image.listener.JDImageLoadingListener;

class ChatVideoPreImageLoadingListener implements JDImageLoadingListener {
    final String preImageUrl;
    final ChatImageView chatVideoPreImageIv;
    final ChatUpVideoView chatUpVideoView;

    ChatVideoPreImageLoadingListener(
            ChatUpVideoView chatUpVideoView,
            String preImageUrl,
            ChatImageView chatVideoPreImageIv
    ) {
        this.chatUpVideoView = chatUpVideoView;
        this.preImageUrl = preImageUrl;
        this.chatVideoPreImageIv = chatVideoPreImageIv;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, JDFailReason failReason) {
        // The tag check keeps a view that was reused for another URL from receiving this stale
        // result.
        if (preImageUrl.equals(chatVideoPreImageIv.getTag())) {
            ViewGroup.LayoutParams lp = chatVideoPreImageIv.getLayoutParams();
            Bitmap bitmap =
                    chatUpVideoView.createDefaultBitmap(lp.width, lp.height);
            chatVideoPreImageIv.setJDBitmap(bitmap);
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (!preImageUrl.equals(chatVideoPreImageIv.getTag())) {
            return;
        }
        ViewGroup.LayoutParams lp = chatVideoPreImageIv.getLayoutParams();
        // lp.width and lp.height must be positive pixel sizes, because Bitmap.createScaledBitmap
        // rejects a width or height of zero or less; false turns off filtering.
        Bitmap loadBitmap =
                Bitmap.createScaledBitmap(loadedImage, lp.width, lp.height, false);
        chatVideoPreImageIv.setJDBitmap(loadBitmap);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }
}
