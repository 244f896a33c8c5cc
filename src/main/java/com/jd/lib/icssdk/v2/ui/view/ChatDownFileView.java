/*
 * Renders a downloaded-file chat message as a card showing the file name, size and type icon, the
 * sender avatar, and an optional time and nickname, and it tracks the file's download progress.
 * update copies the message body into a shared DownloadParam and queues an UpdateFileInfoRunnable,
 * built on that same object, on an IO pool. EventBus delivers DownloadParam objects to
 * onEventMainThread, which matches them by URL and redraws the icon's progress. Tapping the card
 * either starts a download screen or opens the local file, asking for storage permission first
 * where needed. A long press shows a pop-up whose delete entry posts a delete event for the stored
 * packet. init must run before update, because update writes to the views that init looks up.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.utils.DownloadParam;
import com.jd.lib.icssdk.utils.FileUtils;
import com.jd.lib.icssdk.utils.OpenFileUtils;
import com.jd.lib.icssdk.utils.PermissionsUtil;
import com.jd.lib.icssdk.utils.UpdateFileInfoRunnable;
import com.jd.lib.icssdk.v2.common.ChattingEvent;
import com.jd.lib.icssdk.v2.common.MessageShowUitl;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownFileEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.ui.view.selectabletext.OperationItem;
import com.jd.lib.icssdk.v2.ui.view.selectabletext.OperationView;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.common.utils.JDImageUtils;
import com.weltetia.jdsdk.mta.JDMtaUtils;
import com.weltetia.sdk.jdtoast.ToastUtils;
import com.weltetia.sdk.oklog.OKLog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.ics.AppSetting;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.TcpChatMessageBody;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;

public class ChatDownFileView extends ConstraintLayout implements View.OnClickListener, View.OnLongClickListener, IChatView<ChatDownFileEntity>, OperationView.OperationItemClickListener {
    private static final String TAG = "ChatDownFileView";

    /**
     * Set in init; it supplies the values for the avatar lookup, the shop ids for navigation and
     * the vendor id for analytics.
     */
    private ChattingState mChattingState = null;
    private TextView mFileSizeLabel = null;
    private TextView mFileNameLabel = null;
    private TextView mTimeLabel = null;
    private TextView mNickNameLabel = null;
    private ProgressImageView mFileIconImage = null;
    private SimpleDraweeView mAvatarImage = null;
    private String mAvatarUrl = null;
    private View mFileBackgroundImage = null;
    private CardPopWindow mCardPopWindow = null;
    private final JDDisplayImageOptions mOption = new JDDisplayImageOptions();
    /**
     * Filled only in init, so when the delete switch is off it stays empty and the long-press
     * pop-up has no entries.
     */
    private final List<OperationItem> mOperationList = new ArrayList<>();

    /**
     * Packet of the last entity that passed the check in update, used as the target of the delete
     * event; a rejected entity leaves the previous packet in place.
     */
    private BaseMessage mPacket;

    public ChatDownFileView(Context context) { super(context); }

    @Override
    public void update(ChatDownFileEntity data) {
        // The reset runs before the validity check, so even a rejected entity clears the previous
        // message's download values.
        mParam.reset();
        // Only a TcpDownAnswer with a non-null body can be shown; anything else is logged and the
        // views keep whatever they showed before.
        if (!(data != null
                && data.packet != null
                && data.packet instanceof TcpDownAnswer
                && ((TcpDownAnswer) data.packet).body != null)) {
            OKLog.e(TAG, "Data error. MessageShowBaseEntity=" + data);
            return;
        }

        mPacket = data.packet;

        if (data.localState.need2ShowDownNickName) {
            mNickNameLabel.setText(data.localState.showDownNickName);
            mNickNameLabel.setVisibility(View.VISIBLE);
        } else {
            mNickNameLabel.setVisibility(View.GONE);
        }

        if (data.localState.showTime) {
            mTimeLabel.setVisibility(View.VISIBLE);
            mTimeLabel.setText(MessageShowUitl.getNewChatTime(data.packet.timestamp));
        } else {
            mTimeLabel.setVisibility(View.GONE);
        }

        // 1.通过Avatar获取Logo.
        mAvatarUrl = MessageShowUitl.getVenderAvatar(mChattingState, data.packet == null ? "" : data.packet.from.clientType);
        // 2.设置默认图片.
        mOption.showImageOnFail(R.drawable.service_head_portrait_icon);
        mOption.showImageForEmptyUri(getResources().getDrawable(R.drawable.service_head_portrait_icon));
        // 3.填充Logo图片.
        JDImageUtils.displayImage(mAvatarUrl, mAvatarImage, mOption);
        // This cast cannot fail here because the check at the top already required a
        // TcpDownAnswer.
        final TcpChatMessageBody body = ((TcpDownAnswer) data.packet).body;
        // 4.填充附件信息
        updateFileMessageShow(body);
        OKLog.e(TAG, body);
        // 5.更新数据状态.
        mParam.filename = body.name;
        mParam.fileSize = body.size;
        mParam.fileType = body.fileType;
        mParam.setUrl(body.url);
        // The runnable was built with this same mParam object, so it sees the values just written;
        // it runs on the IO pool, not on the UI thread.
        UpdateFileInfoRunnable.IOThreadPool.execute(mUpdateRunnable);
    }

    private void updateFileMessageShow(TcpChatMessageBody body) {
        // 1.设置附件名称.
        mFileNameLabel.setText(body.name);
        // 2.设置附件大小.
        mFileSizeLabel.setText(FileUtils.formatFileSize(body.size));
        // 3.设置附件图标.
        mFileIconImage.setImageResource(FileUtils.getFileImageResId(body.fileType));
    }

    @Override
    public void init(ChattingState chattingSate) {
        // Registration makes onEventMainThread receive DownloadParam events; onDetachedFromWindow
        // removes it and onAttachedToWindow adds it back.
        EventBus.getDefault().register(this);

        mChattingState = chattingSate;

        LayoutInflater.from(getContext()).inflate(R.layout.jd_ics_sdk_chat_down_file_view, this);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mTimeLabel = (TextView) findViewById(R.id.tv_chat_time);

        mNickNameLabel = (TextView) findViewById(R.id.tv_chat_nick_name);

        mAvatarImage = (SimpleDraweeView) findViewById(R.id.iv_chat_user);

        mFileBackgroundImage = this.findViewById(R.id.iv_file_background);

        mFileNameLabel = (TextView) this.findViewById(R.id.tv_file_name);

        mFileSizeLabel = (TextView) this.findViewById(R.id.tv_file_size);

        mFileIconImage = (ProgressImageView)this.findViewById(R.id.iv_file_icon);

        mFileBackgroundImage.setOnClickListener(this);

        mFileBackgroundImage.setOnLongClickListener(this);

        mAvatarImage.setOnClickListener(this);

        // The delete entry is added only when the app setting equals "1"; its action code 7 is the
        // value onOperationClick checks for.
        if (TextUtils.equals(AppSetting.getInst().getSingleMsgDeleteSwitch(), "1")) {
            OperationItem item = new OperationItem();
            item.action = 7;
            item.name = getContext().getString(R.string.delete);
            mOperationList.add(item);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Because init already registered, the first attach skips this block; it runs only after a
        // detach has unregistered the view, and it then also queues the refresh runnable again for
        // the current mParam.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            UpdateFileInfoRunnable.IOThreadPool.execute(mUpdateRunnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_file_background) {
            // The app downloads only when the size is positive and no local file exists; otherwise
            // it opens the file. With a size of 0, for example, the first branch is skipped, and
            // an empty file is created at the path if none exists before the open step.
            if (mParam.fileSize > 0 && !FileUtils.isFileExist(mParam.getFilePath())) {
                Bundle bundle = new Bundle();
                // These bundle keys pass the current mParam values to the download screen started
                // below.
                bundle.putString("FILE_NAME", mParam.filename);
                bundle.putLong("FILE_SIZE", mParam.fileSize);
                bundle.putString("FILE_TYPE", mParam.fileType);
                bundle.putString("FILE_URL", mParam.getUrl());
                UIHelper.startDownloadActivity(getContext(), bundle);
            } else {
                final File tempFile = new File(mParam.getFilePath());
                try {
                    if (!tempFile.exists()) {
                        tempFile.createNewFile();
                    }
                } catch (IOException e) {
                    // A failed create is only logged, and openFile still runs.
                    OKLog.e(TAG, e.getMessage());
                }
                openFile();
            }
        } else if (id == R.id.iv_chat_user) {
            // An avatar tap opens the shop page and records an analytics click with the vendor id.
            UIHelper.gotoShopPage(getContext(), mChattingState.mShopedVenderId);
            //商家头像点击
            JDMtaUtils.onClickWithPageId(getContext(), "DongdongChat_MerchantAvatar", null, "", mChattingState.mVenderId, "DongdongChat_Main");
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // The pop-up is built on the first long press and reused after that; it shares
        // mOperationList as it stood at that moment.
        if (mCardPopWindow == null) {
            mCardPopWindow = new CardPopWindow(getContext(), mOperationList);
            mCardPopWindow.setOperationClickListener(this);
        }
        mCardPopWindow.show(mFileBackgroundImage);
        // Returning true consumes the long press, so the card's click handler does not also run.
        return true;
    }

    @Override
    public void onOperationClick(OperationItem item) {
        if (item != null) {
            // 本地删除当前消息
            if (item.action == 7 && item.isDelete) {
                if (mCardPopWindow != null && mCardPopWindow.isShowing()) {
                    mCardPopWindow.dismiss();
                }
                ChattingEvent event = new ChattingEvent.Builder()
                        .type("event_delete_single_msg")
                        .packetId(mPacket)
                        .build();
                EventBus.getDefault().post(event);
            }else if(8==item.action){
                //删除点击
                JDMtaUtils.onClickWithPageId(getContext(), "DongdongChat_LongPressOptions", null, "删除", mChattingState.mVenderId, "DongdongChat_Main");
            }
        }
    }

    final DownloadParam mParam = new DownloadParam();
    private final UpdateFileInfoRunnable mUpdateRunnable = new UpdateFileInfoRunnable(mParam);

    /**
     * EventBus calls this on the main thread for every posted DownloadParam. Events with any other
     * URL are ignored, so several file cards can listen at the same time.
     */
    public void onEventMainThread(DownloadParam param) {
        if (param != null && TextUtils.equals(param.getUrl(), mParam.getUrl())) {
            final boolean hasError = !TextUtils.isEmpty(param.error);
            if (hasError) {
                ToastUtils.shortToast(getContext(),param.error);
            }
            // Progress is the downloaded fraction: 512 of 2048 bytes gives 0.25. It is forced to 1
            // when the download is done, when the size is zero or negative, and also when the
            // fraction is exactly 0, so a download that has not started gives the icon 1 rather
            // than 0.
            float progress = 0;
            if (param.fileSize > 0) {
                progress = (float)param.progress/(float)param.fileSize;
            }
            if (param.done || param.fileSize <= 0 || progress==0) {
                progress = 1;
            }
            OKLog.e(TAG, "progress = " + progress + "\nfileSize = " + param.fileSize + "\ndone = " + param.done );
            mFileIconImage.setProgress(progress);
        }
    }

    /**
     * When isMNC reports true and write storage permission is missing, the listener is set before
     * the request so that the result either opens the file or shows a denial toast; the request
     * uses code 2.
     */
    private void openFile(){
        //Android6.0以上，打开文件前判断用户SD卡权限有没有打开，如果没有打开则申请SD卡权限。
        if (PermissionsUtil.getInstance().isMNC() && !PermissionsUtil.getInstance().hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            //提示用户打开存储卡权限
            PermissionsUtil.getInstance().setonRequestPermissionsListener(new PermissionsUtil.OnRequestPermissionsListener() {
                @Override
                public void onRequestPermissionsSuccess() {
                    OpenFileUtils.openFile(getContext(), mParam.getFilePath());
                }

                @Override
                public void onRequestPermissionsFailured() {
                    ToastUtils.shortToast(getContext(),R.string.icssdk_sdcard_storage_permission_denied);
                }
            });
            // The request is made only when the context is an Activity; with any other context
            // nothing further happens and the file is not opened.
            if (getContext() instanceof Activity) {
                PermissionsUtil.getInstance().requestPermission((Activity) getContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        2,
                        getContext());
            }
        } else { //不需要申请权限
            // When no request is needed, the file at mParam's path is opened directly.
            OpenFileUtils.openFile(getContext(), mParam.getFilePath());
        }
    }
}
