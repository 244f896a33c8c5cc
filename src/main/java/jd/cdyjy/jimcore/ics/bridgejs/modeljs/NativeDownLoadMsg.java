/*
 * Gson model of the page's nativeDownloadMessage text; data, and so the msgId naming the message,
 * is null when the JSON lacks them.
 */
package jd.cdyjy.jimcore.ics.bridgejs.modeljs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * nativeDownloadMessage: load the template of message data.msgId again.
 */
public class NativeDownLoadMsg extends ModelJsBase {
    @Expose
    @SerializedName("data")
    public Data data;

    public static class Data {
        @Expose
        @SerializedName("msgId")
        public String msgId;
    }
}
