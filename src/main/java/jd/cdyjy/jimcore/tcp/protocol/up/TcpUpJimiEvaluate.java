/*
 * Builds the up packet that rates the robot service. fillEnvelope sets type, id, sender and toApp,
 * and Body carries appId, venderId, pin, score, sessionType, evaqId, pid and proVer, all as
 * strings.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.tcp.protocol.MessageType;

/**
 * 机器人评价 jimi_evaluate (from the web chat page).
 */
public class TcpUpJimiEvaluate extends BaseUpMessage {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("body")
    public Body body;

    public TcpUpJimiEvaluate() {
    }

    public TcpUpJimiEvaluate(String id, String pin, String toApp, Body body) {
        // No aid or receiver pin is passed, so "to" holds only toApp.
        fillEnvelope(MessageType.MESSAGE_UP_JIMI_EVALUATE, id, null, pin, null, toApp);
        this.body = body;
    }

    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;
        @Expose
        @SerializedName("appId")
        public String appId;
        @Expose
        @SerializedName("venderId")
        public String venderId;
        @Expose
        @SerializedName("pin")
        public String pin;
        @Expose
        @SerializedName("score")
        public String score;
        /**
         * TcpUpChatEvaluate.Body has no sessionType; it has groupId, evaluate, isReplay and tags
         * instead.
         */
        @Expose
        @SerializedName("sessionType")
        public String sessionType;
        @Expose
        @SerializedName("evaqId")
        public String evaqId;
        @Expose
        @SerializedName("pid")
        public String pid;
        @Expose
        @SerializedName("proVer")
        public String proVer;

        public Body() {
        }

        /**
         * Eight positional strings assigned without checks, in the order appId, venderId, pin,
         * score, sessionType, evaqId, pid, proVer.
         */
        public Body(String appId, String venderId, String pin, String score, String sessionType, String evaqId,
                    String pid, String proVer) {
            this.appId = appId;
            this.venderId = venderId;
            this.pin = pin;
            this.score = score;
            this.sessionType = sessionType;
            this.evaqId = evaqId;
            this.pid = pid;
            this.proVer = proVer;
        }
    }
}
