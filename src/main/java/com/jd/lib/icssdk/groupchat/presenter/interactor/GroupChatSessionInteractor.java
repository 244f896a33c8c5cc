/*
 * Requests group chat data from remote services and reports each result by posting a
 * GroupChatEvent on the default EventBus instead of returning it. Product details come from a GET
 * to a fixed endpoint. Chat history comes from a "multiDetail" request. Material info comes from a
 * "getMaterial" request. Each history entry is unwrapped in two steps: the entry itself is parsed,
 * then its messageContent is parsed as a TcpDownAnswer. The result is a GroupMsgShowBaseEntity,
 * and whether it shows a time depends on the gap from the previous entry. Requests that carry a
 * GroupMsgShowBaseEntity put it back on the event so subscribers can tell which message the answer
 * belongs to.
 */
package com.jd.lib.icssdk.groupchat.presenter.interactor;

import android.text.TextUtils;

import com.jd.framework.json.JDJSONArray;
import com.jd.framework.json.JDJSONObject;
import com.jd.lib.icssdk.cleanmvp.presenter.BaseInteractor;
import com.jd.lib.icssdk.groupchat.common.GroupChatEvent;
import com.jd.lib.icssdk.groupchat.model.entity.HotspotEntity;
import com.jd.lib.icssdk.groupchat.model.state.GroupChattingState;
import com.jd.lib.icssdk.groupchat.presenter.GroupChatSessionPresenter;
import com.jd.lib.icssdk.v2.common.ChatConstants;
import com.weltetia.common.network.HttpGroupUtils;
import com.weltetia.common.utils.UserUtil;
import com.weltetia.jdsdk.network.toolbox.HttpError;
import com.weltetia.jdsdk.network.toolbox.HttpGroup;
import com.weltetia.jdsdk.network.toolbox.HttpResponse;
import com.weltetia.jdsdk.network.toolbox.HttpSetting;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.tcp.UserInfo;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.core.utils.TelephoneUtils;
import jd.cdyjy.jimcore.ics.ConstICS;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.tcp.protocol.GroupMembers;
import jd.cdyjy.jimcore.tcp.protocol.GroupMsgShowBaseEntity;
import jd.cdyjy.jimcore.tcp.protocol.InventoryTemplateEntity;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;

import okhttp3.Http;
import okhttp3.callback.JsonCallBack;
import okhttp3.request.GetRequest;

public class GroupChatSessionInteractor extends BaseInteractor {
    private GroupChatSessionPresenter mPresenter;
    /**
     * Threshold in the same units as TcpDownAnswer.timestamp, checked with a strict greater-than.
     * A gap of exactly 120000 therefore does not show the time.
     */
    private static final long SHOW_TIME_VISIBLE_SCOPE = 120000;


    /**
     * The presenter is only stored here; every result leaves this class as an EventBus post.
     */
    public GroupChatSessionInteractor(GroupChatSessionPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void cancleIO() {

    }

    @Override
    public void clearState(int bookID) {

    }

    /**
     * An empty or null pid returns at once and posts no event. mState.mUser must be non-null,
     * because its pin and aid are read without a check.
     */
    public void getProductTempDetail(GroupMsgShowBaseEntity entity, String pid, GroupChattingState mState) {
        if (pid == null || "".equals(pid)) {
            return;
        }
        // If reading the login token throws, token stays null and is still put into the parameter
        // map.
        String token = null;
        try {
            token = UserUtil.getWJLoginHelper().getA2();
        } catch (Exception e) {
            e.printStackTrace();
        }

        UserInfo userInfo = mState.mUser;

        Map<String, String> param = new HashMap<>();
        param.put("token", token);
        // Appends the literal suffix "-5.1" to the app's installed version name.
        param.put("clientVersion", TelephoneUtils.getVersionName(App.getAppContext()).concat("-5.1"));
        param.put("clientType", "android");
        param.put("ptype", "product.getProduct2");
        param.put("action", "getProduct2");
        param.put("pid", pid);

        param.put("appId", "YOUR_APP_ID");
        // The user's pin is sent under two keys, and the user's aid is sent as "_token_".
        param.put("_pin_", userInfo.pin);
        param.put("pin", userInfo.pin);
        param.put("_token_", userInfo.aid);

        // Parameters are copied from a HashMap, so their order in the query is not fixed.
        GetRequest getRequest = Http.get();
        for (Map.Entry<String, String> entry : param.entrySet()) {
            getRequest.param(entry.getKey(), entry.getValue());
        }
        // The raw response string goes onto the event unparsed, along with the entity that asked
        // for it.
        JsonCallBack<String> getProductDetailContent = new JsonCallBack<String>() {
            @Override
            public void success(String getProductDetailContent) {
                GroupChatEvent event = new GroupChatEvent("group_chat_get_product_detail_success");
                event.getProductDetailContent = getProductDetailContent;
                event.mEntity = entity;
                EventBus.getDefault().post(event);

            }

            @Override
            public void fail(Exception e) {

            }

        };
        // The result is only reachable through the callback above; the method itself returns
        // nothing.
        getRequest.url("https://soa.example/request.do").build().call(getProductDetailContent);

    }

    /**
     * 获取群聊天记录
     */
    public void getChatSessionById(String groupid, String sortOfReq, String pageOfSRNum) {
        // The arguments map to JSON keys as written: groupid goes to "id", sortOfReq to "gid", and
        // pageOfSRNum to "groupId".
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("multiDetail");
        setting.setHost(ConstICS.GROUP_CHAT_REQUEST_LINGXI_HOST);
        setting.setEffect(0);
        setting.setUseFastJsonParser(true);
        setting.setNotifyUser(false);
        // Connection attempts give up after 2000 ms, and the user is not notified of request
        // problems.
        setting.setConnectTimeout(2000);
        setting.putJsonParam("reqSrc", "s_android");
        setting.putJsonParam("id", groupid);
        setting.putJsonParam("gid", sortOfReq);
        setting.putJsonParam("groupId", pageOfSRNum);
        setting.setListener(new HttpGroup.OnCommonListener() {
            @Override
            public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {

            }

            @Override
            public void onError(HttpError httpError) {
            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
                // An event is posted only when code is "0" and data is a non-empty array. A
                // missing response, another code, or an empty array posts nothing, so subscribers
                // get no callback in those cases.
                if (httpResponse != null && httpResponse.getFastJsonObject() != null) {
                    JDJSONObject result = httpResponse.getFastJsonObject();
                    if (TextUtils.equals(result.getString("code"), "0")) {
                        JDJSONArray array = result.getJSONArray("data");
                        ArrayList<GroupMsgShowBaseEntity> groupSessionLogDataList = new ArrayList<>();
                        if (array != null && !array.isEmpty()) {
                            LogUtils.d("GroupChat", "onEnd multiDetail: >>" + array.toString());
                            for (int i = 0; i < array.size(); i++) {
                                // The first entry has no predecessor, so it uses the two-argument
                                // overload, which always shows the time.
                                if (i == 0) {//第一个value属性拿来显示日期
                                    HotspotEntity mHotspotEntity = GsonFactory.getInstance().formJson(array.getJSONObject(0).toString(), HotspotEntity.class);
                                    TcpDownAnswer answer = GsonFactory.getInstance().formJson(mHotspotEntity.messageContent, TcpDownAnswer.class);
                                    groupSessionLogDataList.add(toGroupMsgShowBaseEntity(answer, mHotspotEntity));

                                } else {
                                    // For each later entry, both it and entry i-1 are parsed again
                                    // from JSON. So every entry except the last is deserialized
                                    // twice, once as current and once as previous.
                                    HotspotEntity mHotspotEntity = GsonFactory.getInstance().formJson(array.getJSONObject(i).toString(), HotspotEntity.class);
                                    TcpDownAnswer currentAnswer = GsonFactory.getInstance().formJson(mHotspotEntity.messageContent, TcpDownAnswer.class);
                                    HotspotEntity mHotspotEntity2 = GsonFactory.getInstance().formJson(array.getJSONObject(i - 1).toString(), HotspotEntity.class);
                                    TcpDownAnswer lastAnswer = GsonFactory.getInstance().formJson(mHotspotEntity2.messageContent, TcpDownAnswer.class);
                                    groupSessionLogDataList.add(toGroupMsgShowBaseEntity(currentAnswer, mHotspotEntity, lastAnswer));

                                }
                            }
                            // The list keeps the server's order, and one event is posted per
                            // response.
                            GroupChatEvent event = new GroupChatEvent("group_chat_session_log_callback", groupSessionLogDataList);
                            EventBus.getDefault().post(event);
                        }


                    }
                }
            }
        });
        // Queued on the shared asynchronous HTTP pool; the listener runs when the request
        // finishes.
        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
    }

    /**
     * A body type of exactly "text" maps to the text view style; any other value, including null,
     * maps to the image style. The time is always shown.
     */
    final GroupMsgShowBaseEntity toGroupMsgShowBaseEntity(TcpDownAnswer answer, HotspotEntity hotspotContent) {
        GroupMembers.ChatUsersBean info = new GroupMembers.ChatUsersBean();
        info.nick = hotspotContent.messageUserNickname;
        info.role = hotspotContent.messageUserRole;
        info.avatar = hotspotContent.messageUserAvatar;

        GroupMsgShowBaseEntity baseEntity = new GroupMsgShowBaseEntity.GroupMsgShowBaseEntityBuilder()
                .setShowType(TextUtils.equals(answer.body.type, "text") ? ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_TEXT : ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_IMAGE)
                .setGroupMemberInfo(info)
                .setTextContent(answer.body.content)
                .setMsgId(answer.id)
                .setMid(answer.mid)
                .setUrl(answer.body.url)
                .setThumbnail(answer.body.thumbnail)
                .setGroupSessionLogMode(true)
                .setShowChatTime(true)
                .setTimeStamp(answer.timestamp)
                .build();
        return baseEntity;

    }

    /**
     * Same field mapping as the two-argument overload, but whether the time shows depends on the
     * previous answer's timestamp. lastAnswer must be non-null.
     */
    final GroupMsgShowBaseEntity toGroupMsgShowBaseEntity(TcpDownAnswer answer, HotspotEntity hotspotContent, TcpDownAnswer lastAnswer) {
        GroupMembers.ChatUsersBean info = new GroupMembers.ChatUsersBean();
        info.nick = hotspotContent.messageUserNickname;
        info.role = hotspotContent.messageUserRole;
        info.avatar = hotspotContent.messageUserAvatar;

        GroupMsgShowBaseEntity baseEntity = new GroupMsgShowBaseEntity.GroupMsgShowBaseEntityBuilder()
                .setShowType(TextUtils.equals(answer.body.type, "text") ? ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_TEXT : ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_IMAGE)
                .setGroupMemberInfo(info)
                .setTextContent(answer.body.content)
                .setMsgId(answer.id)
                .setUrl(answer.body.url)
                .setMid(answer.mid)
                .setThumbnail(answer.body.thumbnail)
                .setGroupSessionLogMode(true)
                .setShowChatTime(judgeShowChatTimeOrNot(answer.timestamp, lastAnswer.timestamp))
                .setTimeStamp(answer.timestamp)
                .build();

        return baseEntity;

    }

    /**
     * 判断与上一条消息的时间间隔是否超过显示范围
     */
    private boolean judgeShowChatTimeOrNot(long timestamp, long preTimestamp) {
        // The absolute value makes argument order irrelevant. For example, 1000000 and 850000
        // differ by 150000, which exceeds 120000, so this returns true. For 1000000 and 910000,
        // the gap of 90000 returns false.
        long showTimestamp = Math.abs(timestamp - preTimestamp);
        if (showTimestamp > SHOW_TIME_VISIBLE_SCOPE) {//间隔超过2分钟展示时间
            return true;
        }
        return false;
    }

    /**
     * 获取进销存物料信息
     *
     * @param materialCode 物料号
     * @param type         物料类型
     */
    public void getInventoryTemplateDetails(GroupMsgShowBaseEntity entity, String materialCode, String type) {
        // Sends the material code as "id" and the material type as "type", with the same host,
        // timeout and no-notify settings as the history request.
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("getMaterial");
        setting.setHost(ConstICS.GROUP_CHAT_REQUEST_LINGXI_HOST);
        setting.setEffect(0);
        setting.setUseFastJsonParser(true);
        setting.setNotifyUser(false);
        setting.setConnectTimeout(2000);
        setting.putJsonParam("reqSrc", "s_android");
        setting.putJsonParam("type", type);
        setting.putJsonParam("id", materialCode);
        setting.setListener(new HttpGroup.OnCommonListener() {
            @Override
            public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {

            }

            @Override
            public void onError(HttpError httpError) {
                // A network error posts the fail event carrying the entity, so the subscriber can
                // update that message.
                GroupChatEvent event = new GroupChatEvent("group_chat_get_inventory_template_fail");
                event.mEntity = entity;
                EventBus.getDefault().post(event);
            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
                // A null response or null JSON falls through without posting anything, unlike the
                // error path above.
                if (httpResponse != null && httpResponse.getFastJsonObject() != null) {
                    JDJSONObject result = httpResponse.getFastJsonObject();
                    GroupChatEvent event;
                    try {
                        // Re-parses the whole response with Gson. A parse failure, or a null
                        // result making the code check throw, lands in the catch and becomes a
                        // fail event.
                        InventoryTemplateEntity entityInfo = GsonFactory.getInstance().formJson(result.toString(), InventoryTemplateEntity.class);
                        if (TextUtils.equals(entityInfo.code, "0")) {
                            event = new GroupChatEvent("group_chat_get_inventory_template_success");
                            event.materialBriefInfo = entityInfo.data;
                            event.mEntity = entity;
                        } else {
                            event = new GroupChatEvent("group_chat_get_inventory_template_fail");
                            event.mEntity = entity;
                        }
                    } catch (Exception e) {
                        LogUtils.d("GroupChat", "Exception getMaterial: " + e.toString());
                        e.printStackTrace();
                        event = new GroupChatEvent("group_chat_get_inventory_template_fail");
                        event.mEntity = entity;
                    }
                    // Whichever branch ran, exactly one success or fail event is posted for each
                    // non-null response.
                    EventBus.getDefault().post(event);

                }
            }
        });
        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
    }

}
