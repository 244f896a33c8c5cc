/*
 * Holds one network traffic record in the traffic_info table: the download and upload byte counts
 * and the total, which account they belong to, a time string, a numeric timestamp and a network
 * type code.
 */
package jd.cdyjy.jimcore.db.dbtable;

import jd.cdyjy.jimcore.core.dblib.annotation.Column;
import jd.cdyjy.jimcore.core.dblib.annotation.Table;
import jd.cdyjy.jimcore.core.dblib.entity.TbBase;

@Table(name = "traffic_info")
public class TbTraffic extends TbBase {
    @Column(column = "uid")
    public String uid;
    @Column(column = "traffic")
    public long traffic;
    @Column(column = "downFlow")
    public long downFlow;
    @Column(column = "upFlow")
    public long upFlow;
    @Column(column = "recordTime")
    public String recordTime;
    /**
     * The field is named timeStamp, but it maps to the lowercase column "timestamp".
     */
    @Column(column = "timestamp")
    public long timeStamp;
    @Column(column = "netType")
    public int netType;
}
