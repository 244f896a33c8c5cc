package jd.cdyjy.jimcore.ics.bridgejs.modeljs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 来自 H5 的消息. action names the command (see ProtocolType) and selects the subclass that the
 * whole text is parsed into.
 */
public class ModelJsBase {
    @Expose
    @SerializedName("action")
    public String action;

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{action='" + action + "'}";
    }
}
