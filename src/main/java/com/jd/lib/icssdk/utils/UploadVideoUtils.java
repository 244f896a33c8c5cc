package com.jd.lib.icssdk.utils;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.jd.lib.icssdk.v2.common.ProgressEvent;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.ui.activity.ActivityChattingNew;

import de.greenrobot.event.EventBus;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.dao.DaoMsg;
import jd.cdyjy.jimcore.db.dao.DaoMsgList;
import jd.cdyjy.jimcore.http.fileupload.base.FileTaskExecutor;
import jd.cdyjy.jimcore.http.protocol.TBitmapUploader;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageSendStatus;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAsk;

/**
 * The video counterpart of UploadImageUtils: uploads a clip's cover and then the clip for one
 * video message, fills in their URLs and only then sends the message. While it runs the message is
 * tracked in UploadStatusUtils (waiting, then loading with a percentage) and the upload progress is
 * posted as ProgressEvent, in degrees (0-360) like the image upload, for the video bubble.
 */
public class UploadVideoUtils {

    private static final String TAG = UploadVideoUtils.class.getSimpleName();

    private final TcpUpAsk mTcpUpAsk;
    private final FragmentActivity mActivity;
    private final ChattingState mChattingState;

    /**
     * @param tcpUpAsk      the video message, with its body already filled except the URLs
     * @param activity      the chat screen; failures are shown on it when it is an ActivityChattingNew
     * @param chattingState the chat's state; its vender id marks the conversation failed
     */
    public UploadVideoUtils(TcpUpAsk tcpUpAsk, FragmentActivity activity, ChattingState chattingState) {
        mTcpUpAsk = tcpUpAsk;
        mActivity = activity;
        mChattingState = chattingState;
    }

    /**
     * Starts the upload on the file task executor and returns at once, with the message marked as
     * waiting.
     *
     * @param videoPath local path of the clip
     * @param coverPath local path of its cover picture; with none the message goes without a
     *                  thumbnail
     */
    public void upload(String videoPath, final String coverPath) {
        if (mTcpUpAsk == null || mTcpUpAsk.body == null) {
            LogUtils.e(TAG, "upload: no message to send");
            return;
        }
        UploadStatusUtils.updateStatus(mTcpUpAsk.id, UploadStatusUtils.STATUS_WAITING);
        final String video = videoPath;
        if (TextUtils.isEmpty(coverPath) || !FileUtils.isFileExist(coverPath)) {
            uploadVideo(video);
            return;
        }
        TBitmapUploader coverUploader = new TBitmapUploader();
        coverUploader.mProgressListener = new TBitmapUploader.UploadProgressListener() {
            @Override
            public void onStart(String filePath, long totalLen) {
            }

            @Override
            public void onProgress(String filePath, long uploadSize, long totalLen) {
            }

            @Override
            public void onError(String filePath, String resultDesc) {
                onFailed("cover: " + resultDesc);
            }

            @Override
            public void onCompleted(String filePath, String url) {
                mTcpUpAsk.body.thumbnail = url;
                uploadVideo(video);
            }

            @Override
            public void onStop(String filePath) {
                onFailed("cover upload stopped");
            }
        };
        coverUploader.uploadFile(coverPath);
        FileTaskExecutor.getInstance().execute(coverUploader);
    }

    private void uploadVideo(String videoPath) {
        if (TextUtils.isEmpty(videoPath) || !FileUtils.isFileExist(videoPath)) {
            onFailed("no video file " + videoPath);
            return;
        }
        TBitmapUploader videoUploader = new TBitmapUploader();
        videoUploader.mProgressListener = new TBitmapUploader.UploadProgressListener() {
            @Override
            public void onStart(String filePath, long totalLen) {
                UploadStatusUtils.updateStatus(mTcpUpAsk.id, UploadStatusUtils.STATUS_LOADING);
            }

            @Override
            public void onProgress(String filePath, long uploadSize, long totalLen) {
                if (totalLen <= 0) {
                    return;
                }
                // e.g. 512 of 1024 bytes: 50 percent for the status table and 180 degrees for the
                // bubble.
                UploadStatusUtils.updateProgress(mTcpUpAsk.id, (int) (100 * uploadSize / totalLen));
                EventBus.getDefault().post(new ProgressEvent((int) (360.0 * uploadSize / totalLen), mTcpUpAsk.id));
            }

            @Override
            public void onError(String filePath, String resultDesc) {
                onFailed(resultDesc);
            }

            @Override
            public void onCompleted(String filePath, String url) {
                mTcpUpAsk.body.url = url;
                ServiceManager.getInstance().sendPacket(mTcpUpAsk);
            }

            @Override
            public void onStop(String filePath) {
                onFailed("video upload stopped");
            }
        };
        videoUploader.uploadFile(videoPath);
        FileTaskExecutor.getInstance().execute(videoUploader);
    }

    /**
     * Marks the message failed in the message table and the conversation list and on the screen,
     * where it gets its retry button.
     */
    final void onFailed(String reason) {
        LogUtils.e(TAG, "upload failed: " + reason + ", packet " + mTcpUpAsk.id);
        UploadStatusUtils.removeByPacketId(mTcpUpAsk.id);
        if (MyInfo.mMy != null) {
            DaoMsg.updateState(MyInfo.mMy.pin, mTcpUpAsk.id, EnumMessageSendStatus.MSG_FAILED.value());
            if (mChattingState != null) {
                // The conversation list is keyed by vender.
                DaoMsgList.updateState(MyInfo.mMy.pin, mChattingState.mVenderId, EnumMessageSendStatus.MSG_FAILED.value());
            }
        }
        if (mActivity instanceof ActivityChattingNew) {
            ((ActivityChattingNew) mActivity).updateSendState(mTcpUpAsk.id, EnumMessageSendStatus.MSG_FAILED.value());
        }
    }
}
