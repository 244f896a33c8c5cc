/*
 * Defines the string names used on the bridge and two static tables that map those names to model
 * classes. msgJsClsMap resolves the action of page messages to a ModelJsBase subclass, and
 * msgSdkClsMap resolves the method of SDK messages to a ModelSdkBase subclass. ProtocolFactory
 * reads both tables, and a name absent from the relevant table makes its parse return null.
 */
package jd.cdyjy.jimcore.ics.bridgejs;

import java.util.HashMap;

import jd.cdyjy.jimcore.ics.bridgejs.modeljs.CacheMsgDataGet;
import jd.cdyjy.jimcore.ics.bridgejs.modeljs.ChatListClick;
import jd.cdyjy.jimcore.ics.bridgejs.modeljs.ChatListDelete;
import jd.cdyjy.jimcore.ics.bridgejs.modeljs.FloatingLayerSwitch;
import jd.cdyjy.jimcore.ics.bridgejs.modeljs.JumpShop;
import jd.cdyjy.jimcore.ics.bridgejs.modeljs.LinkRedirect;
import jd.cdyjy.jimcore.ics.bridgejs.modeljs.MessageSendChat;
import jd.cdyjy.jimcore.ics.bridgejs.modeljs.ModelJsBase;
import jd.cdyjy.jimcore.ics.bridgejs.modeljs.NativeDownLoadMsg;
import jd.cdyjy.jimcore.ics.bridgejs.modeljs.PhotoBrowser;
import jd.cdyjy.jimcore.ics.bridgejs.modeljs.ProxyHttpRequest;
import jd.cdyjy.jimcore.ics.bridgejs.modeljs.ToolBarSwitch;
import jd.cdyjy.jimcore.ics.bridgejs.modeljs.TtsContent;
import jd.cdyjy.jimcore.ics.bridgejs.modeljs.TtsStopContent;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.CacheMsgDataGetCallback;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.ChatListDelCallBack;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.ChatListShow;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.ChatMsgShow;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.FloatingLayerClose;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.GlobalParamGet;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.IconMapBuild;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.ModelSdkBase;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.TtsReadyCallback;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.TtsStatusCallback;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.WebPopupOpen;

public class ProtocolType {
    public final static String GET_CACHE_MSG ="getCacheMsgData";
    /**
     * ProtocolFactory.createCacheMsgShow writes this name as a literal, so renaming the constant
     * alone leaves those replies under the old name.
     */
    public final static String GET_CACHE_MSG_CALLBACK ="getCacheMsgDataCallback";
    public final static String SHOW_TOOLBAR ="showToolbar";
    public final static String SHOW_PHOTOBROWSER ="showPhotoBrowser";
    public final static String SEND_MSG ="sendMessage";

    public final static String DELETE_ITEM ="deleteItem";
    /**
     * Registered only in the SDK table, so a page message with this action parses to null.
     */
    public final static String RENDER_LIST ="renderList";



    public final static String TO_CHAT ="toChat";
    public final static String HTTP_PROXY="httpRequest";
    public final static String HTTP_LINK_REDIRECT="linkRedirect";

    public final static String DELETE_ITEM_CALLBACK ="deleteItemCallback";

    /**
     * 渲染消息
     */
    public final static String SHOW_MESSAGE ="showMessage";

    /**
     * createGlobalParamGet also writes this name as a literal.
     */
    public final static String GLOBAL_PARAM ="globalParam";

    public final static String BUILD_ICONMAP ="buildIconMap";
    public final static String OPEN_WEB_POPUP ="openWebPopup";
    /**
     * Registered as an incoming action, while FLOAT_LAYER_CLOSE below is the outgoing method of
     * the floating-layer pair.
     */
    public final static String FLOAT_LAYER_SWITCH="setOpenFlag";
    public final static String FLOAT_LAYER_CLOSE="backKeyPressed";
    public final static String NATIVE_DOWNLOAD_MSG ="nativeDownloadMessage";
    public final static String TTS_CONTENT ="nativeReadChatContent";
    public final static String TTS_STOP_CONTENT ="nativeStopReadChatContent";

    public final static String TTS_READY_CALLBACK ="ttsReadyCallback";

    public final static String TTS_STATUS_CALLBACK ="ttsStatusCallback";

    public final static String JUMP_SHOP = "toShop";

    /**
     * Not put in either table, so toJsModel and toSdkModel return null for this name.
     */
    public final static String PRINT_LOG = "printLog";

    /**
     * Keys are action strings from the page, and a missing or null key yields null, which
     * toJsModel returns as its result.
     */
    public static HashMap<String,Class<? extends ModelJsBase>> msgJsClsMap = new HashMap<>();
    /**
     * Keys are method strings, read by ProtocolFactory.toSdkModel.
     */
    public static HashMap<String,Class<? extends ModelSdkBase>> msgSdkClsMap = new HashMap<>();
    static{

        // Runs once at class load, before either table is first read. HashMap.put replaces an
        // existing key, so registering a name twice keeps only the last class.
        msgJsClsMap.put(GET_CACHE_MSG, CacheMsgDataGet.class);
        msgJsClsMap.put(SHOW_TOOLBAR, ToolBarSwitch.class);
        msgJsClsMap.put(SHOW_PHOTOBROWSER, PhotoBrowser.class);
        msgJsClsMap.put(SEND_MSG, MessageSendChat.class);
        msgJsClsMap.put(TO_CHAT, ChatListClick.class);
        msgJsClsMap.put(DELETE_ITEM, ChatListDelete.class);
        msgJsClsMap.put(HTTP_PROXY, ProxyHttpRequest.class);
        msgJsClsMap.put(HTTP_LINK_REDIRECT, LinkRedirect.class);
        msgJsClsMap.put(FLOAT_LAYER_SWITCH, FloatingLayerSwitch.class);
        msgJsClsMap.put(NATIVE_DOWNLOAD_MSG, NativeDownLoadMsg.class);
        msgJsClsMap.put(TTS_CONTENT, TtsContent.class);
        msgJsClsMap.put(TTS_STOP_CONTENT, TtsStopContent.class);
        msgJsClsMap.put(JUMP_SHOP, JumpShop.class);


        // Several keys here match the method names that ProtocolFactory's builders set, such as
        // showMessage and getCacheMsgDataCallback, so JSON from those models parses back to the
        // same class.
        msgSdkClsMap.put(GET_CACHE_MSG_CALLBACK, CacheMsgDataGetCallback.class);
        msgSdkClsMap.put(DELETE_ITEM_CALLBACK, ChatListDelCallBack.class);
        msgSdkClsMap.put(RENDER_LIST, ChatListShow.class);
        msgSdkClsMap.put(SHOW_MESSAGE, ChatMsgShow.class);
        msgSdkClsMap.put(BUILD_ICONMAP, IconMapBuild.class);
        msgSdkClsMap.put(OPEN_WEB_POPUP, WebPopupOpen.class);
        msgSdkClsMap.put(GLOBAL_PARAM, GlobalParamGet.class);
        msgSdkClsMap.put(FLOAT_LAYER_CLOSE, FloatingLayerClose.class);
        msgSdkClsMap.put(TTS_READY_CALLBACK, TtsReadyCallback.class);
        msgSdkClsMap.put(TTS_STATUS_CALLBACK, TtsStatusCallback.class);


    }
}
