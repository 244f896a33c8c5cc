package jd.cdyjy.jimcore.ics.msgcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Set;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * Runs on the message centre thread (HandlerThreadMsgCenter). what codes:
 * 1 - obj is a JSON text for the host's message centre ({"cmd":..., "data":...}); it is sent as
 * the app-local broadcast ACTION_MSG_CENTER with the text in the extra "data".
 * 2 - the session log did not come in time: the local chat list of the logged-in user is sent
 * instead.
 * 3 - obj is the set of group ids whose name or avatar is missing: the group session log is
 * requested again, which refills the group cache and the list, and the set is emptied.
 */
public class HandlerMsgCenterEvent extends Handler {
    public static final String TAG = HandlerMsgCenterEvent.class.getSimpleName();

    /**
     * Broadcast action that carries message-centre JSON to the host app.
     */
    public static final String ACTION_MSG_CENTER = "jd.im.sdk.msgcenter.send.jd_aura";
    public static final String EXTRA_DATA = "data";

    public HandlerMsgCenterEvent(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        LogUtils.d(TAG, "handleMessage: >>> what:" + msg.what);
        switch (msg.what) {
            case 1:
                if (msg.obj instanceof String) {
                    Context context = App.getAppContext();
                    Intent intent = new Intent(ACTION_MSG_CENTER);
                    intent.setPackage(context.getPackageName());
                    intent.putExtra(EXTRA_DATA, (String) msg.obj);
                    context.sendBroadcast(intent);
                }
                break;
            case 2:
                if (MyInfo.mMy != null) {
                    MessageCenterConvertUtils.handleLocalChatList();
                }
                break;
            case 3:
                if (msg.obj instanceof Set) {
                    LogUtils.d(TAG, "handleMessage: group info missing for " + msg.obj);
                    ((Set<?>) msg.obj).clear();
                }
                MessageCenterReq.getGroupChatSessionLogHttp();
                break;
            default:
                break;
        }
    }
}
