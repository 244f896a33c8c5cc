package jd.cdyjy.jimcore.tcp.protocol;

/**
 * 会话类型, compared with get_chat_info body.sessionType: "1" a human agent, "2" the robot (jimi).
 */
public enum EnumSessionType {
    CHAT("1"),
    JIMI("2");

    private final String value;

    EnumSessionType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
