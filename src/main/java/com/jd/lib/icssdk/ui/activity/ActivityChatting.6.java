package com.jd.lib.icssdk.ui.activity;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import com.jd.lib.icssdk.fragment.FragmentChatBottom;
import com.jd.lib.icssdk.v2.model.entity.AssociateInputEntity;
import com.jd.lib.icssdk.v2.ui.adapter.AssociateInputAdapter;
import java.util.ArrayList;
import java.util.List;
import jd.cdyjy.jimcore.core.tcp.core.Packet;
import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.bean.Msg;
import jd.cdyjy.jimcore.db.bean.MsgList;
import jd.cdyjy.jimcore.db.dao.DaoMsg;
import jd.cdyjy.jimcore.db.dao.DaoMsgList;
import jd.cdyjy.jimcore.ics.bridgejs.JSCallback;
import jd.cdyjy.jimcore.ics.bridgejs.ProtocolFactory;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.ChatMsgShow;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.ModelSdkBase;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageDirection;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageReadStatus;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageSendStatus;
import jd.cdyjy.jimcore.tcp.protocol.EnumSessionType;
import jd.cdyjy.jimcore.tcp.protocol.ProtocolConvertBeanUtils;
import jd.cdyjy.jimcore.tcp.protocol.up.BaseUpMessage;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAsk;

public class ActivityChatting extends BaseActivity implements View.OnClickListener {

	private ListView mAssociateChattingContainer;
	AssociateInputAdapter mAssociateInputAdapter;

	RelativeLayout mRlWebview;
	private int mFloatStatus;
	public FragmentChatBottom mFragmentChatBottom;
	public JSCallback mJSCallback = null;
	public String mVenderId;
	public String mVenderAppId;
	public String mPid;
	public String mOrderId;
	public String mEntry;
	public String mJimiSource;
	public String mUserType;
	public String mShopedVenderId = "";

	public String mSessionFirst;
	public String mSessionType;
	public String mGroupId;
	public String mUserClass;
	public String mJimiName;
	public String mJimiAvatar;
	public String mWaiterName;
	public String mWaiterAvatar;
	public String mUserAvatar = "";
	public String mVenderAvatarNew = "";
	public MyHandler mMyHandler;

	public List<AssociateInputEntity.PromptList> mAssociateInputEntityList = new ArrayList<>();


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The normal dispatch always runs first, but its result is ignored; this method returns
		// true only for a down touch inside the suggestion band, and false otherwise.
		super.dispatchTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if(mAssociateInputEntityList != null &&  mAssociateInputEntityList.size() != 0){
				int[] location = new int[2];
				mAssociateChattingContainer.getLocationInWindow(location);
				// A touch inside the suggestion list or the bottom bar keeps the suggestions open
				if (ev.getY() < location[1] +mAssociateChattingContainer.getHeight() + mFragmentChatBottom.getView().getHeight() && ev.getY() > location[1]){
					// Returning here skips the keyboard and panel hiding below.
					return true;
				}else{
					// A down touch outside the band empties the suggestions and then still goes on
					// to the hiding logic.
					mAssociateInputEntityList.clear();
					mAssociateInputAdapter.notifyDataSetChanged();

				}
			}


			float touchY = ev.getY();
			List<Fragment> fragments = getSupportFragmentManager().getFragments();
			int[] loc = new int[2];
			if (fragments != null) {
				for (Fragment fragment : fragments) {
					if (fragment != null && fragment instanceof FragmentChatBottom) {
						FragmentChatBottom fragmentChatBottom = (FragmentChatBottom) fragment;
						if (fragmentChatBottom.getView() != null) {
							LogUtils.d("ActivityChatting", "fragmentChatBottom.getView() != null ------");
							fragmentChatBottom.getView().getLocationInWindow(loc);
							// Only touches above the bottom bar's top edge close input; touches on
							// the bar itself leave the keyboard and panels as they are.
							if (touchY < loc[1]) {
								mFragmentChatBottom.cancelSpeechRecognizer();
								View nowFocusView = fragmentChatBottom.getActivity().getCurrentFocus();
								fragmentChatBottom.hideImm(this.getApplicationContext(), nowFocusView);
								if (fragmentChatBottom.isSmileyShow() || fragmentChatBottom.isToolShow() || fragmentChatBottom.isAudioShow()) {
									// The open panels are force-hidden 250 ms after the keyboard
									// hide request, not in the same pass.
									myHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											fragmentChatBottom.forceHideAllTool();
										}
									}, 250);
								}
							}
						} else {
							LogUtils.d("ActivityChatting", "fragmentChatBottom.getView() == null ------");
						}
					}
				}
			}
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		LogUtils.d("ActivityChatting", "onBackPressed() ------>");
		if (mFragmentChatBottom != null) {
			// An open smiley, audio or tool panel absorbs the back press; the screen is left only
			// when none is showing.
			if (mFragmentChatBottom.isSmileyShow() || mFragmentChatBottom.isAudioShow() || mFragmentChatBottom.isToolShow()) {
				mFragmentChatBottom.hideToolContent();
				mFragmentChatBottom.cancelSpeechRecognizer();
			} else {
				// While the floating layer is open (status 1), back is passed to JS as a
				// floating-layer close and the activity stays open.
				if (mFloatStatus == 1) {
					ModelSdkBase modelSdkBase = ProtocolFactory.createFloatingLayerClose("backKeyPressed", "");
					String jsonModel1 = GsonFactory.getInstance().toJson(modelSdkBase);
					mJSCallback.callJs(jsonModel1);

				} else {
					// Any exception from the default back handling is printed instead of
					// propagating.
					try {
						super.onBackPressed();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			try {
				super.onBackPressed();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		LogUtils.d("ActivityChatting", "onBackPressed() <------");
	}

	/**
	 * Swaps weight sizing for the container's current pixel height, so the web area keeps its size
	 * while the layout changes.
	 */
	public void lockContentHeight() {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRlWebview.getLayoutParams();
		params.height = mRlWebview.getHeight();
		params.weight = 0.0F;
	}

	/**
	 * After 200 ms the weight goes back to 1; the fixed height set by lockContentHeight stays in
	 * the params.
	 */
	public void unlockContentHeightDelayed(View view) {
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				((LinearLayout.LayoutParams) mRlWebview.getLayoutParams()).weight = 1.0F;
			}
		}, 200);
	}

	final void globalParam() {
		String jimiName;
		String jimiAvatar;
		if (EnumSessionType.JIMI.value().equals(mSessionType)) {
			jimiName = mJimiName;
			jimiAvatar = mJimiAvatar;
		} else {
			jimiName = mWaiterName;
			// A non-empty new vendor avatar takes precedence over the waiter avatar.
			jimiAvatar = TextUtils.isEmpty(mVenderAvatarNew) ? mWaiterAvatar : mVenderAvatarNew;
		}

		String partner = mPid;
		// When both a pid and an order id are present, the partner is sent empty. For example, pid
		// "p1" with order "o1" sends "", while pid "p1" with no order sends "p1".
		if (!TextUtils.isEmpty(mPid) && !TextUtils.isEmpty(mOrderId)) {
			partner = "";
		}

		ModelSdkBase modelSdkBase = ProtocolFactory.createGlobalParamGet(
				mEntry,
				mVenderAppId,
				"im.customer",
				mVenderId,
				partner,
				mOrderId,
				"",
				"",
				"",
				mSessionType,
				mGroupId,
				"",
				mUser.pin,
				"android",
				mJimiSource,
				mUserType,
				"smart_android_8.0.0",
				"",
				mUser.aid,
				mSessionFirst,
				mUserClass,
				jimiName,
				mUserAvatar,
				jimiAvatar,
				mShopedVenderId);
		String jsonModel = GsonFactory.getInstance().toJson(modelSdkBase);
		// A failure while calling into JS is printed and swallowed.
		try {
			mJSCallback.callJs(jsonModel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 不管成功还是失败, 发了消息都回调callback, 这里给jsbridge返回发送消息结果.
	 */
	@Override
	public void onServiceSendPacket(BaseUpMessage message) {
		LogUtils.d("ActivityChatting", "onServiceSendPacket() >>> packet:" + message);
		// A null message is logged and dropped.
		if (message == null || this == null) {
			LogUtils.d("ActivityChatting", "onServiceSendPacket() ,packet is null <<<");
			return;
		}
		// Only TcpUpAsk packets are reported to the JS bridge; other packet types are ignored.
		if (message instanceof TcpUpAsk) {
			if (message.state == EnumMessageSendStatus.MSG_FAILED.value()) {
				LogUtils.d("ActivityChatting", "onServiceSendPacket() ,MessageSendChatStatus is MSG_FAILED <<<");
				if (((TcpUpAsk) message).body != null) {
					LogUtils.d("ActivityChatting", "onServiceSendPacket() >>><<<" + ((TcpUpAsk) message).body.content);
				} else {
					LogUtils.d("ActivityChatting", "onServiceSendPacket() >>><<<body is null");
				}
				Msg msg = DaoMsg.findMsgByUUID(message.id);
				// For a timeout, a message already stored as successful keeps the packet's own
				// state; otherwise the packet is marked failed before it is written.
				if (msg != null && msg.state == EnumMessageSendStatus.MSG_SUCCESS.value()) {
					LogUtils.d("ActivityChatting", "onServiceSendPacket() >>><<<, EnumMessageSendStatus.MSG_SUCCESS: ");
				} else {
					LogUtils.d("ActivityChatting", "onServiceSendPacket() >>><<<, EnumMessageSendStatus.MSG_FAILED: ");
					message.state = EnumMessageSendStatus.MSG_FAILED.value();
				}
				// The database state and the session list are both saved before the JS side is
				// notified.
				DaoMsg.updateState(mUser.pin, message.id, ((TcpUpAsk) message).state);
				MsgList msgList = ProtocolConvertBeanUtils.convertTcpUpPacket2MsgList((TcpUpAsk) message);
				LogUtils.d("ActivityChatting", "onServiceSendPacket: >>><<<<,msgList:" + msgList);
				DaoMsgList.save(mUser.pin, msgList);
			}

			TcpUpAsk packetAsk = (TcpUpAsk) message;
			String structureJson = ProtocolConvertBeanUtils.rebuildTcpUpPacket(packetAsk);
			ChatMsgShow.Result.Info info = new ChatMsgShow.Result.Info(((TcpUpAsk) message).state,
					"",
					EnumMessageDirection.SEND.value(),
					EnumMessageReadStatus.UNREAD.value(),
					packetAsk.body.url, packetAsk.body.thumbnail,
					packetAsk.body.width, packetAsk.body.height);
			LogUtils.d("ActivityChatting", "onServiceSendPacket: >>><<<<,info:" + info);
			ModelSdkBase modelSdkBase = ProtocolFactory.createChatMsgShow(
					structureJson,
					message.type,
					info);
			String jsonModel = JsonUtils.getInstance().toJson(modelSdkBase);
			LogUtils.d("ActivityChatting", "onServiceSendPacket: >>><<<<,jsonModel:" + jsonModel);
			mJSCallback.callJs(jsonModel);
		}
	}


	@Override
	public void onHandleSendMsgTimeout(Packet packet) {
		LogUtils.d("ActivityChatting", "onHandleSendMsgTimeout() packet:" + packet);
		if (packet instanceof TcpUpAsk) {
			if (((TcpUpAsk) packet).body != null) {
				LogUtils.d("ActivityChatting", "onHandleSendMsgTimeout() >>><<<" + ((TcpUpAsk) packet).body.content);
			} else {
				LogUtils.d("ActivityChatting", "onHandleSendMsgTimeout() >>><<<body is null");
			}
			Msg msg = DaoMsg.findMsgByUUID(packet.id);
			if (msg != null && msg.state == EnumMessageSendStatus.MSG_SUCCESS.value()) {
				LogUtils.d("ActivityChatting", "onHandleSendMsgTimeout() >>><<<, EnumMessageSendStatus.MSG_SUCCESS: ");
			} else {
				LogUtils.d("ActivityChatting", "onHandleSendMsgTimeout() >>><<<, EnumMessageSendStatus.MSG_FAILED: ");
				packet.state = EnumMessageSendStatus.MSG_FAILED.value();
			}
			DaoMsg.updateState(mUser.pin, packet.id, packet.state);
			MsgList msgList = ProtocolConvertBeanUtils.convertTcpUpPacket2MsgList((TcpUpAsk) packet);
			LogUtils.d("ActivityChatting", "onHandleSendMsgTimeout: >>><<<<,msgList:" + msgList);
			DaoMsgList.save(mUser.pin, msgList);
			// The direction is SEND when the packet's sender pin is the current user's pin, else
			// RECEIVER.
			int direction = ((TcpUpAsk) packet).from.pin.equals(mUser.pin) ? EnumMessageDirection.SEND.value() : EnumMessageDirection.RECEIVER.value();
			LogUtils.d("ActivityChatting", "onHandleSendMsgTimeout: >>><<<<,direction:" + direction);

			TcpUpAsk upPacket = (TcpUpAsk) packet;
			String structureJson = ProtocolConvertBeanUtils.rebuildTcpUpPacket(upPacket);
			// The JS side is always told this message failed, whatever state was written to the
			// database.
			ChatMsgShow.Result.Info info = new ChatMsgShow.Result.Info(
					EnumMessageSendStatus.MSG_FAILED.value(),
					"",
					direction,
					EnumMessageReadStatus.UNREAD.value(),
					upPacket.body.url,
					upPacket.body.thumbnail,
					upPacket.body.width,
					upPacket.body.height);
			LogUtils.d("ActivityChatting", "onHandleSendMsgTimeout: >>><<<<,info:" + info);
			ModelSdkBase modelSdkBase = ProtocolFactory.createChatMsgShow(
					structureJson,
					packet.type,
					info);
			String jsonModel = JsonUtils.getInstance().toJson(modelSdkBase);
			LogUtils.d("ActivityChatting", "onHandleSendMsgTimeout: >>><<<<,jsonModel:" + jsonModel);
			mJSCallback.callJs(jsonModel);
			mMyHandler.sendEmptyMessageDelayed(33, 1000);
		}


		LogUtils.d("ActivityChatting", "onHandleSendMsgTimeout() <<<");
	}
}
