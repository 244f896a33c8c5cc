package jd.cdyjy.jimcore.ics.bridgejs.modelsdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 发往 H5 的消息. method names it (see ProtocolType) and selects the subclass when such a text is
 * parsed back.
 */
public class ModelSdkBase {
    @Expose
    @SerializedName("method")
    public String method;

    public ModelSdkBase() {
    }

    public ModelSdkBase(String method) {
        this.method = method;
    }
}
