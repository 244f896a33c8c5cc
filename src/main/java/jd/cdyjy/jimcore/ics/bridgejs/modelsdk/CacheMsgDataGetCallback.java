package jd.cdyjy.jimcore.ics.bridgejs.modelsdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * getCacheMsgDataCallback: stored messages for the page, each with its packet and local state.
 */
public class CacheMsgDataGetCallback extends ModelSdkBase {
    @Expose
    @SerializedName("code")
    public int code;
    @Expose
    @SerializedName("result")
    public ArrayList<Result> result;

    public CacheMsgDataGetCallback() {
    }

    public CacheMsgDataGetCallback(int code, String method, ArrayList<Result> result) {
        super(method);
        this.code = code;
        this.result = result;
    }

    /**
     * A stored message for the page: the same shape as a message to show (ChatMsgShow.Result).
     */
    public static class Result extends ChatMsgShow.Result {
        public Result() {
        }

        public Result(String data, String type, Info info) {
            super(data, type, info);
        }
    }
}
