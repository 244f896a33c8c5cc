/*
 * Turns system connectivity-change broadcasts into message codes posted through the ICoreContext
 * supplied at construction. It sends 1176 when an active network is reported, and 1032 when none
 * is or when the lookup throws. Broadcasts with any other action are ignored.
 */
package jd.cdyjy.jimcore.core.tcp.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class ConnectivityReceiver extends BroadcastReceiver {

    private ICoreContext mCoreContext = null;

    public ConnectivityReceiver(ICoreContext coreContext) {
        mCoreContext = coreContext;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //判断网络是否可用
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            try {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // A non-null active network counts as available; its connected state is not
                // checked.
                if (manager.getActiveNetworkInfo() != null) {
                    //网络可用
                    mCoreContext.sendHandlerMessage(1176);
                } else {
                    //网络不可用
                    mCoreContext.sendHandlerMessage(1032);
                }
            } catch (Exception e) {
                //网络不可用
                mCoreContext.sendHandlerMessage(1032);
            }
        }
    }
}
