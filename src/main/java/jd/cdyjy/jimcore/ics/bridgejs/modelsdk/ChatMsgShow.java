/*
 * Gson model of the showMessage message: a code plus Result entries. Each entry pairs the raw
 * packet JSON in data with a type and an Info block of local state. Its Result type is also the
 * base of the stored-message reply. The three-argument constructor sets method through
 * ModelSdkBase, while the empty one leaves method null for Gson or the caller to fill.
 */
package jd.cdyjy.jimcore.ics.bridgejs.modelsdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * showMessage: messages for the page to render, each with its packet and local state.
 */
public class ChatMsgShow extends ModelSdkBase {
    @Expose
    @SerializedName("code")
    public int code;
    @Expose
    @SerializedName("result")
    public ArrayList<Result> result;

    public ChatMsgShow() {
    }

    /**
     * method comes from the caller rather than a constant, so the same shape can be sent under any
     * method name.
     */
    public ChatMsgShow(String method, int code, ArrayList<Result> result) {
        super(method);
        this.code = code;
        this.result = result;
    }

    /**
     * Also the base of CacheMsgDataGetCallback.Result, so a field added here appears in both the
     * showMessage and the getCacheMsgDataCallback output.
     */
    public static class Result {
        /**
         * The original packet JSON.
         */
        @Expose
        @SerializedName("data")
        public String data;
        @Expose
        @SerializedName("type")
        public String type;
        @Expose
        @SerializedName("info")
        public Info info;

        public Result() {
        }

        public Result(String data, String type, Info info) {
            this.data = data;
            this.type = type;
            this.info = info;
        }

        /**
         * Local state kept beside the packet: state, read flag, local file paths and width and
         * height. Ints are 0 and paths null when not set.
         */
        public static class Info {
            @Expose
            @SerializedName("state")
            public int state;
            @Expose
            @SerializedName("createFrom")
            public String createFrom;
            /**
             * 0 sent, 1 received.
             */
            @Expose
            @SerializedName("direction")
            public int direction;
            @Expose
            @SerializedName("readed")
            public int readed;
            @Expose
            @SerializedName("localUrlPath")
            public String localUrlPath;
            @Expose
            @SerializedName("localThumbnailPath")
            public String localThumbnailPath;
            @Expose
            @SerializedName("width")
            public int width;
            @Expose
            @SerializedName("height")
            public int height;

            public Info() {
            }

            public Info(int state, String createFrom, int direction, int readed, String localUrlPath,
                        String localThumbnailPath, int width, int height) {
                this.state = state;
                this.createFrom = createFrom;
                this.direction = direction;
                this.readed = readed;
                this.localUrlPath = localUrlPath;
                this.localThumbnailPath = localThumbnailPath;
                this.width = width;
                this.height = height;
            }

            /**
             * Only for logs: it lists every field, but it is not the JSON the page receives, which
             * Gson builds from the annotated fields.
             */
            @Override
            public String toString() {
                return "Info{state=" + state + ", createFrom='" + createFrom + "', direction=" + direction
                        + ", readed=" + readed + ", localUrlPath='" + localUrlPath + "', localThumbnailPath='"
                        + localThumbnailPath + "', width=" + width + ", height=" + height + '}';
            }
        }
    }
}
