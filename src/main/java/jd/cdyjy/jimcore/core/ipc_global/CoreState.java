package jd.cdyjy.jimcore.core.ipc_global;

/**
 * 核心服务的连接状态，界面通过 BinderProxyClient.proxyUpdateCoreState() 读取。
 * 1 正在获取 tracker，2 正在连接/认证，3 连接失败，5 认证失败，6 已认证；0 尚未登录。
 * The screens show a spinner for 1 and 2, a retry button for 3 to 5, and treat only 6 as online.
 */
public class CoreState {

    public static final int STATE_NONE = 0;
    public static final int STATE_LOCATION_TRACKING = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECT_FAILED = 3;
    public static final int STATE_AUTHENTICATED_FAILED = 5;
    public static final int STATE_AUTHENTICATED = 6;

    public static volatile int mState = STATE_NONE;
    /**
     * 连续连接失败的次数，作为重连间隔表的下标
     */
    public static volatile int mConnectErrorTime = 0;
    /**
     * 屏幕是否亮着（由屏幕开关广播更新）
     */
    public static volatile boolean mWasScreenOn = true;

    public static void LocationTrackNow() {
        mState = STATE_LOCATION_TRACKING;
    }

    public static void Connecting() {
        mState = STATE_CONNECTING;
    }

    public static void ConnectFailed() {
        mState = STATE_CONNECT_FAILED;
    }

    public static void AuthenticatedFailed() {
        mState = STATE_AUTHENTICATED_FAILED;
    }

    public static void Authenticated() {
        mState = STATE_AUTHENTICATED;
    }

    public static int currentState() {
        return mState;
    }
}
