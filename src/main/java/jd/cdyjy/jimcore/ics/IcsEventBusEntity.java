package jd.cdyjy.jimcore.ics;

import android.content.Intent;

import jd.cdyjy.jimcore.core.tcp.core.Packet;
import jd.cdyjy.jimcore.ics.bridgejs.modeljs.ModelJsBase;

/**
 * The one event type on the bus between core and screens. Exactly one field is normally set: a
 * packet received or sent, an intent (e.g. a send timeout), a model from the JS bridge, or a
 * command text.
 */
public class IcsEventBusEntity {
    public Packet packet;
    public Intent intent;
    public ModelJsBase modelJsBase;
    public String cmd;

    public IcsEventBusEntity() {
    }

    @Override
    public String toString() {
        return "IcsEventBusEntity{packet=" + packet + ", intent=" + intent + ", modelJsBase="
                + modelJsBase + ", cmd='" + cmd + "'}";
    }
}
