package jd.cdyjy.jimcore.ics.bridgejs.modelsdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jd.cdyjy.jimcore.ics.bridgejs.ProtocolType;

/**
 * Answer to the page's httpRequest: proxyObject is the request's callback, artifact its h5Info,
 * responseData the response text (null on failure).
 */
public class ProxyHttpResponse extends ModelSdkBase {
    @Expose
    @SerializedName("proxyObject")
    public String proxyObject;
    @Expose
    @SerializedName("responseCode")
    public int responseCode;
    @Expose
    @SerializedName("responseData")
    public String responseData;
    @Expose
    @SerializedName("artifact")
    public String artifact;

    public ProxyHttpResponse(String proxyObject, int responseCode, String responseData, String artifact) {
        super(ProtocolType.HTTP_PROXY);
        this.proxyObject = proxyObject;
        this.responseCode = responseCode;
        this.responseData = responseData;
        this.artifact = artifact;
    }
}
