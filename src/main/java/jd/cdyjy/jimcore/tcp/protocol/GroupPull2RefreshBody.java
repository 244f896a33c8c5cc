/*
 * Carries the parameters of a group pull: session and group ids, the starting mid, a count, a list
 * of client mids, the vendor and the pulling user. All values are kept as strings or string lists.
 * The builder writes into one body it creates up front, so build() returns that same instance and
 * later setter calls still change it.
 */
package jd.cdyjy.jimcore.tcp.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 群聊下拉刷新(pull)的消息体: fetch count messages of a session before startMid.
 */
public class GroupPull2RefreshBody implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stored by reference from setClientMids, so changes the caller makes to its list after
     * build() appear in the body.
     */
    @Expose
    @SerializedName("clientMids")
    public List<String> clientMids;

    /**
     * A string field, so Gson writes it as a JSON string: a count of "20" goes out as "20", not as
     * the number 20.
     */
    @Expose
    @SerializedName("count")
    public String count;

    @Expose
    @SerializedName("gid")
    public String gid;

    @Expose
    @SerializedName("sessionId")
    public String sessionId;

    /**
     * "1" for a group session
     */
    @Expose
    @SerializedName("sessionGroup")
    public String sessionGroup;

    /**
     * A string here, unlike the int mid of BaseMessage, so callers convert before setting it.
     */
    @Expose
    @SerializedName("startMid")
    public String startMid;

    @Expose
    @SerializedName("venderId")
    public String venderId;

    /**
     * Filled only through setUid; null if setUid was never called.
     */
    @Expose
    @SerializedName("uid")
    public Uid uid;

    public GroupPull2RefreshBody() {
    }

    /**
     * The user who pulls.
     */
    public static class Uid implements Serializable {
        private static final long serialVersionUID = 1L;
        @Expose
        @SerializedName("app")
        public String app;
        @Expose
        @SerializedName("pin")
        public String pin;

        public Uid() {
        }
    }

    public static class GroupPull2RefreshBodyBuilder {
        /**
         * One body per builder; a second build() returns the same object, not a new one.
         */
        private final GroupPull2RefreshBody body = new GroupPull2RefreshBody();

        public GroupPull2RefreshBodyBuilder setClientMids(List<String> clientMids) {
            body.clientMids = clientMids;
            return this;
        }

        public GroupPull2RefreshBodyBuilder setCount(String count) {
            body.count = count;
            return this;
        }

        public GroupPull2RefreshBodyBuilder setGid(String gid) {
            body.gid = gid;
            return this;
        }

        public GroupPull2RefreshBodyBuilder setSessionId(String sessionId) {
            body.sessionId = sessionId;
            return this;
        }

        public GroupPull2RefreshBodyBuilder setSessionGroup(String sessionGroup) {
            body.sessionGroup = sessionGroup;
            return this;
        }

        public GroupPull2RefreshBodyBuilder setStartMid(String startMid) {
            body.startMid = startMid;
            return this;
        }

        public GroupPull2RefreshBodyBuilder setVenderId(String venderId) {
            body.venderId = venderId;
            return this;
        }

        /**
         * Creates a new Uid on every call, so calling it again replaces the earlier Uid instead of
         * editing it.
         */
        public GroupPull2RefreshBodyBuilder setUid(String app, String pin) {
            Uid uid = new Uid();
            uid.app = app;
            uid.pin = pin;
            body.uid = uid;
            return this;
        }

        /**
         * Returns the builder's own body; fields never set stay null.
         */
        public GroupPull2RefreshBody build() {
            return body;
        }
    }
}
