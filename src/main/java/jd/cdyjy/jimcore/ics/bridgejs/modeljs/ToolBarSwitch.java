package jd.cdyjy.jimcore.ics.bridgejs.modeljs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * showToolbar: data is the wanted tool bar state.
 */
public class ToolBarSwitch extends ModelJsBase {
    @Expose
    @SerializedName("data")
    public int data;
}
