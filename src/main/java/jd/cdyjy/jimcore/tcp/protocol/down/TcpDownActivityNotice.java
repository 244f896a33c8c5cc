package jd.cdyjy.jimcore.tcp.protocol.down;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 群活动通知 activity_notice. Only the envelope is read.
 */
public class TcpDownActivityNotice extends BaseMessage {

    private static final long serialVersionUID = 1L;

    public TcpDownActivityNotice() {
    }
}
