package com.jd.lib.icssdk.v2.model.entity.messageshow;

import com.jd.lib.icssdk.v2.model.entity.Template;

import java.util.concurrent.atomic.AtomicInteger;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * One row of the chat list. MessageShowUitl builds it from a packet; the subclass decides the row
 * view through getViewType(). entityId is unique per entity in the process and is how template
 * requests find their row again.
 */
public abstract class MessageShowBaseEntity {

    /** dataType: the data asked for the row (product or order detail) has arrived. */
    public static final int TYPE_DATA_COMPLETE = 1;
    /** dataType: asking for the data of the row failed. */
    public static final int TYPE_DATA_ERROR = 2;

    private static final AtomicInteger sNextEntityId = new AtomicInteger(1);

    public final int entityId = sNextEntityId.getAndIncrement();

    /** The message shown. */
    public BaseMessage packet;
    /** Send, read and media state of the message. */
    public MsgState msgState;
    /** State of the row on screen. */
    public LocalState localState = new LocalState();
    /** Parsed card data for template messages and product or order links. */
    public Template.BaseMsgShowTemplateData templateData;
    /** True when the template data of the row could not be fetched. */
    public boolean requestTemplateDataFail;
    /** 0, TYPE_DATA_COMPLETE or TYPE_DATA_ERROR. */
    public int dataType;
    /** Template id (body.tid) of a template message. */
    public String tid;

    /**
     * A ChatConstants.ChatViewStyle value.
     */
    public abstract int getViewType();

    /**
     * State of the row on screen, kept only in memory.
     */
    public static class LocalState {
        /** Index of the row in the list, set when it is bound. */
        public int position = -1;
        /** The row was loaded from the local database or history rather than received live. */
        public boolean isCacheMessage;
        /** The message was received while the user was offline. */
        public boolean isOfflineMsg;
        /** The time label is shown above the row. */
        public boolean showTime;
        /** The exposure report of the row has been sent. */
        public boolean hasExproMta;
        /** The waiter's nickname is shown above a received row. */
        public boolean need2ShowDownNickName;
        public String showDownNickName;
        /** False once a newer verify-code result replaced this one. */
        public boolean valid = true;
    }

    /**
     * Send, read and media state of a message.
     */
    public static class MsgState {
        /** EnumMessageSendStatus value. */
        public int state;
        /** Where the message was created, e.g. "sdk". */
        public String createFrom;
        /** EnumMessageDirection value. */
        public int direction;
        /** EnumMessageReadStatus value: whether the user has read it. */
        public int readed;
        public String localUrlPath;
        public String localThumbUrlPath;
        public int width;
        public int height;
        /** EnumReadAck value: whether the other side has read a sent message. */
        public String readAck;
        /** "revoke_message" once the message was revoked. */
        public String revoke;
        /** Identity named by an identity-change system message. */
        public String identify;

        // 视频消息
        public String msgType;
        public int uploadProgress;
        public String localVideoPath;
        public int videoWidth;
        public int videoHeight;
        public long videoDuration;
        public String fileType;
        public String coverPath;

        public MsgState() {
        }

        public MsgState(int state, String createFrom, int direction, int readed, String localUrlPath,
                        String localThumbUrlPath, int width, int height, String readAck) {
            this.state = state;
            this.createFrom = createFrom;
            this.direction = direction;
            this.readed = readed;
            this.localUrlPath = localUrlPath;
            this.localThumbUrlPath = localThumbUrlPath;
            this.width = width;
            this.height = height;
            this.readAck = readAck;
        }

        /**
         * A video message being sent: the common state plus the local video and its size, length
         * and cover.
         */
        public MsgState(int state, String createFrom, int direction, int readed, String localUrlPath,
                        String localThumbUrlPath, int width, int height, String readAck, String msgType,
                        int uploadProgress, String localVideoPath, int videoWidth, int videoHeight,
                        long videoDuration, String fileType, String coverPath) {
            this(state, createFrom, direction, readed, localUrlPath, localThumbUrlPath, width, height, readAck);
            this.msgType = msgType;
            this.uploadProgress = uploadProgress;
            this.localVideoPath = localVideoPath;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoDuration = videoDuration;
            this.fileType = fileType;
            this.coverPath = coverPath;
        }

        /**
         * Takes over every value of other; the object itself stays the one the row holds.
         */
        public void copy(MsgState other) {
            if (other == null) {
                return;
            }
            state = other.state;
            createFrom = other.createFrom;
            direction = other.direction;
            readed = other.readed;
            localUrlPath = other.localUrlPath;
            localThumbUrlPath = other.localThumbUrlPath;
            width = other.width;
            height = other.height;
            readAck = other.readAck;
            revoke = other.revoke;
            identify = other.identify;
            msgType = other.msgType;
            uploadProgress = other.uploadProgress;
            localVideoPath = other.localVideoPath;
            videoWidth = other.videoWidth;
            videoHeight = other.videoHeight;
            videoDuration = other.videoDuration;
            fileType = other.fileType;
            coverPath = other.coverPath;
        }

        @Override
        public String toString() {
            return "MsgState{state=" + state + ", createFrom='" + createFrom + "', direction=" + direction
                    + ", readed=" + readed + ", readAck='" + readAck + "', revoke='" + revoke + "'}";
        }

        public static class Builder {
            private final MsgState msgState = new MsgState();

            public Builder state(int state) {
                msgState.state = state;
                return this;
            }

            public Builder createFrom(String createFrom) {
                msgState.createFrom = createFrom;
                return this;
            }

            public Builder direction(int direction) {
                msgState.direction = direction;
                return this;
            }

            public Builder readAck(String readAck) {
                msgState.readAck = readAck;
                return this;
            }

            public MsgState build() {
                return msgState;
            }
        }
    }
}
