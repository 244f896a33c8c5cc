/*
 * Maps a message's direction to the int stored for it; value() returns that int.
 */
package jd.cdyjy.jimcore.tcp.protocol;

/**
 * 消息方向. 0: 发送, 1: 接收.
 */
public enum EnumMessageDirection {
    SEND(0),
    RECEIVER(1);

    private final int value;

    EnumMessageDirection(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
