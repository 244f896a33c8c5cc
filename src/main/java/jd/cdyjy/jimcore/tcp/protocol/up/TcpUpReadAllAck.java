/*
 * Up packet marking every message as read: the constructor hands MESSAGE_UP_READ_ALL_ACK and the
 * ids to fillEnvelope and adds no body.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import jd.cdyjy.jimcore.tcp.protocol.MessageType;

/**
 * 一键全部已读 read_all_msg.
 */
public class TcpUpReadAllAck extends BaseUpMessage {

    private static final long serialVersionUID = 1L;

    public TcpUpReadAllAck() {
    }

    public TcpUpReadAllAck(String id, String aid, String pin) {
        fillEnvelope(MessageType.MESSAGE_UP_READ_ALL_ACK, id, aid, pin, null, null);
    }
}
