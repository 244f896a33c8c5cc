/*
 * Decodes a server_msg packet with Gson. reasonCode and errMsg sit at the top level beside the
 * envelope fields, while body holds its own code and text. The MSFS_ constants give names to
 * reasonCode values as plain ints, so a code outside that set matches none of them.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 服务端通知 server_msg, e.g. kicked out (body.code 5). reasonCode says why.
 */
public class TcpDownChatError extends BaseMessage {

    private static final long serialVersionUID = 1L;

    /**
     * The constants cover 101 to 113 with no entry for 106, plus 120; a packet without reasonCode
     * decodes as 0, which matches none of them.
     */
    public static final int MSFS_MSG_CODE_NEED_LOGIN = 101;
    public static final int MSFS_MSG_CODE_NET_ERROR = 102;
    public static final int MSFS_MSG_CODE_KICKED_MANY_LOGIN = 103;
    public static final int MSFS_MSG_ERR_REPEAT_VALIDATE = 104;
    public static final int MSFS_MSG_ERR_NEED_VALIDATE = 105;
    public static final int MSFS_MSG_CODE_VALIDATE_FAILED = 107;
    public static final int MSFS_MSG_CODE_REPEAT_LOGIN = 108;
    public static final int MSFS_MSG_CODE_TO_KILL_PROCESS_BY_PC = 109;
    public static final int MSFS_MSG_CODE_TO_KILL_PROCESS_BY_OTHER_PLATFORM = 110;
    public static final int MSFS_MSG_CODE_SIGN_EXPIRE = 111;
    public static final int MSFS_MSG_CODE_UNREGISTED = 112;
    public static final int MSFS_MSG_CODE_CHANGE_SERVER = 113;
    public static final int MSFS_MSG_CODE_USER_NOT_EXIST = 120;

    /**
     * Read as reasonCode on the message itself, separate from body.code, which carries the
     * kick-out value.
     */
    @Expose
    @SerializedName("reasonCode")
    public int reasonCode;

    @Expose
    @SerializedName("errMsg")
    public String errMsg;

    @Expose
    @SerializedName("body")
    public Body body;

    public TcpDownChatError() {
    }

    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * 5 = kicked out
         */
        @Expose
        @SerializedName("code")
        public int code;
        @Expose
        @SerializedName("msgtext")
        public String msgtext;

        public Body() {
        }
    }
}
