package jd.cdyjy.jimcore.core.tracker;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.ics.utils.SharedPreferencesUtil;

/**
 * tracker 下发的 TCP 主机池。登录前 NotificationService 请求 tracker，把应答交给 saveTrackerInfo；
 * 连接管理器按顺序连接这里的主机。
 * <p>
 * Tracker answer (JSON object, read as a map):
 * <pre>{"code":1,"tcp":[{"ip":"127.0.0.1","port":9443,"ssl":0}, ...]}</pre>
 * "tcp" lists the hosts in the order they are tried; "ssl" 1 (or true) means TLS, 0 a plain
 * socket, and a host without "ssl" follows TcpConstant.SSL. An answer without "tcp" hosts empties
 * the pool, and the connection then falls back to the default host of TcpConstant. The pool is
 * also kept in the shared preferences, because the tracker is asked again only after thirty
 * minutes, possibly from a new process.
 */
public class HostTracePools {
    private static final String TAG = HostTracePools.class.getSimpleName();
    private static final String PREF_KEY = "tracker_tcp_hosts";

    /**
     * TbTracker.state：尚未连接过
     */
    public static final int STATE_UNTRIED = 0;
    /**
     * TbTracker.state：最近一次连接成功
     */
    public static final int STATE_REACHABLE = 1;
    /**
     * TbTracker.state：最近一次连接失败
     */
    public static final int STATE_UNREACHABLE = 2;

    private static ArrayList<TbTracker> sTcpHosts;

    /**
     * 保存 tracker 的应答
     */
    public static synchronized void saveTrackerInfo(Map<?, ?> trackerInfo) {
        LogUtils.d(TAG, "saveTrackerInfo() >>> " + trackerInfo);
        ArrayList<TbTracker> hosts = new ArrayList<>();
        StringBuilder saved = new StringBuilder();
        Object tcp = trackerInfo == null ? null : trackerInfo.get("tcp");
        if (tcp instanceof Collection) {
            for (Object o : (Collection<?>) tcp) {
                if (!(o instanceof Map)) {
                    continue;
                }
                Map<?, ?> entry = (Map<?, ?>) o;
                Object ipValue = entry.get("ip");
                String ip = ipValue == null ? null : String.valueOf(ipValue).trim();
                int port = toInt(entry.get("port"));
                boolean ssl = entry.containsKey("ssl") ? toBoolean(entry.get("ssl")) : TcpConstant.SSL;
                if (TextUtils.isEmpty(ip) || port <= 0) {
                    LogUtils.e(TAG, "saveTrackerInfo() >>><<< bad tcp host:" + entry);
                    continue;
                }
                hosts.add(newTracker(ip, port, ssl));
                saved.append(ip).append(',').append(port).append(',').append(ssl ? 1 : 0).append('|');
            }
        }
        sTcpHosts = hosts;
        SharedPreferencesUtil.putString(PREF_KEY, saved.toString());
        LogUtils.d(TAG, "saveTrackerInfo() <<< tcp hosts:" + saved);
    }

    /**
     * @return tracker 下发的 TCP 主机（按连接顺序，ssl 非 0 走 TLS），没有时为空列表
     */
    public static synchronized ArrayList<TbTracker> getTrackerTcpAPNs() {
        if (sTcpHosts == null) {
            sTcpHosts = load();
        }
        return new ArrayList<>(sTcpHosts);
    }

    private static ArrayList<TbTracker> load() {
        ArrayList<TbTracker> hosts = new ArrayList<>();
        String saved = SharedPreferencesUtil.getString(PREF_KEY, "");
        if (TextUtils.isEmpty(saved)) {
            return hosts;
        }
        for (String item : saved.split("\\|")) {
            String[] parts = item.split(",");
            if (parts.length != 3) {
                continue;
            }
            int port = toInt(parts[1]);
            if (!TextUtils.isEmpty(parts[0]) && port > 0) {
                hosts.add(newTracker(parts[0], port, "1".equals(parts[2])));
            }
        }
        LogUtils.d(TAG, "load() >>><<< tcp hosts:" + saved);
        return hosts;
    }

    private static TbTracker newTracker(String ip, int port, boolean ssl) {
        TbTracker tracker = new TbTracker();
        tracker.ip = ip;
        tracker.port = port;
        tracker.ssl = ssl ? 1 : 0;
        tracker.type = TbTracker.TCP_TRACKER;
        tracker.state = STATE_UNTRIED;
        return tracker;
    }

    private static int toInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value != null) {
            try {
                return (int) Double.parseDouble(String.valueOf(value).trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return 0;
    }

    private static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return toInt(value) != 0;
    }
}
