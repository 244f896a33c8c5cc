package jd.cdyjy.jimcore.ics.bridgejs.modelsdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * buildIconMap: the smiley tag to image map for the page. Callers pass the method name
 * ("buildIconMap") first.
 */
public class IconMapBuild extends ModelSdkBase {
    @Expose
    @SerializedName("data")
    public Map<String, String> data;

    public IconMapBuild(String method, Map<String, String> data) {
        super(method);
        this.data = data;
    }
}
