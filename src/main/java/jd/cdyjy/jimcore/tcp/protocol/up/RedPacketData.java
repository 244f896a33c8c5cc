/*
 * Describes one red packet. Callers fill it through the chained setters of DataBuilder and take
 * the result with build().
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 红包消息数据, sent as a JSON list in body.data of a template2 chat message.
 */
public class RedPacketData implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("app")
    public String app;
    @Expose
    @SerializedName("pin")
    public String pin;
    @Expose
    @SerializedName("redPacketId")
    public String redPacketId;
    /**
     * An int, so an absent "state" key reads as 0.
     */
    @Expose
    @SerializedName("state")
    public int state;
    @Expose
    @SerializedName("title")
    public String title;

    public RedPacketData() {
    }

    /**
     * Each setter writes into one instance created with the builder and returns the builder for
     * chaining, e.g. new DataBuilder().setPin(p).setState(1).build().
     */
    public static class DataBuilder {
        private final RedPacketData data = new RedPacketData();

        public DataBuilder setApp(String app) {
            data.app = app;
            return this;
        }

        public DataBuilder setPin(String pin) {
            data.pin = pin;
            return this;
        }

        public DataBuilder setRedPacketId(String redPacketId) {
            data.redPacketId = redPacketId;
            return this;
        }

        public DataBuilder setState(int state) {
            data.state = state;
            return this;
        }

        public DataBuilder setTitle(String title) {
            data.title = title;
            return this;
        }

        /**
         * Returns that same instance, not a copy: a setter called after build() changes the
         * returned object, and two build() calls give the same object.
         */
        public RedPacketData build() {
            return data;
        }
    }
}
