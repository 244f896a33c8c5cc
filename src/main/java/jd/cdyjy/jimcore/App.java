/*
 * Process-wide bootstrap for the messaging core: the Android Application subclass plus static
 * helpers that configure the process once. Either onCreate or a host calling setAppContext reaches
 * init, which a static flag guards so modules are set up a single time per process. init starts a
 * message center and a background task, detects which process it runs in, and picks test or
 * production endpoints from the SDK's beta setting. It then creates the content-provider
 * authority, the message database and the service manager, in that order. Static fields hold the
 * context, the instance and the process-role flags that the rest of the core reads.
 */
package jd.cdyjy.jimcore;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.weltetia.common.auraSetting.AuraGlobalSetting;
import com.weltetia.corelib.CoreLibGateWay;
import com.weltetia.jdsdk.JdSdk;
import com.weltetia.jdsdk.config.Configuration;

import java.util.List;
import java.util.concurrent.TimeUnit;

import jd.cdyjy.jimcore.core.dblib.cp.CPCoreDatabase;
import jd.cdyjy.jimcore.core.tcp.ProtocolRecorder;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.core.utils.MemoryInfoUtils;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.ics.ConstICS;
import jd.cdyjy.jimcore.ics.msgcenter.HandlerThreadMsgCenter;
import jd.cdyjy.jimcore.ics.utils.FileUtils;
import jd.cdyjy.jimcore.tcp.ServiceManager;

import okhttp3.Http;
import okhttp3.persistentcookiejar.PersistentCookieJar;
import okhttp3.persistentcookiejar.cache.SetCookieCache;
import okhttp3.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

/**
 * app 核心
 * <p>
 * app的所有初始化都在init方法（setAppContext）。
 */
@SuppressLint("HandlerLeak")
public class App extends Application {
    private static final String TAG = App.class.getName();
    /**
     * 是否以多进程模式运行
     */
    public static boolean MULTI_PROCESS_MODEM = false;
    /**
     * 当前进程是否为UI进程
     */
    public static boolean RunUIApp = false;
    /**
     * 当前进程是否为Core进程
     */
    public static boolean RunCoreApp = true;
    /**
     * Guard for init: it is set on the first call and never reset, so later init calls only
     * replace mAppContext.
     */
    static boolean init = false;
    /**
     * Set only in onCreate, so it stays null when the core is started through setAppContext
     * instead.
     */
    private static App mApp;
    private static Context mAppContext;

    public App() {
        LogUtils.d(TAG, "constructor");
    }

    /**
     * 初始化app的各个模块，只执行一次。
     * <p>
     * 由setAppContext或者application的onCreate调用
     */
    public static void init(Context context) {
        // Assigned before the guard, so every call replaces the stored context, even one that
        // returns early.
        mAppContext = context;
        if (!init) {
            init = true;
        } else {
            return;
        }
        HandlerThreadMsgCenter.init();
        // 在子线程中执行的初始化任务
        new Thread(new a_2(context)).start();
        // 是否启用抓包
        ProtocolRecorder.record = false;
        int pid = android.os.Process.myPid();
        LogUtils.d(TAG, "App.Timline.pid=" + pid + "  #  threadid=" + Thread.currentThread().getId());
        // 测试当前运行进程是否是以多进程运行，和运行环境哪个进程（UI进程？Core进程？手机打开的唯一的进程？）
        testMultiProcessMode(context.getApplicationContext());
        // 配置SDK走内网环境的时候设为TRUE，走外网则设为false
        if (Configuration.isBeta()) {
            // Must be set before settingRunEvn, which branches on this flag to choose test or
            // production hosts.
            TcpConstant.DEBUG_TEST_ENV = true;
        } else {
            TcpConstant.DEBUG_TEST_ENV = false;
        }
        // 设置运行环境，内外网地址
        settingRunEvn();
        // 供tcp的数据库提供者查询方法使用
        CPCoreDatabase.setAuthority(context.getApplicationContext());
        // 供消息数据库使用
        DbHelper.create(context.getApplicationContext());
        // 初始化消息服务，连接，心跳，拉消息，各种能力的管理类。
        ServiceManager.create(context.getApplicationContext());
        // Reads the application from the SDK singleton, which onCreate registers when it was
        // missing.
        AuraGlobalSetting.initJdMallBaseApplication(JdSdk.getInstance().getApplication());
        CoreLibGateWay.init(true);
        LogUtils.d(TAG, "finish the app init");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mApp = this;
        int pid = android.os.Process.myPid();
        LogUtils.d(TAG, "onCreate # pid=" + pid + "  #  threadid=" + Thread.currentThread().getId());
        try {
            // Used only as a probe: a NullPointerException here is treated as the SDK having no
            // application, and this instance is then registered before init needs it.
            JdSdk.getInstance().getApplicationContext();
        } catch (NullPointerException e) {
            JdSdk.getInstance().setApplication(this);
        }
        // If setAppContext already ran in this process, init only replaces the stored context with
        // the application context and returns early.
        init(getApplicationContext());
        LogUtils.e(TAG, String.format("App.MemInfo.onCreate:手机总内存: %s ### 手机可用内存: %s ### 进程可用的最大内存: %s 虚拟机试图使用的最大内存量:%s ### 虚拟机中使用的内存总量:%s ### 虚拟机中的空闲内存量:%s",
                MemoryInfoUtils.getTotalMemory(this),
                MemoryInfoUtils.getAvailMemory(this),
                MemoryInfoUtils.getMemoryClass(this),
                MemoryInfoUtils.getMaxMemory(),
                MemoryInfoUtils.getTotalMemory(),
                MemoryInfoUtils.getFreeMemory()));
    }

    /**
     * 解决65536的方法数限制问题
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after super so the secondary dex files can be loaded before other code in the
        // process touches their classes.
        MultiDex.install(base);
    }

    /**
     * Builds the shared HTTP client with a 15 s connect timeout and a 10 s read timeout, and keeps
     * cookies in shared preferences across restarts.
     */
    static void initOkHttp3(Context context) {
        Http.init(context)
                .connectTimeout(15000, TimeUnit.MILLISECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .cookieJar(new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(context)))
                .build();
    }


    /**
     * 测试当前运行进程是否是以多进程运行，和运行环境哪个进程（UI进程？Core进程？手机打开的唯一的进程？）
     */
    public static void testMultiProcessMode(Context context) {
        // 获取UI进程名
        String uiProcessName = context.getString(R.string.ipc_ui_process_name);
        // 获取Core进程名后缀
        String androidProcessName = context.getString(R.string.ipc_android_process_name);
        // Worked example: a UI name of app with suffix :core gives the core name app:core and
        // multi-process mode; an empty suffix makes the core name equal to the UI name.
        String coreProcessName = "";
        if (TextUtils.isEmpty(androidProcessName)) {
            MULTI_PROCESS_MODEM = false;
            coreProcessName = uiProcessName;
        } else {
            MULTI_PROCESS_MODEM = true;
            coreProcessName = uiProcessName + androidProcessName;
        }
        LogUtils.d(TAG, "testMultiProcessMode.uiProcessName=" + uiProcessName + "   #   coreProcessName=" + coreProcessName + "   #   App.MULTI_PROCESS_MODEM=" + MULTI_PROCESS_MODEM);
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // With a null or empty list, or no entry for this pid, the role flags keep their earlier
        // values (RunUIApp false and RunCoreApp true by default).
        if (appProcesses != null && !appProcesses.isEmpty()) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // 根据进程的信息获取当前进程的名字
                if (appProcess.pid == pid) {
                    // 当前进程是UI进程
                    if (appProcess.processName.equals(uiProcessName)) {
                        // In single-process mode both names are equal, so this branch sets
                        // RunCoreApp to false and the next one sets it back to true, leaving both
                        // flags true.
                        RunUIApp = true;
                        RunCoreApp = false;
                    }
                    // 当前进程是Core进程
                    if (appProcess.processName.equals(coreProcessName)) {
                        RunCoreApp = true;
                    }
                }
            }
        }
    }

    /**
     * 设置运行环境，内外网地址
     */
    public static void settingRunEvn() {
        // CORE_MODE is fixed to 6 here, so only the case 6 branches below take effect.
        TcpConstant.CORE_MODE = 6;
        // Either branch falls through to enabling SSL, so SSL is on regardless of environment.
        if (TcpConstant.DEBUG_TEST_ENV) {// true 应用默认测试环境
            switch (TcpConstant.CORE_MODE) {
                case 0:// #0-内网(开发联调第一选择)
                    /** 理论上除了以下三项，其他都不需改动 **/
                    TcpConstant.HTTP_TEST_HOST = "192.168.146.121:8317";
                    TcpConstant.TCP_TEST_HOST = "192.168.146.121";
                    TcpConstant.PORT_TEST_DEFAULT = 443;
                    break;
                case 6:// #6-外网
                    // Test-environment endpoints: the HTTP and TCP test hosts, the default test
                    // port and both group-chat gateway hosts.
                    TcpConstant.HTTP_TEST_HOST = "web-lite.example";
                    TcpConstant.TCP_TEST_HOST = "10.190.50.33";
                    TcpConstant.PORT_TEST_DEFAULT = 443;
                    ConstICS.GROUP_CHAT_REQUEST_LINGXI_HOST = "gateway.example";  //创建群的接口地址
                    ConstICS.GROUP_CHAT_REQUEST_LINGXI_ADD_GROUP_HOST = "gateway.example";//加群的接口地址
                    break;
                default:
                    break;
            }
        } else {// 应用默认运行正式环境
            switch (TcpConstant.CORE_MODE) {
                // 混合公有云
                case 6:
                    // The production branch handles only mode 6; any other mode leaves the
                    // production hosts and group-chat hosts untouched.
                    TcpConstant.HTTP_DEFAULT = "web-lite.example";
                    TcpConstant.TCP_DEFAULT = "tcp-access.example";
                    ConstICS.GROUP_CHAT_REQUEST_LINGXI_HOST = "api-gateway.example";
                    ConstICS.GROUP_CHAT_REQUEST_LINGXI_ADD_GROUP_HOST = "api-gateway.example";
                    break;
            }
        }
        // 启用SSL
        TcpConstant.SSL = true;
    }

    /**
     * 判断当前运行模式是否为混合环境（CORE_MODE 为 2 或 3）
     *
     * @return 是混合环境时返回true
     */
    public static boolean isMixProduct() {
        return (TcpConstant.CORE_MODE == 3 || TcpConstant.CORE_MODE == 2);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Logs memory figures only; no memory is released here.
        LogUtils.e(TAG, "App.onTerminate:手机总内存: " + MemoryInfoUtils.getTotalMemory(this) + ", 可用内存: " + MemoryInfoUtils.getAvailMemory(this) + ", App最在可用内存: " + MemoryInfoUtils.getMaxMemory());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogUtils.e(TAG, "App.onLowMemory:手机总内存: " + MemoryInfoUtils.getTotalMemory(this) + ", 可用内存: " + MemoryInfoUtils.getAvailMemory(this) + ", App最在可用内存: " + MemoryInfoUtils.getMaxMemory());
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        LogUtils.e(TAG, "App.onTrimMemory:手机总内存: " + MemoryInfoUtils.getTotalMemory(this) + ", 可用内存: " + MemoryInfoUtils.getAvailMemory(this) + ", App最在可用内存: " + MemoryInfoUtils.getMaxMemory());
        // Levels not matched by this chain are logged as unknown; each branch only logs and frees
        // nothing.
        if (TRIM_MEMORY_COMPLETE == level) {
            LogUtils.e(TAG, "App.onTrimMemory.reason:该进程在后台进程列表最后一个，马上就要被清理");
        } else if (TRIM_MEMORY_MODERATE == level) {
            LogUtils.e(TAG, "App.onTrimMemory.reason:该进程在后台进程列表的中部。");
        } else if (TRIM_MEMORY_BACKGROUND == level) {
            LogUtils.e(TAG, "App.onTrimMemory.reason:该进程是后台进程。");
        } else if (TRIM_MEMORY_UI_HIDDEN == level) {
            LogUtils.e(TAG, "App.onTrimMemory.reason:该进程的UI已经不可见了。");
        } else if (TRIM_MEMORY_RUNNING_CRITICAL == level) {
            LogUtils.e(TAG, "App.onTrimMemory.reason:(后台进程不足3个)，并且该进程优先级比较高，需要清理内存");
        } else if (TRIM_MEMORY_RUNNING_LOW == level) {
            LogUtils.e(TAG, "App.onTrimMemory.reason:(后台进程不足5个)，并且该进程优先级比较高，需要清理内存");
        } else if (TRIM_MEMORY_RUNNING_MODERATE == level) {
            LogUtils.e(TAG, "App.onTrimMemory.reason:(后台进程超过5个)，并且该进程优先级比较高，需要清理内存");
        } else {
            LogUtils.e(TAG, "App.onTrimMemory.reason:未知");
        }
    }

    public static Context getAppContext() {
        // Null until init, setAppContext or setContext has run.
        return mAppContext;
    }

    public static void setAppContext(Context context) {
        LogUtils.d(TAG, ">>> setAppContext()");
        // init repeats this assignment; init runs only once per process, and later calls just swap
        // the context.
        mAppContext = context;
        init(context);
    }

    public static void setContext(Context context) {
        // Replaces the context without running init, so module setup still needs init or
        // setAppContext.
        mAppContext = context;
    }

    public static App instance() {
        LogUtils.d(TAG, ">>> instance() called");
        LogUtils.d(TAG, ">>> instance() returned: " + mApp);
        return mApp;
    }

    public static void synDb() {
        LogUtils.d(TAG, "synDb");
        // Copies or renames the bundled database.db only when the message database file is absent,
        // so an existing database is left as it is.
        if (!FileUtils.isDbExist(DbHelper.NAME)) {
            FileUtils.renameOrcopyNewDb("database.db", DbHelper.NAME);
        }
    }

}
