/*
 * Handles the reply for one vender's session details, for the pid given at construction. The data
 * field is decoded into EntityVenderSession and stamped with that pid. A display label is then
 * chosen, and both the stored chat-list row and the visible list item for that vender are updated.
 * Unlike the two session-log listeners, it sets no MessageCenterReq flags and does not call
 * send2MsgCenter; errors are only logged.
 */
package jd.cdyjy.jimcore.ics.msgcenter;

import android.text.TextUtils;

import com.jd.framework.json.JDJSONObject;
import com.weltetia.jdsdk.network.toolbox.HttpError;
import com.weltetia.jdsdk.network.toolbox.HttpGroup;
import com.weltetia.jdsdk.network.toolbox.HttpResponse;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.R;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.dao.DaoMsgList;
import jd.cdyjy.jimcore.ics.EntityVenderSession;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;

final class VenderSessionLogListener implements HttpGroup.OnCommonListener {
    /**
     * The pid of the request this listener was created for. It is copied onto the decoded entity
     * before the stored row is updated.
     */
    final String pid;

    VenderSessionLogListener(String pid) {
        this.pid = pid;
    }

    @Override
    public void onEnd(HttpResponse httpResponse) {
        LogUtils.e(MessageCenterReq.TAG, "requestVenderSessionLog http onEnd:" + httpResponse);
        if (httpResponse != null && httpResponse.getFastJsonObject() != null) {
            JDJSONObject jd = httpResponse.getFastJsonObject();
            // All of these must hold: code and subCode are "0", and data is present and not empty.
            // Otherwise the reply is dropped without any update.
            if (TextUtils.equals("0", jd.optString("code", ""))
                    && TextUtils.equals("0", jd.optString("subCode", ""))
                    && jd != null
                    && jd.containsKey("data") && !TextUtils.isEmpty(jd.optString("data"))) {
                EntityVenderSession data = GsonFactory.getInstance().formJson(jd.optString("data"), EntityVenderSession.class);
                if (data != null) {
                    data.pid = pid;
                    // The type stays 0 when data.type is missing or not an integer, because the
                    // parse error is swallowed. Type 0 then yields an empty label.
                    int type = 0;
                    try {
                        type = Integer.parseInt(data.type);
                    } catch (Exception e) {
                    }
                    String label = "";
                    // A label sent by the server always wins. Without one, types 1 and 7 both map
                    // to the shop string, 2 to brand and 3 to official. Any other type leaves the
                    // label as "".
                    if (TextUtils.isEmpty(data.label)) {
                        switch (type) {
                            case 1:
                                label = App.getAppContext().getString(R.string.shop);
                                break;
                            case 2:
                                label = App.getAppContext().getString(R.string.brand);
                                break;
                            case 3:
                                label = App.getAppContext().getString(R.string.official);
                                break;
                            case 7:
                                label = App.getAppContext().getString(R.string.shop);
                                break;
                        }
                    } else {
                        label = data.label;
                    }
                    // The stored row and the list item are refreshed only when both the vender
                    // name and the vender id are present.
                    if (!TextUtils.isEmpty(data.venderName) && !TextUtils.isEmpty(data.venderId)) {
                        DaoMsgList.updateVenderInfoHttp(MyInfo.mMy.pin, data, label);
                        MessageCenterReq.updateChatListItem(data.venderId);
                    }
                }
            }
        }
    }

    @Override
    public void onError(HttpError httpError) {
        LogUtils.d(MessageCenterReq.TAG, "requestVenderSessionLog http onError:" + httpError);
    }

    @Override
    public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {
        LogUtils.d(MessageCenterReq.TAG, "requestVenderSessionLog http onReady:" + httpSettingParams);
    }
}
