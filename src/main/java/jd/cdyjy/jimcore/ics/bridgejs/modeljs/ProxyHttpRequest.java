package jd.cdyjy.jimcore.ics.bridgejs.modeljs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * httpRequest: an http request made for the page. method is "get" or "post"; data holds the
 * parameters (useGateWay "1" sends it as gateway function data.functionId); the answer goes back
 * with callback and h5Info.
 */
public class ProxyHttpRequest extends ModelJsBase {
    @Expose
    @SerializedName("callback")
    public String callback;
    @Expose
    @SerializedName("url")
    public String url;
    @Expose
    @SerializedName("method")
    public String method;
    @Expose
    @SerializedName("h5Info")
    public String h5Info;
    @Expose
    @SerializedName("data")
    public Map<String, String> data;
}
