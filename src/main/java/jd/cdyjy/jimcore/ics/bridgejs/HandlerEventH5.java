/*
 * Runs on a worker looper and turns JSON strings from the web page into event-bus posts. Messages
 * whose what is MSG_START_SDK_WORK or MSG_HTTP_REQUEST are parsed into a typed JS model. Any other
 * what leaves the model null. An IcsEventBusEntity carrying the model is posted in both cases,
 * while a null or empty string is dropped without posting anything.
 */
package jd.cdyjy.jimcore.ics.bridgejs;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.ics.IcsEventBusEntity;
import jd.cdyjy.jimcore.ics.bridgejs.modeljs.ModelJsBase;
import jd.cdyjy.jimcore.ics.utils.EventBusUtils;

public class HandlerEventH5 extends Handler {
    public static final String TAG = HandlerEventH5.class.getSimpleName();

    public static final int MSG_START_SDK_WORK = 1;
    public static final int MSG_HTTP_REQUEST = 2;

    public HandlerEventH5(Looper looper) {
        super(looper);
        LogUtils.d(TAG, "HandlerEventH5: >>>");
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        LogUtils.d(TAG, "handleMessage: >>>");
        final String jsonStr = (String) msg.obj;
        if (!TextUtils.isEmpty(jsonStr)) {
            ModelJsBase mm = null;
            if (msg.what == MSG_START_SDK_WORK || msg.what == MSG_HTTP_REQUEST) {
                try {
                    // Yields null for an action missing from ProtocolType.msgJsClsMap, and any
                    // exception is caught below, so mm stays null in both cases.
                    mm = ProtocolFactory.toJsModel(jsonStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The event is posted even when no model could be parsed
            IcsEventBusEntity entity = new IcsEventBusEntity();
            entity.modelJsBase = mm;
            try {
                EventBusUtils.postEvent(entity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtils.d(TAG, "handleMessage: <<<");
        }
    }
}
