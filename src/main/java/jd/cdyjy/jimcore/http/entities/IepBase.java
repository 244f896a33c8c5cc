package jd.cdyjy.jimcore.http.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jd.cdyjy.jimcore.http.protocol.IepBaseMessage;

/**
 * 通用应答信封 of the core's api: code 1 is success, body the payload (any JSON value).
 */
public class IepBase extends IepBaseMessage {
    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("code")
    public int code;

    @Expose
    @SerializedName("body")
    public Object body;

    @Override
    public String toString() {
        return "IepBase{code=" + code + ", body=" + body + '}';
    }
}
