/*
 * Click listener that opens the user info page through UIHelper, using the context held by the
 * given ChatUpImageView.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.view.View;

import com.jd.lib.icssdk.ui.UIHelper;

class ChatUpImageViewAvatarClickListener implements View.OnClickListener
{
    final ChatUpImageView chatUpImageView;

    ChatUpImageViewAvatarClickListener(ChatUpImageView chatUpImageView)
    {
        this.chatUpImageView = chatUpImageView;
    }

    @Override
    public void onClick(View v)
    {
        UIHelper.gotoUserInfoPage(chatUpImageView.context);
    }
}
