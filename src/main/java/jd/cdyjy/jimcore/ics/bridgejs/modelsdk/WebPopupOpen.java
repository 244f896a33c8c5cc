package jd.cdyjy.jimcore.ics.bridgejs.modelsdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * openWebPopup: the page opens the popup result.url ("evaluate", "orderList", "recent", ...).
 * Callers pass the method name ("openWebPopup") first.
 */
public class WebPopupOpen extends ModelSdkBase {
    @Expose
    @SerializedName("result")
    public Result result;

    public WebPopupOpen(String method, Result result) {
        super(method);
        this.result = result;
    }

    public static class Result {
        @Expose
        @SerializedName("url")
        public String url;

        public Result(String url) {
            this.url = url;
        }
    }
}
