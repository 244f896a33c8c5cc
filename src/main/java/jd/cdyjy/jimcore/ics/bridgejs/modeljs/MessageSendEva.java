/*
 * Gson model of an evaluation text from the page. The JSON "data" object maps to Data, and its
 * "body" maps to Body. Every field in Data and Body is a String, filled from the key named in its
 * @SerializedName. Any key missing from the JSON leaves its field null.
 */
package jd.cdyjy.jimcore.ics.bridgejs.modeljs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An evaluation sent from the page: data.type is chat_evaluate or jimi_evaluate.
 */
public class MessageSendEva extends ModelJsBase {
    @Expose
    @SerializedName("data")
    public Data data;

    public static class Data {
        @Expose
        @SerializedName("type")
        public String type;
        @Expose
        @SerializedName("body")
        public Body body;

        /**
         * Session keys of the evaluated chat plus the score and evaluation text. score is held as
         * a String, so any numeric use has to parse it.
         */
        public static class Body {
            @Expose
            @SerializedName("appId")
            public String appId;
            @Expose
            @SerializedName("venderId")
            public String venderId;
            @Expose
            @SerializedName("groupId")
            public String groupId;
            @Expose
            @SerializedName("pid")
            public String pid;
            @Expose
            @SerializedName("sessionType")
            public String sessionType;
            @Expose
            @SerializedName("score")
            public String score;
            @Expose
            @SerializedName("evaluate")
            public String evaluate;
            @Expose
            @SerializedName("evaqId")
            public String evaqId;
            @Expose
            @SerializedName("proVer")
            public String proVer;
        }
    }
}
