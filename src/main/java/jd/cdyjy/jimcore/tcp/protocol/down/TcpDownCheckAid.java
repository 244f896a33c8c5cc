package jd.cdyjy.jimcore.tcp.protocol.down;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * check_aid 的回复. Only the envelope is read.
 */
public class TcpDownCheckAid extends BaseMessage {

    private static final long serialVersionUID = 1L;

    public TcpDownCheckAid() {
    }
}
