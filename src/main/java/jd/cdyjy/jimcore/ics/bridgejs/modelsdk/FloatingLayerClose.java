package jd.cdyjy.jimcore.ics.bridgejs.modelsdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * backKeyPressed: back was pressed while the page shows a floating layer. Callers pass the
 * method name ("backKeyPressed") first.
 */
public class FloatingLayerClose extends ModelSdkBase {
    @Expose
    @SerializedName("flag")
    public String flag;

    public FloatingLayerClose(String method, String flag) {
        super(method);
        this.flag = flag;
    }
}
