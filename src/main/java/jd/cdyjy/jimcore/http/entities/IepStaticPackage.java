package jd.cdyjy.jimcore.http.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jd.cdyjy.jimcore.http.protocol.IepBaseMessage;

/**
 * 静态包信息 of the H5 chat page: the regular build (file) and a test build for the pins in
 * whiteList, e.g.
 * {"file":{"ver":"20180305","md5":"..."},"whiteList":{"pins":"u1,u2","file":{"whiteVer":"...","whtieMd5":"..."}}}.
 * A version names the folder of smart-static-package.zip on the static server; md5 is its checksum.
 */
public class IepStaticPackage extends IepBaseMessage {
    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("file")
    public StaticFile file;

    @Expose
    @SerializedName("whiteList")
    public WhiteList whiteList;

    public static class StaticFile implements java.io.Serializable {
        @Expose
        @SerializedName("ver")
        public String ver;
        @Expose
        @SerializedName("md5")
        public String md5;
    }

    public static class WhiteList implements java.io.Serializable {
        /**
         * Comma-separated pins, lower case.
         */
        @Expose
        @SerializedName("pins")
        public String pins;
        @Expose
        @SerializedName("file")
        public WhiteStaticFile file;
    }

    public static class WhiteStaticFile implements java.io.Serializable {
        @Expose
        @SerializedName("whiteVer")
        public String whiteVer;
        /**
         * The key is spelled "whtieMd5" on the wire.
         */
        @Expose
        @SerializedName("whtieMd5")
        public String whtieMd5;
    }

    @Override
    public String toString() {
        return "IepStaticPackage{file=" + (file == null ? null : file.ver + "/" + file.md5)
                + ", whiteList=" + (whiteList == null ? null : whiteList.pins) + '}';
    }
}
