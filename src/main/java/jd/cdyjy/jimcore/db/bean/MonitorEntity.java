package jd.cdyjy.jimcore.db.bean;

/**
 * 发送监控记录: one row of the monitor table (see MonitorDao), kept for a message under its UUID
 * while its send is being watched.
 */
public class MonitorEntity {

    /**
     * Row id, the key deleteMonitorEntityItem takes.
     */
    public long mId;
    public Data data;

    /**
     * The stored JSON of the watched message.
     */
    public static class Data {
        public String msgID;
    }
}
