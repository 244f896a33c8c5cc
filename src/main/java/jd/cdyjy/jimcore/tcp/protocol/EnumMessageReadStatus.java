package jd.cdyjy.jimcore.tcp.protocol;

/**
 * 消息已读状态 of a received message (Msg.readed).
 */
public enum EnumMessageReadStatus {
    UNREAD(0),
    READ(1);

    private final int value;

    EnumMessageReadStatus(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
