/*
 * Uploads a local image file with a TBitmapUploader run on FileTaskExecutor, and once the upload
 * returns a URL it writes that URL into a pending chat packet and sends the packet through
 * ServiceManager. The constructor chosen decides how results are reported: with a JSCallback,
 * failures go to a JS bridge as JSON; with an activity, progress is posted on EventBus and
 * failures are shown in the one-to-one or group chat screen, chosen by isGroupChat. Each instance
 * holds one packet and one uploader whose listener is installed in the constructor, so upload()
 * must come after construction. One-to-one image files named as big emoticons also get an emoticon
 * mark and a name from JOYNAMES.
 */
package com.jd.lib.icssdk.utils;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.jd.lib.icssdk.groupchat.ui.activity.GroupChatActivty;
import com.jd.lib.icssdk.v2.common.ProgressEvent;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;
import com.jd.lib.icssdk.v2.ui.activity.ActivityChattingNew;
import com.weltetia.jdsdk.mta.JDMtaUtils;

import de.greenrobot.event.EventBus;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.report.BugReporter;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.dao.DaoMsg;
import jd.cdyjy.jimcore.db.dao.DaoMsgList;
import jd.cdyjy.jimcore.http.fileupload.base.FileTaskExecutor;
import jd.cdyjy.jimcore.http.protocol.TBitmapUploader;
import jd.cdyjy.jimcore.ics.bridgejs.JSCallback;
import jd.cdyjy.jimcore.ics.bridgejs.ProtocolFactory;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.ChatMsgShow;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.ModelSdkBase;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageDirection;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageReadStatus;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageSendStatus;
import jd.cdyjy.jimcore.tcp.protocol.EnumReadAck;
import jd.cdyjy.jimcore.tcp.protocol.GroupTcpUpAsk;
import jd.cdyjy.jimcore.tcp.protocol.ProtocolConvertBeanUtils;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownFailure;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAsk;

public class UploadImageUtils {
    /**
     * Used as the prefix of the bug-report key when an upload fails in the JS-bridge flow.
     */
    public static final String TAG = UploadImageUtils.class.getSimpleName();
    // 大图表情名称
    public static final String[] JOYNAMES = new String[]{"微笑", "比心", "委屈", "疑问", "擦汗", "表白", "亲亲", "大哭", "OK", "干杯", "生气", "点赞",
            "难受", "送花", "叹气", "沮丧", "欢迎光临", "沉思", "坏笑", "欢迎再来"};

    /**
     * Created in the constructor together with its listener; upload() reuses it, and every
     * callback writes to this instance's packet.
     */
    private TBitmapUploader mTBitmapUploader;
    /**
     * One-to-one packet; its body url and thumbnail stay unset until the upload returns a
     * non-empty URL.
     */
    TcpUpAsk mTcpUpAsk;
    /**
     * Set only by the JS-bridge constructor and used only by the listener from initUploader.
     */
    JSCallback mJSCallback;

    /**
     * Group packet; the listener reads it only when isGroupChat is true.
     */
    GroupTcpUpAsk mGroupTcpUpAsk;
    /**
     * Cast in the failure callbacks to GroupChatActivty when isGroupChat is true and to
     * ActivityChattingNew otherwise, and also passed to the tracking event.
     */
    FragmentActivity activity;
    boolean isGroupChat;

    /**
     * One-to-one native screen: isGroupChat keeps its default false, so the listener always uses
     * mTcpUpAsk.
     */
    public UploadImageUtils(TcpUpAsk mTcpUpAsk, FragmentActivity activity) {
        this.mTcpUpAsk = mTcpUpAsk;
        this.activity = activity;
        initNewUpload();
    }

    /**
     * JS-bridge flow: no activity is stored, and progress callbacks do nothing.
     */
    public UploadImageUtils(TcpUpAsk mTcpUpAsk, JSCallback mJSCallback) {
        this.mTcpUpAsk = mTcpUpAsk;
        this.mJSCallback = mJSCallback;
        initUploader();
    }

    /**
     * Group native screen: the listener picks mGroupTcpUpAsk or mTcpUpAsk by the isGroupChat flag
     * passed here.
     */
    public UploadImageUtils(GroupTcpUpAsk mGroupTcpUpAsk, FragmentActivity activity, boolean isGroupChat) {
        this.mGroupTcpUpAsk = mGroupTcpUpAsk;
        this.activity = activity;
        this.isGroupChat = isGroupChat;
        initNewUpload();
    }


    /**
     * Listener for the JS-bridge flow: success sends the packet, while error and stop mark the
     * message failed and push a failed-message view to JS.
     */
    private void initUploader() {
        mTBitmapUploader = new TBitmapUploader();
        mTBitmapUploader.mProgressListener = new TBitmapUploader.UploadProgressListener() {
            @Override
            public void onProgress(String filePath, long progress, long max) {

            }

            @Override
            public void onCompleted(String filePath, String url) {
                // An empty URL ends the callback silently: nothing is sent and no failed state is
                // written.
                if (!TextUtils.isEmpty(url)) {
                    mTcpUpAsk.body.url = url;
                    mTcpUpAsk.body.thumbnail = url;
                    // 给大图表情设置属性
                    String bigNum = getBigJoyNameByPath(filePath);
                    // A non-emoticon file yields "", so only emoticon files are marked; for
                    // example ".../ics_sdk_jd_joy_big_3.png" gives mark "1" and name "委屈".
                    if (!TextUtils.isEmpty(bigNum)) {
                        mTcpUpAsk.body.chatinfo.emoticonMark = "1";
                        mTcpUpAsk.body.chatinfo.emoticonName = bigNum;
                    }

                    // Sent only after url, thumbnail and emoticon fields are set, so the packet
                    // carries the uploaded address.
                    ServiceManager.getInstance().sendPacket(mTcpUpAsk);
                }
            }

            @Override
            public void onError(String filePath, String errorMessage) {
                // The failed state is written both to the message row and to the conversation list
                // row, keyed by the current user's pin and the packet id.
                DaoMsg.updateState(MyInfo.mMy.pin, mTcpUpAsk.id, EnumMessageSendStatus.MSG_FAILED.value());
                DaoMsgList.updateState(MyInfo.mMy.pin, mTcpUpAsk.id, EnumMessageSendStatus.MSG_FAILED.value());
                // The packet is rebuilt as JSON and wrapped with a failed, sent, read state plus
                // the local image paths and size, so the JS page can redraw the message from local
                // data.
                String jsonString = ProtocolConvertBeanUtils.rebuildTcpUpPacket(mTcpUpAsk);
                ChatMsgShow.Result.Info info = new ChatMsgShow.Result.Info(EnumMessageSendStatus.MSG_FAILED.value(), "sdk", EnumMessageDirection.SEND.value(), EnumMessageReadStatus.READ.value(), mTcpUpAsk.localUrl, mTcpUpAsk.localThumbnail, mTcpUpAsk.localThumbnailWidth, mTcpUpAsk.localThumbnailHeight);
                ModelSdkBase modelSdkBase = ProtocolFactory.createChatMsgShow(jsonString, mTcpUpAsk.type, info);
                String s = JsonUtils.getInstance().toJson(modelSdkBase);
                mJSCallback.callJs(s);
                // Only onError files a bug report and a tracking event; onStop below does the same
                // state updates without them.
                BugReporter.report(App.getAppContext(), TAG + "TBitmapUploader.UploadProgressListener.onError().", "http", filePath, errorMessage);
                updateLoadErrorEvent();
            }

            @Override
            public void onStart(String filePath, long totalSize) {
            }

            @Override
            public void onStop(String filePath) {
                DaoMsg.updateState(MyInfo.mMy.pin, mTcpUpAsk.id, EnumMessageSendStatus.MSG_FAILED.value());
                DaoMsgList.updateState(MyInfo.mMy.pin, mTcpUpAsk.id, EnumMessageSendStatus.MSG_FAILED.value());

                String jsonString = ProtocolConvertBeanUtils.rebuildTcpUpPacket(mTcpUpAsk);
                ChatMsgShow.Result.Info info = new ChatMsgShow.Result.Info(EnumMessageSendStatus.MSG_FAILED.value(), "sdk", EnumMessageDirection.SEND.value(), EnumMessageReadStatus.READ.value(), mTcpUpAsk.localUrl, mTcpUpAsk.localThumbnail, mTcpUpAsk.localThumbnailWidth, mTcpUpAsk.localThumbnailHeight);
                ModelSdkBase modelSdkBase = ProtocolFactory.createChatMsgShow(jsonString, mTcpUpAsk.type, info);
                String s = JsonUtils.getInstance().toJson(modelSdkBase);
                mJSCallback.callJs(s);
            }
        };
    }

    /**
     * Listener for native screens: progress goes to EventBus, and failures are shown in the
     * hosting chat activity.
     */
    private void initNewUpload() {
        mTBitmapUploader = new TBitmapUploader();
        mTBitmapUploader.mProgressListener = new TBitmapUploader.UploadProgressListener() {
            @Override
            public void onProgress(String filePath, long bytesDone, long bytesTotal) {
                try {
                    // Pauses the uploader's callback thread 10 ms on every progress event before
                    // posting.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (isGroupChat) {
                    // Progress is scaled to degrees out of 360; for example 512 of 1024 bytes
                    // gives 180. The packet id lets the screen match the event to its message.
                    EventBus.getDefault().post(new ProgressEvent((int) (360.0 * (bytesDone * 1.0 / bytesTotal)), mGroupTcpUpAsk.id));
                } else {
                    EventBus.getDefault().post(new ProgressEvent((int) (360.0 * (bytesDone * 1.0 / bytesTotal)), mTcpUpAsk.id));
                }
            }

            @Override
            public void onCompleted(String filePath, String url) {
                if (!TextUtils.isEmpty(url)) {

                    // Group packets get the URL but no emoticon check.
                    if (isGroupChat) {
                        mGroupTcpUpAsk.body.url = url;
                        mGroupTcpUpAsk.body.thumbnail = url;
                        ServiceManager.getInstance().sendPacket(mGroupTcpUpAsk);

                    } else {
                        mTcpUpAsk.body.url = url;
                        mTcpUpAsk.body.thumbnail = url;
                        // 给大图表情设置属性
                        String bigNum = getBigJoyNameByPath(filePath);
                        if (!TextUtils.isEmpty(bigNum)) {
                            mTcpUpAsk.body.chatinfo.emoticonMark = "1";
                            mTcpUpAsk.body.chatinfo.emoticonName = bigNum;
                        }
                        ServiceManager.getInstance().sendPacket(mTcpUpAsk);
                    }
                }

            }

            @Override
            public void onError(String filePath, String errorMessage) {
                if (isGroupChat) {
                    // Group failure writes no database state; it converts the packet to a failure
                    // message and adds it to the group screen.
                    TcpDownFailure tcpDownFailure = ProtocolConvertBeanUtils.reBuildGroupUpBean2FailBean(mGroupTcpUpAsk);
                    ((GroupChatActivty) activity).addMessage(tcpDownFailure);
                } else {
                    // One-to-one failure marks both rows failed, then shows the message with a
                    // failed send state, an UNREAD read ack and the local image data.
                    DaoMsg.updateState(MyInfo.mMy.pin, mTcpUpAsk.id, EnumMessageSendStatus.MSG_FAILED.value());
                    DaoMsgList.updateState(MyInfo.mMy.pin, mTcpUpAsk.id, EnumMessageSendStatus.MSG_FAILED.value());
                    MessageShowBaseEntity.MsgState info = new MessageShowBaseEntity.MsgState(EnumMessageSendStatus.MSG_FAILED.value(), "sdk", EnumMessageDirection.SEND.value(), EnumMessageReadStatus.READ.value(), mTcpUpAsk.localUrl, mTcpUpAsk.localThumbnail, mTcpUpAsk.localThumbnailWidth, mTcpUpAsk.localThumbnailHeight, EnumReadAck.UNREAD.value());
                    ((ActivityChattingNew) activity).addNewMessageShow(mTcpUpAsk, info);
                }

                // The tracking event is sent for both group and one-to-one failures.
                updateLoadErrorEvent();
            }

            @Override
            public void onStart(String filePath, long totalSize) {
            }

            @Override
            public void onStop(String filePath) {
                // A stopped group upload does nothing; only one-to-one messages are marked failed
                // here.
                if (!isGroupChat) {
                    DaoMsg.updateState(MyInfo.mMy.pin, mTcpUpAsk.id, EnumMessageSendStatus.MSG_FAILED.value());
                    DaoMsgList.updateState(MyInfo.mMy.pin, mTcpUpAsk.id, EnumMessageSendStatus.MSG_FAILED.value());
                    MessageShowBaseEntity.MsgState info = new MessageShowBaseEntity.MsgState(EnumMessageSendStatus.MSG_FAILED.value(), "sdk", EnumMessageDirection.SEND.value(), EnumMessageReadStatus.READ.value(), mTcpUpAsk.localUrl, mTcpUpAsk.localThumbnail, mTcpUpAsk.localThumbnailWidth, mTcpUpAsk.localThumbnailHeight, EnumReadAck.UNREAD.value());
                    ((ActivityChattingNew) activity).addNewMessageShow(mTcpUpAsk, info);
                }

            }
        };
    }

    // 上传图片失败埋点
    final void updateLoadErrorEvent() {
        // Records a picture-failed tracking event, using the stored activity as context.
        JDMtaUtils.sendCommonData(activity, "DongdongChat_PictureFailed", "", "", ActivityChattingNew.class, "", "", "", "DongdongChat_Main", "");
    }

    /**
     * Sets the file on the shared uploader and then submits it; results come back only through the
     * listener set at construction.
     */
    public void upload(String filePath) {
        mTBitmapUploader.uploadFile(filePath);
        FileTaskExecutor.getInstance().execute(mTBitmapUploader);
    }

    /**
     * 获取图片的序号
     */
    public String getBigJoyNumByPath(String filePath) {
        // Empty path gives "" at once.
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }

        // Trace: "/a/ics_sdk_jd_joy_big_12.png" → last segment "ics_sdk_jd_joy_big_12.png" → last
        // "_" part "12.png" → text before the first dot, "12". Names without the prefix or the
        // ".png" ending give "". The result is not checked to be numeric here.
        String[] split = filePath.split("/");

        if (split != null && split.length > 0) {
            String fileNameString = split[split.length - 1];
            if (fileNameString.startsWith("ics_sdk_jd_joy_big_") && fileNameString.endsWith(".png")) {
                String[] fileNumString = fileNameString.split("_");

                if (fileNumString != null && fileNumString.length > 0) {
                    String fileName = fileNumString[fileNumString.length - 1];

                    String[] num = fileName.split("\\.");
                    if (num != null && num.length > 0) {
                        return num[0];
                    }
                }
            }
        }
        return "";
    }

    /**
     * 获取大图表情名称
     */
    public String getBigJoyNameByPath(String filePath) {

        // The number is 1-based over JOYNAMES (20 entries): "1" gives "微笑", while "0", "21" or
        // text that is not a number leaves num out of range and gives "".
        String numString = getBigJoyNumByPath(filePath);
        if (TextUtils.isEmpty(numString)) {
            return "";
        }

        int num = -1;
        try {
            num = Integer.parseInt(numString);
        } catch (Exception e) {
            LogUtils.e("getBigJoyNameByPath", e.toString());
        }

        if (num > 0 && num <= JOYNAMES.length) {
            return JOYNAMES[num - 1];
        }

        return "";
    }
}
