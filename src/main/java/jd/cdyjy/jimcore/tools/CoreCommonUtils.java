package jd.cdyjy.jimcore.tools;

import jd.cdyjy.jimcore.core.tcp.core.Packet;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageDownloadStatus;
import jd.cdyjy.jimcore.tcp.protocol.TcpChatMessageBody;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAsk;

/**
 * Message helpers of the core. The table-row helpers and REGEX_CHAT_MSG_LABLE come from
 * jd.cdyjy.jimcore.ics.utils.CoreCommonUtils; the packet forms used while an incoming image
 * thumbnail is loaded are added here.
 */
public class CoreCommonUtils extends jd.cdyjy.jimcore.ics.utils.CoreCommonUtils {

    /**
     * Long side, in px, of an image bubble (as ChatDownImageView lays it out).
     */
    private static final int IMAGE_VIEW_LONG_SIDE = 450;

    private static TcpChatMessageBody bodyOf(Packet packet) {
        if (packet instanceof TcpDownAnswer) {
            return ((TcpDownAnswer) packet).body;
        }
        if (packet instanceof TcpUpAsk) {
            return ((TcpUpAsk) packet).body;
        }
        return null;
    }

    /**
     * A chat packet (TcpDownAnswer or TcpUpAsk) whose body type is "image".
     */
    public static boolean isImgMsg(Packet packet) {
        TcpChatMessageBody body = bodyOf(packet);
        return body != null && "image".equals(body.type);
    }

    /**
     * Whether the thumbnail of an image packet has been loaded.
     */
    public static boolean isImgMsgDownloadFinished(Packet packet) {
        int complete = EnumMessageDownloadStatus.COMPLETE.value();
        if (packet instanceof TcpDownAnswer) {
            return ((TcpDownAnswer) packet).waitForActionState == complete;
        }
        if (packet instanceof TcpUpAsk) {
            return ((TcpUpAsk) packet).waitForActionState == complete;
        }
        return false;
    }

    public static void computerImageViewSize(TcpDownAnswer packet) {
        computerImageViewSize(packet.body);
    }

    public static void computerImageViewSize(TcpUpAsk packet) {
        computerImageViewSize(packet.body);
    }

    /**
     * Fills thumbWidth/thumbHeight, when the server left them out, with the size the image is
     * shown at: the long side IMAGE_VIEW_LONG_SIDE, the ratio of width/height kept. E.g.
     * 900x600 gives 450x300.
     */
    private static void computerImageViewSize(TcpChatMessageBody body) {
        if (body == null || body.width <= 0 || body.height <= 0 || (body.thumbWidth > 0 && body.thumbHeight > 0)) {
            return;
        }
        if (body.width >= body.height) {
            body.thumbWidth = IMAGE_VIEW_LONG_SIDE;
            body.thumbHeight = Math.max(1, (int) ((long) body.height * IMAGE_VIEW_LONG_SIDE / body.width));
        } else {
            body.thumbHeight = IMAGE_VIEW_LONG_SIDE;
            body.thumbWidth = Math.max(1, (int) ((long) body.width * IMAGE_VIEW_LONG_SIDE / body.height));
        }
    }
}
