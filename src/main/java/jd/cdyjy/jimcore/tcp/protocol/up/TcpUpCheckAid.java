/*
 * Builds an envelope-only packet that asks the server whether an aid is still valid; it has no
 * body.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import jd.cdyjy.jimcore.tcp.protocol.MessageType;

/**
 * 检测aid是否有效 check_aid.
 */
public class TcpUpCheckAid extends BaseUpMessage {

    private static final long serialVersionUID = 1L;

    public TcpUpCheckAid() {
    }

    public TcpUpCheckAid(String id, String aid, String pin) {
        fillEnvelope(MessageType.MESSAGE_UP_CHECK_AID, id, aid, pin, null, null);
    }
}
