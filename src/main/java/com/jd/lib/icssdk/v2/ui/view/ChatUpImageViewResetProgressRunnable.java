/*
 * Puts the image upload progress back to zero: the rate display is set to 0 with an empty label
 * and "0%", and both the progress line and the progress view are hidden.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.view.View;

/**
 *
 * @ClassName:  重置进度
 */
class ChatUpImageViewResetProgressRunnable implements Runnable
{
    final ChatUpImageView chatUpImageView;

    ChatUpImageViewResetProgressRunnable(ChatUpImageView chatUpImageView)
    {
        this.chatUpImageView = chatUpImageView;
    }

    @Override
    public void run()
    {
        chatUpImageView.chat_image_reating.update(0, "");
        chatUpImageView.chat_image_rate.setText("0%");
        chatUpImageView.chat_pro_lin.setVisibility(View.GONE);
        chatUpImageView.chat_image_progress.setVisibility(View.GONE);
    }
}
