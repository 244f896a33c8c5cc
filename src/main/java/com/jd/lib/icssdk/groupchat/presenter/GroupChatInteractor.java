/*
 * Sends the group chat's network requests and passes each result back either through callbacks on
 * the presenter or as a GroupChatEvent posted on the default EventBus. All but one request share
 * the same HttpSetting setup: the lingxi host, a JSON body tagged with reqSrc, fast JSON parsing
 * and a 2000 ms connect timeout, queued on the shared async pool. The product lookup instead
 * builds a GET request with query parameters. Group identity comes from the static GroupInfo.gid,
 * and getChatMembers writes GroupInfo.shopId, so a chat-member fetch must complete before other
 * code can read the shop id.
 */
package com.jd.lib.icssdk.groupchat.presenter;

import android.text.TextUtils;
import android.util.Base64;

import com.jd.framework.json.JDJSONObject;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.cleanmvp.presenter.BaseInteractor;
import com.jd.lib.icssdk.groupchat.common.GroupChatEvent;
import com.jd.lib.icssdk.groupchat.model.entity.GroupHotBarEntity;
import com.jd.lib.icssdk.groupchat.model.state.GroupChattingState;
import com.jd.lib.icssdk.utils.voiceUtils.ToastUtil;
import com.weltetia.common.network.HttpGroupUtils;
import com.weltetia.common.utils.PersonalInfoManager;
import com.weltetia.common.utils.UserUtil;
import com.weltetia.jdsdk.network.toolbox.HttpError;
import com.weltetia.jdsdk.network.toolbox.HttpGroup;
import com.weltetia.jdsdk.network.toolbox.HttpResponse;
import com.weltetia.jdsdk.network.toolbox.HttpSetting;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.ipc_global.GroupInfo;
import jd.cdyjy.jimcore.core.tcp.UserInfo;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.core.utils.TelephoneUtils;
import jd.cdyjy.jimcore.ics.ConstICS;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.tcp.protocol.GroupMembers;
import jd.cdyjy.jimcore.tcp.protocol.GroupMsgShowBaseEntity;
import jd.cdyjy.jimcore.tcp.protocol.InventoryTemplateEntity;
import jd.cdyjy.jimcore.tools.ChatGroupsRsaSignature;

import okhttp3.Http;
import okhttp3.callback.JsonCallBack;
import okhttp3.request.GetRequest;

/**
 * Each public request method returns as soon as its request is queued; results arrive later in
 * listener callbacks, so callers must wait for the presenter callback or the matching event name.
 */
public class GroupChatInteractor extends BaseInteractor {

    /**
     * Holds the state given to setChattingState; getProductTempDetail takes its state as an
     * argument rather than reading this field.
     */
    private GroupChattingState mChattingState;

    /**
     * Receives the results of getPersionalInfo, updateMember and getChatMembers; it must be set by
     * the constructor before those methods are called.
     */
    GroupChatPresenter mPresenter;

    public GroupChatInteractor(GroupChatPresenter presenter){
        mPresenter = presenter;
    }

    public void setChattingState(GroupChattingState state) {
        mChattingState = state;
    }

    /**
     * No-op: queued requests are not kept in any field, so there is nothing here to cancel.
     */
    @Override
    public void cancleIO() {

    }

    @Override
    public void clearState(int type) {

    }

    /**
     * 获取商品模板详情
     *
     * @param productId 商品id
     */
    public void getProductTempDetail(final GroupMsgShowBaseEntity entity, String productId, final GroupChattingState state){
        // A null or empty product id returns at once, so no request is sent and no event is
        // posted.
        if(null == productId ||"".equals(productId)){
            return;
        }

        // If the login helper throws, the token stays null and the null value is still put into
        // the map below.
        String token = null;
        try {
            token = UserUtil.getWJLoginHelper().getA2();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // state and its mUser must be non-null, because pin and aid are read from mUser without a
        // check.
        UserInfo mUser = state.mUser;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        // The version name gets a fixed suffix, so for example "1.2.3" is sent as "1.2.3-5.1".
        params.put("clientVersion", TelephoneUtils.getVersionName(App.getAppContext()).concat("-5.1"));
        params.put("clientType", "android");
        params.put("ptype", "product.getProduct2");
        params.put("action", "getProduct2");
        params.put("pid", productId);
        params.put("appId", "im.customer");
        params.put("_pin_",mUser.pin);
        params.put("pin",mUser.pin);
        params.put("_token_",mUser.aid);

        GetRequest getRequest = Http.get();
        // The map is copied into the request one entry at a time; HashMap iteration order is
        // unspecified, so parameter order can differ between calls.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            getRequest.param(entry.getKey(), entry.getValue());
        }


        getRequest.url("https://service.example/request.do")
                .build()
                .call(new JsonCallBack<String>() {
                    @Override
                    public void success(String response) {
                        // The raw response string is posted together with the message entity that
                        // asked for it, so a subscriber can match the detail to the right message.
                        GroupChatEvent event = new GroupChatEvent("group_chat_get_product_detail_success");
                        event.getProductDetailContent = response;
                        event.mEntity = entity;
                        EventBus.getDefault().post(event);
                    }

                    // A failed call posts nothing, so subscribers get no signal for it.
                    @Override
                    public void fail(Exception e) {
                    }
                });
    }


    /**
     * 添加热点话题
     * @param mids  使用的消息id
     * @param gid   群号
     */
    public void addHotPointList(List<String> mids,String gid, Map<String,String> extras){
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("createHotspotExtend");
        setting.setHost(ConstICS.GROUP_CHAT_REQUEST_LINGXI_HOST);
        // Same request setup as the other lingxi calls: effect 0, the fast JSON parser so onEnd
        // can read getFastJsonObject, no user notification, and a 2000 ms connect timeout.
        setting.setEffect(0);
        setting.setUseFastJsonParser(true);
        setting.setNotifyUser(false);
        setting.setConnectTimeout(2000);

        setting.putJsonParam("reqSrc", "s_android");
        setting.putJsonParam("mids", mids);
        setting.putJsonParam("gid", gid);
        // The group id is sent twice, as gid and as sessionId.
        setting.putJsonParam("sessionId", gid);
        setting.putJsonParam("appid", "im.customer");
        // A null map and an empty map are both left out of the body.
        if(null != extras && !extras.isEmpty()){
            setting.putJsonParam("extras", extras);
        }

        setting.setListener(new HttpGroup.OnCommonListener() {
            @Override
            public void onReady(HttpGroup.HttpSettingParams settingParams) {

            }

            @Override
            public void onError(HttpError error) {
                // A transport error shows the failure toast and posts no event.
                ToastUtil.showShortToast(App.getAppContext().getString(R.string.group_create_hot_spot_fail));
            }

            @Override
            public void onEnd(HttpResponse response) {
                // A null response or one without a parsed JSON object ends silently, with neither
                // a toast nor an event.
                if(null != response && null != response.getFastJsonObject()){
                    JDJSONObject jsonObject = response.getFastJsonObject();
                    LogUtils.d("lzy","onEnd addHotPointList: "+jsonObject.toString());

                    String code = jsonObject.getString("code");
                    // Only a code equal to the string "0" counts as success. A missing code or any
                    // other value shows the failure toast instead.
                    if(!TextUtils.isEmpty(code) && TextUtils.equals(code,"0")){
                        ToastUtil.showShortToast(App.getAppContext().getString(R.string.group_create_hot_spot_success));

                        GroupChatEvent event = new GroupChatEvent("group_chat_add_hot_point_success");
                        EventBus.getDefault().post(event);
                    }else{
                        ToastUtil.showShortToast(App.getAppContext().getString(R.string.group_create_hot_spot_fail));
                    }
                }

            }
        });

        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
    }


    // 获取个人信息
    public void getPersionalInfo() {
        // onEnd and onError both call onGetPersonalInfoSuccess, so the presenter goes on either
        // way and must read PersonalInfoManager itself to see what, if anything, was loaded.
        PersonalInfoManager.requestPersonalInfo(HttpGroupUtils.getHttpGroupaAsynPool(), new PersonalInfoManager.PersonalInfoRequestListener() {
            @Override
            public void onEnd() {
                LogUtils.d("lzy","onEnd getPersionalInfo: "+
                        PersonalInfoManager.getInstance().getUserInfoSns().imgUrl+"....name:"+PersonalInfoManager.getInstance().getUserInfoSns().petName);
                mPresenter.onGetPersonalInfoSuccess();
            }

            @Override
            public void onError() {
                mPresenter.onGetPersonalInfoSuccess();
            }
        });

        // This log runs right after the request is queued, before any response has come back.
        LogUtils.d("lzy","getPersionalInfo: >>>>>>>>>>>>>>>>>>>>>.Success");
    }


    public void updateMember(String avatarUrl,String petName){
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("updateMember");
        setting.setHost(ConstICS.GROUP_CHAT_REQUEST_LINGXI_HOST);
        setting.setEffect(0);
        setting.setUseFastJsonParser(true);
        setting.setNotifyUser(false);
        setting.setConnectTimeout(2000);

        setting.putJsonParam("reqSrc", "s_android");
        // Nickname and avatar are sent as given; a null argument is passed through unchanged.
        setting.putJsonParam("nick", petName);
        setting.putJsonParam("avatar", avatarUrl);

        setting.setListener(new HttpGroup.OnCommonListener() {
            @Override
            public void onReady(HttpGroup.HttpSettingParams settingParams) {

            }

            @Override
            public void onError(HttpError error) {
                LogUtils.d("lzy","onError updateMember: "+error.toString());
                // Errors are also reported to the presenter as success, so the presenter's flow
                // continues even when the update fails.
                mPresenter.onUpdateMemberInfoSuccess();

            }

            @Override
            public void onEnd(HttpResponse response) {
                // The presenter is called for any parsed response whatever its code; the "0" check
                // only controls logging. A null response produces no callback at all.
                if(null != response && null != response.getFastJsonObject()){
                    JDJSONObject jsonObject = response.getFastJsonObject();
                    String errCode = jsonObject.getString("code");
                    if(TextUtils.equals(errCode,"0")){
                        LogUtils.d("lzy","updateMember: >>>>>>>>>>>>>>>>>>>>>>.Success");
                    }
                    mPresenter.onUpdateMemberInfoSuccess();
                }
            }
        });

        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
    }



    // 获取群成员信息
    public void getChatMembers(){
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("getChatMembers");
        setting.setHost(ConstICS.GROUP_CHAT_REQUEST_LINGXI_HOST);
        setting.setEffect(0);
        setting.setUseFastJsonParser(true);
        setting.setNotifyUser(false);
        setting.setConnectTimeout(2000);

        setting.putJsonParam("reqSrc", "s_android");
        // GroupInfo.gid is static and is read when the request is built, so it must already be set
        // for the current group.
        setting.putJsonParam("gid", GroupInfo.gid);

        setting.setListener(new HttpGroup.OnCommonListener() {
            @Override
            public void onReady(HttpGroup.HttpSettingParams settingParams) {

            }

            @Override
            public void onError(HttpError error) {
                // On a transport error the presenter receives null, the same value it receives for
                // a bad code or an empty member list.
                mPresenter.onGetAllChatMembersInfoSuccess(null);
                LogUtils.d("lzy","getChatMembers onError: "+error.toString());
            }

            @Override
            public void onEnd(HttpResponse response) {
                if(null != response && null != response.getFastJsonObject()){
                    JDJSONObject memberJObj = response.getFastJsonObject();

                    try{
                        GroupMembers groupMembers = (GroupMembers) GsonFactory.getInstance().formJson(memberJObj.toString(), GroupMembers.class);
                        // shopId is stored before chat_users is checked, so it is updated even
                        // when the member list turns out to be empty. A null shopId is normalised
                        // to "".
                        if(TextUtils.equals(groupMembers.code,"0")){
                            if(null == groupMembers.shopId){
                                GroupInfo.shopId = "";
                            }else{
                                GroupInfo.shopId = groupMembers.shopId;
                            }

                            // chat_users is read as a raw string from the JSON object and passed
                            // to setChat_users, rather than taken from the Gson-mapped field.
                            String members = memberJObj.getString("chat_users");
                            if(TextUtils.isEmpty(members)){
                                mPresenter.onGetAllChatMembersInfoSuccess(null);
                            }else{
                                groupMembers.setChat_users(members);
                                mPresenter.onGetAllChatMembersInfoSuccess(groupMembers);
                            }
                        }else{
                            mPresenter.onGetAllChatMembersInfoSuccess(null);
                        }

                    }catch(Exception e){
                        LogUtils.d("lzy","Exception getChatMembers: "+e.toString());
                        e.printStackTrace();
                        mPresenter.onGetAllChatMembersInfoSuccess(null);
                    }

                }
            }
        });

        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
    }



    // 获取最新的热点消息
    public void getLastestHotPoint(final String lastMsgId, final String lastMsgTimestamp){
        // lastMsgId and lastMsgTimestamp are not sent to the server; they are only echoed back in
        // the event so the subscriber can relate the result to its own last message.
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("newestTopicality");
        setting.setHost(ConstICS.GROUP_CHAT_REQUEST_LINGXI_HOST);
        setting.setEffect(0);
        setting.setUseFastJsonParser(true);
        setting.setNotifyUser(false);
        setting.setConnectTimeout(2000);

        setting.putJsonParam("reqSrc", "s_android");
        setting.putJsonParam("gid", GroupInfo.gid);
        // groupId is always sent as an empty string; the group is identified by gid.
        setting.putJsonParam("groupId", "");

        setting.setListener(new HttpGroup.OnCommonListener() {
            @Override
            public void onReady(HttpGroup.HttpSettingParams settingParams) {

            }

            // Errors are ignored and no event is posted.
            @Override
            public void onError(HttpError error) {
            }

            @Override
            public void onEnd(HttpResponse response) {
                if(null != response && null != response.getFastJsonObject()){
                    JDJSONObject memberJObj = response.getFastJsonObject();
                    LogUtils.d("lzy","onEnd newestTopicality: "+memberJObj.toString());

                    GroupHotBarEntity latestHorBarEntity = (GroupHotBarEntity) GsonFactory.getInstance().formJson(memberJObj.toString(), GroupHotBarEntity.class);
                    // An event is posted only when code is "0" and msgType is not "2". Every other
                    // response is dropped without notice.
                    if(TextUtils.equals(latestHorBarEntity.code,"0") && !TextUtils.equals(latestHorBarEntity.msgType,"2")){
                        GroupChatEvent event = new GroupChatEvent("group_chat_get_lastest_hot_success");
                        event.lastHotMsgId = lastMsgId;
                        event.lastHotMsgTimestamp = lastMsgTimestamp;
                        event.latestHorBarEntity = latestHorBarEntity;
                        EventBus.getDefault().post(event);
                    }
                }
            }
        });

        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
    }



    /**
     * 根据userPin获取群中部分成员信息
     */
    public void getMemberInfoAccording2Pin(List<String> pins){
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("memberDetail");
        setting.setHost(ConstICS.GROUP_CHAT_REQUEST_LINGXI_HOST);
        setting.setEffect(0);
        setting.setUseFastJsonParser(true);
        setting.setNotifyUser(false);
        setting.setConnectTimeout(2000);

        setting.putJsonParam("reqSrc", "s_android");

        try{
            // The pin list is serialised to a JSON array, for example ["p1","p2"], encoded as
            // UTF-8 bytes, then RSA-encrypted with the Base64-decoded embedded public key. The
            // result is sent as the pins value.
            byte[] Src = GsonFactory.getInstance().toJson(pins).getBytes("UTF-8");
            String publickey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCBjg+PRK4ean3NxUy+R5d9iXEnXLASBZfD1NmCFc9BMoY5OxiKHLTb36Kv8PaypncfVXMmkM4xMoedDCeRAjcBUuyq5OwBucbpOlDTFS1V5y1cQQe+QHQKJKVpe0FVxWO92Oij8+BI2ybAL+iRiTF1BA1b9NfMQg+OBIxO2IxSPwIDAQAB";
            byte[] desSrc = Base64.decode(publickey,Base64.NO_WRAP);
            String Str = ChatGroupsRsaSignature.rsaEncrypt(Src,desSrc,"UTF-8");
            setting.putJsonParam("pins", Str);
        }catch(UnsupportedEncodingException e){
            setting.putJsonParam("pins", "");
            LogUtils.d("lzy","Exception getMemberInfoAccording2Pin: "+e.toString());
        }

        
        setting.setListener(new HttpGroup.OnCommonListener() {
            @Override
            public void onReady(HttpGroup.HttpSettingParams settingParams) {

            }

            // A transport error is ignored, so callers waiting for member details get no event.
            @Override
            public void onError(HttpError error) {

            }

            @Override
            public void onEnd(HttpResponse response) {
                if(null != response && null != response.getFastJsonObject()){
                    JDJSONObject memberJObj = response.getFastJsonObject();
                    try{
                        GroupMembers groupMembers = (GroupMembers) GsonFactory.getInstance().formJson(memberJObj.toString(), GroupMembers.class);
                        // The event is posted only when code is "0" and chat_users is non-empty.
                        // In every other case, including a caught mapping exception, nothing is
                        // posted.
                        if(TextUtils.equals(groupMembers.code,"0")){

                            GroupChatEvent event = new GroupChatEvent("group_chat_get_member_info_according2pin_success");
                            String members = memberJObj.getString("chat_users");
                            if(!TextUtils.isEmpty(members)){
                                groupMembers.setChat_users(members);
                                // The event carries the parsed member list produced by
                                // setChat_users, not the raw string.
                                event.needGetMemberInfoList = groupMembers.getChat_users();
                                EventBus.getDefault().post(event);
                            }

                        }

                    }catch(Exception e){
                        LogUtils.d("lzy","Exception memberDetail: "+e.toString());
                        e.printStackTrace();
                    }

                }
            }
        });

        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
    }


    /**
     * 获取商品或者货源的信息
     */
    public void getInventoryTemplateDetails(final GroupMsgShowBaseEntity entity, String id, String type){
        // Every outcome except a null or unparsed response posts exactly one event carrying the
        // original message entity. A success event carries the material data; a fail event is
        // posted on a transport error, a non-"0" code or a mapping exception.
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("getMaterial");
        setting.setHost(ConstICS.GROUP_CHAT_REQUEST_LINGXI_HOST);
        setting.setEffect(0);
        setting.setUseFastJsonParser(true);
        setting.setNotifyUser(false);
        setting.setConnectTimeout(2000);

        setting.putJsonParam("reqSrc", "s_android");
        setting.putJsonParam("type", type);
        setting.putJsonParam("id", id);

        setting.setListener(new HttpGroup.OnCommonListener() {
            @Override
            public void onReady(HttpGroup.HttpSettingParams settingParams) {

            }

            @Override
            public void onError(HttpError error) {
                // The failure event carries the original entity so the subscriber can update that
                // specific message.
                GroupChatEvent event = new GroupChatEvent("group_chat_get_inventory_template_fail");
                event.mEntity = entity;
                EventBus.getDefault().post(event);
                
            }

            @Override
            public void onEnd(HttpResponse response) {
                if(null != response && null != response.getFastJsonObject()){
                    JDJSONObject memberJObj = response.getFastJsonObject();
                    // The event is chosen inside each branch and posted once after the try, so the
                    // success, bad-code and exception paths all share the single post below.
                    GroupChatEvent event = null;
                    try{
                        InventoryTemplateEntity entity1 = (InventoryTemplateEntity) GsonFactory.getInstance().formJson(memberJObj.toString(), InventoryTemplateEntity.class);
                        // For example, a response with code "0" yields a success event carrying
                        // entity1.data, while code "1" yields a fail event with no data.
                        if(TextUtils.equals(entity1.code,"0")){
                            event = new GroupChatEvent("group_chat_get_inventory_template_success");
                            event.materialBriefInfo = entity1.data;
                            event.mEntity = entity;
                        }else{
                            event = new GroupChatEvent("group_chat_get_inventory_template_fail");
                            event.mEntity = entity;
                        }
                    }catch(Exception e){
                        LogUtils.d("lzy","Exception getMaterial: "+e.toString());
                        e.printStackTrace();
                        event = new GroupChatEvent("group_chat_get_inventory_template_fail");
                        event.mEntity = entity;
                    }
                    EventBus.getDefault().post(event);
                }
            }
        });

        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
    }


}
