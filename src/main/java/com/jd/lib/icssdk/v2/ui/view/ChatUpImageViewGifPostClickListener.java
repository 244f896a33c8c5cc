/*
 * Click listener that posts an Image on the default EventBus, with the view's url as both its
 * thumbnail path and its image path.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.view.View;

import com.jd.lib.icssdk.utils.album.Image;

import de.greenrobot.event.EventBus;

class ChatUpImageViewGifPostClickListener implements View.OnClickListener
{
    final ChatUpImageView chatUpImageView;

    ChatUpImageViewGifPostClickListener(ChatUpImageView chatUpImageView)
    {
        this.chatUpImageView = chatUpImageView;
    }

    @Override
    public void onClick(View v)
    {
        // The url is read when the click happens, so the posted Image carries whatever url the
        // view holds at that moment.
        Image image = new Image();
        image.setThumbnailPath(chatUpImageView.url);
        image.setImagePath(chatUpImageView.url);
        EventBus.getDefault().post(image);
    }
}
