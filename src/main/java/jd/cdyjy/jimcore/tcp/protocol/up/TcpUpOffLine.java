/*
 * Up packet telling the server the user goes offline: the constructor hands MESSAGE_UP_OFFINE and
 * the ids to fillEnvelope and adds no body.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import jd.cdyjy.jimcore.tcp.protocol.MessageType;

/**
 * 下线通知 out.
 */
public class TcpUpOffLine extends BaseUpMessage {

    private static final long serialVersionUID = 1L;

    public TcpUpOffLine() {
    }

    public TcpUpOffLine(String id, String aid, String pin) {
        fillEnvelope(MessageType.MESSAGE_UP_OFFINE, id, aid, pin, null, null);
    }
}
