/*
 * Settings screen that loads four notification flags from AppSetting, shows them as on/off switch
 * images, and on each tap flips the flag, saves it as 1 or 0 and swaps the image. Clearing the
 * chat list, the chat history or the cache each opens a confirmation dialog from creatDialog. Only
 * its OK button runs the delete work, which targets the current user's pin, then sends a read-all
 * ack and rebuilds the local chat list. initView must run after the layouts are set, because every
 * lookup reads views from them.
 */
package com.jd.lib.icssdk.ui.activity;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.utils.DialogFactory;
import com.jd.lib.icssdk.utils.JdImSdkWrapper;
import com.jd.lib.icssdk.utils.voiceUtils.ToastUtil;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.core.utils.TelephoneUtils;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dao.DaoMsg;
import jd.cdyjy.jimcore.db.dao.DaoMsgList;
import jd.cdyjy.jimcore.ics.AppSetting;
import jd.cdyjy.jimcore.ics.msgcenter.MessageCenterConvertUtils;
import jd.cdyjy.jimcore.ics.utils.NetUtil;
import jd.cdyjy.jimcore.ics.utils.SharedPreferencesUtil;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.MessageFactory;

public class ActivitySetting extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag used by the lifecycle methods and by handleAllUnreadMsg.
     */
    private final String TAG = ActivitySetting.class.getSimpleName();
    private ImageView mIncomingMsgView;
    private ImageView mMsgDetailView;
    private ImageView mSoundView;
    private ImageView mVibrateView;
    private TextView mVersionCodeView;
    private TextView mClearChatHistoryView;
    private TextView mClearChatListView;
    private TextView mClearCacheView;

    /**
     * These fields mirror the stored AppSetting flags, and onClick keeps them in step. The
     * defaults here only hold until initView replaces them with stored values.
     */
    private boolean mIncomingMsgState = false;  //默认关闭
    private boolean mMsgDetailState = false;    //默认关闭
    private boolean mSoundState = true;
    private boolean mVibratorState = false;
    /**
     * Count of version-label taps toward the debug database copy. It lives on this instance, so a
     * new screen starts again at 0.
     */
    int mCountCopyDb = 0;

    /**
     * Callback for a confirmation dialog, run only after OK is pressed and the dialog is
     * dismissed.
     */
    interface OnDialogOkBtnClickListener {
        void onClick(View v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar and container layouts are set before initView so that its findViewById calls
        // find the views.
        setToolbar(R.layout.jd_ics_sdk_base_activity_toolbar);
        setContainer(R.layout.jd_ics_sdk_setting_activity);
        initView();
    }

    private void initView() {
        TextView centerView = findViewById(R.id.centerText);
        centerView.setText(R.string.jd_setting_title);
        centerView.setVisibility(View.VISIBLE);

        final ImageView leftView = findViewById(R.id.leftImage);
        leftView.setVisibility(View.VISIBLE);
        leftView.setOnClickListener(this);

        mVersionCodeView = findViewById(R.id.tv_setting_versioncode);
        // Label is the app's version name, then the fixed "-5.1-", then the stored
        // softPackageVersion string, or the given default when none is stored.
        mVersionCodeView.setText(TelephoneUtils.getVersionName(getApplicationContext()) + "-5.1-" +
                SharedPreferencesUtil.getString("softPackageVersion", "20180305_fortoim5SDK"));

        // In debuggable builds, tapping the version label more than ten times copies the database to the sdcard
        mVersionCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-debuggable builds return here before the counter changes, so it stays at 0.
                if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
                    return;
                }
                // The counter goes from 0 to 10 on ten taps; the eleventh tap copies the database
                // and resets to 0, so every copy after that takes eleven more taps.
                if (mCountCopyDb >= 10) {
                    mCountCopyDb = 0;
                    ToastUtil.showShortToast("Copy DB to sdcard");
                    DbHelper.getInstance().copyDBToSDcrad();
                } else {
                    mCountCopyDb++;
                }
            }
        });
        mIncomingMsgView = findViewById(R.id.iv_switch_newmessage_icon);
        mIncomingMsgView.setOnClickListener(this);
        mMsgDetailView = findViewById(R.id.iv_switch_messagemore_icon);
        mMsgDetailView.setOnClickListener(this);
        mSoundView = findViewById(R.id.iv_switch_sound_icon);
        mSoundView.setOnClickListener(this);
        mVibrateView = findViewById(R.id.iv_switch_vibration_icon);
        mVibrateView.setOnClickListener(this);
        mClearChatListView = findViewById(R.id.tv_setting_clear_recentchat);
        mClearChatListView.setOnClickListener(this);
        mClearChatHistoryView = findViewById(R.id.tv_setting_clear_all_chatmessage);
        mClearChatHistoryView.setOnClickListener(this);
        mClearCacheView = findViewById(R.id.tv_setting_clear_cache);
        mClearCacheView.setOnClickListener(this);

        // A switch shows on only when the stored value is exactly 1; any other value shows off and
        // is stored as 0 after its first toggle.
        mIncomingMsgState = AppSetting.getInst().getShowIncomingMsgFlag() == 1;
        mMsgDetailState = AppSetting.getInst().getShowMsgDetailFlag() == 1;
        mSoundState = AppSetting.getInst().getIncomingMsgSoundNotifyFlag() == 1;
        mVibratorState = AppSetting.getInst().getIncomingMsgVibratorNotifyFlag() == 1;
        mIncomingMsgView.setImageResource(mIncomingMsgState ? R.drawable.jd_ics_sdk_switch_on : R.drawable.jd_ics_sdk_switch_off);
        if (mSoundState) {
            mSoundView.setImageResource(R.drawable.jd_ics_sdk_switch_on);
        } else {
            mSoundView.setImageResource(R.drawable.jd_ics_sdk_switch_off);
        }
        if (mVibratorState) {
            mVibrateView.setImageResource(R.drawable.jd_ics_sdk_switch_on);
        } else {
            mVibrateView.setImageResource(R.drawable.jd_ics_sdk_switch_off);
        }
        if (mMsgDetailState) {
            mMsgDetailView.setImageResource(R.drawable.jd_ics_sdk_switch_on);
        } else {
            mMsgDetailView.setImageResource(R.drawable.jd_ics_sdk_switch_off);
        }

        // The clear-recent-chat row is hidden, though its click listener stays set.
        mClearChatListView.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        // Each id is checked in a separate if rather than else-if. The ids differ, so at most one
        // branch matches; finish() on the back arrow still falls through the remaining checks.
        int i = v.getId();
        if (i == R.id.leftImage) {
            finish();
        }
        if (v.getId() == R.id.tv_setting_clear_recentchat) {
            creatDialog(getResources().getString(R.string.jd_setting_clear_chatlist_notice), new OnDialogOkBtnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both deletes run even if the first fails. A -1 from either one shows the
                    // failure toast and skips the ack and the chat-list refresh.
                    int deleteChatListRet = DaoMsgList.deleteChatList(MyInfo.mMy.pin);
                    int deleteMsgRet = DaoMsg.deleteMsgByPin(MyInfo.mMy.pin);
                    if (deleteChatListRet == -1 || deleteMsgRet == -1) {
                        ToastUtil.showShortToast(R.string.jd_setting_clear_chatlist_fail);
                    } else {
                        //未读置为0
                        handleAllUnreadMsg();
                        ToastUtil.showShortToast(R.string.jd_setting_clear_chatlist_success);
                        MessageCenterConvertUtils.handleLocalChatList(MyInfo.mMy.pin);
                    }
                }
            });
        }

        if (v.getId() == R.id.tv_setting_clear_all_chatmessage) {
            creatDialog(getResources().getString(R.string.jd_setting_clear_history_notice), new OnDialogOkBtnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same shape as the chat-list branch, but the conversation rows are passed to
                    // deleteContent with an empty string instead of being deleted; a -1 from
                    // either call counts as failure.
                    int deleteMsgRet = DaoMsg.deleteMsgByPin(MyInfo.mMy.pin);
                    int unreadCountRet = DaoMsgList.deleteContent(MyInfo.mMy.pin, "");
                    if (deleteMsgRet == -1 || unreadCountRet == -1) {
                        ToastUtil.showShortToast(R.string.jd_setting_clear_history_fail);
                    } else {
                        //未读置为0
                        handleAllUnreadMsg();
                        ToastUtil.showShortToast(R.string.jd_setting_clear_history_success);
                        MessageCenterConvertUtils.handleLocalChatList(MyInfo.mMy.pin);
                    }
                }
            });
        }

        if (v.getId() == R.id.tv_setting_clear_cache) {
            creatDialog(getResources().getString(R.string.jd_setting_clear_cache_notice), new OnDialogOkBtnClickListener() {
                @Override
                public void onClick(View v) {
                    // No result is checked, so the success toast always follows.
                    JdImSdkWrapper.clearCache();
                    ToastUtil.showShortToast(R.string.jd_setting_clear_cache_success);
                }
            });
        }

        if (v.getId() == R.id.iv_switch_newmessage_icon) {
            // Toggle, persist, then redraw; the field and the stored flag change together so they
            // stay equal.
            mIncomingMsgState = !mIncomingMsgState;
            AppSetting.getInst().setShowIncomingMsgFlag(mIncomingMsgState ? 1 : 0);
            mIncomingMsgView.setImageResource(mIncomingMsgState ? R.drawable.jd_ics_sdk_switch_on : R.drawable.jd_ics_sdk_switch_off);
        }
        if (v.getId() == R.id.iv_switch_sound_icon) {
            mSoundState = !mSoundState;
            AppSetting.getInst().setIncomingMsgSoundNotifyFlag(mSoundState ? 1 : 0);
            mSoundView.setImageResource(mSoundState ? R.drawable.jd_ics_sdk_switch_on : R.drawable.jd_ics_sdk_switch_off);
        }
        if (v.getId() == R.id.iv_switch_vibration_icon) {
            // Same toggle as the sound switch, written out with if/else.
            if (mVibratorState) {
                mVibratorState = false;
            } else {
                mVibratorState = true;
            }
            if (mVibratorState) {
                AppSetting.getInst().setIncomingMsgVibratorNotifyFlag(1);
                mVibrateView.setImageResource(R.drawable.jd_ics_sdk_switch_on);
            } else {
                AppSetting.getInst().setIncomingMsgVibratorNotifyFlag(0);
                mVibrateView.setImageResource(R.drawable.jd_ics_sdk_switch_off);
            }
        }
        if (v.getId() == R.id.iv_switch_messagemore_icon) {
            // Same toggle and persist step for the message-detail switch.
            if (mMsgDetailState) {
                mMsgDetailState = false;
            } else {
                mMsgDetailState = true;
            }
            if (mMsgDetailState) {
                AppSetting.getInst().setShowMsgDetailFlag(1);
                mMsgDetailView.setImageResource(R.drawable.jd_ics_sdk_switch_on);
            } else {
                AppSetting.getInst().setShowMsgDetailFlag(0);
                mMsgDetailView.setImageResource(R.drawable.jd_ics_sdk_switch_off);
            }
        }
    }

    @Override
    protected void onResume() {
        LogUtils.d(TAG, "onResume() >>>");
        super.onResume();
    }

    @Override
    protected void onPause() {
        LogUtils.d(TAG, "onPause() >>>");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LogUtils.d(TAG, "onDestroy() >>>");
        super.onDestroy();
    }

    private void creatDialog(String value, final OnDialogOkBtnClickListener listener) {
        // Touching outside the dialog cancels it without calling the listener, the same as the
        // Cancel button.
        final Dialog dialog = DialogFactory.creatRequestDialog(this, R.layout.jd_ics_sdk_common_ok_cancel_dialog);
        dialog.setCanceledOnTouchOutside(true);
        TextView txt = dialog.findViewById(R.id.jd_ics_sdk_dialog_title);
        txt.setText(value);
        Button btnOk = dialog.findViewById(R.id.jd_ics_sdk_dialog_ok_btn);
        Button btnCancel = dialog.findViewById(R.id.jd_ics_sdk_dialog_cancel_btn);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, then the listener runs; with a null listener OK only
                // closes it.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // show() returns at once; the work happens later in the button listeners.
        dialog.show();
    }

    /**
     * 发送ACK已读给服务器
     */
    final void handleAllUnreadMsg() {
        try {
            // Builds one read-all ack from the current user's info. It is sent only when the
            // network is available; otherwise nothing is sent or queued here. Any exception is
            // logged so that a clear action that already succeeded does not crash the screen.
            BaseMessage baseMessage = MessageFactory.createUpReadAllAckMsg(MyInfo.mMy);
            if (NetUtil.isNetworkAvailable()) {
                ServiceManager.getInstance().sendPacket(baseMessage);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "------ exception: ", e);
        }
    }
}
