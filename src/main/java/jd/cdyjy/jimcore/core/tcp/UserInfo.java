/*
 * Holds one login's user data and moves it between processes and threads. As a Parcelable it is
 * written field by field in writeToParcel and rebuilt through CREATOR and the Parcel constructor;
 * as a Serializable it rides inside packets and states.
 */
package jd.cdyjy.jimcore.core.tcp;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 登录用户信息：pin、aid（登录成功后服务器下发的会话凭证）以及登录令牌的结果。
 * Travels as a Parcelable Intent extra ("command.param" of the login commands), as Message.obj
 * inside the core, and inside Serializable packets and states, so it is both.
 */
public class UserInfo implements Parcelable, Serializable {

    /**
     * A fixed serialVersionUID keeps the Serializable form readable as long as the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = 1L;

    public String pin;
    public String pwd;
    public String aid;
    /**
     * 登录令牌（令牌登录关闭时为 null）
     */
    public String loginToken;
    /**
     * Defaults to 0. Being an int, it is parcelled with writeInt and can never be null.
     */
    public int loginTokenCode;
    public String loginTokenErr;

    public UserInfo() {
    }

    protected UserInfo(Parcel in) {
        // Reads in exactly the order writeToParcel writes: pin, pwd, aid, loginToken,
        // loginTokenCode, loginTokenErr. Changing one side without the other shifts every later
        // field.
        pin = in.readString();
        pwd = in.readString();
        aid = in.readString();
        loginToken = in.readString();
        loginTokenCode = in.readInt();
        loginTokenErr = in.readString();
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pin);
        dest.writeString(pwd);
        dest.writeString(aid);
        dest.writeString(loginToken);
        dest.writeInt(loginTokenCode);
        dest.writeString(loginTokenErr);
    }

    @Override
    public String toString() {
        // pwd and loginToken are left out, so logs such as the one in MyAccountInfo.put show
        // neither.
        return "UserInfo{" +
                "pin='" + pin + '\'' +
                ", aid='" + aid + '\'' +
                ", loginTokenCode=" + loginTokenCode +
                ", loginTokenErr='" + loginTokenErr + '\'' +
                '}';
    }
}
