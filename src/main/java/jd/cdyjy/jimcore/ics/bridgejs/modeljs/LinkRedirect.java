/*
 * Gson model of the page's linkRedirect text; data stays null when the JSON has no "data" object,
 * so readers check it first.
 */
package jd.cdyjy.jimcore.ics.bridgejs.modeljs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * linkRedirect: open data.link in a web page.
 */
public class LinkRedirect extends ModelJsBase {
    @Expose
    @SerializedName("data")
    public Data data;

    public static class Data {
        @Expose
        @SerializedName("link")
        public String link;
    }
}
