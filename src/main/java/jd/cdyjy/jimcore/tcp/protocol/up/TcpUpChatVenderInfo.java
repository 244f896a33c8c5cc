/*
 * Builds the up packet that asks for a vender's info. fillEnvelope takes the given aid, receiver
 * pin and app, and Body carries the customer extension, the current and previous group and
 * first-score flag, and a version.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.tcp.protocol.MessageType;

/**
 * 商家信息 chat_vender_info; answered by TcpDownChatVenderInfo.
 */
public class TcpUpChatVenderInfo extends BaseUpMessage {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("body")
    public Body body;

    public TcpUpChatVenderInfo() {
    }

    public TcpUpChatVenderInfo(String id, String aid, String pin, String toPin, Body body, String toApp) {
        // Unlike the delete and evaluate packets, this one passes both aid and toPin into the
        // envelope.
        fillEnvelope(MessageType.MESSAGE_UP_CHAT_VENDER_INFO, id, aid, pin, toPin, toApp);
        this.body = body;
    }

    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;
        @Expose
        @SerializedName("customerExtend")
        public String customerExtend;
        @Expose
        @SerializedName("isFirstScore")
        public String isFirstScore;
        @Expose
        @SerializedName("groupId")
        public String groupId;
        /**
         * The Old fields pair with isFirstScore and groupId, so one packet carries both the
         * previous and the current values.
         */
        @Expose
        @SerializedName("isFirstScoreOld")
        public String isFirstScoreOld;
        @Expose
        @SerializedName("groupIdOld")
        public String groupIdOld;
        @Expose
        @SerializedName("version")
        public String version;

        public Body() {
        }

        /**
         * Six string arguments, all assigned as given, in the order customerExtend, isFirstScore,
         * groupId, isFirstScoreOld, groupIdOld, version.
         */
        public Body(String customerExtend, String isFirstScore, String groupId, String isFirstScoreOld,
                    String groupIdOld, String version) {
            this.customerExtend = customerExtend;
            this.isFirstScore = isFirstScore;
            this.groupId = groupId;
            this.isFirstScoreOld = isFirstScoreOld;
            this.groupIdOld = groupIdOld;
            this.version = version;
        }
    }
}
