/*
 * Holds the session context that goes with a chat or event packet: group, vendor, product, order,
 * entry point and session id, plus emoticon upload and second-operation parameters. Every field
 * carries @Expose, so all of them go onto the wire when set.
 */
package jd.cdyjy.jimcore.tcp.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 会话信息, carried as body.chatinfo of chat and event packets.
 */
public class Chatinfo implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("groupId")
    public String groupId;

    @Expose
    @SerializedName("venderId")
    public String venderId;

    @Expose
    @SerializedName("pid")
    public String pid;

    @Expose
    @SerializedName("orderId")
    public String orderId;

    @Expose
    @SerializedName("entry")
    public String entry;

    @Expose
    @SerializedName("sid")
    public String sid;

    /**
     * 上传表情的参数
     */
    @Expose
    @SerializedName("emoticonMark")
    public String emoticonMark;

    @Expose
    @SerializedName("emoticonName")
    public String emoticonName;

    @Expose
    @SerializedName("secondOperation")
    public String secondOperation;

    @Expose
    @SerializedName("secondOperationFromType")
    public String secondOperationFromType;

    @Expose
    @SerializedName("skillGroupText")
    public String skillGroupText;

    /**
     * 工作台直接接待: the answer came from the workbench, so a reply swaps from and to.
     */
    @Expose
    @SerializedName("bworktable")
    public boolean bworktable;

    public Chatinfo() {
    }

    /**
     * Sets the five fields a session starts from; sid and the remaining strings stay null and
     * bworktable stays false.
     */
    public Chatinfo(String groupId, String venderId, String pid, String orderId, String entry) {
        this.groupId = groupId;
        this.venderId = venderId;
        this.pid = pid;
        this.orderId = orderId;
        this.entry = entry;
    }

    @Override
    public String toString() {
        // Prints only the first six fields; emoticon, second-operation, skill group and bworktable
        // values never show up in logs.
        return "Chatinfo{" +
                "groupId='" + groupId + '\'' +
                ", venderId='" + venderId + '\'' +
                ", pid='" + pid + '\'' +
                ", orderId='" + orderId + '\'' +
                ", entry='" + entry + '\'' +
                ", sid='" + sid + '\'' +
                '}';
    }
}
