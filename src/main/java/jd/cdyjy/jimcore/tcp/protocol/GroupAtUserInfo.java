/*
 * Holds one member mentioned with @ in a group message, given by pin and app with a display
 * nickname; all three fields carry @Expose.
 */
package jd.cdyjy.jimcore.tcp.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 群消息中被@的成员 (body.atUsers).
 */
public class GroupAtUserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("app")
    public String app;

    @Expose
    @SerializedName("nickname")
    public String nickname;

    @Expose
    @SerializedName("pin")
    public String pin;

    public GroupAtUserInfo() {
    }
}
