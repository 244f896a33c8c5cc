package jd.cdyjy.jimcore.tcp.protocol.down;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 心跳回复 client_heartbeat. Only the envelope is read.
 */
public class TcpDownHeartbeat extends BaseMessage {

    private static final long serialVersionUID = 1L;

    public TcpDownHeartbeat() {
    }
}
