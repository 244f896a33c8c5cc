package com.jd.lib.icssdk.groupchat.model.entity;

/**
 * A failed group message the user sends again: a text (reSendContent) or a picture.
 */
public class ResendMessageEntity {
    public static final String MESSAGE_RESEND_TEXT = "message_resend_text";
    public static final String MESSAGE_RESEND_IMAGE = "message_resend_image";

    /** MESSAGE_RESEND_TEXT or MESSAGE_RESEND_IMAGE. */
    public String reSendMessageStatus;
    public String sendFailMessageId;
    public String reSendContent;
    public String reSendImageUrl;
    public String reSendImageThumbnail;
    public int reSendImageWidth;
    public int reSendImageHeight;

    public ResendMessageEntity(String reSendMessageStatus) {
        this.reSendMessageStatus = reSendMessageStatus;
    }
}
