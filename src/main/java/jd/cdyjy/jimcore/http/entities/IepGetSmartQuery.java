/*
 * Response whose JSON "body" array is read into a list of BaseMessage chat messages.
 */
package jd.cdyjy.jimcore.http.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import jd.cdyjy.jimcore.http.protocol.IepBaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 功能: 服务器消息.
 */
public class IepGetSmartQuery extends IepBaseMessage {
    @SuppressWarnings("unused")
    private static final String TAG = IepGetSmartQuery.class.getSimpleName();

    @Expose
    @SerializedName("body")
    public ArrayList<BaseMessage> mChatMsgs;

    @Override
    public String toString() {
        return "IepGetSmartQuery{" +
                "mChatMsgs=" + mChatMsgs +
                '}';
    }
}
