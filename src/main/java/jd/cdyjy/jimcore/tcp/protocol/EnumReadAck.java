package jd.cdyjy.jimcore.tcp.protocol;

/**
 * 对方已读回执 of a sent message (Msg.sendMessageReaded). READ matches the readFlag "1" the server
 * sends; NONE marks messages that carry no receipt.
 */
public enum EnumReadAck {
    UNREAD("0"),
    READ("1"),
    NONE("-1");

    private final String value;

    EnumReadAck(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
