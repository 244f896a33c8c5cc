/*
 * Reply sent to the page after a chat list delete. The constructor fixes method to
 * ProtocolType.DELETE_ITEM_CALLBACK, so callers give only the outcome fields.
 */
package jd.cdyjy.jimcore.ics.bridgejs.modelsdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jd.cdyjy.jimcore.ics.bridgejs.ProtocolType;

/**
 * deleteItemCallback: outcome of deleting a chat list item.
 */
public class ChatListDelCallBack extends ModelSdkBase {
    @Expose
    @SerializedName("state")
    public String state;
    @Expose
    @SerializedName("list_length")
    public int list_length;
    @Expose
    @SerializedName("reason")
    public String reason;
    @Expose
    @SerializedName("result")
    public Result result;

    /**
     * Each argument is stored as given with no checks, so a null reason or result is written or
     * dropped according to the Gson instance's null handling.
     */
    public ChatListDelCallBack(String state, int list_length, String reason, Result result) {
        super(ProtocolType.DELETE_ITEM_CALLBACK);
        this.state = state;
        this.list_length = list_length;
        this.reason = reason;
        this.result = result;
    }

    public static class Result {
        @Expose
        @SerializedName("context_id")
        public String context_id;

        public Result(String context_id) {
            this.context_id = context_id;
        }
    }
}
