/*
 * Resends an image message whose upload failed, but only when the view's url points to a local
 * file. It builds an UploadImageUtils from the entity's packet and the view's context, turns the
 * url into a path the uploader accepts, starts the upload and then hides the fail marker.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jd.lib.icssdk.utils.UploadImageUtils;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAsk;

/**
 *
 * @ClassName:  点击重发
 */
class ChatUpImageViewResendClickListener implements View.OnClickListener
{
    final ChatUpImageView chatUpImageView;
    final MessageShowBaseEntity entity;

    ChatUpImageViewResendClickListener(ChatUpImageView chatUpImageView, MessageShowBaseEntity entity)
    {
        this.chatUpImageView = chatUpImageView;
        this.entity = entity;
    }

    @Override
    public void onClick(View v)
    {
        // Only urls starting with "file" are resent; a remote url makes the click do nothing, and
        // the url must be non-null.
        if (chatUpImageView.url.startsWith("file"))
        {
            // Needs entity.packet to be a TcpUpAsk and the view's context to be a
            // FragmentActivity, otherwise the casts throw.
            UploadImageUtils mUploadUtils = new UploadImageUtils((TcpUpAsk) entity.packet, (FragmentActivity) chatUpImageView.context);
            String tempPath;
            if(chatUpImageView.url.startsWith("file:///android_asset/")){
                tempPath= chatUpImageView.url;
            }else {
                tempPath= chatUpImageView.url.replace("file://","");
            }
            LogUtils.d(ChatUpImageView.TAG, "resend of img："+tempPath);
            mUploadUtils.upload(tempPath);
            // The fail marker is hidden as soon as upload returns, without waiting for the
            // upload's result.
            chatUpImageView.send_fail.setVisibility(View.GONE);
        }
    }
}
