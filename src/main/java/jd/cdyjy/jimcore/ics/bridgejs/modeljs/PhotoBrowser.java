/*
 * Gson model of the page's showPhotoBrowser text. data.imgs lists images, each with a thumbnail
 * and a full url, and data.index picks the first one shown.
 */
package jd.cdyjy.jimcore.ics.bridgejs.modeljs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * showPhotoBrowser: show data.imgs, starting at data.index.
 */
public class PhotoBrowser extends ModelJsBase {
    @Expose
    @SerializedName("data")
    public Data data;

    /**
     * index is 0 when the JSON omits it, and imgs is null when absent, so readers check both
     * before indexing.
     */
    public static class Data {
        @Expose
        @SerializedName("index")
        public int index;
        @Expose
        @SerializedName("imgs")
        public ArrayList<Image> imgs;

        public static class Image {
            @Expose
            @SerializedName("thumb")
            public String thumb;
            @Expose
            @SerializedName("url")
            public String url;
        }
    }
}
