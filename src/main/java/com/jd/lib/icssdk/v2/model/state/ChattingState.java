package com.jd.lib.icssdk.v2.model.state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.jd.lib.icssdk.v2.common.ChattingEvent;
import com.jd.lib.icssdk.v2.model.entity.AssociateInputEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import jd.cdyjy.jimcore.core.tcp.UserInfo;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.ics.IpcTransferObject;
import jd.cdyjy.jimcore.tcp.protocol.ProtocolConvertBeanUtils;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownGetChatInfo;

/**
 * State of one native chat screen, shared by ActivityChattingNew, its presenter, interactor and
 * row views. It is Parcelable so the settings screen can get the vender part of it.
 */
public class ChattingState implements Parcelable {

    private static final String TAG = "ChattingState";

    // 会话校验状态
    public static final int CHATTING_STATE_NORMAL = 0;
    public static final int CHATTING_STATE_ORDER_VERIFY = 1;
    public static final int CHATTING_STATE_CLIENT_VERIFY = 2;
    // 校验码请求的类型
    public static final int TYPE_CHAT_ORDER_VERIFY = 1;
    public static final int TYPE_CHAT_CLIENT_VERIFY = 2;

    /**
     * Verify state of the chat: CHATTING_STATE_NORMAL, or one of the verify states while a verify
     * code is asked for. A successful verify-code answer of the matching type sets it back to normal.
     */
    public static int sChattingStatus = CHATTING_STATE_NORMAL;

    /**
     * Id of this screen in ChattingEvent.event_id; events with another id are not for it.
     */
    public String EVENT_ID = UUID.randomUUID().toString();

    /** Token handed to the host's video recorder. */
    public String TOKEN_VIDEO;

    // 用户与入口参数
    public UserInfo mUser;
    public Bundle mBundle;
    public IpcTransferObject mIpcTransferObject;
    public String mFrom;
    public String mContent;
    public String mEntry;
    public String mGroupId;
    public String mVenderId;
    public String mOrderId;
    public String mPid;
    public String mVenderAppId;
    public String mSessionType;
    public String mVenderAvatar;
    public String mVenderName;
    public String mVenderLabel;
    public String mCilentVisitor;
    /** Negative means no dispute. */
    public int disputeId = -1;

    // get_chat_info 的结果
    public TcpDownGetChatInfo mGetChatInfo;
    public String mChatInfoUuid;
    /** get_chat_info request id to whether its answer should send the greeting. */
    public HashMap<String, Boolean> mChatinfoIdSayHello = new HashMap<>();
    public String mUserType;
    public String mUserClass;
    public String mSessionFirst;
    public String mVenderShop;
    public int mVenderType;
    public String mShop;
    public String mShopName;
    public String mShopedVenderId;
    public String mJimiAvatar;
    public String mJimiName;
    public String mJimiSource;
    public String mWaiterAvatar;
    public String mWaiterName;
    public String mWaiterStar;
    public String mWaiterServed;
    // http getChatInfo 的结果
    public String mUserAvatar;
    public String mVenderAvatarNew;
    public String mVenderNameNew;
    public String mJimiAvatarNew;
    /** Chat info from the entry (entry, groupId, venderId, orderId, pid, proVer, appId). */
    public HashMap<String, String> mOldChatInfo = new HashMap<>();
    /** Chat info sent with every message: the entry's merged with what the server adds. */
    public HashMap<String, String> mNewChatInfo = new HashMap<>();
    public FirstChatMessageAck mFirstChatMessageAck = new FirstChatMessageAck();
    public ChattingEvent.SwitchConfig switchConfig;

    // 流程标志
    public boolean mIsFirstEntry = true;
    public boolean mIsInitData;
    public boolean mIsForeground;
    public boolean mIsGetChatInfoByAuth;
    public boolean mIsHttpMobileGatewa;
    public boolean mIsFailHttpGetChatInfo;
    public boolean mIsSendHello;
    public boolean mIsReadCache;
    public boolean mIsLeaveWord;
    public boolean isLeaveWordToStartAsk;
    /** Ask before playing a video when not on wifi. */
    public boolean mIsOnlyWifiLoad = true;
    public int requestChatInfoHttpCount;

    // 消息列表
    public String mLastUUidToLocal;
    public String mLastUUidToServer;
    public long mLastTimestamp;
    public String mLastMsgId;
    public int newMsgNumber;
    public int firstItemVisiblePosition;
    /** Row to scroll to; negative scrolls nowhere. */
    public int mPosition = -1;
    public boolean imageInLeft;
    public String tempDeleteMsgUUid;
    public String callNumber;
    /** Show sent messages as read or unread. */
    public boolean showUnreadStatus;
    public boolean hasRequestUnReadMsgStatus;
    public List<String> unReadMsgIdFromLocal = new ArrayList<>();

    // 输入联想与快捷入口
    public boolean isAssociateInputOpen = true;
    public String userInputAssociateContent;
    public List<AssociateInputEntity.PromptList> mAssociateInputEntityList = new ArrayList<>();
    /** 0 vender quick entries shown, 1 robot quick entries shown. */
    public int quickEntryFlag;
    public boolean isQuickEntryHidden;
    public int usableHeightPrevious;

    public ChattingState(UserInfo user) {
        mUser = user;
    }

    public void setUserInfo(UserInfo user) {
        mUser = user;
    }

    /**
     * Takes the chat parameters from the IpcTransferObject under "mIpcTransferObject" and puts the
     * entry part into mOldChatInfo, then merges it into mNewChatInfo. A null bundle changes
     * nothing. mUser must be set; its pin becomes the transfer object's pin.
     */
    public void setIpcTransferObject(Bundle bundle) {
        if (bundle == null) {
            LogUtils.d(TAG, "setIpcTransferObject():  bundle is null");
            return;
        }
        try {
            mBundle = bundle;
            mIpcTransferObject = bundle.getParcelable("mIpcTransferObject");
            if (mIpcTransferObject != null) {
                if (mUser != null) {
                    mUser.pin = mIpcTransferObject.pin;
                }
                mFrom = mIpcTransferObject.from;
                IpcTransferObject.UnifiedEntry unifiedEntry = mIpcTransferObject.body;
                if (unifiedEntry != null) {
                    mContent = unifiedEntry.content;
                    mEntry = unifiedEntry.entry;
                    mGroupId = unifiedEntry.groupId;
                    mVenderId = unifiedEntry.venderId;
                    mOrderId = unifiedEntry.orderId;
                    mPid = unifiedEntry.pid;
                    mVenderAppId = unifiedEntry.appId;
                    mSessionType = unifiedEntry.sessionType;
                    mVenderAvatar = unifiedEntry.avatar;
                    mVenderName = unifiedEntry.venderName;
                    mVenderLabel = unifiedEntry.venderLabel;
                }
            }
            mOldChatInfo.put("entry", mEntry);
            mOldChatInfo.put("groupId", mGroupId);
            mOldChatInfo.put("venderId", mVenderId);
            mOldChatInfo.put("orderId", mOrderId);
            mOldChatInfo.put("pid", mPid);
            mOldChatInfo.put("proVer", "smart_android_8.0.0");
            mOldChatInfo.put("appId", mVenderAppId);
            mNewChatInfo = (HashMap<String, String>) ProtocolConvertBeanUtils.mergeMap(mOldChatInfo, mNewChatInfo);
        } catch (Exception e) {
            LogUtils.e(TAG, "setIpcTransferObject(): ", e);
        }
    }

    // Parcelable: the user, the entry and the vender fields.

    protected ChattingState(Parcel in) {
        EVENT_ID = in.readString();
        mUser = in.readParcelable(UserInfo.class.getClassLoader());
        mIpcTransferObject = in.readParcelable(IpcTransferObject.class.getClassLoader());
        mFrom = in.readString();
        mEntry = in.readString();
        mGroupId = in.readString();
        mVenderId = in.readString();
        mOrderId = in.readString();
        mPid = in.readString();
        mVenderAppId = in.readString();
        mSessionType = in.readString();
        mVenderAvatar = in.readString();
        mVenderName = in.readString();
        mVenderLabel = in.readString();
        mVenderType = in.readInt();
        mShopedVenderId = in.readString();
        mShopName = in.readString();
        mVenderNameNew = in.readString();
        mVenderAvatarNew = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(EVENT_ID);
        dest.writeParcelable(mUser, flags);
        dest.writeParcelable(mIpcTransferObject, flags);
        dest.writeString(mFrom);
        dest.writeString(mEntry);
        dest.writeString(mGroupId);
        dest.writeString(mVenderId);
        dest.writeString(mOrderId);
        dest.writeString(mPid);
        dest.writeString(mVenderAppId);
        dest.writeString(mSessionType);
        dest.writeString(mVenderAvatar);
        dest.writeString(mVenderName);
        dest.writeString(mVenderLabel);
        dest.writeInt(mVenderType);
        dest.writeString(mShopedVenderId);
        dest.writeString(mShopName);
        dest.writeString(mVenderNameNew);
        dest.writeString(mVenderAvatarNew);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChattingState> CREATOR = new Creator<ChattingState>() {
        @Override
        public ChattingState createFromParcel(Parcel in) {
            return new ChattingState(in);
        }

        @Override
        public ChattingState[] newArray(int size) {
            return new ChattingState[size];
        }
    };
}
