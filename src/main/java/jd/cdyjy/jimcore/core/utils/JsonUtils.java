package jd.cdyjy.jimcore.core.utils;

import jd.cdyjy.jimcore.ics.utils.GsonFactory;

/**
 * JSON of the wire: the TCP packets (MessageFactory), the http envelope (TBaseProtocol) and the
 * JS bridge models (ProtocolFactory). Same methods and String handling as GsonFactory, but only
 * fields marked @Expose are read and written, so the client-side fields of a packet (packet,
 * local_chat_info, readed, ...) never go out.
 */
public class JsonUtils extends GsonFactory {

    private static volatile JsonUtils sInstance;

    private JsonUtils() {
        super(true);
    }

    public static JsonUtils getInstance() {
        if (sInstance == null) {
            synchronized (JsonUtils.class) {
                if (sInstance == null) {
                    sInstance = new JsonUtils();
                }
            }
        }
        return sInstance;
    }
}
