/*
 * Builds the up packet that rates a human agent. fillEnvelope sets type, id, sender and toApp, and
 * Body carries group, vender, user, score, text, question id, tags and a replay flag, copied from
 * the caller without checks.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import jd.cdyjy.jimcore.tcp.protocol.MessageType;

/**
 * 人工客服评价 chat_evaluate (from the web chat page).
 */
public class TcpUpChatEvaluate extends BaseUpMessage {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("body")
    public Body body;

    public TcpUpChatEvaluate() {
    }

    public TcpUpChatEvaluate(String id, String pin, String toApp, Body body) {
        // aid and receiver pin are null, so the envelope has no aid and "to" holds only toApp.
        fillEnvelope(MessageType.MESSAGE_UP_EVALUATE, id, null, pin, null, toApp);
        this.body = body;
    }

    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;
        @Expose
        @SerializedName("groupId")
        public String groupId;
        @Expose
        @SerializedName("venderId")
        public String venderId;
        @Expose
        @SerializedName("pin")
        public String pin;
        /**
         * Score travels as a string, so the caller must format a value such as "5".
         */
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
        @SerializedName("pid")
        public String pid;
        @Expose
        @SerializedName("proVer")
        public String proVer;
        @Expose
        @SerializedName("isReplay")
        public String isReplay;
        /**
         * A list of tag strings; under Gson defaults a null list leaves the key out, while an
         * empty list sends [].
         */
        @Expose
        @SerializedName("tags")
        public List<String> tags;

        public Body() {
        }

        /**
         * Ten positional arguments of one type are easy to swap. The order is groupId, venderId,
         * pin, score, evaluate, evaqId, pid, proVer, isReplay, tags.
         */
        public Body(String groupId, String venderId, String pin, String score, String evaluate, String evaqId,
                    String pid, String proVer, String isReplay, List<String> tags) {
            this.groupId = groupId;
            this.venderId = venderId;
            this.pin = pin;
            this.score = score;
            this.evaluate = evaluate;
            this.evaqId = evaqId;
            this.pid = pid;
            this.proVer = proVer;
            this.isReplay = isReplay;
            this.tags = tags;
        }
    }
}
