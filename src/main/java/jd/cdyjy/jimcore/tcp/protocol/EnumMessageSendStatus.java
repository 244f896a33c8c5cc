package jd.cdyjy.jimcore.tcp.protocol;

/**
 * 消息发送状态, stored in Msg.state and Packet.state. The bubbles draw 0 as sent, 1 as sending and
 * 2 as failed.
 */
public enum EnumMessageSendStatus {
    MSG_SUCCESS(0),
    MSG_SENDING(1),
    MSG_FAILED(2),
    /**
     * 草稿, a row kept for the input box and never shown as a message.
     */
    MSG_DRAFT(3),
    /**
     * 待发送, e.g. the product card shown before the user sends it.
     */
    MSG_WAITING_TO_SEND(10);

    private final int value;

    EnumMessageSendStatus(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
