package jd.cdyjy.jimcore.ics;

import android.content.Context;
import android.content.SharedPreferences;

import jd.cdyjy.jimcore.App;

/**
 * 用户设置与服务端功能开关, kept in the preference file "ics_app_setting". The notice flags
 * (1 = on) are changed on the settings screens; the switches come from the vendor's app switch
 * config (ddAppSwitchConfig), "1" meaning on. A switch the server never sent reads as "".
 */
public class AppSetting {
    private static final String PREF_NAME = "ics_app_setting";

    private static volatile AppSetting sInst;

    private AppSetting() {
    }

    public static AppSetting getInst() {
        if (sInst == null) {
            synchronized (AppSetting.class) {
                if (sInst == null) {
                    sInst = new AppSetting();
                }
            }
        }
        return sInst;
    }

    private SharedPreferences prefs() {
        return App.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private void putInt(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    private void putString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    // ---- notice settings, 1 = on ----

    public int getShowIncomingMsgFlag() {
        return prefs().getInt("showIncomingMsgFlag", 1);
    }

    public void setShowIncomingMsgFlag(int flag) {
        putInt("showIncomingMsgFlag", flag);
    }

    public int getShowMsgDetailFlag() {
        return prefs().getInt("showMsgDetailFlag", 1);
    }

    public void setShowMsgDetailFlag(int flag) {
        putInt("showMsgDetailFlag", flag);
    }

    public int getIncomingMsgSoundNotifyFlag() {
        return prefs().getInt("incomingMsgSoundNotifyFlag", 1);
    }

    public void setIncomingMsgSoundNotifyFlag(int flag) {
        putInt("incomingMsgSoundNotifyFlag", flag);
    }

    public int getIncomingMsgVibratorNotifyFlag() {
        return prefs().getInt("incomingMsgVibratorNotifyFlag", 1);
    }

    public void setIncomingMsgVibratorNotifyFlag(int flag) {
        putInt("incomingMsgVibratorNotifyFlag", flag);
    }

    /**
     * 1 = the notification plays no custom sound: the new-message sound switch is off.
     */
    public int getPushTuneOffFlag() {
        return getIncomingMsgSoundNotifyFlag() == 1 ? 0 : 1;
    }

    /**
     * 群消息免打扰 (1 = on), as the group settings screen last received it from the server.
     */
    public void setChatGroupMessageNoStubFlag(int flag) {
        putInt("chatGroupMessageNoStubFlag", flag);
    }

    // ---- server switches ----

    /**
     * Minutes an offline message may be old and still be announced; until the server sends a
     * limit there is none.
     */
    public int getMsgPushTimeLimit() {
        return prefs().getInt("msgPushTimeLimit", Integer.MAX_VALUE);
    }

    public void setMsgPushTimeLimit(int minutes) {
        putInt("msgPushTimeLimit", minutes);
    }

    public String getReadStatusSwitch() {
        return prefs().getString("readStatusSwitch", "");
    }

    public void setReadStatusSwitch(String value) {
        putString("readStatusSwitch", value);
    }

    public String getVideoSwitch() {
        return prefs().getString("videoSwitch", "");
    }

    public void setVideoSwitch(String value) {
        putString("videoSwitch", value);
    }

    public String getRevokeStatusSwitch() {
        return prefs().getString("revokeStatusSwitch", "");
    }

    public void setRevokeStatusSwitch(String value) {
        putString("revokeStatusSwitch", value);
    }

    public String getSingleMsgDeleteSwitch() {
        return prefs().getString("singleMsgDeleteSwitch", "");
    }

    public void setSingleMsgDeleteSwitch(String value) {
        putString("singleMsgDeleteSwitch", value);
    }

    public String getRedPacketSwitch() {
        return prefs().getString("redPacketSwitch", "");
    }

    public void setRedPacketSwitch(String value) {
        putString("redPacketSwitch", value);
    }

    /**
     * 1 = history comes from log/raw.do, otherwise from log/sqsdk.do. Nothing sets it, so the
     * default 0 holds.
     */
    public int getSwitchSmartQuery() {
        return prefs().getInt("switchSmartQuery", 0);
    }
}
