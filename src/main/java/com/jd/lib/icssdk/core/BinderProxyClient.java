/*
 * Keeps one client-side link to the core service and exposes it through static helpers. The
 * constructor starts and binds the service and registers a receiver for the core's start
 * broadcast. The connection callback stores the core's remote interface, hands the core a callback
 * binder, then tells the listener. Most static proxy methods go through serverPorxyer, which
 * returns the stored interface or, when there is none, requests a reconnect and returns null, so
 * those calls are dropped until the next connection. Core pushes land in shared static fields of
 * CoreState and ServerTime, and destroy undoes the receiver, the binding and the static instance.
 */
package com.jd.lib.icssdk.core;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.List;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.ipc_global.CoreState;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.ipc_global.ServerTime;
import jd.cdyjy.jimcore.core.push.AIDLClientReceiver;
import jd.cdyjy.jimcore.core.push.AIDLServerCore;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.tcp.NotificationService;
import jd.cdyjy.jimcore.tcp.ServiceManager;

public class BinderProxyClient {

    final static String TAG = BinderProxyClient.class.getSimpleName();

    /**
     * Last constructed instance, read by the static helpers; set as the constructor's final step
     * and cleared by destroy.
     */
    private static BinderProxyClient mMe;

    /**
     * Supplies the Context for every register, bind and unbind call and receives connection
     * events, so it must be non-null before the constructor starts binding.
     */
    IBinderClientEvent mListener;
    private BCRCoreOnStart mBCRCoreOnStart = new BCRCoreOnStart();
    private IntentFilter mBCRCoreOnFilter;

    /**
     * Remote interface of the core: null before the first connection, after a disconnect and after
     * destroy; isAlive and serverPorxyer both test it.
     */
    AIDLServerCore mCoreServer;

    public interface IBinderClientEvent
    {
        public Context context();
        public void onCoreConnected();
        public void onCoreDisconnected();
        public void onCoreStarted();
    }

    public class BCRCoreOnStart extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            LogUtils.d(TAG, "BinderProxyClient: BCRCoreOnStart: onReceive, >>>" );

            String action = intent.getAction();
            if( action.equals("tl.action.OnCoreStart") )
            {
                LogUtils.d(TAG, "BinderProxyClient: BCRCoreOnStart: onReceive, >>><<< tl.action.OnCoreStart");
                // Only the start action reaches the listener; any other action delivered to this
                // receiver is ignored.
                mListener.onCoreStarted();
            }
        }
    }


    public BinderProxyClient( IBinderClientEvent listener){
		LogUtils.d(TAG, "BinderProxyClient: BinderProxyClient():>>>");
        mListener = listener;

        // Binding is asynchronous, so the connection callback arrives later; the receiver and the
        // static instance are set up while it is pending.
        startAndBindCoreServer();

        // register
        registerBCRCoreOnStart();

        mMe = this;
    }


    private void registerBCRCoreOnStart()
    {
        LogUtils.d(TAG, "BinderProxyClient: registerBCRCoreOnStart:>>>" );
        // The filter doubles as a registered flag, so each instance registers the receiver at most
        // once.
        if( mBCRCoreOnFilter == null )
        {
            mBCRCoreOnFilter = new IntentFilter();
            mBCRCoreOnFilter.addAction("tl.action.OnCoreStart");
            try
            {
                // Newer platforms expect an export flag on runtime-registered receivers;
                // NOT_EXPORTED limits delivery to broadcasts from this app.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    mListener.context().registerReceiver(mBCRCoreOnStart, mBCRCoreOnFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    mListener.context().registerReceiver(mBCRCoreOnStart, mBCRCoreOnFilter);
                }
            }
            catch (Throwable e)
            {
                LogUtils.e(TAG, "BinderProxyClient: registerBCRCoreOnStart:>>><<<: ", e);
            }
        }
    }

    private void unregisterBCRCoreOnStart(){
        LogUtils.d(TAG, "BinderProxyClient: unregisterBCRCoreOnStart:>>>" );
        try
        {
            mListener.context().unregisterReceiver(mBCRCoreOnStart);
            mBCRCoreOnStart = null;
        }
        catch (Throwable e)
        {
            LogUtils.e(TAG, "BinderProxyClient: unregisterBCRCoreOnStart:>>><<<: ", e);
        }
    }

    public void destroy()
    {
		LogUtils.d(TAG, "BinderProxyClient: destroy():>>>");

        // Receiver first, then the binding, so no start event reaches the listener during
        // teardown.
        unregisterBCRCoreOnStart();

        try
        {
            mListener.context().unbindService(mServiceConnection);
        }
        catch (Throwable e)
        {
            LogUtils.e(TAG, "BinderProxyClient: destroy: unbindService:>>><<<: ", e);
        }
        // Unbinding does not trigger onServiceDisconnected, so the proxy is cleared here by hand.
        mCoreServer = null;

        // With the instance gone, static helpers fall into serverPorxyer's reconnect path and
        // return without calling the core.
        mMe = null;
    }

	public void startAndBindCoreServer() {
		LogUtils.d(TAG, "BinderProxyClient: startAndBindCoreServer():>>>");
        // Does nothing while a proxy is held, so repeated calls on a connected client are
        // harmless.
        if (mCoreServer == null) {
			Intent intent = new Intent(mListener.context(), NotificationService.class);
			// Lets extras carried by the intent be unparcelled with this class's loader.
			ClassLoader cl = BinderProxyClient.class.getClassLoader();
			if (cl != null) {
				intent.setExtrasClassLoader(cl);
			}

			try {
				// Starting before binding keeps the service running after unbind; a failure in
				// either call is only logged and no connection follows.
				mListener.context().startService(intent);
				mListener.context().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
			} catch (Exception e) {
				LogUtils.e(TAG, "start Service failed");
			}
        }
    }

    /**
     * Returns the live proxy only when an instance exists and is connected; otherwise it sends
     * command 128 and rebinds the message receiver service, then returns null. Example: after
     * destroy, mMe is null, so each proxy call triggers both requests and does nothing else.
     */
    public static synchronized AIDLServerCore serverPorxyer() {
        try {
            if (mMe != null) {
                if (mMe.mCoreServer != null) {
                    return mMe.mCoreServer;
                }
            }

            LogUtils.d(TAG, "serverPorxyer.sendCommand(TcpConstant.SERVICE_COMMAND_RELOGIN)");

            ServiceManager.getInstance().sendCommand(128);

            MessageReceiverService.rebind(App.getAppContext());

        } catch (Exception e) {
            // Any failure in the reconnect requests is swallowed and the method still returns
            // null.
            e.printStackTrace();
        }

        return null;
    }

    private ServiceConnection mServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
            LogUtils.d(TAG, "BinderProxyClient: ServiceConnection: onServiceConnected ,>>>" );
            // Wraps the raw binder so the core can be called through the interface methods.
            mCoreServer = AIDLServerCore.Stub.asInterface(binder);
            // Registering before notifying the listener means the core can already push state when
            // the listener reacts.
            proxyRegisterClient();
            proxyTestDataObj();
            mListener.onCoreConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            LogUtils.d(TAG, "BinderProxyClient: ServiceConnection: onServiceDisconnected ,>>>" );
            // Clearing the proxy sends later static calls through serverPorxyer's reconnect path
            // until the next connection.
            mCoreServer = null;
            mListener.onCoreDisconnected();
        }
    };

    //接收服务core通知
    private final AIDLClientReceiver.Stub mClientBinder = new AIDLClientReceiver.Stub()
    {
        @Override
        public void setCoreState(int iState) throws RemoteException {
            LogUtils.d(TAG, "BinderProxyClient: AIDLClientReceiver.Stub: setCoreState ,>>>");
            // Callbacks from the core write shared static state that proxyUpdateCoreState later
            // reads.
            CoreState.mState = iState;
        }

        @Override
        public void setTimeDiff(long timeDiff) throws RemoteException {
            LogUtils.d(TAG, "BinderProxyClient: AIDLClientReceiver.Stub: setTimeDiff ,>>>");

            // Shared offset used by code that reads ServerTime; proxyUpdateTimeDiff writes the
            // same field.
            ServerTime.mTimeDiff = timeDiff;
        }

        @Override
        public void setPresenceStatus(String pin, String status) {
            LogUtils.d(TAG, "BinderProxyClient: AIDLClientReceiver.Stub: setPresenceStatus ,>>>");
            return ;
        }

        @Override
        public void setCert(String strCert) throws RemoteException {
            LogUtils.d(TAG, "BinderProxyClient: AIDLClientReceiver.Stub: setCert ,>>>");
        }

        @Override
        public void stopCoreServer() throws RemoteException {
            LogUtils.d(TAG, "BinderProxyClient: AIDLClientReceiver.Stub: stopCoreServer ,>>>");
        }

        @Override
        public void reLoadUserInfo() throws RemoteException {
            LogUtils.d(TAG, "BinderProxyClient: AIDLClientReceiver.Stub: reLoadUserInfo ,>>>");
        }

        @Override
        public boolean isSwitching() throws RemoteException {
            // Always reports false to the core.
            return false;
        }

        @Override
        public String switchMsgId() throws RemoteException {
            // Always hands the core null.
            return null;
        }
    };

    public void proxyRegisterClient(){
        LogUtils.d(TAG, "BinderProxyClient: proxyRegisterClient >>>" );

        if(mCoreServer != null) {
            try
            {
                // Passes the callback binder the core uses to reach this client.
                mCoreServer.registerReceiverClient(mClientBinder);
                LogUtils.d(TAG, "BinderProxyClient: proxyRegisterClient,success >>><<<" );
            }
            catch( RemoteException e)
            {
                e.printStackTrace();
                LogUtils.e(TAG, "BinderProxyClient: proxyRegisterClient, exception: >>><<<", e );
            }
        }
        else
        {
            LogUtils.d(TAG, "BinderProxyClient: proxyRegisterClient, # mCoreServer is null >>><<<" );
        }
    }

    public void proxyTestDataObj(){
        LogUtils.d(TAG, "BinderProxyClient: testDataObj >>><<<" );
    }

    public boolean isAlive(){
	    // True only between onServiceConnected and disconnect or destroy.
	    return (mCoreServer != null);
    }
	public static void proxyUpdateTimeDiff() {
		LogUtils.d(TAG, "BinderProxyClient: proxyUpdateTimeDiff >>><<<");

		try {
			AIDLServerCore serverCore = serverPorxyer();
			if (serverCore != null) {
				// Without a connection the stored offset keeps its previous value.
				ServerTime.mTimeDiff = serverCore.syncTimeDiff();
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.d(TAG, "proxyUpdateTimeDiff.exception->" + e.toString() );
		}
    }

	// Reconnect with the current account's pin and aid (command 2156).
	public static void reLogin() {
		// Skipped when no current account info is loaded.
		if (MyInfo.mMy != null) ServiceManager.getInstance().reLogin(MyInfo.mMy.pin, MyInfo.mMy.aid);
	}

	// Asks the core to reconnect on its own (command 128); the result comes back as a state event.
	public static void proxyReconnectAsync() {
		// Does not touch the proxy, so it works while disconnected.
		ServiceManager.getInstance().activate();
	}

	public static void proxyUpdateCert() {
		LogUtils.d(TAG, "BinderProxyClient: proxyUpdateCert >>><<<");
    }

	public static int proxyUpdateCoreState() {
	    // Stays -1 only if an exception is thrown before the cached state is read.
	    int coreState = -1;

        try {
            AIDLServerCore serverCore = serverPorxyer();
            if (serverCore != null) {
                CoreState.mState = serverCore.getCoreState();
            }

            // When disconnected the cached state is returned unrefreshed; for example, a cached 3
            // returns 3 without calling the core.
            coreState = CoreState.mState;

        } catch (Exception e) {
            LogUtils.d(TAG, "proxyUpdateCoreState.exception->" + e.toString() );
        }

        return coreState;
    }

	public static void proxyGetErpDetailInfo(String accountId, boolean searchLocal,
			String currentRxPin, boolean needCurrentRxPin, boolean result) {
		try {
			AIDLServerCore serverCore = serverPorxyer();
			if (serverCore != null) {
				// Silently skipped when no proxy is available, like every proxy call in this
				// class.
				serverCore.getErpDetailInfo(accountId, searchLocal, currentRxPin, needCurrentRxPin, result);
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.d(TAG, "proxyGetErpDetailInfo.exception->" + e.toString() );
		}
    }

	public static void proxyGetErpDetailInfo2(List<String> accounts, boolean saveLocal,
			String currentRxPin, boolean notify, boolean refresh) {

        try {
			AIDLServerCore serverCore = serverPorxyer();
            if( serverCore!=null )
            {
				// The account list is passed to the core as given.
				serverCore.getErpDetailInfo2(accounts, saveLocal, currentRxPin, notify, refresh);
            }
        }
		catch(Exception e)
		{
            e.printStackTrace();
			LogUtils.d(TAG, "proxyGetErpDetailInfo2.exception->" + e.toString());
        }
    }


    public static void proxyCancelNotification(int notificationId){
        try {
			AIDLServerCore serverCore = serverPorxyer();
            if( serverCore!=null )
            {
				serverCore.cancelNotification(notificationId);
            }
        }
		catch(Exception e)
		{
            e.printStackTrace();
			LogUtils.d(TAG, "proxyCancelNotification.exception->" + e.toString());
        }
    }


	public static void proxyShowMainUI(boolean isJump) {
		LogUtils.d(TAG, "BinderProxyClient: proxyShowMainUI >>><<<");
		try {
			AIDLServerCore serverCore = serverPorxyer();
			if (serverCore != null) {
				serverCore.showMainUI(isJump);
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.d(TAG, "proxyShowMainUI.exception->" + e.toString() );
		}
    }

	public static void proxyOpenSessionDlg(String iDeskId, String iErpId) {
		LogUtils.d(TAG, "BinderProxyClient: proxyOpenSessionDlg >>><<<");
		try {
			AIDLServerCore serverCore = serverPorxyer();
			if (serverCore != null) {
				serverCore.openSessionDlg(iDeskId, iErpId);
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.d(TAG, "proxyOpenSessionDlg.exception->" + e.toString());
		}
    }

	public static void clearOpenSessionKey() {
		LogUtils.d(TAG, "BinderProxyClient: clearOpenSessionKey >>><<<");
		try {
			AIDLServerCore serverCore = serverPorxyer();
			if (serverCore != null) {
				// Calling openSessionDlg with both ids null is how the stored session key is
				// cleared.
				serverCore.openSessionDlg(null, null);
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.d(TAG, "clearOpenSessionKey.exception->" + e.toString());
		}
	}

	public static void proxyCopyDatabase() {
		LogUtils.d(TAG, "BinderProxyClient: proxyCopyDatabase >>><<<");
		try {
			AIDLServerCore serverCore = serverPorxyer();
			if (serverCore != null) {
				// Skipped without a connection; failures are only logged.
				serverCore.copyDatabase();
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.d(TAG, "proxyCopyDatabase.exception->" + e.toString() );
		}
	}

	public static void proxyCopyTestData(int nAppID, int nCount) {
		LogUtils.d(TAG, "#syncCache#proxyCopyTestData");
		try {
			AIDLServerCore server_core = serverPorxyer();
			if (server_core != null) {
				// Both counts are passed to the core unchanged.
				server_core.copyTestData(nAppID, nCount);
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.d(TAG, "proxySyncDbCacheRecentContacts.exception->" + e.toString());
		}
	}

}
