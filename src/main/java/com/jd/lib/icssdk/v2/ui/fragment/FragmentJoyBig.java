/*
 * Shows pages of large emoticons in a `ViewPager` and sends the chosen one as an image message.
 * `JoyBigPagerAdapter` fills both the pager and the page-indicator images, and `mSmileyTagList` is
 * shared with it. A selection goes through whichever host is present: the one-to-one
 * `ChattingPresenter`, the `GroupChatPresenter`, or an `ActivityChatting` host that renders
 * messages through a JS callback. The one-to-one and `ActivityChatting` paths both write the
 * outgoing message locally under `mPin` before starting the image upload.
 */
package com.jd.lib.icssdk.v2.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.groupchat.presenter.GroupChatPresenter;
import com.jd.lib.icssdk.groupchat.ui.activity.GroupChatActivty;
import com.jd.lib.icssdk.ui.activity.ActivityChatting;
import com.jd.lib.icssdk.utils.UploadImageUtils;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;
import com.jd.lib.icssdk.v2.presenter.ChattingPresenter;
import com.jd.lib.icssdk.v2.ui.activity.ActivityChattingNew;
import com.jd.lib.icssdk.v2.ui.adapter.JoyBigPagerAdapter;

import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.bean.Msg;
import jd.cdyjy.jimcore.db.bean.MsgList;
import jd.cdyjy.jimcore.db.dao.DaoMsg;
import jd.cdyjy.jimcore.db.dao.DaoMsgList;
import jd.cdyjy.jimcore.ics.bridgejs.ProtocolFactory;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.ChatMsgShow;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.ModelSdkBase;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageDirection;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageReadStatus;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageSendStatus;
import jd.cdyjy.jimcore.tcp.protocol.EnumReadAck;
import jd.cdyjy.jimcore.tcp.protocol.GroupTcpUpAsk;
import jd.cdyjy.jimcore.tcp.protocol.ProtocolConvertBeanUtils;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAsk;

import java.util.ArrayList;

/**
 * The non-default constructors are what the lint suppression covers. On recreation the system uses
 * the no-arg constructor, so both presenters are null and sending falls through to the
 * ActivityChatting path when that activity is the host.
 */
@SuppressLint("ValidFragment")
public class FragmentJoyBig extends Fragment{

    static final String TAG = FragmentJoyBig.class.getSimpleName();

    private View rootView;
    private ViewPager mSmileyPager;
    private LinearLayout mIndicatorLayout;
    ArrayList<ImageView> mSmileyTagList;
    private JoyBigPagerAdapter mSmileyPageAdapter;
    ChattingPresenter chattingPresenter;
    GroupChatPresenter mGroupChatPresenter;

    /**
     * Account key passed to `DaoMsg` and `DaoMsgList`. It is saved in the instance state so a
     * recreated fragment can still write messages.
     */
    String mPin;

    private static final String KEY_PIN = "pin";

    public FragmentJoyBig() {
        super();
    }

    public FragmentJoyBig(ChattingPresenter chattingPresenter,String pin) {
        this.chattingPresenter = chattingPresenter;
        mPin = pin;
    }

    /**
     * The `isGroup` flag is never read; only the presenter and pin are stored.
     */
    public FragmentJoyBig(GroupChatPresenter chattingPresenter,String pin,boolean isGroup) {
        this.mGroupChatPresenter = chattingPresenter;
        mPin = pin;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pin is restored only when no constructor supplied one, which is the case after the
        // system recreates the fragment with the no-arg constructor.
        if (savedInstanceState != null && mPin == null) {
            mPin = savedInstanceState.getString(KEY_PIN);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_PIN, mPin);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.jd_ics_sdk_chat_fragment_joy_small, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView){
        mSmileyPager = rootView.findViewById(R.id.joyPager);
        mIndicatorLayout = rootView.findViewById(R.id.indicatorLayout);
        initSmileyData();
    }
    private void initSmileyData() {
        mSmileyTagList = new ArrayList<ImageView>();
        // The adapter gets the indicator layout and the empty tag list. `onPageSelected` below
        // relies on the list holding one image per page after the adapter fills it.
        mSmileyPageAdapter = new JoyBigPagerAdapter(getActivity(), mIndicatorLayout,mSmileyTagList);
        mSmileyPager.setAdapter(mSmileyPageAdapter);
        mSmileyPageAdapter.setOnGridViewItemSelectedListener(new JoyBigPagerAdapter.GridViewItemSelected() {
            @Override
            public void onGridViewItemSelected(String emoticonStr) {
                LogUtils.d(TAG, "------ onGridViewItemSelected() ------>");
                Msg msg = null;
                MsgList msgList = null;
                MessageShowBaseEntity.MsgState msgState = null;
                TcpUpAsk tcpUpAsk = null ;
                // The presenters are checked in order: one-to-one first, then group, then the host
                // activity type. Only the first match sends, and if none match the selection is
                // dropped.
                if (chattingPresenter != null){
                    tcpUpAsk = (TcpUpAsk) chattingPresenter.sendImageMessage(emoticonStr, emoticonStr, 130, 130);
                    // A null result from `sendImageMessage` means nothing is stored, shown or
                    // uploaded.
                    if (tcpUpAsk != null){
                        msg = ProtocolConvertBeanUtils.up_chat_message_2_Msg(tcpUpAsk);
                        // The local copy is marked as sending and already read, and keeps the raw
                        // packet, so the stored row matches an outgoing message before the server
                        // acknowledges it.
                        msg.state = EnumMessageSendStatus.MSG_SENDING.value();
                        msg.readed = EnumMessageReadStatus.READ.value();
                        msg.originalProtocol = tcpUpAsk.packet;
                        msg.isShow = 1;
                        // Both the message row and the conversation-list entry are saved under
                        // `mPin`, before the message is shown and before the upload starts.
                        DaoMsg.saveMsg(mPin,msg);
                        msgList = ProtocolConvertBeanUtils.convertTcpUpPacket2MsgList(tcpUpAsk);
                        LogUtils.d(TAG, "sendImg: >>><<<<,msgList:" + msgList);
                        DaoMsgList.save(mPin,msgList);
                        msgState = new MessageShowBaseEntity.MsgState(EnumMessageSendStatus.MSG_SENDING.value(), "sdk", EnumMessageDirection.SEND.value(),
                                EnumMessageReadStatus.READ.value(), emoticonStr, emoticonStr, 130, 130, EnumReadAck.UNREAD.value());
                        LogUtils.d(TAG, "FragmentChatBottom: onClick(): >>><<< tv_photo_send event: >>><<<<,msgState:" + msgState);
                        ((ActivityChattingNew)getActivity()).addNewMessageShow(tcpUpAsk, msgState);
                        new UploadImageUtils(tcpUpAsk,getActivity()).upload(emoticonStr);
                    }
                }
                else if (mGroupChatPresenter != null ){
                    // The group path neither writes to `DaoMsg` nor builds a display state here.
                    // It hands the packet to `GroupChatActivty.addMessage` and starts an upload
                    // flagged with `true`.
                    GroupTcpUpAsk groupTcpUpAsk = (GroupTcpUpAsk) mGroupChatPresenter.sendImageMessage(emoticonStr, emoticonStr, 130, 130);
                    if(groupTcpUpAsk != null){
                        ((GroupChatActivty)getActivity()).addMessage(groupTcpUpAsk);
                        new UploadImageUtils(groupTcpUpAsk,getActivity(),true).upload(emoticonStr);
                    }
                }else if (getActivity() instanceof ActivityChatting) {
                    tcpUpAsk =(TcpUpAsk) ((ActivityChatting) getActivity()).sendImageMessage(emoticonStr, emoticonStr, 130, 130);
                    if(tcpUpAsk != null){
                        msg = ProtocolConvertBeanUtils.up_chat_message_2_Msg(tcpUpAsk);
                        msg.state = EnumMessageSendStatus.MSG_SENDING.value();
                        msg.readed = EnumMessageReadStatus.READ.value();
                        msg.originalProtocol = tcpUpAsk.packet;
                        msg.isShow = 1;
                        DaoMsg.saveMsg(mPin,msg);
                        msgList = ProtocolConvertBeanUtils.convertTcpUpPacket2MsgList(tcpUpAsk);
                        LogUtils.d(TAG, "sendImg: >>><<<<,msgList:" + msgList);
                        DaoMsgList.save(mPin,msgList);

                        // Instead of a native bubble, this path serialises a chat-show model to
                        // JSON and passes it to the activity's JS callback, which then also
                        // receives the upload progress.
                        ChatMsgShow.Result.Info  info =  new ChatMsgShow.Result.Info(EnumMessageSendStatus.MSG_SENDING.value(), "sdk", EnumMessageDirection.SEND.value(),
                                EnumMessageReadStatus.READ.value(), emoticonStr, emoticonStr, 130, 130);
                        LogUtils.d(TAG, "FragmentChatBottom: onClick(): >>><<< tv_photo_send event: >>><<<<,info:" + info);
                        ModelSdkBase modelSdkBase = ProtocolFactory.createChatMsgShow(ProtocolConvertBeanUtils.rebuildTcpUpPacket(tcpUpAsk),tcpUpAsk.type, info);
                        String json = JsonUtils.getInstance().toJson(modelSdkBase);
                        ((ActivityChatting)getActivity()).mJSCallback.callJs(json);
                        new UploadImageUtils(tcpUpAsk,((ActivityChatting)getActivity()).mJSCallback).upload(emoticonStr);
                    }

               }

            }
        });
        mSmileyPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                LogUtils.d(TAG, "------ onPageSelected() ------>");
                // Highlights only the indicator at the selected position. For example, with three
                // tags and position 1, tag 1 gets the pressed drawable and tags 0 and 2 get the
                // normal one.
                for (int i = 0; i < mSmileyTagList.size(); i++) {
                    if (position != i) {
                        mSmileyTagList.get(i).setImageResource(R.drawable.jd_ics_sdk_page_tag_normol);
                    } else {
                        mSmileyTagList.get(i).setImageResource(R.drawable.jd_ics_sdk_page_tag_pressed);
                    }
                }
                LogUtils.d(TAG, "<------ onPageSelected() ------");
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // The scroll callbacks only log and do not change the indicator.
                LogUtils.d(TAG, "------ onPageScrolled() ------>");
                LogUtils.d(TAG, "<------ onPageScrolled() ------");
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                LogUtils.d(TAG, "------ onPageScrollStateChanged() ------>");
                LogUtils.d(TAG, "<------ onPageScrollStateChanged() ------");
            }
        });
    }

}
