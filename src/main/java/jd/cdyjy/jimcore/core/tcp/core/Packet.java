package jd.cdyjy.jimcore.core.tcp.core;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 长连接上的数据包基类（协议包 BaseMessage 继承它）。
 * id/type/aid go on the wire; state, resendTime and needTimeout are local bookkeeping of the core
 * and stay off it (no @Expose). None is transient: a packet crosses an Intent as a Serializable
 * ("command.param") and its local state must survive that hop.
 */
public class Packet implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 包 id；应答包沿用请求包的 id
     */
    @Expose
    @SerializedName("id")
    public String id;

    /**
     * 协议类型，如 auth、client_heartbeat、chat_message
     */
    @Expose
    @SerializedName("type")
    public String type;

    /**
     * 登录会话凭证
     */
    @Expose
    @SerializedName("aid")
    public String aid;

    /**
     * 本地发送/下载状态
     */
    public int state;

    /**
     * 超时重发次数
     */
    public int resendTime;

    /**
     * 发出后是否等待应答（超时未应答则交给 AbstractCoreModel.onTimeoutEvent）
     */
    public boolean needTimeout = true;

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", state=" + state +
                ", resendTime=" + resendTime +
                '}';
    }
}
