/*
 * Click listener that builds one Image from the view's url, used as both thumbnail and full path,
 * and posts that single Image on the default EventBus for any Image subscriber.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.view.View;

import com.jd.lib.icssdk.utils.album.Image;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 *
 * @ClassName: 单击图片，发送一个事件
 */
class ChatUpImageViewPostClickListener implements View.OnClickListener
{
    final ChatUpImageView chatUpImageView;

    ChatUpImageViewPostClickListener(ChatUpImageView chatUpImageView)
    {
        this.chatUpImageView = chatUpImageView;
    }

    @Override
    public void onClick(View v)
    {
        ArrayList<Image> data = new ArrayList<>();
        // The url is read at click time, so a reused view posts the url it currently shows and not
        // the one it had when the listener was created.
        Image image = new Image();
        image.setThumbnailPath(chatUpImageView.url);
        image.setImagePath(chatUpImageView.url);
        data.add(image);
        EventBus.getDefault().post(image);
    }
}
