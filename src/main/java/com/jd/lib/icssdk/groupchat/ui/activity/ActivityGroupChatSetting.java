/*
 * Shows and edits the settings of one group chat, then applies the server's answers to the screen.
 * onCreate reads ids from the "bundle" extra, and initView wires every view and listener. initData
 * asks GroupChatSettingPresenter for the settings. The presenter answers through the
 * IGroupChatSettingUI callbacks: updateSetting, showErrorView, updateNameGroupStatus,
 * updateStubStatus and updateLeaveGroupStatus. The last parsed settings live in entity, and
 * mNoStubState mirrors the do-not-disturb switch icon; both are read by click handlers. The status
 * bar colour goes through updateColor, chosen either by changeActivityTheme or by the vibrant
 * swatch of a bitmap fetched in BitmapTask.
 */
package com.jd.lib.icssdk.groupchat.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.graphics.Palette;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.framework.json.JDJSONObject;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.cleanmvp.presenter.BaseNavigator;
import com.jd.lib.icssdk.cleanmvp.ui.MvpBaseActivity;
import com.jd.lib.icssdk.groupchat.IGroupChatSettingUI;
import com.jd.lib.icssdk.groupchat.common.GroupChatEvent;
import com.jd.lib.icssdk.groupchat.model.entity.GroupSettingStatusEntity;
import com.jd.lib.icssdk.groupchat.presenter.GroupChatSettingPresenter;
import com.jd.lib.icssdk.groupchat.ui.adapter.UserHeadPortraitEntryAdapter;
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.utils.DialogFactory;
import com.jd.lib.icssdk.utils.DisplayUtils;
import com.jd.lib.icssdk.utils.voiceUtils.ToastUtil;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.common.ui.HorizontalListView;
import com.weltetia.common.utils.JDImageUtils;
import com.weltetia.jdsdk.mta.JDMtaUtils;
import com.weltetia.jdsdk.utils.DPIUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.db.GroupDaoMsg;
import jd.cdyjy.jimcore.db.dao.DaoMsgList;
import jd.cdyjy.jimcore.ics.AppSetting;
import jd.cdyjy.jimcore.ics.msgcenter.MessageCenterConvertUtils;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;

/**
 * 群聊信息界面
 */
public class ActivityGroupChatSetting extends MvpBaseActivity<GroupChatSettingPresenter, BaseNavigator> implements View.OnClickListener,
		IGroupChatSettingUI {
	final static String TAG = ActivityGroupChatSetting.class.getSimpleName();
	/**
	 * Last parsed group settings; null until updateSetting receives non-null JSON. The QR-code and
	 * member branches of onClick check it, and updateNameGroupStatus reads entity.name to restore
	 * a rejected rename.
	 */
	GroupSettingStatusEntity entity;
	/**
	 * Key passed to every presenter request and to the local message cleanup after leaving the
	 * group.
	 */
	String gid;
	/**
	 * Set to "" when the extra is empty, and replaced by a non-empty entity.groupId from the
	 * server. It is joined as "groupId_gid" for click and page-view tracking.
	 */
	String groupId;
	View lineView, titleBackground;
	private TextView titleText;
	private RelativeLayout noDisturb, groupManage, groupDynamic;
	private ImageView noDisturbIcon;

	private LinearLayout groupMember;
	private HorizontalListView groupMemberList;

	private TextView groupName, finishGroupChat, groupMemberNumber, groupManageItem;
	private SimpleDraweeView groupLogo, groupQRCode;
	private View loadingView, statusBarView, mtitle_container;
	View errorView;
	private TextView emptyText;
	private Button btnRetry;
	/**
	 * Colour last chosen for the status bar: opaque black from initView, then replaced by
	 * changeActivityTheme or by the palette swatch.
	 */
	private int statusBarColor;
	/**
	 * True while the do-not-disturb switch shows "on". It is seeded from AppSetting, overwritten
	 * by the server flag, flipped on click and flipped back by updateStubStatus.
	 */
	private boolean mNoStubState;
	private String jump2HotOrQa;
	private ImageButton titleBack;

	/**
	 * Bound to the main looper, so runnables posted through runMainThread run on the UI thread
	 * whichever thread posts them.
	 */
	private Handler sGroupSettingHandler = new Handler(Looper.getMainLooper());
	private SimpleDraweeView loadingImgGif;
	private String isOwner;
	private String nick;
	private String pin;
	private String name;
	private String avatar;


	private TextView tvSettingClearRecentchat;
	private UserHeadPortraitEntryAdapter mUserHeadPortraitEntryAdapter;
	/**
	 * Assigned in createPresenter; onCreate uses it right after super.onCreate, so it must be set
	 * by then.
	 */
	private GroupChatSettingPresenter presenter;

	private View line_view_recentchat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		presenter.attachUI(this);
		// The launching intent must carry a Bundle under the key "bundle"; the reads below go
		// through it directly.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		gid = bundle.getString("gid");
		groupId = bundle.getString("groupId");
		// Normalised so the tracking label becomes "_gid" rather than "null_gid" when the extra is
		// missing.
		if (TextUtils.isEmpty(groupId)) {
			groupId = "";
		}
		pin = bundle.getString("pin");
		nick = bundle.getString("nick");
		isOwner = bundle.getString("isOwner");
		// Views must exist before initData, because the presenter's callbacks write to them.
		initView();
		initData();
	}

	/**
	 * Looks up the platform dimension "status_bar_height". getIdentifier returns 0 when it is
	 * absent, so the method then returns 0. Used for the height of the substitute status bar on
	 * KitKat.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public void initData() {
		getSettingData();
	}

	/**
	 * Shared by the first load and the retry button.
	 */
	final void getSettingData() {
		presenter.queryGroupSettingData(gid, pin);
	}

	/**
	 * Shows the loading view; updateLeaveGroupStatus hides it again when the presenter answers.
	 */
	final void setLeaveGroup() {
		loadingView.setVisibility(View.VISIBLE);
		presenter.outGroupSetting(gid, pin);
	}

	/**
	 * The loading view stays up until updateNameGroupStatus reports the result.
	 */
	private void setGroupName(final String groupName) {
		loadingView.setVisibility(View.VISIBLE);
		presenter.nameGroupSetting(gid, pin, groupName);
	}

	public void initView() {
		//设置
		groupName = findViewById(R.id.group_name);
		groupQRCode = findViewById(R.id.group_qrcode);
		groupLogo = findViewById(R.id.group_logo);
		groupMember = findViewById(R.id.group_member);
		groupMemberNumber = findViewById(R.id.groupMemberNumber);
		groupMemberList = findViewById(R.id.group_member_list);
		groupManage = findViewById(R.id.group_manage);
		groupManageItem = findViewById(R.id.group_manage_item);
		groupDynamic = findViewById(R.id.group_dynamic);
		noDisturb = findViewById(R.id.no_disturb);
		noDisturbIcon = findViewById(R.id.no_disturb_icon);
		tvSettingClearRecentchat=findViewById(R.id.tv_setting_clear_recentchat);
		finishGroupChat = findViewById(R.id.finish_group_chat);
		// Made visible by updateSetting once settings have arrived.
		groupSettingContainer = findViewById(R.id.group_setting_container);

		titleBackground = findViewById(R.id.title_background);
		mtitle_container = findViewById(R.id.title_container_out);

		//标题
		titleBack = findViewById(R.id.title_back);
		titleText = findViewById(R.id.title_text);
		titleText.setText(getResources().getString(R.string.group_set_title));
		titleBack.setOnClickListener(this);

		lineView = findViewById(R.id.line_view);
		lineView.setVisibility(View.VISIBLE);

		errorView = findViewById(R.id.error_view);
		errorView.setVisibility(View.GONE);
		emptyText = findViewById(R.id.empty_text);
		btnRetry = findViewById(R.id.btn_retry);
		// Opaque black until a theme or palette colour replaces it.
		statusBarColor = 0xff000000;
		// Retry shows the loading view and repeats the same settings request.
		btnRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingView.setVisibility(View.VISIBLE);
				getSettingData();
			}
		});

		// Gives the switch a state before the server answers. A global flag of 1 means "on";
		// updateSetting later overwrites this from entity.flag.
		if (AppSetting.getInst().getShowIncomingMsgFlag() == 1) {
			mNoStubState = true;
			noDisturbIcon.setImageResource(R.drawable.jd_ics_sdk_switch_on);
		} else {
			mNoStubState = false;
			noDisturbIcon.setImageResource(R.drawable.jd_ics_sdk_switch_off);
		}
		mUserHeadPortraitEntryAdapter = new UserHeadPortraitEntryAdapter(this, groupId, gid);
		groupMemberList.setAdapter(mUserHeadPortraitEntryAdapter);
		groupMemberList.setDividerWidth(DPIUtil.dip2px(15));
		// The member strip stays hidden until updateSetting finds at least one member.
		groupMemberList.setVisibility(View.GONE);


		groupQRCode.setOnClickListener(this);
		groupLogo.setOnClickListener(this);
		groupMember.setOnClickListener(this);
		groupMemberNumber.setOnClickListener(this);
		groupMemberList.setOnClickListener(this);
		groupManage.setOnClickListener(this);
		groupManageItem.setOnClickListener(this);
		groupDynamic.setOnClickListener(this);
		finishGroupChat.setOnClickListener(this);
		groupName.setOnClickListener(this);
		// Looked up here, before any presenter callback or retry click can read it.
		loadingView = findViewById(R.id.loading_view_container);
		loadingImgGif = findViewById(R.id.loading_img_gif);
		Uri imageUri = new Uri.Builder().scheme("res")
				.path(String.valueOf(R.drawable.app_loading_logo))
				.build();
		AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
				.setUri(imageUri)
				.setAutoPlayAnimations(true)
				.build();
		loadingImgGif.setController(controller);

		noDisturb.setVisibility(View.VISIBLE);
		noDisturb.setOnClickListener(this);
		noDisturbIcon.setOnClickListener(this);

		//历史聊天记录 未启用
		line_view_recentchat=findViewById(R.id.line_view_recentchat);
		// The history divider, group-manage row and clear-chat entry are all hidden; their click
		// branches stay wired.
		line_view_recentchat.setVisibility(View.GONE);
		groupManage.setVisibility(View.GONE);
		tvSettingClearRecentchat.setVisibility(View.GONE);
		//清空聊天记录
		tvSettingClearRecentchat.setOnClickListener(this);
	}

	/**
	 * On Lollipop and later, the window draws its own system bar background and the colour is set
	 * directly. On KitKat, a plain View as tall as getStatusBarHeight is added to the decor view
	 * on the first call and only recoloured afterwards. Older versions are left unchanged.
	 */
	final void updateColor(int color) {
		Window window = getWindow();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(color);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (statusBarView == null) {
				statusBarView = new View(this);
				ViewGroup decorViews = (ViewGroup) window.getDecorView();
				ViewGroup.LayoutParams layoutParams = new
						ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
				statusBarView.setLayoutParams(layoutParams);
				statusBarView.setBackgroundColor(color);
				decorViews.addView(statusBarView);
			} else {
				statusBarView.setBackgroundColor(color);
			}
		}
	}

	/**
	 * Posts on sGroupSettingHandler; updateSetting uses it to apply the theme 100 ms after the
	 * data.
	 */
	public void runMainThread(Runnable run, long delayMillis) {
		sGroupSettingHandler.postDelayed(run, delayMillis);
	}

	@Override
	protected BaseNavigator createNavigator() {
		return null;
	}

	@Override
	protected int createLayout() {
		return R.layout.jd_ics_sdk_group_setting_activity;
	}

	@Override
	protected GroupChatSettingPresenter createPresenter() {
		// Kept in the field as well, so this class can call the presenter without going through
		// the base class.
		presenter = new GroupChatSettingPresenter(this);
		return presenter;
	}

	@Override
	public void showProgress() {
		loadingView.setVisibility(View.VISIBLE);
	}

	@Override
	public void changeActivityTheme(String mTabIndex) {
		if ("1".equals(mTabIndex)) {
			statusBarColor = getResources().getColor(R.color.c_7B6369);
			updateColor(statusBarColor);
			mtitle_container.setBackgroundDrawable(null);
			titleText.setVisibility(View.GONE);
			lineView.setVisibility(View.GONE);
			titleBack.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_chat_title_back_white_normal));
			titleBack.getLayoutParams().width = DisplayUtils.dip2px(20);
			titleBack.getLayoutParams().height = DisplayUtils.dip2px(20);
		} else {
			mtitle_container.setBackgroundDrawable(getResources().getDrawable(R.drawable.jd_ics_sdk_navigation_bar_background));
			titleText.setVisibility(View.VISIBLE);
			statusBarColor = 0x00000000;
			updateColor(statusBarColor);
			titleBack.setBackgroundDrawable(getResources().getDrawable(R.drawable.jd_ics_sdk_chat_title_back));
			titleBack.getLayoutParams().width = DisplayUtils.dip2px(25);
			titleBack.getLayoutParams().height = DisplayUtils.dip2px(25);
		}
	}

	@Override
	public void hideProgress() {
		loadingView.setVisibility(View.GONE);
	}

	@Override
	public void showErrorView(boolean show, boolean isNetErr) {
		mtitle_container.setBackgroundDrawable(getResources().getDrawable(R.drawable.jd_ics_sdk_navigation_bar_background));
		mtitle_container.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		if (show) {
			errorView.setVisibility(View.VISIBLE);
			if (isNetErr) {
				emptyText.setText(getResources().getString(R.string.group_common_network_error));
			} else {
				emptyText.setText(getResources().getString(R.string.group_common_retry_error));
			}
		} else {
			errorView.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean isRetain() {
		return false;
	}

	@Override
	public void updateNameGroupStatus(boolean isSuccess) {
		loadingView.setVisibility(View.GONE);
		if (isSuccess) {
			entity.name = groupName.getText().toString();
		} else {
			groupName.setText(entity.name);
		}
	}

	@Override
	public void updateStubStatus(String stubStatus) {
		if ("0".equals(stubStatus)) {
			if (mNoStubState) {
				mNoStubState = false;
				noDisturbIcon.setImageResource(R.drawable.jd_ics_sdk_switch_off);
			} else {
				mNoStubState = true;
				noDisturbIcon.setImageResource(R.drawable.jd_ics_sdk_switch_on);
			}
		}
	}

	@Override
	public void updateLeaveGroupStatus(boolean isSuccess) {
		loadingView.setVisibility(View.GONE);
		if (isSuccess) {
			GroupChatEvent event = new GroupChatEvent("group_chat_finish_activity");
			EventBus.getDefault().post(event);
			GroupDaoMsg.getIstance(gid).dropGroupChatTable();
			DaoMsgList.deleteMsgListByGroupId(MyInfo.mMy.pin, gid);
			MessageCenterConvertUtils.handleSmartSessionLog();
			finish();
		} else {
			ToastUtil.showShortToast(getResources().getString(R.string.group_common_retry_error));
		}
	}

	@Override
	public void onClick(View view) {
		// Dispatches on view id; several ids share a branch, such as the three member views.
		int id = view.getId();
		if (id == R.id.title_back) {
			backPressed();
		} else if (id == R.id.group_qrcode) {
			//转到二维码界面
			JDMtaUtils.onClickWithPageId(ActivityGroupChatSetting.this, "GroupChatSetting_QACode", null, new StringBuilder().append(groupId).append("_").append(gid).toString(), "GroupChat_Setting");
			Bundle bundle = new Bundle();
			// Without loaded settings a null bundle is handed to UIHelper.
			if (entity != null) {
				bundle.putString("twoBarCode", entity.twoBarCode);
				bundle.putString("groupName", entity.groupName);
				bundle.putString("groupAvatar", entity.avatar);
				bundle.putString("gid", gid);
				bundle.putString("groupId", groupId);
				bundle.putString("pin", pin);
				bundle.putString("invite", "0");
			} else {
				bundle = null;
			}
			UIHelper.moveToQRCode(this, bundle);
		} else if (id == R.id.group_logo) {
		} else if (id == R.id.group_name) {
			// 修改名称: the typed name shows at once; updateNameGroupStatus keeps it or puts back the
			// last one the server accepted.
			final EditText input = new EditText(this);
			input.setText(groupName.getText());
			new AlertDialog.Builder(this).setView(input).setNegativeButton(android.R.string.cancel, null)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String name = input.getText().toString().trim();
							if (!TextUtils.isEmpty(name)) {
								groupName.setText(name);
								setGroupName(name);
							}
						}
					}).show();
		} else if (id == R.id.group_member || id == R.id.groupMemberNumber || id == R.id.group_member_list) {
			JDMtaUtils.onClickWithPageId(ActivityGroupChatSetting.this, "GroupChatSetting_Member", null, new StringBuilder().append(groupId).append("_").append(gid).toString(), "GroupChat_Setting");
			// Stays null until settings have loaded, in the same way as the QR-code branch.
			Bundle bundle = null;
			if (entity != null) {
				bundle = new Bundle();
				bundle.putString("gid", gid);
				bundle.putString("groupId", groupId);
				bundle.putString("pin", pin);
				bundle.putString("oper_nick", nick);
				bundle.putBoolean("isFromSetting", true);//标记是从群设置打开的群成员页面
				bundle.putBoolean("needShowEditButton", true);//需要显示编辑群成员按钮
			}
			UIHelper.moveToGroupMenberList(this, bundle);
		} else if (id == R.id.group_manage) {
			Bundle bundle = new Bundle();
			bundle.putString("gid", gid);
			bundle.putString("pin", pin);
			UIHelper.moveToGroupManager(this, bundle);
		} else if (id == R.id.group_dynamic) {
			JDMtaUtils.onClickWithPageId(ActivityGroupChatSetting.this, "GroupChatSetting_Trends", null, new StringBuilder().append(groupId).append("_").append(gid).toString(), "GroupChat_Setting");
			Bundle bundle = new Bundle();
			bundle.putString("comeFrom", "groupchat");
			bundle.putString("mTabIndex", "0");
			bundle.putString("oper_pin", "");
			bundle.putString("isOwner", isOwner);
			bundle.putString("mTabIndex", "0");
			bundle.putString("nick", nick);
			bundle.putString("gid", gid);
			bundle.putString("pin", pin);
			bundle.putString("groupId", groupId);
			UIHelper.moveToGroupSpaceTrendsPage(this, bundle);
			//跳转到他的动态页面
		} else if (id == R.id.no_disturb || id == R.id.no_disturb_icon) {
			// Flips the switch at once and sends "0" for off or "1" for on, using entity.gid.
			// updateStubStatus may flip it back. The settings must already be loaded, because
			// entity is dereferenced here.
			if (mNoStubState) {
				mNoStubState = false;
				noDisturbIcon.setImageResource(R.drawable.jd_ics_sdk_switch_off);
				presenter.setNoStubTab(entity.gid, pin, "0");
			} else {
				mNoStubState = true;
				noDisturbIcon.setImageResource(R.drawable.jd_ics_sdk_switch_on);
				presenter.setNoStubTab(entity.gid, pin, "1");
			}
		} else if (id==R.id.tv_setting_clear_recentchat){
			//清空聊天记录
		} else if (id == R.id.finish_group_chat) {
			// The message embeds the group name as currently shown.
			String content = getResources().getString(R.string.group_member_dialog_leave_content, groupName.getText());
			String title = getResources().getString(R.string.group_member_dialog_leave_title);
			// The first listener does nothing; the second starts the leave request through
			// setLeaveGroup.
			DialogFactory.showContentCommonDialog(this, title, content, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setLeaveGroup();
				}
			});
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home://返回键的id
				super.onBackPressed();
				break;
			default:
				break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sends a page view on every resume, labelled "groupId_gid", for example "123_abc".
		JDMtaUtils.sendPagePv(this, this, new StringBuilder().append(groupId).append("_").append(gid).toString(), "GroupChat_Setting", "");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Lets the title back button reach the activity's own onBackPressed.
	 */
	public void backPressed() {
		super.onBackPressed();
	}

	@Override
	public void updateSetting(JDJSONObject jsonObject) {
		if (jsonObject != null) {
			entity = GsonFactory.getInstance().formJson(jsonObject.toString(), GroupSettingStatusEntity.class);
			String chat_users = jsonObject.getString("chat_users");
			entity.setChat_users(chat_users);
			if (entity != null) {
				groupName.setText(entity.name);
				JDDisplayImageOptions options = new JDDisplayImageOptions();
				options.showImageOnFail(R.drawable.sh_grayplaceholder_big);
				options.showImageForEmptyUri(getResources().getDrawable(R.drawable.sh_grayplaceholder_big));
				JDImageUtils.displayImage(entity.avatar, groupLogo, options);
				if (!TextUtils.isEmpty(entity.groupId)) {
					groupId = entity.groupId;
				}
				//设置群成员人数
				if (TextUtils.isEmpty(entity.user_count)) {
					groupMemberNumber.setText("");
				} else {
					groupMemberNumber.setText(getResources().getString(R.string.group_member_people_count, entity.user_count));
				}
				if (TextUtils.isEmpty(entity.twoBarCode)) {
					groupQRCode.setVisibility(View.GONE);
				} else {
					groupQRCode.setVisibility(View.VISIBLE);
				}
				if ("1".equals(entity.flag)) {
					mNoStubState = true;
					noDisturbIcon.setImageResource(R.drawable.jd_ics_sdk_switch_on);
					AppSetting.getInst().setChatGroupMessageNoStubFlag(1);
				} else {
					mNoStubState = false;
					noDisturbIcon.setImageResource(R.drawable.jd_ics_sdk_switch_off);
					AppSetting.getInst().setChatGroupMessageNoStubFlag(0);
				}
				if ("0".equals(entity.role)) {
					finishGroupChat.setVisibility(View.GONE);
				} else {
					finishGroupChat.setVisibility(View.VISIBLE);
				}

				if (entity.chat_users != null) {
					entity.setChat_users(entity.chat_users);
				}
				// At most the first six members are stored as the formatted list. A local
				// "invitation" entry (isLocal "1") is then appended to the full list the adapter
				// receives. With 10 members, six are formatted and the adapter gets 11 items.
				if (entity.chat_users != null && entity.getChat_users() != null && entity.getChat_users().size() > 0) {
					groupMemberList.setVisibility(View.VISIBLE);
					entity.setChat_users_after_format(entity.getChat_users().size() > 6 ? entity.getChat_users().subList(0, 6) : entity.getChat_users());
					GroupSettingStatusEntity.ChatUsersBean chatUserEntity = new GroupSettingStatusEntity.ChatUsersBean();
					chatUserEntity.pin = getResources().getString(R.string.group_chat_invitation);
					chatUserEntity.nick = getResources().getString(R.string.group_chat_invitation);
					chatUserEntity.isLocal = "1";
					entity.getChat_users().add(chatUserEntity);
					mUserHeadPortraitEntryAdapter.setEntity(entity);
					mUserHeadPortraitEntryAdapter.setData(entity.getChat_users());
				} else {
					groupMemberList.setVisibility(View.GONE);
				}
				groupSettingContainer.setVisibility(View.VISIBLE);
				// The theme from entity.mTabIndex is applied 100 ms after the data, on the main
				// thread.
				runMainThread(new Runnable() {
					@Override
					public void run() {
						changeActivityTheme(entity.mTabIndex);
					}
				}, 100);
			}
		}
	}

	private ScrollView groupSettingContainer;

	/**
	 * 获取网络图片
	 *
	 * @param imageUrl 图片网络地址
	 * @return Bitmap 返回位图
	 */
	public Bitmap returnBitMap(String imageUrl) {
		if (!TextUtils.isEmpty(imageUrl)) {
			URL myFileUrl = null;
			Bitmap bitmap = null;
			try {
				myFileUrl = new URL(imageUrl);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			InputStream is = null;
			try {
				HttpURLConnection conn = (HttpURLConnection) myFileUrl
						.openConnection();
				conn.setDoInput(true);
				conn.connect();
				is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The stream is closed whether or not decoding succeeded.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return bitmap;
		}
		return null;
	}

	/**
	 * Fetches the image at params[0] off the main thread. It then recolours the status bar with
	 * the bitmap's vibrant swatch. With no bitmap or no vibrant swatch, the colour stays as it
	 * was.
	 */
	class BitmapTask extends AsyncTask<String, Integer, Bitmap> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitMap = returnBitMap(params[0]);
			if (bitMap != null) {
				return bitMap;
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				// Palette.generate with a listener computes the swatches asynchronously;
				// updateColor runs in the callback.
				Palette.from(result).generate(new Palette.PaletteAsyncListener() {
					@Override
					public void onGenerated(Palette palette) {
						Palette.Swatch mSwatch = palette.getVibrantSwatch();
						if (mSwatch != null) {
							statusBarColor = mSwatch.getRgb();
							updateColor(statusBarColor);
						}
					}
				});
			}
		}

		@Override
		protected void onCancelled() {

		}

	}

}
