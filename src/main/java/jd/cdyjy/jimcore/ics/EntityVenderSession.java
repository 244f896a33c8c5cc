package jd.cdyjy.jimcore.ics;

/**
 * 商家会话信息, the "data" of the vender session reply (message center).
 */
public class EntityVenderSession {
    public String venderId;
    public String venderName;
    public String venderNameNew;
    public String venderImageUrl;
    public String avatar;
    /**
     * Vender type as text: "1"/"7" shop, "2" brand, "3" official.
     */
    public String type;
    public String label;
    public String pid;
    public String groupId;
    public String orderId;
    public String entry;

    @Override
    public String toString() {
        return "EntityVenderSession{venderId='" + venderId + "', venderName='" + venderName
                + "', type='" + type + "', label='" + label + "', pid='" + pid + "'}";
    }
}
