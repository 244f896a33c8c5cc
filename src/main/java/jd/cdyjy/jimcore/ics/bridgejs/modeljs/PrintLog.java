package jd.cdyjy.jimcore.ics.bridgejs.modeljs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * printLog: a log line from the page.
 */
public class PrintLog extends ModelJsBase {
    @Expose
    @SerializedName("data")
    public String data;
}
