package jd.cdyjy.jimcore.ics.bridgejs.modeljs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * getCacheMsgData: the page asks for stored messages; data.count is how many it already shows.
 */
public class CacheMsgDataGet extends ModelJsBase {
    @Expose
    @SerializedName("data")
    public Data data;

    public static class Data {
        @Expose
        @SerializedName("count")
        public int count;
    }
}
