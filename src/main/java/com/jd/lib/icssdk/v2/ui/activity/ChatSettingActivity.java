/*
 * Settings screen for one customer-service chat. It reads the chat state and an event id from the
 * launching intent, hands the state to a presenter, and shows the shop avatar and name the
 * presenter reports back. Clearing history goes through a confirmation dialog and the presenter.
 * On success the activity sends a delete-session packet to the server, removes the local messages
 * and the message-center preview, and posts an EventBus event. Server replies to that packet
 * arrive in onServiceReceivedPacket and are shown as toasts.
 */
package com.jd.lib.icssdk.v2.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.cleanmvp.presenter.BaseNavigator;
import com.jd.lib.icssdk.cleanmvp.ui.MvpBaseActivity;
import com.jd.lib.icssdk.utils.AndroidBug5497Workaround;
import com.jd.lib.icssdk.utils.DialogFactory;
import com.jd.lib.icssdk.utils.voiceUtils.ToastUtil;
import com.jd.lib.icssdk.v2.common.ChattingEvent;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.presenter.ChatSettingPresenter;
import com.jd.lib.icssdk.v2.ui.IChatSettingUi;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.common.deeplinkhelper.DeepLinkJShopHomeHelper;
import com.weltetia.common.entity.SourceEntity;
import com.weltetia.common.unification.statusbar.IStatusController;
import com.weltetia.common.unification.statusbar.UnStatusBarTintUtil;
import com.weltetia.common.unification.title.theme.IThemeChangeListener;
import com.weltetia.common.unification.title.theme.JdThemeTitle;
import com.weltetia.common.unification.title.theme.ThemeTitleHelper;
import com.weltetia.common.unification.uniutil.UnAndroidUtils;
import com.weltetia.common.utils.JDImageUtils;
import com.weltetia.jdsdk.mta.JDMtaUtils;

import de.greenrobot.event.EventBus;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.bean.Msg;
import jd.cdyjy.jimcore.db.dao.DaoMsg;
import jd.cdyjy.jimcore.ics.msgcenter.MessageCenterReq;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.MessageFactory;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAck;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownFailure;

public class ChatSettingActivity extends MvpBaseActivity<ChatSettingPresenter, BaseNavigator> implements View.OnClickListener, IChatSettingUi, IStatusController {
    private static final String TAG = "ChatSettingActivity";
    JdThemeTitle mJdThemeTitle;
    private LinearLayout ll_shop;
    ImageView iv_shop_head;
    TextView tv_shop_name;
    private TextView tv_shop_enter;
    private TextView tv_delete_all_msg;
    /**
     * Required launch extra: initData closes the page when it is null, and it is carried in the
     * clear_all_msg event posted after a successful delete.
     */
    private String eventId;
    /**
     * Built on the first showDeleteDialog call and reused after that; dismissed in onDestroy if it
     * is still showing.
     */
    Dialog mJdDialog;
    private ChattingState mChattingState;
    private IThemeChangeListener themeChangeListener;
    /**
     * Set at the start of onDestroy and read back through getIsDestroyed.
     */
    private boolean isDestroyed = false;

    @Override
    protected int createLayout() {
        return R.layout.activity_chat_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Status bar setup and sliding run before super.onCreate. setStatusBar runs after it
        // because it looks up R.id.activity_main in the layout from createLayout.
        initStatusBar();
        openSliding();
        super.onCreate(savedInstanceState);

        setStatusBar();

        // The presenter must be attached before initData, which calls its init method.
        getPresenter().attachUI(this);
        initView();
        initData();

        // initData may already have called finish(). This guard only checks the chat state, so a
        // page view is still sent when only the event id was missing.
        if (mChattingState != null) {
            JDMtaUtils.sendPagePv(this, this, mChattingState.mVenderId, "DongdongChat_Setting", "");
        }
    }

    private void initStatusBar() {
        UnStatusBarTintUtil.init(this);
    }

    private void setStatusBar() {
        if (UnStatusBarTintUtil.isEnable(this)) {
            UnStatusBarTintUtil.setStatusBar4Base(this, statusBarHint());
            AndroidBug5497Workaround.assistActivity(findViewById(R.id.activity_main));
        }
    }

    public boolean statusBarTransparentEnable() {
        return false;
    }

    public String getServerConfigValue() {
        return null;
    }

    public boolean isDisplayCutout() {
        return UnAndroidUtils.isDisplayCutout();
    }

    public int statusBarHint() {
        return 1;
    }

    @Override
    protected boolean isLightStatusBar() {
        return false;
    }

    private void initData() {
        Intent intent = getIntent();
        eventId = intent.getStringExtra("EventId");
        // Both extras must be present. If either is null a short toast is shown, the page finishes
        // and the presenter is never initialised.
        mChattingState = intent.getParcelableExtra("ChattingState");

        if (eventId == null || mChattingState == null) {
            ToastUtil.showShortToast("暂时无法进入设置页");
            finish();
            return;
        }
        getPresenter().init(mChattingState);
    }


    private void initView() {
        initJDThemeTitle();
        ll_shop = findViewById(R.id.ll_shop);
        iv_shop_head = findViewById(R.id.iv_shop_head);
        tv_shop_name = findViewById(R.id.tv_shop_name);
        tv_shop_enter = findViewById(R.id.tv_shop_enter);
        tv_shop_enter.setOnClickListener(this);
        tv_delete_all_msg = findViewById(R.id.tv_delete_all_msg);
        tv_delete_all_msg.setOnClickListener(this);
    }

    private void initJDThemeTitle() {
        mJdThemeTitle = findViewById(R.id.theme_title);
        mJdThemeTitle.setLeft1DrawableId("back");
        mJdThemeTitle.getLeft1ImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatSettingActivity.super.onBackPressed();
            }
        });
        // Kept in a field so onDestroy can unregister this exact instance.
        themeChangeListener = new IThemeChangeListener() {
            @Override
            public void onThemeChange(boolean b, String theme) {
                mJdThemeTitle.notifyChange();
            }
        };

        // Registered under the same "MESSAGE" key that is used to read the title text colour.
        ThemeTitleHelper.setThemeTitleChangeListener("MESSAGE", themeChangeListener);
        int color = ThemeTitleHelper.getTitleTextColor(this, "MESSAGE");
        mJdThemeTitle.getTitleTextView().setTextColor(color);
        mJdThemeTitle.setTitleText("设置");
    }

    @Override
    protected BaseNavigator createNavigator() {
        return null;
    }

    @Override
    protected ChatSettingPresenter createPresenter() {
        return new ChatSettingPresenter();
    }

    @Override
    public void updateShopInfoSuccess(final String headUrl, final String name) {
        // View updates go through runMainThread onto myHandler instead of touching the views on
        // the caller's thread.
        runMainThread(new Runnable() {
            @Override
            public void run() {
                JDDisplayImageOptions options = new JDDisplayImageOptions();
                // The default avatar covers both a failed load and an empty URL. A blank name
                // leaves the shop name view unchanged.
                options.showImageOnFail(R.drawable.user_head_portrait_icon);
                options.showImageForEmptyUri(getResources().getDrawable(R.drawable.user_head_portrait_icon));

                JDImageUtils.displayImage(headUrl, iv_shop_head, options);
                if (!TextUtils.isEmpty(name)) {
                    tv_shop_name.setText(name);
                }
            }
        });
    }

    @Override
    public void updateDeleteSuccess(String cachePath) {

        //上线删除会话
        deleteOnline();
        // Local rows are deleted right after the server packet is sent, without waiting for its
        // reply, so they are gone even when the server answers with a failure. The owner here is
        // mChattingState.mUser.pin, while deleteOnline uses MyInfo.mMy.pin.
        DaoMsg.deleteMsgByVenderId(mChattingState.mUser.pin, mChattingState.mVenderId);
        // Clears this vendor's last-message preview in the message center.
        MessageCenterReq.cleanLastMsg(mChattingState.mVenderId, mChattingState.mVenderName, mChattingState.mSessionType, mChattingState.mVenderAvatar);
        // Posted after the local stores are cleared. The eventId lets receivers match the event to
        // the chat that opened this page.
        ChattingEvent event = new ChattingEvent.Builder().event_id(eventId).type("clear_all_msg").build();
        EventBus.getDefault().post(event);
    }


    @Override
    public void onServiceReceivedPacket(BaseMessage originalPacket) {
        LogUtils.d(TAG, "onServiceReceivedPacket() >>> , packet:" + originalPacket);
        LogUtils.d(TAG, "onServiceReceivedPacket() >>> , original packet:" + originalPacket.packet);

        if (originalPacket == null || this == null) {
            return;
        }

        // For ack packets, the success toast appears only for a TcpDownAck with a non-null body
        // whose type is del_session. Other ack types are ignored.
        if ("ack".equals(originalPacket.type)) {
            LogUtils.d(TAG, "onServiceReceivedPacket() >>><<< , tcpDownDeleteAllMsg:" + originalPacket.type);
            if (!(originalPacket instanceof TcpDownAck)) {
                return;
            }
            final TcpDownAck tcpDownDeleteAllMsg = (TcpDownAck) originalPacket;
            if (tcpDownDeleteAllMsg == null || tcpDownDeleteAllMsg.body == null) {
                return;
            }
            TcpDownAck.Body body = tcpDownDeleteAllMsg.body;
            LogUtils.d(TAG, "onServiceReceivedPacket() >>><<< , tcpDownDeleteAllMsg:" + body);

            if ("del_session".equals(body.type)) {
                ToastUtil.showShortToast("消息已清空");
            }
        } else if ("failure".equals(originalPacket.type) && originalPacket instanceof TcpDownFailure) {
            final TcpDownFailure tcpDownDeleteAllMsg = (TcpDownFailure) originalPacket;
            if (tcpDownDeleteAllMsg == null || tcpDownDeleteAllMsg.body == null) {
                return;
            }
            TcpDownFailure.Body body = tcpDownDeleteAllMsg.body;
            LogUtils.d(TAG, "onServiceReceivedPacket() >>><<< , tcpDownDeleteAllMsg:" + body);
            if ("del_session".equals(body.type)) {
                ToastUtil.showShortToast("本地消息已清空");
            }
        }
    }

    /**
     * Builds and sends the delete-session packet for this vendor. Any exception is printed and
     * swallowed, so updateDeleteSuccess still goes on to the local delete.
     */
    private void deleteOnline() {
        try {
            Msg localMaxMsg = DaoMsg.findMaxMid(MyInfo.mMy.pin, mChattingState.mVenderId);
            String localMaxMid = null;
            if (localMaxMsg != null) {
                // The highest local message id is sent with the request. When no local message
                // exists, null is passed instead.
                localMaxMid = String.valueOf(localMaxMsg.mid);
            }
            // For example, pin "u1" and vendor id "100" give the session id "u1:im.customer:100".
            String sesssionId = MyInfo.mMy.pin + ":im.customer:" + mChattingState.mVenderId;
            BaseMessage deleteSessionPacket = MessageFactory.createTcpUpChatDeleteSession(MyInfo.mMy.pin, mChattingState.mVenderAppId, 1L, sesssionId, localMaxMid, "0", "5");
            ServiceManager.getInstance().sendPacket(deleteSessionPacket);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showShopLayout(int visibility) {
        ll_shop.setVisibility(visibility);
    }

    @Override
    protected void onDestroy() {
        // Set first, so getIsDestroyed already returns true while the rest of teardown runs.
        isDestroyed = true;
        // The dialog is dismissed before the activity's window goes away.
        if (mJdDialog != null && mJdDialog.isShowing()) {
            mJdDialog.dismiss();
        }
        hideProgress();
        // Removes the listener registered in initJDThemeTitle, so the theme helper no longer calls
        // into this finished activity.
        if (themeChangeListener != null) {
            ThemeTitleHelper.removeThemeTitleChangeListener(themeChangeListener);
        }
        super.onDestroy();
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public boolean isRetain() {
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each branch records its click event after the action.
        if (id == R.id.tv_delete_all_msg) {
            getPresenter().deleteAllMsg();
            onClickMta("DongdongSetting_EmptyRecord", null);
        } else if (id == R.id.tv_shop_enter) {
            LogUtils.d(TAG, "onClick-->toshop:" + mChattingState.mShopedVenderId + "  " + mChattingState.mVenderId);
            try {
                // Opens the shop by mShopedVenderId, not mVenderId. The call sits in a try, so a
                // failure there does not skip the tracking call below.
                DeepLinkJShopHomeHelper.gotoJShopHome(getApplicationContext(), null, mChattingState.mShopedVenderId, null, null,
                        new SourceEntity("im_dongodng", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
            onClickMta("DongdongSetting_Product", null);
        }
    }

    /**
     * Reports a click with the settings page id and the vendor id. It reads mChattingState, so it
     * is only reached from clicks on a page whose initData succeeded.
     */
    final void onClickMta(String eid, String eparam) {
        JDMtaUtils.onClickWithPageId(this, eid, null, eparam, mChattingState.mVenderId, "DongdongChat_Setting");
    }

    @Override
    public void showDeleteDialog() {
        // The dialog and its listener are created once. Later calls just show the same instance
        // again.
        if (mJdDialog == null) {
            mJdDialog = DialogFactory.createDialogWithStyle2(getActivity(),
                    getActivity().getString(R.string.dialog_delete_all_msg_request),
                    getActivity().getString(R.string.cancel),
                    getActivity().getString(R.string.dialog_delete_clean),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int id = v.getId();
                            // The positive button only dismisses the dialog and records "2". The
                            // negative button dismisses it, requests the deletion and records "1".
                            if (id == R.id.jd_dialog_pos_button) {
                                //关闭弹框
                                mJdDialog.dismiss();
                                onClickMta("DongdongSetting_EmptyOrNot", "2");
                            } else if (id == R.id.jd_dialog_neg_button) {
                                mJdDialog.dismiss();
                                // Exceptions from the request are logged rather than thrown, so
                                // the "1" click event is still recorded.
                                try {
                                    getPresenter().requestDeleteAllMsg();
                                } catch (Exception e) {
                                    LogUtils.e("showDeleteDialog", "showDeleteDialog：" + e.toString());
                                }

                                onClickMta("DongdongSetting_EmptyOrNot", "1");
                            }
                        }
                    }
            );
        }
        if (mJdDialog != null) {
            mJdDialog.show();
        }
    }

    @Override
    public boolean getIsDestroyed() {
        return isDestroyed;
    }

    @Override
    public void runMainThread(Runnable runnable) {
        // Both overloads post to the inherited myHandler. The second one waits delayMillis before
        // running.
        myHandler.post(runnable);
    }

    @Override
    public void runMainThread(Runnable runnable, long delayMillis) {
        myHandler.postDelayed(runnable, delayMillis);
    }

    @Override
    public Activity getActivity() {
        // Returns this activity, which serves as the context and string source when the delete
        // dialog is built.
        return ChatSettingActivity.this;
    }
}
