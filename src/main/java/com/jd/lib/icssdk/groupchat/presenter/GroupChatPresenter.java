/*
 * Drives a group chat screen: it sends text and image messages through the service manager,
 * requests history pages, and waits for three asynchronous loads before showing messages from the
 * local database. Those loads are the user's own profile update, the member list and the first
 * history pull. The interactor is built with this presenter and reports back through the
 * on...Success methods. Main-thread bus events reaching onEventMainThread carry product,
 * inventory, hot point, member lookup and resend requests and their replies. Shared state lives in
 * the GroupChattingState given to init, which must run before the send and load methods, and in
 * the static GroupInfo caches (gid, member map, group info).
 */
package com.jd.lib.icssdk.groupchat.presenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.cleanmvp.common.BaseEvent;
import com.jd.lib.icssdk.cleanmvp.presenter.BasePresenter;
import com.jd.lib.icssdk.groupchat.IGroupChatUi;
import com.jd.lib.icssdk.groupchat.common.GroupChatEvent;
import com.jd.lib.icssdk.groupchat.common.GroupMsgHandleUtil;
import com.jd.lib.icssdk.groupchat.model.entity.ResendMessageEntity;
import com.jd.lib.icssdk.groupchat.model.state.GroupChattingState;
import com.jd.lib.icssdk.groupchat.ui.activity.GroupChatHandler;
import com.jd.lib.icssdk.utils.UploadImageUtils;
import com.jd.lib.icssdk.utils.voiceUtils.ToastUtil;
import com.jd.lib.icssdk.v2.model.entity.Template.ProductTemplateData;
import com.weltetia.common.utils.PersonalInfoManager;
import com.weltetia.jdsdk.mta.JDMtaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jd.cdyjy.jimcore.core.ipc_global.GroupInfo;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.core.Packet;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.GroupDaoMsg;
import jd.cdyjy.jimcore.db.bean.MsgList;
import jd.cdyjy.jimcore.db.dao.DaoMsgList;
import jd.cdyjy.jimcore.ics.msgcenter.GroupChatInfo;
import jd.cdyjy.jimcore.ics.msgcenter.MessageCenterConvertUtils;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.ics.utils.NetUtil;
import jd.cdyjy.jimcore.ics.utils.SharedPreferencesUtil;
import jd.cdyjy.jimcore.tcp.CoreModelTimline;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.GroupMembers;
import jd.cdyjy.jimcore.tcp.protocol.GroupMsgShowBaseEntity;
import jd.cdyjy.jimcore.tcp.protocol.GroupPullTcpDown;
import jd.cdyjy.jimcore.tcp.protocol.GroupTcpUpAsk;
import jd.cdyjy.jimcore.tcp.protocol.MessageFactory;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupChatPresenter extends BasePresenter<IGroupChatUi> {
    private static final String TAG = GroupChatPresenter.class.getSimpleName();
    private GroupChatHandler mHandler;

    private GroupChatInteractor mGroupChatInteractor;
    private GroupChattingState mGroupChattingState;
    /**
     * Set by onUpdateMemberInfoSuccess. It is one of three flags that judgeLoadingComplete needs
     * together and then resets to false, so a later round of loads must set all three again.
     */
    private boolean hasUpdatePersionInfo = false;
    /**
     * Set once onGetAllChatMembersInfoSuccess has handled a reply, whether the member list was
     * null or not, but only while a UI is attached.
     */
    private boolean hasGetGroupChatMembersInfo = false;

    public GroupChatPresenter() {
        // The interactor gets this presenter so that its results can come back through the public
        // callbacks below.
        this.mGroupChatInteractor = new GroupChatInteractor(this);
    }


    /**
     * Must run before the other methods, since nearly all of them read mGroupChattingState and
     * getHeadUrlAndNickNameAccording2Pin posts to mHandler. The same state object is handed to the
     * interactor, so both work on one instance.
     */
    public void init(GroupChattingState mGroupChattingState, GroupChatHandler mHandler) {
        this.mGroupChattingState = mGroupChattingState;
        this.mHandler = mHandler;

        this.mGroupChatInteractor.setChattingState(this.mGroupChattingState);
    }

    /**
     * Sends with no key and keeps the message's own timeout setting. distributeUsers may be null,
     * as handleResendMessage passes it.
     */
    public void sendText(String content, List<GroupMembers.ChatUsersBean> distributeUsers) {
        sendTextMessage(content, null, true, distributeUsers);
    }

    public void sendTextMessage(String content, String key, boolean needTimeout, List<GroupMembers.ChatUsersBean> distributeUsers) {
        // Blank input such as "   " is dropped before anything is built or shown.
        if (TextUtils.isEmpty(content) || content.trim().length() <= 0) {
            return;
        }
        // Without a user that has a pin nothing can be sent, so the screen is closed instead.
        if (mGroupChattingState.mUser == null || TextUtils.isEmpty(mGroupChattingState.mUser.pin)) {
            getUI().getActivity().finish();
            return;
        }

        // This exact text only shows a short toast and is never sent.
        if ("*#versioncode#*".equals(content)) {
            ToastUtil.showShortToast("55");
            return;
        }

        // Script tag openings and closings are replaced by resource strings before sending. The
        // nested check rewrites the two content-type spellings only when the text also held a
        // script tag, so "text/javascript" on its own is left as it is.
        if (content.contains("</script>") || content.contains("<script")) {
            content = content.replace("</script>", getUI().getActivity().getString(R.string.smiley_13))
                    .replace("<script", getUI().getActivity().getString(R.string.smiley_15));
            if (content.contains("javascript") || content.contains("JavaScript")) {
                content = content.replace("text/javascript", "#E-s57")
                        .replace("text/JavaScript", "#E-s68");
            }
        }

        // Builds a group message of type text. The two empty strings and the zero width and height
        // fill the url, local url and size slots that sendImageMessage uses for images.
        BaseMessage message = ServiceManager.getInstance()
                .sendChatMsg43(mGroupChattingState.mUser, content, mGroupChattingState.gid, "text", "", "", 0, 0, distributeUsers);
        // A null result, or any type other than chat_message, ends here without sending or showing
        // anything.
        if (message == null || !"chat_message".equals(message.type)) {
            return;
        }

        // Only clears the flag; when needTimeout is true the value set by the factory is kept. The
        // key argument is not read in this method.
        if (!needTimeout) {
            message.needTimeout = false;
        }

        // This exact text triggers the core's connect-failure upload instead of a send, yet the
        // message is still added to the list below.
        if (TextUtils.equals(content, "*#monitor#*")) {
            CoreModelTimline.uploadConnectFailed(null);
        } else {
            ServiceManager.getInstance().sendPacket(message);
            LogUtils.d("lzy", "sendMsgToServer End<<<<<<<<<<<<<<<<<<<<<<<");
        }

        // The object added to the list is the same message object that was just handed to
        // sendPacket.
        getUI().addMessage(message);
    }

    /**
     * 发送拉取历史消息
     */
    public void sendPull2RrefreshMsg(long stamp) {
        // Offline requests are dropped without any notice to the UI.
        if (!NetUtil.isNetworkAvailable()) {
            return;
        }

        // Same user check as in sendTextMessage: without a pin the screen is closed.
        if (mGroupChattingState.mUser == null || TextUtils.isEmpty(mGroupChattingState.mUser.pin)) {
            getUI().getActivity().finish();
            return;
        }

        // Asks for up to FITST_INIT_PAGE_SIZE (20) messages of this group, with the stamp passed
        // as a string.
        BaseMessage packet = ServiceManager.getInstance()
                .sendPull2RefreshChatMsg43(String.valueOf(stamp), mGroupChattingState.gid, FITST_INIT_PAGE_SIZE, mGroupChattingState.mUser);
        ServiceManager.getInstance().sendPacket(packet);
    }

    /**
     * 根据pin去获取头像等信息
     */
    public void getHeadUrlAndNickNameAccording2Pin() {
        // Both the avatar url and the nickname must be non-empty to skip fetching. If either is
        // missing, the interactor fetches the profile first.
        if (PersonalInfoManager.getInstance().getUserInfoSns().imgUrl != null &&
                !PersonalInfoManager.getInstance().getUserInfoSns().imgUrl.isEmpty() &&
                PersonalInfoManager.getInstance().getUserInfoSns().petName != null &&
                !PersonalInfoManager.getInstance().getUserInfoSns().petName.isEmpty()) {//信息已经获取到，故直接更新信息

            onGetPersonalInfoSuccess();
        } else {//信息未获取到，故需先去获取信息
            mGroupChatInteractor.getPersionalInfo();
        }
        // The member list request runs on both branches, next to the profile path.
        mGroupChatInteractor.getChatMembers();//开启群成员信息获取

        // Marks the first pull as pending before message 4 is posted to the handler.
        mGroupChattingState.isFirstInitPullData = true;
        mHandler.sendEmptyMessage(4);
    }

    /**
     * Builds the user's own member entry with role "2" and the current pin. It caches the entry
     * when that pin is not cached yet and passes avatar and nick to the interactor's member
     * update.
     */
    public void onGetPersonalInfoSuccess() {
        //开始更新登录的用户信息
        GroupMembers.ChatUsersBean bean = new GroupMembers.ChatUsersBean();
        bean.role = "2";//这是当前账户自己的
        // Only petName decides the branch, so a set petName with an empty imgUrl still copies the
        // empty url as the avatar.
        if (PersonalInfoManager.getInstance() != null &&
                !TextUtils.isEmpty(PersonalInfoManager.getInstance().getUserInfoSns().petName)
                ) {

            bean.pin = MyInfo.mMy.pin;
            bean.avatar = PersonalInfoManager.getInstance().getUserInfoSns().imgUrl;
            bean.nick = PersonalInfoManager.getInstance().getUserInfoSns().petName;
        } else {
            bean.pin = MyInfo.mMy.pin;
            bean.avatar = "";
            // Without an attached activity, the nickname falls back to a literal string instead of
            // the resource.
            if (getUI() != null && getUI().getActivity() != null) {
                bean.nick = getUI().getActivity().getResources().getString(R.string.group_replace_nickname);
            } else {
                bean.nick = "示例用户";
            }
        }

        // An entry already cached for this pin, for example from the member list, is kept. The new
        // bean is still used for the update call below.
        if (GroupInfo.cacheMemberInfo.get(MyInfo.mMy.pin) == null) {
            GroupInfo.cacheMemberInfo.put(MyInfo.mMy.pin, bean);
        }
        mGroupChatInteractor.updateMember(bean.avatar, bean.nick);//更新当前聊天用户自己的信息

    }

    /**
     * The three completion flags may arrive in any order, because judgeLoadingComplete checks all
     * of them on each call.
     */
    public void onUpdateMemberInfoSuccess() {
        //接下来要拉取消息
        hasUpdatePersionInfo = true;
        judgeLoadingComplete();
    }


    /**
     * Replies are ignored while no UI is attached, so the flag stays unset and loading cannot
     * finish through this call.
     */
    public void onGetAllChatMembersInfoSuccess(GroupMembers members) {
        if (getUI() != null) {
            if (members != null) {
                GroupInfo.groupId = members.groupId;
                // Members go into the shared pin map, overwriting entries with the same pin. The
                // count is the size of the whole map, so it also includes entries cached earlier,
                // such as the user's own bean from onGetPersonalInfoSuccess.
                for (int i = 0; i < members.getChat_users().size(); i++) {
                    GroupInfo.cacheMemberInfo.put(members.getChat_users().get(i).pin, members.getChat_users().get(i));
                }
                GroupInfo.groupMemberCount = GroupInfo.cacheMemberInfo.size() ;
                //缓存群信息
                GroupChatInfo info = new GroupChatInfo();
                info.name = members.name;
                info.avatar = members.avatar;
                // The group info is keyed by the static GroupInfo.gid, not by a gid taken from the
                // reply.
                info.gid = GroupInfo.gid;
                GroupInfo.cacheGroupInfo.put(GroupInfo.gid, info);
                // Both branches allow messages to be shown. A null reply only swaps in a
                // placeholder name and an empty id, avatar and count.
                mGroupChattingState.canShowMsg = true;
                getUI().refreshGroupInfo(members);
            } else {
                GroupInfo.groupId = "";
                GroupInfo.groupMemberCount = 0;
                //缓存群信息
                GroupChatInfo info = new GroupChatInfo();
                info.name = getUI().getActivity().getResources().getString(R.string.group_replace_groupname);
                info.avatar = "";
                info.gid = GroupInfo.gid;
                GroupInfo.cacheGroupInfo.put(GroupInfo.gid, info);
                mGroupChattingState.canShowMsg = true;
                getUI().refreshGroupInfo(null);
            }
            hasGetGroupChatMembersInfo = true;
            judgeLoadingComplete();
        }
    }

    /**
     * Page size for the history pull request and for the first read from the local database.
     */
    public static final int FITST_INIT_PAGE_SIZE = 20;
    /**
     * Third completion flag, set by handleFirstPullResultData.
     */
    private boolean hasGetPullResult = false;

    private void judgeLoadingComplete() {
        // Runs only when all three loads have reported and a UI is attached. For example, members
        // arriving first leaves it false, the profile update second still false, and the pull
        // result third makes it true, so the list loads.
        if (hasUpdatePersionInfo && hasGetGroupChatMembersInfo && hasGetPullResult && getUI() != null) {
            getUI().dismissGroupChatLoading();
            //顶部热点栏和群人数刷新
            getUI().refreshHotBarAndMemberCount();
            // Reads the newest 20 stored messages, which include those saved by
            // handleFirstPullResultData.
            initData(FITST_INIT_PAGE_SIZE);
            // Resetting all three flags lets a later round of the same three callbacks trigger a
            // fresh load.
            hasUpdatePersionInfo = false;
            hasGetGroupChatMembersInfo = false;
            hasGetPullResult = false;
        }
    }

    /**
     * Only builds and returns the packet, without sending it or adding it to the list;
     * handleResendMessage adds it and starts the image upload itself. With an empty group id it
     * shows a toast and returns null.
     */
    public Packet sendImageMessage(String url, String localurl, int width, int height) {
        BaseMessage reqPacket = null;
        if (TextUtils.isEmpty(mGroupChattingState.gid)) {
            ToastUtil.showShortToast(getUI().getActivity().getString(R.string.no_service_tips));
        } else {
            reqPacket = ServiceManager.getInstance()
                    .sendChatMsg43(mGroupChattingState.mUser, "", mGroupChattingState.gid, "image", url, localurl, width, height, null);
        }
        return reqPacket;
    }

    /**
     * Replaces the shown list (second argument false) with up to size messages read for the user's
     * pin from this group's table. An empty pin does nothing.
     */
    public void initData(int size) {
        if (!TextUtils.isEmpty(mGroupChattingState.mUser.pin)) {
            List<GroupMsgShowBaseEntity> idList = GroupDaoMsg
                    .getIstance(mGroupChattingState.gid)
                    .queryAction(size, mGroupChattingState.mUser.pin);

            getUI().refreshShowList(idList, false);
            mGroupChattingState.mIsInitData = true;
            LogUtils.d("LZY", "initData: <<<<<<<" + idList.size());
        }
    }

    /**
     * Works like initData but filters by queryKey and passes true to refreshShowList. An empty key
     * does nothing.
     */
    public void queryListFromDB(String queryKey) {
        if (!TextUtils.isEmpty(mGroupChattingState.mUser.pin) && !TextUtils.isEmpty(queryKey)) {
            List<GroupMsgShowBaseEntity> showList = GroupDaoMsg
                    .getIstance(mGroupChattingState.gid)
                    .queryAction(mGroupChattingState.mUser.pin, queryKey);
            getUI().refreshShowList(showList, true);
            mGroupChattingState.mIsInitData = true;
        }
    }

    @Override
    protected IGroupChatUi createNullObject() {
        return null;
    }

    @Override
    protected void onAttach(IGroupChatUi view) {

    }

    @Override
    protected void onSuspend() {

    }

    @Override
    protected void onDetach(IGroupChatUi view) {

    }


    @Override
    public void onEvent(BaseEvent event) {

    }

    /**
     * Dispatches a GroupChatEvent by its type string. Other events, a null type, or no attached UI
     * are ignored. Request types forward to the interactor, and the matching success or fail types
     * update the entity and refresh its list item.
     */
    @Override
    public void onEventMainThread(BaseEvent event) {
        IGroupChatUi ui = this.getUI();
        if (ui != null && event != null) {
            if (event instanceof GroupChatEvent && ((GroupChatEvent) event).type != null) {
                final GroupChatEvent groupChatEvent = (GroupChatEvent) event;
                switch (groupChatEvent.type) {
                    case "group_chat_get_product_detail":
                        mGroupChatInteractor
                                .getProductTempDetail(((GroupChatEvent) event).mEntity, ((GroupChatEvent) event).pid, mGroupChattingState);
                        break;
                    case "group_chat_get_product_detail_success":
                        try {
                            // The reply's result field holds JSON text for ProductTemplateData. A
                            // JSONException from parsing or from a missing field is only printed,
                            // and the item is left unchanged.
                            JSONObject jsonObject = new JSONObject(((GroupChatEvent) event).getProductDetailContent);
                            String result = jsonObject.getString("result").toString();
                            ProductTemplateData mProductTemplateData = (ProductTemplateData) GsonFactory.getInstance().formJson(result, ProductTemplateData.class);
                            GroupMsgShowBaseEntity mEntity = ((GroupChatEvent) event).mEntity;
                            mEntity.productTitle = mProductTemplateData.name;
                            // A pid of at least 10 characters gives vender type "0" and shorter
                            // ones give "1". For example, a 12-character pid gives "0" and a
                            // 7-character one gives "1".
                            mEntity.productVenderType = (mProductTemplateData.pid.length() >= 10) ? "0" : "1";
                            mEntity.productPrice = mProductTemplateData.price2;
                            mEntity.productImageUrl = mProductTemplateData.imgurl;
                            mEntity.hasTransfer2ProductTemplet = true;
                            getUI().refreshShowListItem(mEntity);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "group_chat_add_hot_point_success":
                        getUI().showCheckBoxOrNot(false);
                        break;
                    case "group_chat_hot_point":
                        // Logs a click labelled "<groupId>_<gid>_1" before asking the interactor
                        // to add this one message as a hot point.
                        JDMtaUtils.onClickWithPageId(getUI().getActivity(), "GroupChatConversation_PublicHot", null,
                                GroupInfo.groupId + "_" + GroupInfo.gid + "_1", "GroupChat_Conversation");
                        sendHotPointList(null, true, groupChatEvent.mEntity);
                        break;
                    case "group_chat_get_lastest_hot_success":
                        //首先需要比对数据，请求到的和原来的，只要是原来的和现在的id有一个是不一致的，就需要去展示动画
                        if (!TextUtils.equals(((GroupChatEvent) event).latestHorBarEntity.id, ((GroupChatEvent) event).lastHotMsgId)
                                || !TextUtils.equals(((GroupChatEvent) event).latestHorBarEntity.updateTime, ((GroupChatEvent) event).lastHotMsgTimestamp)) {
                            //选择显示合适的类型，原因是对于精选和问答话题，跳转不同的目标
                            mGroupChattingState.currentHotBarMsgId = ((GroupChatEvent) event).latestHorBarEntity.id;
                            // Stored as "<id>_timeStamp:<updateTime>", the form that getGroupInfo
                            // splits on "_timeStamp:" to recover the last shown id and time.
                            SharedPreferencesUtil.putString("group_chat_lastest_hot_id_" + GroupInfo.gid, ((GroupChatEvent) event).latestHorBarEntity.id
                                    + "_" + "timeStamp:" + ((GroupChatEvent) event).latestHorBarEntity.updateTime);
                            mGroupChattingState.jump2HotOrQa = ((GroupChatEvent) event).latestHorBarEntity.msgType;
                            getUI().showHotBarAnim(((GroupChatEvent) event).latestHorBarEntity, true);
                        }

                        break;
                    case "group_chat_finish_activity":
                        ui.finishActivity();
                        break;
                    case "group_chat_hot_point_choice":
                        ui.showCheckBoxOrNot(groupChatEvent.canCheckHotPointState);
                        break;
                    case "group_chat_get_member_info_according2pin":
                        List<String> needGetMemberInfoPinList = ((GroupChatEvent) event).needGetMemberInfoPinList;
                        mGroupChatInteractor.getMemberInfoAccording2Pin(needGetMemberInfoPinList);
                        break;
                    case "group_chat_get_member_info_according2pin_success":
                        List<GroupMembers.ChatUsersBean> needGetMemberInfoList = ((GroupChatEvent) event).needGetMemberInfoList;
                        ((IGroupChatUi) getUI()).refreshShowListByMemberInfo(needGetMemberInfoList);
                        break;
                    case "group_chat_resend_message":
                        handleResendMessage(groupChatEvent.reSendMessageEntity);
                        break;
                    case "group_chat_get_inventory_template":
                        mGroupChatInteractor.getInventoryTemplateDetails(((GroupChatEvent) event).mEntity,
                                ((GroupChatEvent) event).inventoryId, ((GroupChatEvent) event).inventoryType);
                        break;
                    case "group_chat_get_inventory_template_success":
                        GroupMsgShowBaseEntity mEntity = ((GroupChatEvent) event).mEntity;

                        // The success and fail cases both mark the item as converted. They differ
                        // only in the success flag and in copying the brief info.
                        mEntity.hasTransfer2InventoryTemplet = true;
                        mEntity.materialBriefInfo = ((GroupChatEvent) event).materialBriefInfo;
                        mEntity.hasGetInventoryInfoSuccess = true;

                        getUI().refreshShowListItem(mEntity);
                        break;
                    case "group_chat_get_inventory_template_fail":
                        GroupMsgShowBaseEntity mEntityFail = ((GroupChatEvent) event).mEntity;
                        mEntityFail.hasTransfer2InventoryTemplet = true;
                        mEntityFail.hasGetInventoryInfoSuccess = false;
                        getUI().refreshShowListItem(mEntityFail);
                        break;
                }

            }

        }
    }

    /**
     * 按照群id，把最新的热点信息取回来
     */
    public void getLastestHotPoint(String gid, String tcp) {
        // Both values are passed through unchanged. getGroupInfo calls this with the stored last
        // hot id and timestamp, not with a group id.
        mGroupChatInteractor.getLastestHotPoint(gid, tcp);

    }

    /**
     * 刷新顶部热点栏和群人数: asks for the group's member list (title and member count, through
     * refreshGroupInfo) and for its newest hot point, which is shown when it differs from the one
     * stored when it was last shown ("<id>_timeStamp:<updateTime>"). With sendGroupGet the group_get
     * packet also goes out, so the core refreshes its cached group info; its group_get_result
     * comes back here through refreshHotBarAndMemberCount.
     */
    public void getGroupInfo(String gid, boolean sendGroupGet) {
        if (TextUtils.isEmpty(gid)) {
            return;
        }
        String lastHot = SharedPreferencesUtil.getString("group_chat_lastest_hot_id_" + gid, "");
        String lastHotId = "";
        String lastHotTimestamp = "";
        // With no stored entry (default "") or no separator, both parts stay empty. For example,
        // "m1_timeStamp:170" gives id m1 and time 170.
        int split = lastHot.indexOf("_timeStamp:");
        if (split >= 0) {
            lastHotId = lastHot.substring(0, split);
            lastHotTimestamp = lastHot.substring(split + "_timeStamp:".length());
        }
        mGroupChatInteractor.getChatMembers();
        getLastestHotPoint(lastHotId, lastHotTimestamp);
        // This packet goes out only when a user is known, while the member and hot point requests
        // above go out either way.
        if (sendGroupGet && mGroupChattingState != null && mGroupChattingState.mUser != null) {
            List<String> gids = new ArrayList<>();
            gids.add(gid);
            ServiceManager.getInstance().sendPacket(MessageFactory.createGroupGetTcpUpChatMsg(mGroupChattingState.mUser, gids, gid));
        }
    }

    public void cleanMsgCenterHotPoint() {
        // Looks up the message-center row for the current group, even a hidden one, marks it read
        // in two fields and saves it. It then notifies the message center with the converted JSON;
        // with no row, nothing happens.
        MsgList bean = DaoMsgList.findByGroupIdIgnoreShow(MyInfo.mMy.pin, GroupInfo.gid);
        if (bean != null) {
            bean.group_chat_readState = 1;//标志为已读
            bean.RESERVED_WORD2 = "1";//标志为已读
            DaoMsgList.groupSave(MyInfo.mMy.pin, bean);
            JSONObject result = MessageCenterConvertUtils.groupConvertShowEntity2MsgList(bean);
            LogUtils.d("lzy", "onServiceSendPacket:>>>>>>>>>>>>>>>>>>>send2MsgCenter: " + result.toString());
            MessageCenterConvertUtils.notifyMessageCenter(result);

        }
    }

    /**
     * In single mode only mSingleHotEntity is used and entityMap is ignored; otherwise each map
     * value must be a GroupMsgShowBaseEntity. Each mid is turned into a string, and any material
     * brief info gets materialType "1" on the entity itself and is stored as JSON under that mid.
     */
    public void sendHotPointList(Map<String, Object> entityMap, boolean isSingleMode, GroupMsgShowBaseEntity mSingleHotEntity) {
        List<String> midList = new ArrayList<>();
        List<Long> timeStampList = new ArrayList<>();
        Map<String, String> midMaterialMap = new HashMap<>();

        if (isSingleMode) {
            if (mSingleHotEntity == null) {
                return;
            }
            midList.add("" + mSingleHotEntity.mid);
            if (mSingleHotEntity.materialBriefInfo != null) {
                Gson gson = new Gson();
                mSingleHotEntity.materialBriefInfo.materialType = "1";
                String tempContent = gson.toJson(mSingleHotEntity.materialBriefInfo);
                midMaterialMap.put("" + mSingleHotEntity.mid, tempContent);

            }
        } else {
            if (entityMap == null || entityMap.isEmpty()) {
                return;
            }

            for (Map.Entry<String, Object> entry : entityMap.entrySet()) {
                GroupMsgShowBaseEntity entity = (GroupMsgShowBaseEntity) entry.getValue();
                midList.add("" + entity.mid);
                timeStampList.add(entity.timeStamp);
                if (entity.materialBriefInfo != null) {
                    Gson gson = new Gson();
                    entity.materialBriefInfo.materialType = "1";
                    String tempContent = gson.toJson(entity.materialBriefInfo);
                    midMaterialMap.put("" + entity.mid, tempContent);
                }
            }

        }

        // Sorts mids by ascending timestamp with a pairwise exchange, moving each mid together
        // with its stamp. For example, stamps 300, 100, 200 with mids c, a, b end as a, b, c.
        // Single mode adds no stamps, so the loops do nothing there.
        if (midList.size() > 1) {
            //先按时间戳正序排
            for (int i = 0; i < timeStampList.size(); i++) {
                for (int j = i + 1; j < timeStampList.size(); j++) {
                    if (timeStampList.get(i) > timeStampList.get(j)) {
                        String mid = midList.get(i);
                        midList.set(i, midList.get(j));
                        midList.set(j, mid);
                        long stamp = timeStampList.get(i);
                        timeStampList.set(i, timeStampList.get(j));
                        timeStampList.set(j, stamp);
                    }
                }
            }

        }

        // The mid-to-material map goes along, and mids without material have no entry in it.
        mGroupChatInteractor.addHotPointList(midList, mGroupChattingState.gid, midMaterialMap);
    }


    /**
     * 处理拉取的消息  入库 刷新
     */
    public void handleFirstPullResultData(BaseMessage responseMessage, boolean isLoadMoreCall) {

        // Load-more replies are not stored here. The first one counts as the pull result only if
        // no first pull was handled yet, and once the first pull is done any later call returns
        // here as well.
        if (isLoadMoreCall || mGroupChattingState.hasLoadFirstPullData) {
            if (isLoadMoreCall) {
                if (!mGroupChattingState.hasLoadFirstPullData) {
                    hasGetPullResult = true;
                    judgeLoadingComplete();
                }
                mGroupChattingState.hasLoadFirstPullData = true;
            }

            return;
        }

        if (isLoadMoreCall == false && !mGroupChattingState.hasLoadFirstPullData) {
            // The packet text is parsed into GroupPullTcpDown, and the raw text is kept on the
            // bean.
            GroupPullTcpDown bean = (GroupPullTcpDown) GsonFactory.getInstance().formJson(responseMessage.packet, GroupPullTcpDown.class);
            bean.packet = responseMessage.packet;//防止多次解析
            // An empty page still completes the first pull, so loading can finish with nothing new
            // to show.
            if (bean.body.msgs == null || bean.body.msgs.size() == 0) {
                mGroupChattingState.hasLoadFirstPullData = true;//标志是否已经加载过首次数据
                hasGetPullResult = true;
                judgeLoadingComplete();
                return;//如果没有数据
            }
            for (int i = 0; i < bean.body.msgs.size(); i++) {
                TcpDownAnswer msg = bean.body.msgs.get(i);
                //本地没有的消息才入库
                boolean hasHis = GroupDaoMsg.getIstance(GroupInfo.gid).hasMsg(MyInfo.mMy.pin, msg.id);
                if (!hasHis) {
                    GroupMsgShowBaseEntity mShowBaseEntity = new GroupMsgShowBaseEntity.GroupMsgShowBaseEntityBuilder()
                            .setSendStatus("send_status_success")
                            .setTextContent(msg.body.content)
                            .setGroupMemberInfo(GroupInfo.cacheMemberInfo.get(msg.from.pin))
                            .setMsgId(msg.id)
                            .setUrl(msg.body.url)
                            .setThumbnail(msg.body.thumbnail)
                            .setWidth(msg.body.width)
                            .setHeight(msg.body.height)
                            .setTimeStamp(msg.timestamp)
                            .setMid(msg.mid)
                            .setPin(msg.from.pin)
                            .setLocalPin(mGroupChattingState.mUser.pin)
                            .setCanChoiceState(mGroupChattingState.hotCheckState)
                            .build();
                    String messageType = msg.body.type;
                    // The direction depends on whether the sender pin is the user's own.
                    if (TextUtils.equals(msg.from.pin, mGroupChattingState.mUser.pin)) {//相等
                        mShowBaseEntity.showType = GroupMsgHandleUtil.convertStringMsgType2Int(messageType, "group_chat_direction_up");
                    } else {
                        mShowBaseEntity.showType = GroupMsgHandleUtil.convertStringMsgType2Int(messageType, "group_chat_direction_down");
                    }

                    // The time shows on the first message of the page and wherever two neighbours
                    // in the reply differ by more than 120000 ms. For example, stamps 0, 90000 and
                    // 240000 hide it on the second (90000 apart) and show it on the third (150000
                    // apart). The neighbour is the previous message in the reply, even if that one
                    // was skipped as already stored.
                    if (i == 0) {
                        mShowBaseEntity.showChatTime = true;
                    } else {
                        long preTime = bean.body.msgs.get(i - 1).timestamp;
                        long postTime = msg.timestamp;
                        if (Math.abs(postTime - preTime) > 120000L) { //时间差大于2分钟的时候才会显示
                            mShowBaseEntity.showChatTime = true;
                        } else {
                            mShowBaseEntity.showChatTime = false;
                        }
                    }
                    GroupDaoMsg.getIstance(GroupInfo.gid).saveMsg(mShowBaseEntity);
                }

            }
            LogUtils.d("lzy", "handleFirstPullResultData：" + GroupInfo.gid);
            // The saves are committed together after the loop, before the completion flags are
            // set.
            GroupDaoMsg.getIstance(GroupInfo.gid).excuteSaveAndUpdateAction();//事务最后提交

            //显示出来
            hasGetPullResult = true;
            mGroupChattingState.hasLoadFirstPullData = true;
            judgeLoadingComplete();

        }

    }

    /**
     * Deletes the failed message from the database, and from the list when the delete does not
     * return -1, then sends its content again as a new message. A status matching neither kind
     * only deletes.
     */
    private void handleResendMessage(ResendMessageEntity mEntity) {
        //这里的操作主要是，先删，这样界面和数据库中就删除了，然后再走普通的发送消息的路数
        if (GroupDaoMsg.getIstance(GroupInfo.gid).deleteMsgById(mEntity.sendFailMessageId) != -1) {
            getUI().deleteGroupChatItem(mEntity.sendFailMessageId);
        }
        //重发文本消息
        if (TextUtils.equals(mEntity.reSendMessageStatus, ResendMessageEntity.MESSAGE_RESEND_TEXT)) {
            // Text takes the normal route, so blank text or a missing user stops it just as in
            // sendTextMessage.
            sendText(mEntity.reSendContent, null);
        } else if (TextUtils.equals(mEntity.reSendMessageStatus, ResendMessageEntity.MESSAGE_RESEND_IMAGE)) {
            Packet packet = sendImageMessage(mEntity.reSendImageUrl, mEntity.reSendImageThumbnail, mEntity.reSendImageWidth, mEntity.reSendImageHeight);
            if (packet != null) {
                // The new packet is shown first, and then the upload starts from the stored image
                // url.
                getUI().addMessage((BaseMessage) packet);
                new UploadImageUtils((GroupTcpUpAsk)packet, getUI().getActivity(), true)
                        .upload(mEntity.reSendImageUrl);
            }
        }
    }
}
