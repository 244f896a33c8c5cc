package jd.cdyjy.jimcore.tcp.protocol;

/**
 * 图片消息缩略图的下载状态. The values line up with EnumMessageSendStatus because they are also
 * written into Packet.state: complete reads as success, downloading as in progress, error as failed.
 */
public enum EnumMessageDownloadStatus {
    COMPLETE(0),
    DOWNLOADING(1),
    ERROR(2);

    private final int value;

    EnumMessageDownloadStatus(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
