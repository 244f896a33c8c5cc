package jd.cdyjy.jimcore.tcp.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;

/**
 * 群聊下拉刷新的回复 pull_result. It is not in the type map: the packet arrives as a plain BaseMessage
 * and is parsed again from its raw json into this class.
 */
public class GroupPullTcpDown extends BaseMessage {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("body")
    public Body body;

    public GroupPullTcpDown() {
    }

    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * 拉取到的消息, newest first
         */
        @Expose
        @SerializedName("msgs")
        public List<TcpDownAnswer> msgs;

        public Body() {
        }
    }
}
