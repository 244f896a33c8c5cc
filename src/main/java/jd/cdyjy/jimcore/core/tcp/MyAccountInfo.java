package jd.cdyjy.jimcore.core.tcp;

import android.text.TextUtils;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.ics.utils.SharedPreferencesUtil;

/**
 * 本地保存的登录账户（pin、aid、pwd），登录成功时写入，自动重连时读出。
 * Kept in the shared preferences, so it outlives the core service and the process.
 */
public class MyAccountInfo {
    private static final String TAG = MyAccountInfo.class.getSimpleName();

    private static final String KEY_PIN = "core_account_pin";
    private static final String KEY_AID = "core_account_aid";
    private static final String KEY_PWD = "core_account_pwd";

    /**
     * @return the stored account, or null when no pin is stored
     */
    public static synchronized UserInfo get() {
        String pin = SharedPreferencesUtil.getString(KEY_PIN, "");
        if (TextUtils.isEmpty(pin)) {
            return null;
        }
        UserInfo user = new UserInfo();
        user.pin = pin;
        user.aid = SharedPreferencesUtil.getString(KEY_AID, "");
        user.pwd = SharedPreferencesUtil.getString(KEY_PWD, "");
        return user;
    }

    public static synchronized void put(UserInfo user) {
        LogUtils.d(TAG, "put() >>><<< user:" + user);
        if (user == null || TextUtils.isEmpty(user.pin)) {
            return;
        }
        SharedPreferencesUtil.putString(KEY_PIN, user.pin);
        SharedPreferencesUtil.putString(KEY_AID, user.aid == null ? "" : user.aid);
        SharedPreferencesUtil.putString(KEY_PWD, user.pwd == null ? "" : user.pwd);
    }

    /**
     * @return true when a stored account can log in again by itself (a pin with an aid or a pwd)
     */
    public static synchronized boolean hasMyInfo() {
        UserInfo user = get();
        return user != null && (!TextUtils.isEmpty(user.aid) || !TextUtils.isEmpty(user.pwd));
    }

    public static synchronized void clear() {
        LogUtils.d(TAG, "clear() >>><<<");
        SharedPreferencesUtil.remove(KEY_PIN);
        SharedPreferencesUtil.remove(KEY_AID);
        SharedPreferencesUtil.remove(KEY_PWD);
    }

    /**
     * 注销：保留 pin，清除登录凭证，之后不会再自动登录
     */
    public static synchronized void clearWithoutPin() {
        LogUtils.d(TAG, "clearWithoutPin() >>><<<");
        SharedPreferencesUtil.remove(KEY_AID);
        SharedPreferencesUtil.remove(KEY_PWD);
    }
}
