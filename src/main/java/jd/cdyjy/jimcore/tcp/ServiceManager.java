package jd.cdyjy.jimcore.tcp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.weltetia.sdk.oklog.OKLog;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.UserInfo;
import jd.cdyjy.jimcore.core.tcp.core.Packet;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.GroupMembers;
import jd.cdyjy.jimcore.tcp.protocol.MessageFactory;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAsk;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpEvent;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpSmartSessionLog;

/**
 * 供外部使用，通过{@link ServiceManager#getInstance()}获取对象
 *
 */
public final class ServiceManager {
    public static final String TAG = ServiceManager.class.getSimpleName();

    Context context;

    /**
     * Every construction overwrites the shared instance, so a later new ServiceManager replaces
     * the object that getInstance returns.
     */
    public ServiceManager(Context context) {
        this.context = context;
        instance = this;
    }

    private volatile static ServiceManager instance = null;

    /**
     * If an instance already exists, the context argument is ignored and the existing instance is
     * returned.
     */
    synchronized public static ServiceManager create(Context context) {
        if (instance == null) {
            instance = new ServiceManager(context);
        }
        return instance;
    }

    /**
     * This is not synchronized. After it runs, the next getInstance builds a new instance from the
     * application context.
     */
    public static void clear() {
        instance = null;
    }

    public synchronized static ServiceManager getInstance() {
        if (instance == null) {
            // Built lazily from the application context, so an instance created here does not hold
            // an Activity.
            instance = create(App.getAppContext());
        }

        return instance;
    }

    // 获取当前用户的pin
    public String owner() {
        // Reads the process-wide MyInfo.mMy each time, so the value follows whichever user is
        // current.
        return MyInfo.mMy.pin;
    }

    // 获取当前用户的aid
    public String aid() {
        return MyInfo.mMy.aid;
    }

    /**
     * 发送命令
     *
     * @param commandCode 命令码
     */
    public void sendCommand(int commandCode) {
        // The command code travels under "command.key" and NotificationService acts on it. Every
        // exception from startService is swallowed, including IllegalStateException when a
        // background app may not start services, so callers get no sign of failure.
        try {
            Intent intent = new Intent(context, NotificationService.class);
            intent.putExtra("command.key", commandCode);
            // Lets the service unmarshal extras whose classes come from this app's class loader.
            ClassLoader mLoader = ServiceManager.class.getClassLoader();
            if (mLoader != null) {
                intent.setExtrasClassLoader(mLoader);
            }
            context.startService(intent);
        } catch (SecurityException se) {
        } catch (Exception ex) {
        }
    }

    /**
     * 发送命令
     *
     * @param commandCode 命令码
     * @param params      Bundle
     */
    public void sendCommand(int commandCode, Bundle params) {
        try {
            Intent intent = new Intent(context, NotificationService.class);
            intent.putExtra("command.key", commandCode);
            // params is merged after the command code, so a "command.key" entry inside params
            // replaces commandCode.
            intent.putExtras(params);
            ClassLoader mLoader = ServiceManager.class.getClassLoader();
            if (mLoader != null) {
                intent.setExtrasClassLoader(mLoader);
            }
            context.startService(intent);
        } catch (SecurityException se) {
        } catch (Exception ex) {
        }
    }

    /**
     * Command 64. Unlike sendCommand, exceptions from startService propagate to the caller here.
     */
    public void stopServiceAndQuitIt() {
        Intent intent = new Intent(context, NotificationService.class);
        intent.putExtra("command.key", 64);
        ClassLoader mLoader = ServiceManager.class.getClassLoader();
        if (mLoader != null) {
            intent.setExtrasClassLoader(mLoader);
        }
        context.startService(intent);
    }

    /**
     * 发送消息体
     *
     * @param packet 消息体
     * @return
     */
    public Packet sendPacket(Packet packet) {
        // A null packet sends nothing and returns null. A non-null packet is passed as command 32
        // under "command.param", so it must survive Serializable marshalling.
        LogUtils.d(TAG, "sendPacket: >>><<< packet:" + packet);
        if (packet != null) {
            Bundle param = new Bundle();
            param.putSerializable("command.param", packet);
            sendCommand(32, param);
        }

        return packet;
    }

    /**
     * 登录
     *
     * @param pin pin
     * @param pwd pwd
     * @return 是否已发送登录命令
     */
    public boolean login(String pin, String pwd) {
        // Returns true once command 8 is dispatched, not when login succeeds. An empty pin sends
        // nothing. pwd is copied into both pwd and aid.
        LogUtils.v(TAG, " login(), >>><<< pin:" + pin);
        boolean canLogin = false;
        if (!TextUtils.isEmpty(pin)) {
            Bundle param = new Bundle();
            UserInfo user = new UserInfo();
            user.pin = pin;
            user.pwd = pwd;
            user.aid = pwd;
            param.putParcelable("command.param", user);
            sendCommand(8, param);
            canLogin = true;
        }
        return canLogin;
    }

    /**
     * 重新登录
     *
     * @param pin pin
     * @param pwd pwd
     * @return 是否已发送重新登录命令
     */
    public boolean reLogin(String pin, String pwd) {
        // Same payload as login, but it sends command 2156 and builds the intent inline.
        LogUtils.v(TAG, " reLogin(), >>><<< pin:" + pin);
        boolean canLogin = false;
        if (!TextUtils.isEmpty(pin)) {
            Bundle param = new Bundle();
            UserInfo user = new UserInfo();
            user.pin = pin;
            user.pwd = pwd;
            user.aid = pwd;
            param.putParcelable("command.param", user);

            try {
                Intent intent = new Intent(context, NotificationService.class);
                intent.putExtra("command.key", 2156);
                intent.putExtras(param);
                ClassLoader mLoader = ServiceManager.class.getClassLoader();
                if (mLoader != null) {
                    intent.setExtrasClassLoader(mLoader);
                }
                context.startService(intent);
            } catch (SecurityException se) {
            } catch (Exception ex) {
            }

            canLogin = true;
        }
        return canLogin;
    }

    /**
     * 检查用户状态
     *
     * @param pin pin
     * @return pin 不为空时返回 true
     */
    public boolean checkUserState(String pin) {
        // Returns true exactly when pin is non-empty. No command is sent.
        boolean canLogin = false;
        if (!TextUtils.isEmpty(pin)) {
            Bundle param = new Bundle();
            UserInfo user = new UserInfo();
            user.pin = pin;
            param.putParcelable("command.param", user);
            canLogin = true;
        }
        return canLogin;
    }

    /**
     * 取消连接
     */
    public void cancelLogin() {
        // Command 16.
        sendCommand(16);
    }

    /**
     * 退出登录
     */
    public void logout() {
        // Command 4.
        sendCommand(4);
    }

    /**
     * 请求重连：命令 128，核心按本地账户自动登录（已登录时不做什么）
     */
    public void activate() {
        sendCommand(128);
    }

    /**
     * 以当前用户重新签入（会话转机器人、结束后重开时由旧聊天页调用）
     */
    public void sendSignInNew(Context context) {
        if (MyInfo.mMy != null) {
            reLogin(MyInfo.mMy.pin, MyInfo.mMy.aid);
        }
    }

    public void sendSignInNew(Context context, String venderId, String chatinfo, String qType) {
        sendSignInNew(context);
    }

    public void sendFastReplyChangePro(Context context, String venderId, String paidanType, String appId) {
        sendSignInNew(context);
    }

    /**
     * 发送文本消息
     *
     * @param from       发送者
     * @param message    文本信息
     * @param billId     billid
     * @param venderId   venderid
     * @param agentId    agentid
     * @param order      order
     * @param shopCartId shopcartid
     * @param skuId      sku id
     * @return
     */
    public Packet sendTextMsg(UserInfo from, String message, String billId, String venderId, String agentId, String order, String shopCartId, String skuId) {
        return sendMessageChat(from, "", 0, "text", message, "", "", billId, venderId, agentId, order, shopCartId, skuId, "", "", "");
    }

    public Packet sendMessageChat(UserInfo from, String contact, int duration, String type, String message, String url, String path, String billId, String venderId, String agentId, String a2, String order, String shopCartId, String skuId, String pageId, String ext) {
        // This only builds the packet. It is not sent until the caller passes the result to
        // sendPacket, and that also applies to the other image, file, text, template and event
        // builders below.
        return MessageFactory.createTcpUpAsk(from, "chat_message", contact, duration, type, message, url, path, 0, 0, billId, venderId, agentId, a2, order, shopCartId, skuId, pageId, ext);

    }

    /**
     * 发送图片消息到jimi
     *
     * @param from 发送者
     * @param billId    billid
     * @param venderId  venderid
     * @param agentId   agentid
     * @param a2        a2
     * @param order     order
     * @param cartId    cartid
     * @param imageUrl  图片URL
     * @param imagePath 图片本地url
     * @param width      图片宽
     * @param height     图片高
     * @return
     */
    public Packet sendImageMsg2Jimi(UserInfo from, String billId, String venderId, String agentId, String a2, String order, String cartId, String imageUrl, String imagePath,
                                    int width, int height) {
        // Sent on the "jimi_message" channel, which SendProcessor handles like "chat_message".
        // Text is empty because the content lies in the URL, path and size.
        return MessageFactory.createTcpUpAsk(from, "jimi_message", "", 0, "image", "", imageUrl, imagePath, width, height, billId, venderId, agentId, a2, order, cartId, "", "", "");
    }


    /**
     * 发送图片消息到聊天页
     *
     * @param from 发送者
     * @param billId    billid
     * @param venderId  venderid
     * @param agentId   agentid
     * @param a2        a2
     * @param order     oreder
     * @param cartId    cartid
     * @param imageUrl  图片URL
     * @param imagePath 图片本地URL
     * @param width     图片宽
     * @param height    图片高
     * @param skuId
     * @return
     */
    public Packet sendImageMsg2Chat(UserInfo from, String billId, String venderId, String agentId, String a2, String order, String cartId,
                                    String imageUrl, String imagePath, int width, int height, String skuId) {
        return MessageFactory.createTcpUpAsk(from, "chat_message", "", 0, "image", "", imageUrl,
                imagePath, width, height, billId, venderId, agentId, a2, order, cartId, "", "", "", "", skuId);
    }


    /**
     * @param from
     * @param billId
     * @param venderId
     * @param agentId
     * @param a2
     * @param order
     * @param shopCartId
     * @param videoUrl
     * @param videoPath
     * @param width
     * @param height
     * @param pageId
     * @param duration
     * @param fileName
     * @param fileSize
     * @return
     */
    public Packet sendFileMsg2Chat(UserInfo from, String billId, String venderId, String agentId, String a2, String order,
                                   String shopCartId, String videoUrl,
                                   String videoPath, int width, int height, String pageId, int duration, String fileName, long fileSize) {
        // File messages use message type "video", and this factory overload also takes fileName
        // and fileSize.
        return MessageFactory.createTcpUpAsk(from, "chat_message", "", duration, "video", fileName, fileSize, videoUrl,
                videoPath, width, height, billId, venderId, agentId, a2, order, shopCartId, "", pageId);
    }

    /**
     * 发送文本消息到jimi
     *
     * @param from     发送者
     * @param text     文本信息
     * @param billId   billid
     * @param venderId venderId
     * @param agentId  agentid
     * @param a2       a2
     * @param order    order
     * @param cartId   cartid
     * @return
     */
    public Packet sendTextJimiMsg(UserInfo from, String text, String billId, String venderId, String agentId, String a2, String order, String cartId) {
        return MessageFactory.createTcpUpAsk(from, "jimi_message", "", 0, "text", text, "", "", 0, 0, billId, venderId, agentId, a2, order, cartId, "", "", "");
    }


    /**
     * 发送模板聊天消息
     *
     * @param from         发送者
     * @param extention        自定义模版json
     * @param billId       billid
     * @param venderId     venderId
     * @param agentId      agentid
     * @param a2           a2
     * @param order        order
     * @param cartId       cartid
     * @param type         消息类型
     * @return
     */
    public BaseMessage sendChatMsg42(UserInfo from, String extention, String billId, String venderId, String agentId, String a2, String order, String cartId, String type) {
        // Delegates with an empty attachFlag.
        return sendChatMsg42(from, extention, billId, venderId, agentId, a2, order, cartId, type, "");
    }

    /**
     * 发送模板聊天消息
     *
     * @param from         发送者
     * @param extention        自定义模版json
     * @param billId       billid
     * @param venderId     venderId
     * @param agentId      agentid
     * @param a2           a2
     * @param order        order
     * @param cartId       cartid
     * @param type         消息类型
     * @param attachFlag   结账flag
     * @return
     */
    public BaseMessage sendChatMsg42(UserInfo from, String extention, String billId, String venderId, String agentId, String a2, String order, String cartId, String type, String attachFlag) {
        // The final argument is always "4.2" for template messages.
        return MessageFactory.createTcpUpAsk(from, "chat_message", "", 0, type, extention, "", "", 0, 0, billId, venderId, agentId, a2, order, cartId, "", "", "", attachFlag, "4.2");
    }

    /**
     * 发送群聊消息
     *
     * @param from         发送者
     * @param extention    extention
     * @param billId       billid
     * @param venderId     venderId
     * @param agentId      agentid
     * @param a2           a2
     * @param width        width
     * @param height       height
     * @param chatUsers    群聊人员信息
     */
    public BaseMessage sendChatMsg43(UserInfo from, String extention, String billId, String venderId, String agentId, String a2,
                                     int width, int height, List<GroupMembers.ChatUsersBean> chatUsers) {
        BaseMessage packet = MessageFactory.createGroupTcpUpChatMsg(from, extention, billId, venderId, agentId, a2, width, height, chatUsers);
        // The whole packet is serialized to JSON on every call just for this log line.
        LogUtils.d("chat", "sendMsgToServer>>>>>>>>>>>>>>>>>>>>>>>>>>: " + GsonFactory.getInstance().toJson(packet));
        return packet;


    }

    /**
     * 获取消息已读状态
     *
     * @param from         发送者
     * @param skuList      skuList
     * @param extention    extention
     * @return 创建失败时返回 null
     */
    public BaseMessage sendGetMsgReadStatusMsg(UserInfo from, List<String> skuList, String extention) {
        BaseMessage packet;
        // Any factory exception becomes a null return, so callers must check for null before
        // sending.
        try {
            packet = MessageFactory.createGetReadStatusMsg(from, skuList, extention);
        } catch (Exception e) {
            e.printStackTrace();
            packet = null;
        }

        return packet;
    }

    /**
     * 发送撤回消息
     *
     * @param venderId     venderId
     * @param billId       billId
     * @param vendorId     vendorId
     * @param msgId      被撤回的本地msgId
     */
    public BaseMessage sendMsgRevokeMsg(String venderId, String billId, String vendorId, String msgId) {
        BaseMessage packet;
        try {
            // The factory takes msgId first, then billId, vendorId and venderId, which differs
            // from this method's parameter order.
            packet = MessageFactory.createRevokeMsg(msgId, billId, vendorId, venderId);
        } catch (Exception e) {
            e.printStackTrace();
            packet = null;
        }
        return packet;
    }


    /**
     * 下拉刷新拉取群聊消息
     *
     * @param venderId     venderId
     * @param agentId      agentid
     * @param limit        一次拉取的数量 <0，则表示查询到服务器最新
     * @param userInfo     from
     */
    public BaseMessage sendPull2RefreshChatMsg43(String venderId, String agentId, int limit, UserInfo userInfo) {
        BaseMessage packet = MessageFactory.createGroupPull2RefreshChatMsg(venderId, agentId, limit, userInfo);
        LogUtils.d("chat", "sendMsgToServer>>>>>>>>>>>>>>>>>>>>>>>>>>: " + GsonFactory.getInstance().toJson(packet));
        return packet;
    }


    /**
     * 发送自定义快捷入口列表
     *
     * @param from         发送者
     * @param extention        自定义模版json
     * @param momId        momId
     * @param venderId     venderId
     * @param agentId      agentid
     * @param a2           a2
     * @param order        order
     * @param cartId       cartid
     * @param eventType    消息类型
     * @param msgType      通道类型
     * @return
     */
    public Packet sendQuickEntryMsg(UserInfo from, String extention, String momId, String venderId, String agentId, String a2, String order, String cartId, String eventType, String msgType) {
        // The factory result is cast to TcpUpEvent, and body.action must be non-null because its
        // code is overwritten with "cfg.quickEntry". msgType fills the final slot that
        // sendEventMsg fills with "4.2".
        TcpUpEvent packet = (TcpUpEvent) MessageFactory.createTcpUpEvent(from, "event_message", "", 0, eventType, extention, "", "", 0, 0, momId, venderId, agentId, a2, order, cartId, "", "", "", "", msgType);
        packet.body.action.code = "cfg.quickEntry";

        return packet;
    }

    /**
     * 上报购物车事件
     *
     * @param from         发送者
     * @param extention        自定义模版json
     * @param billId       billid
     * @param venderId     venderId
     * @param agentId      agentid
     * @param a2           a2
     * @param order        order
     * @param cartId       cartid
     * @param eventType    消息类型
     * @return
     */
    public Packet sendEventMsg(UserInfo from, String extention, String billId, String venderId, String agentId, String a2, String order, String cartId, String eventType) {
        // Same builder as sendQuickEntryMsg, but it keeps the factory's action code and always
        // passes "4.2".
        return (TcpUpEvent) MessageFactory.createTcpUpEvent(from, "event_message", "", 0, eventType, extention, "", "", 0, 0, billId, venderId, agentId, a2, order, cartId, "", "", "", "", "4.2");
    }

    /**
     * 发送日志
     *
     * @param from        发送者
     * @param logContent  日志内容
     * @return
     */
    public BaseMessage sendSessionLogMsg(UserInfo from, String logContent) {
        // The only builder here that also sends. It goes through getInstance, so it uses the
        // shared instance's context rather than this object's.
        TcpUpSmartSessionLog packet = (TcpUpSmartSessionLog) MessageFactory.creat_tcp_up_smart_session_log(from, null, logContent);
        ServiceManager.getInstance().sendPacket(packet);
        return packet;
    }

    /**
     * 发送获取服务器时间的消息
     */
    public void sendServerSystemTimeGet() {
        // empty
    }


    /**
     * 发送已读消息通知
     *
     * @param to       -	己方的pin
     * @param from     -	当次会话的pin
     * @param readid   -	上有包id
     * @param messages -	消息体数组
     */
    public void sendReadMsgNotifyPacket(String to, String from, String readid, ArrayList<Integer> messages) {
        sendPacket(createReadMsgNotifyPacket(to, from, readid, messages));
    }

    /**
     * 创建已读消息通知tcpMessage
     *
     * @param to       -	己方的pin
     * @param from     -	当次会话的pin
     * @param readid   -	上有包id
     * @param messages -	消息体数组
     */
    public Packet createReadMsgNotifyPacket(String to, String from, String readid, ArrayList<Integer> messages) {
        return null;
    }

    public Packet sendFileDownLoad(String videoUrl, int dateCreated) {
        return null;
    }

    /**
     * 发送红包聊天消息
     *
     * @param from         发送者
     * @param redpacketContent
     * @param billId       billid
     * @param venderId     venderId
     * @param dateCreated  消息时间
     * @param agentId      agentid
     * @param a2           a2
     * @param order        order
     * @param cartId       cartid
     * @param type         消息类型
     * @param ext          ext
     * @return 创建失败时返回 null
     */
    public TcpUpAsk sendRedPacketMessage(UserInfo from, String redpacketContent, String billId, String venderId, int dateCreated, String agentId, String a2, String order, String cartId, String type, String ext) {
        try {
            // On any factory exception the message is logged and null is returned.
            return MessageFactory.createTcpUpAsk(from, "chat_message", "", "template2", redpacketContent, billId, dateCreated, venderId, agentId, a2, order, cartId, type, ext);
        } catch (Exception e) {
            OKLog.e(TAG, e.getMessage());
        }
        return null;
    }
}
