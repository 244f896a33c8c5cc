/*
 * Keeps paging state between calls, so one instance serves one list. tryShowNextPage picks the
 * page number and cursor, adds them to the caller's params and starts requestSpaceDataHttp. The
 * listener then overwrites the page count, the current page and the cursor from each answer, and
 * posts the outcome on the default EventBus. On a failed LOAD_MORE, onError steps the page back.
 * isFinish reads the same counters to tell the list whether more pages remain.
 */
package com.jd.lib.icssdk.groupchat.presenter.interactor;

import com.jd.framework.json.JDJSONArray;
import com.jd.framework.json.JDJSONObject;
import com.jd.lib.icssdk.groupchat.common.GroupChatEvent;
import com.jd.lib.icssdk.groupchat.model.entity.SpaceQaEntity;
import com.jd.lib.icssdk.groupchat.presenter.SpaceQaPresenter;
import com.weltetia.common.network.HttpGroupUtils;
import com.weltetia.jdsdk.network.toolbox.HttpError;
import com.weltetia.jdsdk.network.toolbox.HttpGroup;
import com.weltetia.jdsdk.network.toolbox.HttpResponse;
import com.weltetia.jdsdk.network.toolbox.HttpSetting;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.ics.ConstICS;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;

/**
 * Pages through the questions and answers of a group space (listQas), the way
 * SpaceHotSpotInteractor pages through hot points. A page is posted as
 * group_chat_qa_request_callback with the list; no data, an error or a failed request as
 * group_chat_qa_request_error ("empty" or the message). Both carry the RequestType.
 */
public class SpaceQaInteractor extends SpaceNextPageInteractor {

    private static final String TAG = "SpaceQaInteractor";

    /**
     * Paging state from the last answer; cursor sent as indexKey with the next page.
     */
    int mTotalPageNum = 1;
    /**
     * 1-based page last asked for, or the page the server reported as current.
     */
    int mCurrentpageNum = 1;
    /**
     * Cursor taken from the last answer's lastIndexKey; reset to "" for page 1.
     */
    String mLastIndexKey = "";
    private SpaceQaPresenter mPresenter;

    public SpaceQaInteractor(SpaceQaPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void cancleIO() {

    }

    @Override
    public void clearState(int state) {

    }

    /**
     * Sends every entry of params as a JSON parameter of listQas on the async pool; type is only
     * carried through to the posted events.
     */
    private void requestSpaceDataHttp(final RequestType type, Map<String, Object> params) {
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("listQas");
        setting.setHost(ConstICS.GROUP_CHAT_REQUEST_LINGXI_HOST);
        setting.setEffect(0);
        setting.setUseFastJsonParser(true);
        setting.setNotifyUser(false);
        setting.setConnectTimeout(5000);
        LogUtils.d(TAG, "requestSpaceDataHttp params:" + params.toString());
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            setting.putJsonParam(entry.getKey(), entry.getValue());
        }

        setting.setListener(new HttpGroup.OnCommonListener() {

            @Override
            public void onReady(HttpGroup.HttpSettingParams settingParams) {
            }

            @Override
            public void onError(HttpError error) {
                LogUtils.d(TAG, "requestSpaceDataHttp onError:" + error);
                // Undoes the increment made by tryShowNextPage, so the next LOAD_MORE asks for the
                // same page again; FIRST_TIME and PULL_REFRESH already reset to page 1.
                if (type != RequestType.FIRST_TIME && type != RequestType.PULL_REFRESH) {
                    mCurrentpageNum--;
                }
                EventBus.getDefault().post(new GroupChatEvent("group_chat_qa_request_error", type, error.getMessage()));
            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
                try {
                    if (httpResponse != null && httpResponse.getFastJsonObject() != null) {
                        JDJSONObject data = httpResponse.getFastJsonObject().getJSONObject("data");
                        JDJSONObject pagination = httpResponse.getFastJsonObject().getJSONObject("pagination");
                        // Pagination is applied before the list is read, so isFinish matches the
                        // server even when the page turns out empty.
                        if (pagination != null) {
                            mTotalPageNum = pagination.getIntValue("pages");
                            mCurrentpageNum = pagination.getIntValue("current");
                        }
                        if (data != null) {
                            // The cursor is stored even when qas is missing or empty.
                            mLastIndexKey = data.optString("lastIndexKey");
                            JDJSONArray qas = data.getJSONArray("qas");
                            if (qas != null && qas.size() > 0) {
                                List<SpaceQaEntity> list = new ArrayList<>();
                                for (int i = 0; i < qas.size(); i++) {
                                    // Each entry is turned back into a JSON string and parsed with
                                    // Gson; entries that parse to null are dropped, so a page
                                    // whose entries all parse to null is posted as an empty list,
                                    // not as "empty".
                                    SpaceQaEntity entity = GsonFactory.getInstance().formJson(qas.getJSONObject(i).toString(), SpaceQaEntity.class);
                                    if (entity != null) {
                                        list.add(entity);
                                    }
                                }
                                EventBus.getDefault().post(new GroupChatEvent("group_chat_qa_request_callback", type, list));
                                return;
                            }
                        }
                    }
                    // Reached when the response, its JSON, data or qas is missing, or qas has no
                    // entries.
                    EventBus.getDefault().post(new GroupChatEvent("group_chat_qa_request_error", type, "empty"));
                } catch (Exception e) {
                    LogUtils.e(TAG, "requestSpaceDataHttp: ", e);
                    // Any exception while reading the answer is reported as a failure with a fixed
                    // message instead of being thrown.
                    EventBus.getDefault().post(new GroupChatEvent("group_chat_qa_request_error", type, "网络请求失败"));
                }
            }
        });
        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
    }

    /**
     * FIRST_TIME and PULL_REFRESH start again at page 1 with no cursor; LOAD_MORE asks for the next
     * page. Past the last page nothing is sent.
     */
    @Override
    public void tryShowNextPage(RequestType type, Map<String, Object> params) {
        // A page count of 0 or less from a previous answer is treated as 1, so a refresh always
        // asks for page 1.
        if (mTotalPageNum <= 0) {
            mTotalPageNum = 1;
        }
        if (type == RequestType.FIRST_TIME || type == RequestType.PULL_REFRESH) {
            mLastIndexKey = "";
            mCurrentpageNum = 1;
        } else {
            // Example: with 3 pages and current 2, LOAD_MORE asks for page 3; the next one makes
            // it 4, which is past 3, so nothing is sent.
            mCurrentpageNum++;
        }
        if (mCurrentpageNum <= mTotalPageNum) {
            params.put("pageNo", mCurrentpageNum);
            params.put("indexKey", mLastIndexKey);
            requestSpaceDataHttp(type, params);
        }
    }

    @Override
    public boolean isFinish() {
        // Example: pages 3, current 3 gives true; after a failed load of page 3, current is back
        // at 2 and it gives false.
        return mCurrentpageNum >= mTotalPageNum;
    }

    @Override
    public boolean controlRefresh() {
        // This list never allows a refresh through this check.
        return false;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void destroyRequest() {

    }
}
