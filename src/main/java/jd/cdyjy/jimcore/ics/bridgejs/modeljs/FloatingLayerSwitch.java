package jd.cdyjy.jimcore.ics.bridgejs.modeljs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * setOpenFlag: data 1 while the page shows a floating layer (back then closes the layer).
 */
public class FloatingLayerSwitch extends ModelJsBase {
    @Expose
    @SerializedName("data")
    public int data;
}
