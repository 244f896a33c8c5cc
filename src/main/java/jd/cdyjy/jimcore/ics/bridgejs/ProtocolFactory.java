/*
 * Converts bridge JSON into models and builds the models sent back to the page. toJsModel and
 * toSdkModel parse in two passes: first into the base class to read the action or method name,
 * then into the subclass that ProtocolType's tables map to that name. The create methods assemble
 * outgoing SDK models, several with a fixed code of 200 and a literal method name.
 * JSCallback.callJs serializes the one built by createProxyHttpResponse.
 */
package jd.cdyjy.jimcore.ics.bridgejs;

import java.util.ArrayList;
import java.util.Map;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.db.bean.Msg;
import jd.cdyjy.jimcore.ics.bridgejs.modeljs.ModelJsBase;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.CacheMsgDataGetCallback;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.ChatListDelCallBack;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.ChatMsgShow;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.FloatingLayerClose;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.GlobalParamGet;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.IconMapBuild;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.ModelSdkBase;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.ProxyHttpResponse;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.TtsReadyCallback;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.TtsStatusCallback;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.WebPopupOpen;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageDirection;

public class ProtocolFactory {
    /**
     * 按 action 对应的类型解析 JS 消息；该类型解析失败时返回基础模型
     */
    public static ModelJsBase toJsModel(String jsonStr) throws Exception {
        // The first pass is needed only for mm.action, and fields that belong to a subclass are
        // not used yet.
        ModelJsBase mm = JsonUtils.getInstance().fromJson(jsonStr, ModelJsBase.class);
        if (mm == null) {
            return null;
        }

        // An action missing from msgJsClsMap, including a null action, returns null here instead
        // of the base model.
        Class<? extends ModelJsBase> clazz = ProtocolType.msgJsClsMap.get(mm.action);

        if (clazz == null) {
            return null;
        }

        // The whole string is parsed again instead of converting mm, so subclass fields come from
        // the original JSON. Exceptions from either pass propagate, and HandlerEventH5 turns them
        // into a null model.
        ModelJsBase typed = JsonUtils.getInstance().fromJson(jsonStr, clazz);
        if (typed == null) {
            return mm;
        }

        return typed;
    }

    /**
     * 按 method 对应的类型解析 SDK 消息；该类型解析失败时返回基础模型
     */
    public static ModelSdkBase toSdkModel(String jsonStr) throws Exception {
        ModelSdkBase mm = JsonUtils.getInstance().fromJson(jsonStr, ModelSdkBase.class);
        if (mm == null) {
            return null;
        }

        // Keyed by method, not action, in msgSdkClsMap; for example, method showMessage selects
        // ChatMsgShow, and an unknown method gives null.
        Class<? extends ModelSdkBase> clazz = ProtocolType.msgSdkClsMap.get(mm.method);

        if (clazz == null) {
            return null;
        }

        ModelSdkBase typed = JsonUtils.getInstance().fromJson(jsonStr, clazz);
        if (typed == null) {
            return mm;
        }

        return typed;
    }

    public static ModelSdkBase createCacheMsgDataGetCallback(){
        return null;
    }

    /**
     * Only context_id goes into the nested Result, while state, list_length and reason sit on the
     * top-level model.
     */
    public static ModelSdkBase createChatListDelCallBack(String context_id, String  state, int list_length, String reason){

        ChatListDelCallBack.Result result = new ChatListDelCallBack.Result(context_id);

        ChatListDelCallBack modelSdkBase = new ChatListDelCallBack(state, list_length, reason,result);

        return modelSdkBase;
    }

    public static ModelSdkBase createChatListShow(){
        return null;
    }

    /**
     * Builds a one-element result list labelled showMessage with code 200.
     */
    public static ModelSdkBase createChatMsgShow(String context_id, String  context_type, ChatMsgShow.Result.Info info){
        ChatMsgShow.Result result = new ChatMsgShow.Result(context_id,context_type,info);
        ArrayList<ChatMsgShow.Result> results=new ArrayList<>();
        results.add(result);
       ChatMsgShow chatMsgShow=new ChatMsgShow("showMessage",200,results);
       return chatMsgShow;
    }

    public static ModelSdkBase createChatMsgShow(ArrayList<Msg> msgs){
         ChatMsgShow chatMsgShow;
         // A null list gives an empty result list instead of null, so a showMessage model is still
         // returned.
         if (msgs==null){
             chatMsgShow = new ChatMsgShow("showMessage", 200,  new ArrayList<ChatMsgShow.Result>());

         } else {
             ArrayList<ChatMsgShow.Result> results = new ArrayList<>();
             for (Msg msg:msgs){
                 // MyInfo.mMy and msg.from_pin are both dereferenced, so neither may be null. The
                 // pin comparison ignores case: from_pin ABC against pin abc counts as SEND, and
                 // anything else is RECEIVER.
                 ChatMsgShow.Result.Info info=new ChatMsgShow.Result.Info(msg.state,msg.createFrom,msg.from_pin.equalsIgnoreCase(MyInfo.mMy.pin) ? EnumMessageDirection.SEND.value() : EnumMessageDirection.RECEIVER.value(),msg.readed,msg. localPathOriginal,msg.  localPathThumbnail,msg.  body_width,msg.  body_height);
                 // originalProtocol and type fill the slots that the single-message overload fills
                 // with context_id and context_type.
                 ChatMsgShow.Result result = new ChatMsgShow.Result( msg.originalProtocol, msg.type, info);
                 results.add(result);
             }
             chatMsgShow = new ChatMsgShow("showMessage", 200, results);
         }

        return chatMsgShow;
    }

    public static ModelSdkBase createCacheMsgShow(String context_id, String  context_type,CacheMsgDataGetCallback.Result.Info info){
        CacheMsgDataGetCallback.Result result = new CacheMsgDataGetCallback.Result(context_id,context_type,info);
        ArrayList<CacheMsgDataGetCallback.Result> results=new ArrayList<>();
        results.add(result);
        // The constructor takes the code before the method name, the reverse of ChatMsgShow's
        // argument order.
        CacheMsgDataGetCallback cacheMsgDataGetCallback = new CacheMsgDataGetCallback(200,"getCacheMsgDataCallback",results);
        return cacheMsgDataGetCallback;
    }

    /**
     * Same per-message conversion as createChatMsgShow(ArrayList), but the result is labelled
     * getCacheMsgDataCallback.
     */
    public static ModelSdkBase createCacheMsgShow(ArrayList<Msg> msgs){
        CacheMsgDataGetCallback cacheMsgDataGetCallback;
        if (msgs==null){

            cacheMsgDataGetCallback=new CacheMsgDataGetCallback(200,"getCacheMsgDataCallback",new ArrayList<CacheMsgDataGetCallback.Result>());

        }else {
            ArrayList<CacheMsgDataGetCallback.Result> results = new ArrayList<>();
            for (Msg msg:msgs){
                // When there is no current user, every message is skipped, so a non-null list with
                // items still yields an empty result list.
                if (MyInfo.mMy == null){
                    continue;
                }
                CacheMsgDataGetCallback.Result.Info info=new CacheMsgDataGetCallback.Result.Info(msg.state,msg.createFrom,msg.from_pin.equalsIgnoreCase(MyInfo.mMy.pin) ? EnumMessageDirection.SEND.value() : EnumMessageDirection.RECEIVER.value(),msg.readed,msg. localPathOriginal,msg.  localPathThumbnail,msg.  body_width,msg.  body_height);
                CacheMsgDataGetCallback.Result result = new CacheMsgDataGetCallback.Result( msg.originalProtocol, msg.type, info);
                results.add(result);
            }
            cacheMsgDataGetCallback = new CacheMsgDataGetCallback(200,"getCacheMsgDataCallback", results);
        }

        return cacheMsgDataGetCallback;
    }

    public static ModelSdkBase createGlobalParamGet(String app_key, String app_name, String client, String device_type, String device_model, String device_os, String device_os_version, String msg_version, String msg_device_name_default, String msg_device_id, String user_pin, String user_nick, String user_photo, String session_id, String session_expire, String user_jimkey, String user_roleid, String cscode, String group_id, String group_type, String group_scene, String sale_type, String sender_type, String sender_id, String sender_nick) {

        // All 25 arguments are strings copied by position into the Result, so a swapped pair still
        // compiles and silently lands in the wrong field.
        GlobalParamGet.Result result = new GlobalParamGet.Result(app_key,app_name,client,device_type,device_model,device_os,device_os_version,msg_version,msg_device_name_default,msg_device_id,user_pin,user_nick,user_photo,session_id,session_expire,user_jimkey,user_roleid,cscode,group_id,group_type,group_scene,sale_type,sender_type,sender_id,sender_nick);

        GlobalParamGet modelSdkBase = new GlobalParamGet("globalParam",result);

        return modelSdkBase;
    }

    public static ModelSdkBase createProxyHttpResponse(String proxyObject, int responseCode, String responseData, String artifact) {

        // JSCallback.callJs passes its callback and h5Info as proxyObject and artifact, with -1 or
        // 200 as responseCode, so they return to the page unchanged.
        ProxyHttpResponse modelSdkBase = new ProxyHttpResponse(proxyObject, responseCode, responseData,artifact);

        return modelSdkBase;
    }

    public static ModelSdkBase createWebPopupOpen(String status, String url) {

        // The URL goes into the nested Result, while status is set on the model itself.
        WebPopupOpen.Result result=new WebPopupOpen.Result(url);

        WebPopupOpen webPopupOpen = new WebPopupOpen(status,result);

        return webPopupOpen;
    }

    public static ModelSdkBase createIconMapBuild(String status, Map<String,String> data) {

        // The map is handed to the model as given, without copying or checking it here.
        IconMapBuild iconMapBuild = new IconMapBuild(status,data);

        return iconMapBuild;
    }

    public static ModelSdkBase createFloatingLayerClose(String status, String flag) {
        FloatingLayerClose floatingLayerClose=new FloatingLayerClose(status,flag);

        return floatingLayerClose;
    }

    public static ModelSdkBase createTtsReadyCallback(String contextId) {

        TtsReadyCallback ttsReadyCallback=new TtsReadyCallback(contextId);

        return ttsReadyCallback;
    }

    public static ModelSdkBase createTtsStatusCallback(String contextId,String stutas) {

        TtsStatusCallback ttsStatusCallback=new TtsStatusCallback(contextId,stutas);

        return ttsStatusCallback;
    }

}
