package jd.cdyjy.jimcore.ics.bridgejs.modelsdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * ttsStatusCallback: state of reading aloud. The method name ("ttsStatusCallback") comes first,
 * as for TtsReadyCallback.
 */
public class TtsStatusCallback extends ModelSdkBase {
    @Expose
    @SerializedName("status")
    public String status;

    public TtsStatusCallback(String method, String status) {
        super(method);
        this.status = status;
    }
}
