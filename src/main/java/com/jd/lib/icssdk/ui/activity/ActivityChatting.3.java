package com.jd.lib.icssdk.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.iflytek.cloud.SpeechSynthesizer;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.fragment.FragmentChatBottom;
import com.jd.lib.icssdk.utils.SpeechTtsFactory;
import com.jd.lib.icssdk.v2.model.entity.AssociateInputEntity;
import com.jd.lib.icssdk.v2.ui.adapter.AssociateInputAdapter;
import com.jd.lib.icssdk.widget.ActionBarDrawable;
import com.weltetia.common.deeplinkhelper.DeepLinkJShopHomeHelper;
import com.weltetia.common.entity.SourceEntity;
import com.weltetia.jdsdk.mta.JDMtaUtils;
import com.tencent.smtt.sdk.WebView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.UserInfo;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.bean.Msg;
import jd.cdyjy.jimcore.db.bean.MsgList;
import jd.cdyjy.jimcore.db.dao.DaoMsg;
import jd.cdyjy.jimcore.db.dao.DaoMsgList;
import jd.cdyjy.jimcore.ics.IpcTransferObject;
import jd.cdyjy.jimcore.ics.bridgejs.JSCallback;
import jd.cdyjy.jimcore.ics.bridgejs.ProtocolFactory;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.ModelSdkBase;
import jd.cdyjy.jimcore.ics.msgcenter.MessageCenterReq;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.ics.utils.SharedPreferencesUtil;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageDirection;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageReadStatus;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageSendStatus;
import jd.cdyjy.jimcore.tcp.protocol.EnumSessionType;
import jd.cdyjy.jimcore.tcp.protocol.ProtocolConvertBeanUtils;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAsk;

import okhttp3.Http;

public class ActivityChatting extends BaseActivity implements View.OnClickListener {
	public IpcTransferObject mIpcTransferObject;

	private Bundle mBundle;

	public String mFrom;

	public String mVenderId;

	public String mContent;

	public String mEntry;

	public String mGroupId;

	public String mOrderId;

	public String mPid;

	public String mVenderAppId;

	private boolean mIsForeground;

	public String mSessionType;

	public String mVenderName;
	public String mVenderLabel;

	public String mVenderAvatar;

	public MyHandler mMyHandler;

	private HashMap<String, String> mOldChatInfo = new HashMap<String, String>();

	private HashMap<String, String> mNewChatInfo = new HashMap<String, String>();

	private HashMap<String, Boolean> mChatinfoIdSayHello = new HashMap<String, Boolean>();

	public String mShopedVenderId = "";

	private WebView mWebView;

	public JSCallback mJSCallback = null;

	private LinearLayout treeView;

	private ListView mAssociateChattingContainer;

	private SpeechSynthesizer mSpeechSynthesizer;


	/**
	 * 记录Wbview加载成功的回数
	 */
	int mLoadWebViewCount = 0;

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		LogUtils.d("ActivityChatting", "onRestoreInstanceState() <<<");

		if (null != savedInstanceState) {
			LogUtils.d("ActivityChatting", "onRestoreInstanceState() >>><<< null != savedInstanceState");
			setIpcTransferObject(savedInstanceState);

			if (savedInstanceState != null) {
				UserInfo userInfo = savedInstanceState.getParcelable("mUser");
				// Pin and aid from the saved user only fill gaps. Values already set by
				// setIpcTransferObject are kept.
				if (userInfo != null && TextUtils.isEmpty(mUser.pin)) {
					mUser.pin = userInfo.pin;
				}

				if (userInfo != null && TextUtils.isEmpty(mUser.aid)) {
					mUser.aid = userInfo.aid;
				}
			}
		}

		LogUtils.d("ActivityChatting", "onRestoreInstanceState() <<<");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LogUtils.d("ActivityChatting", "onSaveInstanceState() >>> ");
		if (null != mIpcTransferObject) {
			LogUtils.d("ActivityChatting", "onSaveInstanceState() >>><<< null != mIpcTransferObject");
			outState.putParcelable("mIpcTransferObject", mIpcTransferObject);
			String ipcJson = GsonFactory.getInstance().toJson(mIpcTransferObject, IpcTransferObject.class);
			if (!TextUtils.isEmpty(ipcJson)) {
				SharedPreferencesUtil.putString("ipc_obj", ipcJson);
			}
		}

		// Empty maps are not written, so an earlier stored JSON under the same key stays in
		// SharedPreferences.
		if (null != mNewChatInfo && mNewChatInfo.size() > 0) {
			String newChatInfoJson = ProtocolConvertBeanUtils.map2Json(mNewChatInfo);
			if (!TextUtils.isEmpty(newChatInfoJson)) {
				SharedPreferencesUtil.putString("newChatInfoJson", newChatInfoJson);
			}
		}

		if (null != mOldChatInfo && mOldChatInfo.size() > 0) {
			String oldChatInfoJson = ProtocolConvertBeanUtils.map2Json(mOldChatInfo);
			if (!TextUtils.isEmpty(oldChatInfoJson)) {
				SharedPreferencesUtil.putString("oldChatInfo", oldChatInfoJson);
			}
		}

		// The user is saved only when both pin and aid are non-empty. A partial user is not
		// restored.
		if (null != mUser && !TextUtils.isEmpty(mUser.pin) && !TextUtils.isEmpty(mUser.aid)) {
			outState.putParcelable("mUser", mUser);
		}

		LogUtils.d("ActivityChatting", "onSaveInstanceState() <<< ");
	}

	private void setIpcTransferObject(Bundle bundle) {
		try {
			if (bundle != null) {
				mBundle = bundle;
				mIpcTransferObject = bundle.getParcelable("mIpcTransferObject");

				if (mIpcTransferObject != null) {
					// This overwrites the user pin with the transfer object's pin, even when that
					// is empty. onRestoreInstanceState refills empty pin and aid afterwards.
					mUser.pin = mIpcTransferObject.pin;
					mFrom = mIpcTransferObject.from;
					IpcTransferObject.UnifiedEntry unifiedEntry = mIpcTransferObject.body;

					if (null != unifiedEntry) {
						mContent = unifiedEntry.content;

						mEntry = unifiedEntry.entry;

						mGroupId = unifiedEntry.groupId;

						mVenderId = unifiedEntry.venderId;

						mOrderId = unifiedEntry.orderId;

						mPid = unifiedEntry.pid;

						mVenderAppId = unifiedEntry.appId;

						mSessionType = unifiedEntry.sessionType;

						mVenderAvatar = unifiedEntry.avatar;

						mVenderName = unifiedEntry.venderName;

						mVenderLabel = unifiedEntry.venderLabel;

						mOldChatInfo.put("entry", mEntry);
						mOldChatInfo.put("groupId", mGroupId);
						mOldChatInfo.put("venderId", mVenderId);
						mOldChatInfo.put("orderId", mOrderId);
						mOldChatInfo.put("pid", mPid);
					}
				} else {
					// Without a transfer object, the current field values go in as they are, which
					// may be null or left from an earlier call.
					mOldChatInfo.put("entry", mEntry);
					mOldChatInfo.put("groupId", mGroupId);
					mOldChatInfo.put("venderId", mVenderId);
					mOldChatInfo.put("orderId", mOrderId);
					mOldChatInfo.put("pid", mPid);
				}

				// proVer and appId are written in both branches, so mOldChatInfo always holds them
				// after a non-null bundle.
				mOldChatInfo.put("proVer", "smart_android_8.0.0");

				mOldChatInfo.put("appId", mVenderAppId);

				// mNewChatInfo is replaced by the merge result. It is the map later attached to
				// drafts as local_chat_info and saved in onSaveInstanceState.
				mNewChatInfo = (HashMap<String, String>) ProtocolConvertBeanUtils.mergeMap(mOldChatInfo, mNewChatInfo);
			} else {
				LogUtils.d("ActivityChatting", "setIpcTransferObject():  bundle is null");
			}
		} catch (Exception e) {
			LogUtils.e("ActivityChatting", "setIpcTransferObject(): ", e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtils.i("ActivityChatting", ">>> onCreate: currentTimeMillis is " + System.currentTimeMillis());
		mIsFirstEntry = true;

		openSliding();

		super.onCreate(savedInstanceState);

		setToolbar(R.layout.jd_ics_sdk_activity_chatting_toolbar);
		setContainer(R.layout.jd_ics_sdk_activity_chat);

		mMyHandler = new MyHandler(this);
		Intent intent = getIntent();

		if (null != intent) {
			try {
				// Chat parameters come from the intent extra "bundle". They must be loaded before
				// FragmentChatBottom.initData reads mUser.pin and mVenderId below.
				setIpcTransferObject(intent.getBundleExtra("bundle"));
			} catch (Exception e) {
				LogUtils.e("ActivityChatting", "onCreate(): ", e);
			}
		}

		// The global user is set only when none exists, so an existing MyInfo.mMy is never
		// replaced here.
		if (null == MyInfo.mMy && null != mUser) {
			MyInfo.mMy = mUser;
		}

		treeView = (LinearLayout) findViewById(R.id.activity_main);

		treeView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
			}
		});

		getDDAppSwitchConfig();


		mFragmentChatBottom = (FragmentChatBottom) getSupportFragmentManager().findFragmentById(R.id.bottomBar);
		mFragmentChatBottom.initData(mUser.pin, mVenderId);

		initTitleBarView();

		// Vender id "1" turns associate input off for this screen.
		if (TextUtils.equals(mVenderId, "1")) {
			isAssociateInputOpen = false;
		}

		mAssociateChattingContainer = (ListView) findViewById(R.id.ll_associate_chatting_container);
		mAssociateChattingContainer.setVisibility(View.VISIBLE);
		mAssociateInputAdapter = new AssociateInputAdapter(ActivityChatting.this, mAssociateInputEntityList);
		mAssociateChattingContainer.setAdapter(mAssociateInputAdapter);
		mAssociateChattingContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AssociateInputEntity.PromptList promptList = mAssociateInputEntityList.get(position);
				if (null != promptList) {
					boolean isEntryHuman = false;
					boolean isNeedTransferRobot = false;
					boolean isEnded = false;
					String verifyCode = promptList.verifyCode;
					String appId = promptList.appId;
					String venderId = promptList.venderId;
					String proFlag = promptList.proFlag;

					String entryId = promptList.entryId;
					String maincptId = promptList.maincptId;
					String cptId = promptList.cptId;
					String sceneId = promptList.sceneId;
					String paidanType = promptList.paidanType;
					String abTest = promptList.abTest;
					String qType = promptList.pType;
					// verifyCode maps to one action: "200" transfers to the robot, "201" ends,
					// "203" enters human service. Any other value, including null, is treated like
					// "201" and logged.
					if ("200".equals(verifyCode)) {
						isNeedTransferRobot = true;
					} else if ("201".equals(verifyCode)) {
						isEnded = true;
					} else if ("203".equals(verifyCode)) {
						isEntryHuman = true;
					} else {
						isEnded = true;
						LogUtils.i("ActivityChatting", "initData() unknown verifyCode value:" + verifyCode);
					}

					// A human entry with proFlag "2" goes straight to a pro change. Any other
					// proFlag sets none of the other three flags, so it falls through to the
					// abTest check below. That check is reachable only for verifyCode "203".
					if (isEntryHuman && "2".equals(proFlag)) {
						ServiceManager.getInstance().sendFastReplyChangePro(ActivityChatting.this, venderId, paidanType, appId);
					} else if (isNeedTransferRobot) {
						ServiceManager.getInstance().sendSignInNew(ActivityChatting.this);
					} else if (isEnded) {
						// An ended session restarts only when at least one target id is present.
						// Local messages for that vender are deleted, and mNewChatInfo is rebuilt
						// from the non-empty ids alone. That drops earlier keys such as proVer and
						// appId.
						if (!TextUtils.isEmpty(entryId) || !TextUtils.isEmpty(maincptId)
								|| !TextUtils.isEmpty(cptId) || !TextUtils.isEmpty(sceneId)) {
							ServiceManager.getInstance().sendSignInNew(ActivityChatting.this);
							DaoMsg.delAllMsg(mUser.pin, venderId, appId);

							mNewChatInfo = new HashMap<String, String>();
							if (!TextUtils.isEmpty(entryId)) {
								mNewChatInfo.put("entry", entryId);
							}

							if (!TextUtils.isEmpty(maincptId)) {
								mNewChatInfo.put("maincptId", maincptId);
							}

							if (!TextUtils.isEmpty(cptId)) {
								mNewChatInfo.put("cptId", cptId);
							}

							if (!TextUtils.isEmpty(sceneId)) {
								mNewChatInfo.put("sceneId", sceneId);
							}

							String newChatinfo = ProtocolConvertBeanUtils.map2Json(mNewChatInfo);

							// The second sign-in, which carries the new chat info, is sent only
							// when the prompt has a pType. Without one, only the plain sign-in
							// above goes out.
							if (!TextUtils.isEmpty(qType)) {
								ServiceManager.getInstance().sendSignInNew(ActivityChatting.this, venderId, newChatinfo, qType);
							}
						}
					} else if ("1".equals(abTest)) {
						ServiceManager.getInstance().sendSignInNew(ActivityChatting.this);
						DaoMsg.delAllMsg(mUser.pin, venderId, appId);
					}
					// The prompt list is cleared after every tap, whatever the branch did, so each
					// suggestion can be used only once.
					mAssociateInputEntityList.clear();
					mAssociateInputAdapter.notifyDataSetChanged();
				}
			}
		});
		// The load counter is reset before the WebView is created, so the count covers only this
		// instance.
		mLoadWebViewCount = 0;
		// Order matters: initWebView has to come before initTts, because initTts reports TTS
		// readiness through mJSCallback.
		initWebView();
		initTts();
		initConnectView();
		handleAction();

		try {
			LogUtils.d("ActivityChatting", "entryId.h5 >>>>>>>> " + mEntry);
		} catch (Exception e) {
		}
	}

	private void initTts() {
		// An existing synthesizer is destroyed first, so calling initTts again never leaves two
		// instances alive.
		if (mSpeechSynthesizer != null) {
			try {
				mSpeechSynthesizer.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		mSpeechSynthesizer = SpeechTtsFactory.createSpeechSynthesizer();
		if (mSpeechSynthesizer != null) {
			LogUtils.d("ActivityChatting", "createSpeechSynthesizer suceess");
			ModelSdkBase ttsReadyModel = ProtocolFactory.createTtsReadyCallback("ttsReadyCallback");
			String ttsReadyjsonModel = GsonFactory.getInstance().toJson(ttsReadyModel);
			LogUtils.d("ActivityChatting", "ttsReadyjsonModel：" + ttsReadyjsonModel);
			// mJSCallback starts as null and is dereferenced here, so initTts must run only after
			// initWebView has assigned it; otherwise creating the synthesizer ends in a
			// NullPointerException.
			mJSCallback.callJs(ttsReadyjsonModel);
		}
	}

	private void initActionBar() {
		LogUtils.d("ActivityChatting", "initActionBar: >>>");
		ActionBarDrawable drawable = new ActionBarDrawable(this);
		View view = findViewById(R.id.actionBar);
		// A software layer means ActionBarDrawable is drawn without hardware acceleration.
		view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		view.setBackgroundDrawable(drawable);
		LogUtils.d("ActivityChatting", "initActionBar: <<<");
	}

	@Override
	public void onStart() {
		super.onStart();
		LogUtils.i("ActivityChatting", ">>> onStart: currentTimeMillis is " + System.currentTimeMillis());
	}

	@Override
	public void onRestart() {
		super.onRestart();
		LogUtils.i("ActivityChatting", ">>> onRestart: currentTimeMillis is " + System.currentTimeMillis());
		// mIsFirstEntry is true only for the start that follows onCreate. Any restart clears it.
		mIsFirstEntry = false;
	}

	boolean mIsInitData;

	@Override
	public void onResume() {
		LogUtils.i("ActivityChatting", ">>> onResume");
		super.onResume();
		mIsForeground = true;
		// Before data is initialised, message 20 is posted to the handler with a 200 ms delay
		// instead of refreshing unread state directly.
		if (mIsInitData) {
			handleUnReadMsg(mVenderId);
			MessageCenterReq.updateChatListItem(mVenderId);
		} else {
			mMyHandler.sendEmptyMessageDelayed(20, 200L);
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.INPUT_METHOD_CHANGED");
		// Page label format, for example entry "abc" and vender "123" give "abc#2#123".
		JDMtaUtils.sendPagePv(this, this, mEntry + "#2#" + mVenderId, "DongdongChat_Main", "");

		LogUtils.i("ActivityChatting", "<<< onResume");
	}

	@Override
	public void onPause() {
		LogUtils.d("ActivityChatting", "onPause() ------>");
		super.onPause();
		mIsForeground = false;
		// Unread state is handled again on leaving, so messages shown while in the foreground are
		// counted as read.
		handleUnReadMsg(mVenderId);
		LogUtils.d("ActivityChatting", "onPause() <------");
	}

	@Override
	public void onStop() {
		LogUtils.d("ActivityChatting", "onStop() ------>");
		super.onStop();
		// Speech is stopped when the screen is no longer visible, so TTS does not keep playing in
		// the background.
		if (mSpeechSynthesizer != null && mSpeechSynthesizer.isSpeaking()) {
			mSpeechSynthesizer.stopSpeaking();
		}
		LogUtils.d("ActivityChatting", "onStop() <------");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.d("ActivityChatting", "------ onDestroy() ------>");

		if (mSpeechSynthesizer != null) {
			try {
				mSpeechSynthesizer.destroy();
				mSpeechSynthesizer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		mLoadWebViewCount = 0;
		try {
			dismissLoading();
			mOldChatInfo.clear();
			mNewChatInfo.clear();
			mChatinfoIdSayHello.clear();
		} catch (Exception e) {
			LogUtils.e("ActivityChatting", "------ : onDestroy ------", e);
		}
		// Passing null removes every pending message and callback, including the delayed message
		// 20 posted in onResume. This keeps the handler from running after destroy.
		mMyHandler.removeCallbacksAndMessages(null);
		Http.cancle("api.do");
		Http.cancle("getTemplate.action");
		Http.cancle("sqsdk.do");

		// The WebView is detached from its parent before destroy(). Each step has its own catch,
		// so one failure does not skip the next.
		if (null != mWebView) {
			ViewParent parent = mWebView.getParent();
			if (parent != null) {
				try {
					((ViewGroup) parent).removeView(mWebView);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			try {
				mWebView.removeAllViews();
			} catch (Exception e) {
				LogUtils.i("ActivityChatting", "", e);
			}

			try {
				mWebView.destroy();
			} catch (Exception e) {
				LogUtils.i("ActivityChatting", "", e);
			}
		}

		LogUtils.d("ActivityChatting", "<------ onDestroy() ------");
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titleBack) {
			super.onBackPressed();
		} else if (v.getId() == R.id.shop_Right) {
			LogUtils.d("ActivityChatting", "onClick-->toshop:" + mShopedVenderId + "  " + mVenderId);
			try {
				// The shop page opens with mShopedVenderId, which starts as "", and not with
				// mVenderId.
				DeepLinkJShopHomeHelper.gotoJShopHome(getApplicationContext(), null,
						mShopedVenderId, null, null, new SourceEntity("im_dongodng", ""));
			} catch (Exception e) {
				e.printStackTrace();
			}

			onClickMta(this, "DongdongChat_ShopAcess", mShopedVenderId);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.d("ActivityChatting", " onActivityResult(), resultCode=" + resultCode + " ------requestCode = " + requestCode);
		super.onActivityResult(requestCode, resultCode, data);


		List<Fragment> fragments = getSupportFragmentManager().getFragments();

		if (null != fragments) {
			// The result goes to every FragmentChatBottom. Other fragments and null entries are
			// only logged.
			for (Fragment f : fragments) {
				if (null != f) {
					if (f instanceof FragmentChatBottom) {
						((FragmentChatBottom) f).onActivityResult(requestCode, resultCode, data);
					} else {
						LogUtils.e("ActivityChatting", "ActivityChatting: onActivityResult() >>><<< fragment :" + f);
						LogUtils.e("ActivityChatting", "ActivityChatting: onActivityResult() >>><<< fragment not instanceof FragmentChatBottom !!");
					}
				} else {
					LogUtils.e("ActivityChatting", "ActivityChatting: onActivityResult() >>><<< fragment == null !!");
				}
			}
		} else {
			LogUtils.e("ActivityChatting", "ActivityChatting: onActivityResult() >>><<< fragments == null !!");
		}
	}

	public void saveDraft(String content) {
		LogUtils.d("ActivityChatting", "saveDraft: ------,content:" + content);

		// Null, empty and whitespace-only input is never saved as a draft.
		if (TextUtils.isEmpty(content)) {
			LogUtils.d("ActivityChatting", "saveDraft: ------,content is null");
		} else if (content.trim().length() <= 0) {
			LogUtils.d("ActivityChatting", "saveDraft: ------,content is  '' ");
		} else {
			BaseMessage msg = null;
			// A JIMI session builds its message with sendTextJimiMsg, and every other session type
			// uses sendTextMsg.
			if (EnumSessionType.JIMI.value().equals(mSessionType)) {
				msg = (BaseMessage) ServiceManager.getInstance()
						.sendTextJimiMsg(mUser, content, mGroupId, mVenderId, mPid, mOrderId, mEntry, mVenderAppId);
			} else {
				msg = (BaseMessage) ServiceManager.getInstance()
						.sendTextMsg(mUser, content, mGroupId, mVenderId, mPid, mOrderId, mEntry, mVenderAppId);
			}

			// Only chat_message and jimi_message results are stored. Both are kept as read drafts
			// with isShow 1, in the message table and the message list. The two branches differ
			// only in the converter they use.
			if (null != msg
					&& ("chat_message".equals(msg.type) || "jimi_message".equals(msg.type))) {
				LogUtils.d("ActivityChatting", "saveDraft: >>><<<<,direction:" + (msg.from.pin.equals(mUser.pin) ? EnumMessageDirection.SEND.value() : EnumMessageDirection.RECEIVER.value()));
				// The draft stores a JSON snapshot of mNewChatInfo as it is at this moment.
				msg.local_chat_info = ProtocolConvertBeanUtils.map2Json(mNewChatInfo);
				msg.packet = ProtocolConvertBeanUtils.rebuildTcpUpPacket(msg);

				if ("chat_message".equals(msg.type)) {
					LogUtils.d("ActivityChatting", "saveDraft: >>><<<<,msg:" + msg);
					BaseMessage baseMessage = (BaseMessage) GsonFactory.getInstance().formJson(msg.packet, TcpUpAsk.class);
					baseMessage.state = EnumMessageSendStatus.MSG_DRAFT.value();
					baseMessage.packet = msg.packet;
					baseMessage.readed = EnumMessageReadStatus.READ.value();
					baseMessage.local_chat_info = msg.local_chat_info;
					LogUtils.d("ActivityChatting", "saveDraft: >>><<<<,packet:" + baseMessage);
					Msg dbMsg = ProtocolConvertBeanUtils.up_chat_message_2_Msg(baseMessage);
					dbMsg.state = EnumMessageSendStatus.MSG_DRAFT.value();
					dbMsg.readed = EnumMessageReadStatus.READ.value();
					dbMsg.originalProtocol = ((TcpUpAsk) baseMessage).packet;
					dbMsg.isShow = 1;
					LogUtils.d("ActivityChatting", "saveDraft: >>><<<<,dbMsg:" + dbMsg);
					DaoMsg.saveMsg(mUser.pin, dbMsg);

					MsgList msgList = ProtocolConvertBeanUtils.convertTcpUpPacket2MsgList((TcpUpAsk) baseMessage);
					LogUtils.d("ActivityChatting", "saveDraft: >>><<<<,msgList:" + msgList);
					DaoMsgList.save(mUser.pin, msgList);
				}

				if ("jimi_message".equals(msg.type)) {
					LogUtils.d("ActivityChatting", "saveDraft: >>><<<<,msg:" + msg);
					BaseMessage baseMessage = (BaseMessage) GsonFactory.getInstance().formJson(msg.packet, TcpUpAsk.class);
					baseMessage.state = EnumMessageSendStatus.MSG_DRAFT.value();
					baseMessage.packet = msg.packet;
					baseMessage.readed = EnumMessageReadStatus.READ.value();
					baseMessage.local_chat_info = msg.local_chat_info;
					LogUtils.d("ActivityChatting", "saveDraft: >>><<<<,packet:" + baseMessage);
					Msg dbMsg = ProtocolConvertBeanUtils.up_jimi_message_2_Msg(baseMessage);
					LogUtils.d("ActivityChatting", "saveDraft: >>><<<<,dbMsg:" + msg);
					dbMsg.state = EnumMessageSendStatus.MSG_DRAFT.value();
					dbMsg.readed = EnumMessageReadStatus.READ.value();
					dbMsg.originalProtocol = ((TcpUpAsk) baseMessage).packet;
					dbMsg.isShow = 1;
					DaoMsg.saveMsg(mUser.pin, dbMsg);

					MsgList msgList = ProtocolConvertBeanUtils.convertTcpUpPacket2MsgList((TcpUpAsk) baseMessage);
					LogUtils.d("ActivityChatting", "saveDraft: >>><<<<,msgList:" + msgList);
					DaoMsgList.save(mUser.pin, msgList);
				}
			}
		}
	}

	AssociateInputAdapter mAssociateInputAdapter;

	public FragmentChatBottom mFragmentChatBottom;

	boolean mIsFirstEntry = true;

	/**
	 * 关联输入打开关闭
	 */
	public volatile boolean isAssociateInputOpen = true;

	/**
	 * 关联输入框数据
	 */
	public List<AssociateInputEntity.PromptList> mAssociateInputEntityList = new ArrayList<AssociateInputEntity.PromptList>();

}
