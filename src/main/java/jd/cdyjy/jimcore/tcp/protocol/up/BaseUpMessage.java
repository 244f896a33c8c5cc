package jd.cdyjy.jimcore.tcp.protocol.up;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.ics.utils.DateUtils;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 上行消息的基类. BaseActivity hands every packet of this type to onServiceSendPacket.
 */
public class BaseUpMessage extends BaseMessage {

    private static final long serialVersionUID = 1L;

    /**
     * 用户端应用标识, the app of every packet this client sends.
     */
    public static final String APP_CUSTOMER = "im.customer";

    public BaseUpMessage() {
    }

    /**
     * Fills the envelope of a packet built on this client: sender is the user (app im.customer,
     * client type TcpConstant.CLIENT_TYPE), the time is the server-synchronised clock. "to" is
     * always created so that callers can readdress the packet.
     */
    protected void fillEnvelope(String type, String id, String aid, String fromPin, String toPin, String toApp) {
        this.type = type;
        this.id = id;
        this.aid = aid;
        this.from = new From();
        this.from.pin = fromPin;
        this.from.app = APP_CUSTOMER;
        this.from.clientType = TcpConstant.CLIENT_TYPE;
        this.to = new To();
        this.to.pin = toPin;
        this.to.app = toApp;
        this.timestamp = DateUtils.getServerTimeLong();
        this.datetime = DateUtils.getDateEN(this.timestamp);
    }
}
