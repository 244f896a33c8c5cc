/*
 * Static state for the signed-in user and the screens. loadMyInfo fills mMy lazily from the stored
 * account, and reset sets it to null together with the @me rule; loadMySetting only logs.
 * setChattingSession and clearChattingSession write the open session's key and type together under
 * the class lock, though a reader fetches them with two separate calls.
 */
package jd.cdyjy.jimcore.core.ipc_global;

import android.text.TextUtils;

import jd.cdyjy.jimcore.core.tcp.MyAccountInfo;
import jd.cdyjy.jimcore.core.tcp.UserInfo;
import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * 当前用户的全局信息：登录用户、@我的匹配规则、主界面是否显示、当前打开的会话。
 * Core and screens run in one process and share these statics.
 */
public class MyInfo {
    private static final String TAG = MyInfo.class.getSimpleName();

    /**
     * 当前用户
     */
    public static volatile UserInfo mMy;
    /**
     * 群聊中匹配 @我 的正则
     */
    public static String mRuleATME;
    /**
     * 主界面（聊天页）是否正在显示
     */
    public static volatile boolean mMainUiShowing = false;

    private static String mChattingSessionKey;
    private static String mChattingSessionType;

    /**
     * All state is static; this instance only lets the non-static reset() be reached through
     * getInstance().
     */
    private static final MyInfo sInstance = new MyInfo();

    public static MyInfo getInstance() {
        return sInstance;
    }

    /**
     * 界面端从本地账户恢复当前用户（当前用户已存在时保持不变）
     */
    public static void loadMyInfo() {
        // Reloads when no user is set or its pin is empty; if MyAccountInfo.get() returns null,
        // mMy keeps its old value, so it can stay null.
        if (mMy == null || TextUtils.isEmpty(mMy.pin)) {
            UserInfo user = MyAccountInfo.get();
            if (user != null) {
                mMy = user;
            }
        }
        LogUtils.d(TAG, "loadMyInfo() >>><<< mMy:" + mMy);
    }

    /**
     * 登录前加载当前用户的设置。核心不保存用户设置（通知与功能开关由 AppSetting 管理），
     * 这里只保证当前用户已就位。
     */
    public static void loadMySetting() {
        LogUtils.d(TAG, "loadMySetting() >>><<< mMy:" + mMy);
    }

    /**
     * 记录当前打开的会话（界面通过 openSessionDlg 告诉核心），null 表示没有打开的会话
     */
    public static synchronized void setChattingSession(String key, String type) {
        mChattingSessionKey = key;
        mChattingSessionType = type;
    }

    public static synchronized String getChattingSessionKey() {
        return mChattingSessionKey;
    }

    public static synchronized String getChattingSessionType() {
        return mChattingSessionType;
    }

    public static synchronized void clearChattingSession() {
        mChattingSessionKey = null;
        mChattingSessionType = null;
    }

    /**
     * 被踢下线时重置本地登录状态：当前用户、@我规则与打开的会话
     */
    public void reset() {
        LogUtils.d(TAG, "reset() >>><<<");
        // With mMy null, the next loadMyInfo reads the stored account again.
        mMy = null;
        mRuleATME = null;
        clearChattingSession();
    }
}
