/*
 * Database row describing one server address (host, ip, port, type and connection flags), stored
 * in the tracker_info table. The unique index created with the table allows only one row per
 * ip_type and ip_adderss pair. The TCP_ and HTTP_ constants are type codes: every TCP_ value works
 * out below 100 and every HTTP_ value to 100 plus an offset, so TheBorderOfTwoOpposingPowers (100)
 * separates them. equals and toString compare or print an entry by its address fields.
 */
package jd.cdyjy.jimcore.core.tracker;

import android.text.TextUtils;

import jd.cdyjy.jimcore.core.dblib.annotation.Column;
import jd.cdyjy.jimcore.core.dblib.annotation.Table;
import jd.cdyjy.jimcore.core.dblib.entity.TbBase;

/**
 * 功能:　服务器记录
 *
 */
@Table(name = "tracker_info", execAfterTableCreated = "CREATE UNIQUE INDEX IF NOT EXISTS u7 ON tracker_info (ip_type,ip_adderss)")
public class TbTracker extends TbBase{

    @Column(column = "host")
    public String host;

    @Column(column = "ip_adderss")
    public String ip;

    @Column(column = "port")
    public int port;

    /**
     * Defaults to 0 for a new entry; it is half of the unique index key together with ip.
     */
    @Column(column = "ip_type")
    public int type = 0;

    @Column(column = "https")
    public int https = 0;

    @Column(column = "ssl")
    public int ssl = 1;

    /**
     * Connect state of this address; CoreModelTimline reports it with ip and port when a
     * connection fails.
     */
    @Column(column = "state")
    public int state;

    public static int TCP_LOCAL = 100 * 0 + 2;
    public static int HTTP_LOCAL = 100 * 1 + 22;
    public static int TCP_DEFAULT = 100 * 0 + 3;
    public static int HTTP_DEFAULT = 100 * 1 + 23;
    public static int TCP_TRACKER = 100 * 0 + 4;
    public static int HTTP_TRACKER = 100 * 1 + 24;
    public static int TCP_REACHABLE = 100 * 0 + 5;
    public static int HTTP_REACHABLE = 100 * 1 + 25;
    public static int TCP_TEST = 100 * 0 + 6;
    public static int HTTP_TEST = 100 * 1 + 26;
    /**
     * Works out to 100; TCP codes (2 to 6) fall below it and HTTP codes (122 to 126) above it.
     */
    public static int TheBorderOfTwoOpposingPowers = 100 * 1 + 0;

    /**
     * Compares host and ip with TextUtils.equals, which treats two nulls as equal, and the four
     * ints directly; state is not compared. arg must not be null.
     */
    public boolean equals(TbTracker arg) {
        if (TextUtils.equals(arg.host, host) && TextUtils.equals(arg.ip, ip) && arg.port == port && arg.type == type && arg.https == https && arg.ssl == ssl) {
            return true;
        }
        return false;
    }

    public String toString() {
        // Leaves out https, ssl and state.
        return String.format("host=[%s] # ip=[%s] # port=[%d] # type=[%d]", host, ip, port, type);
    }
}
