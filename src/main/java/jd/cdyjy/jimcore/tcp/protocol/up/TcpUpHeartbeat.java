/*
 * Builds the keep-alive packet: only the envelope is filled, with the given aid and sender, no
 * receiver pin or app, and no body.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import jd.cdyjy.jimcore.tcp.protocol.MessageType;

/**
 * 心跳 client_heartbeat. The server echoes it.
 */
public class TcpUpHeartbeat extends BaseUpMessage {

    private static final long serialVersionUID = 1L;

    public TcpUpHeartbeat() {
    }

    public TcpUpHeartbeat(String id, String aid, String pin) {
        fillEnvelope(MessageType.MESSAGE_UP_HEARTBEAT, id, aid, pin, null, null);
    }
}
