/*
 * Holds the mutable view state of one group chat screen and lets it travel as a Parcelable.
 * setIpcTransferObject unpacks an incoming Bundle to fill in the user pin, the group id and the
 * vender id, and also publishes the group id to the static GroupInfo.gid. writeToParcel and the
 * Parcel constructor carry only nine fields, so flags such as canScrollToEnd, hotBarStatus or
 * isManager return to their initial values after unparceling.
 */
package com.jd.lib.icssdk.groupchat.model.state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.weltetia.common.utils.UserUtil;

import java.util.HashSet;

import jd.cdyjy.jimcore.core.ipc_global.GroupInfo;
import jd.cdyjy.jimcore.core.tcp.UserInfo;
import jd.cdyjy.jimcore.ics.IpcTransferObject;

/**
 * 群聊天页面状态数据
 *
 */
public class GroupChattingState implements Parcelable {
    /// 当前用户
    public UserInfo mUser;
    /// IPC interface Bundle with IpcTransferObject
    public Bundle mBundle;
    /// IPC interface
    public IpcTransferObject mIpcTransferObject;
    /// 是否群聊第一次入页面
    public boolean mIsFirstEntry = true;
    /// 是否已经请求过数据
    public boolean mIsInitData = false;
    /// vender Id
    public String mVenderId;
    /// 群id
    public String gid;
    public int distanceY = 0;
    /// 启用http协议
    public boolean mIsHttpMobileGatewa = false;
    /**
     * 是否允许自动滚动到最底部
     * <p>
     * true 允许
     */
    public boolean canScrollToEnd = true;

    /**
     * 当前app是否在前台
     */
    public boolean isForGroud;  // 是否在前台
    /**
     * 是否是Auth 接口拿到的数据
     */
    public boolean mIsGetChatInfoByAuth;

    public String groupId;

    public int usableHeightPrevious;  //  定义一个变量，来存储上一次触发的View的高度

    public String jump2HotOrQa = "0";

    //需要获取成员信息的pin
    public HashSet<String> need2GetMemberInfoPin = new HashSet<>();

    public boolean canShowMsg = false;

    //hotbar的问答状态，1展开  2收起
    public String hotBarStatus = "2";
    public String currentHotBarMsgId = "";
    public boolean hotCheckState = false;
    public boolean isFirstInitPullData = true;
    public boolean hasLoadFirstPullData = false;
    /// 当前用户在群中是否为管理员，1 是
    public int isManager;

    public GroupChattingState(UserInfo user) {
        mUser = user;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a change on one side alone
     * would shift every later value. Booleans come back as byte != 0, and the field initializers
     * still run first.
     */
    protected GroupChattingState(Parcel in) {
        mBundle = in.readBundle();
        mUser = in.readParcelable(UserInfo.class.getClassLoader());
        mIpcTransferObject = in.readParcelable(IpcTransferObject.class.getClassLoader());
        mIsFirstEntry = in.readByte() != 0;
        mIsInitData = in.readByte() != 0;
        mVenderId = in.readString();
        gid = in.readString();
        mIsHttpMobileGatewa = in.readByte() != 0;
        mIsGetChatInfoByAuth = in.readByte() != 0;
    }

    public static final Creator<GroupChattingState> CREATOR = new Creator<GroupChattingState>() {
        @Override
        public GroupChattingState createFromParcel(Parcel in) {
            return new GroupChattingState(in);
        }

        @Override
        public GroupChattingState[] newArray(int size) {
            return new GroupChattingState[size];
        }
    };

    public void setUserInfo(UserInfo userInfo) {
        mUser = userInfo;
    }

    /**
     * mUser must be non-null before this call, because the pin is stored into it. With a null
     * mUser, mBundle and mIpcTransferObject are still assigned, but the exception is swallowed
     * below and gid and mVenderId stay unchanged.
     */
    public void setIpcTransferObject(Bundle bundle) {
        try {
            if (bundle != null) {
                mBundle = bundle;

                mIpcTransferObject = bundle.getParcelable("mIpcTransferObject");
                if (mIpcTransferObject != null) {
                    // TextUtils.isEmpty is true for both null and "", so either case falls back to
                    // the pin of the logged-in user.
                    if (mIpcTransferObject.pin != null && !TextUtils.isEmpty(mIpcTransferObject.pin)) {
                        mUser.pin = mIpcTransferObject.pin;
                    } else {
                        mUser.pin = UserUtil.getWJLoginHelper().getPin();
                    }
                    // When body and msgCenterParam are both present, their groupId wins over the
                    // top-level gid.
                    if (mIpcTransferObject.body != null && mIpcTransferObject.body.msgCenterParam != null) {
                        gid = mIpcTransferObject.body.msgCenterParam.groupId;
                    } else {
                        gid = mIpcTransferObject.gid;
                    }
                    // This is a process-wide static, and it is overwritten even when gid ends up
                    // null.
                    GroupInfo.gid = gid;
                    if (mIpcTransferObject.body != null) {
                        mVenderId = mIpcTransferObject.body.venderId;
                    }
                }
            }
        } catch (Exception e) {
            //ignore
        }


    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor above.
        dest.writeBundle(mBundle);
        dest.writeParcelable(mUser, flags);
        dest.writeParcelable(mIpcTransferObject, flags);
        dest.writeByte((byte) (mIsFirstEntry ? 1 : 0));
        dest.writeByte((byte) (mIsInitData ? 1 : 0));
        dest.writeString(mVenderId);
        dest.writeString(gid);
        dest.writeByte((byte) (mIsHttpMobileGatewa ? 1 : 0));
        dest.writeByte((byte) (mIsGetChatInfoByAuth ? 1 : 0));
    }
}
