package com.jd.lib.icssdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.jd.lib.icssdk.groupchat.ui.activity.ActivityGroupChatSetting;
import com.jd.lib.icssdk.groupchat.ui.activity.ActivityGroupManagerMembers;
import com.jd.lib.icssdk.groupchat.ui.activity.ActivityGroupMemberList;
import com.jd.lib.icssdk.groupchat.ui.activity.ActivityGroupQRCode;
import com.jd.lib.icssdk.groupchat.ui.activity.GroupChatActivty;
import com.jd.lib.icssdk.groupchat.ui.activity.GroupChatSessionLogActivity;
import com.jd.lib.icssdk.groupchat.ui.activity.SpaceTrendsActivity;
import com.jd.lib.icssdk.ui.activity.ActivityCameraReview;
import com.jd.lib.icssdk.ui.activity.ActivityChatting;
import com.jd.lib.icssdk.ui.activity.ActivityImageSelect;
import com.jd.lib.icssdk.ui.activity.ActivityPictureGallery;
import com.jd.lib.icssdk.ui.activity.ActivitySetting;
import com.jd.lib.icssdk.v2.ui.activity.ActivityChattingNew;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.ui.activity.ChatImagePreviewActivity;
import com.jd.lib.icssdk.v2.ui.activity.ChatSettingActivity;
import com.jd.lib.icssdk.v2.ui.activity.DownloadActivity;
import com.jd.lib.icssdk.v2.utils.SchemeDispatcherSDK;
import com.weltetia.common.deeplinkhelper.DeepLinkJShopHomeHelper;
import com.weltetia.common.deeplinkhelper.DeepLinkProductDetailHelper;
import com.weltetia.common.deeplinkhelper.DeepLinkUserInfoHelper;
import com.weltetia.common.deeplinkhelper.DeepLinkVideoRecordHelper;
import com.weltetia.common.deeplinkhelper.DeepLinkWebHelper;
import com.weltetia.common.entity.SourceEntity;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownGetChatInfo;

/**
 * 页面跳转. Every screen of the SDK gets the caller's Bundle under the intent key "bundle" (chat
 * screens find "mIpcTransferObject" in it); pages of the host app (web page, shop, product, user,
 * video recorder) are handed to the host.
 */
public class UIHelper {

    private static final String TAG = UIHelper.class.getSimpleName();

    /**
     * Request code of the host video recorder; the v2 input bar reads its answer under 101.
     */
    public static final int REQUEST_CODE_VIDEO_RECORD = 101;

    /**
     * Which chat screen showChat opens: the native one (true) or the web page one (false). The
     * chat info reply sets it through setNativeOrH5.
     */
    private static volatile boolean sNativeChat = true;

    /**
     * Chat info code "213001" (session set up) keeps the native screen, "230100" chooses the web
     * page screen; other codes leave the choice as it is.
     */
    public static void setNativeOrH5(TcpDownGetChatInfo chatInfo) {
        if (chatInfo == null || chatInfo.body == null) {
            return;
        }
        if ("213001".equals(chatInfo.body.code)) {
            sNativeChat = true;
        } else if ("230100".equals(chatInfo.body.code)) {
            sNativeChat = false;
        }
        LogUtils.d(TAG, "setNativeOrH5: code=" + chatInfo.body.code + ", native=" + sNativeChat);
    }

    /**
     * Opens the single chat, native or web page as chosen by setNativeOrH5.
     */
    public static void showChat(Context context, Bundle bundle) {
        if (sNativeChat) {
            startActivityChattingNew(context, bundle);
        } else {
            startActivityChatting(context, bundle);
        }
    }

    /**
     * Opens the single chat the host's message centre asked for.
     */
    public static void showChatFromService(Context context, Bundle bundle) {
        showChat(context, bundle);
    }

    public static void startActivityChattingNew(Context context, Bundle bundle) {
        start(context, ActivityChattingNew.class, bundle);
    }

    public static void startActivityChatting(Context context, Bundle bundle) {
        start(context, ActivityChatting.class, bundle);
    }

    /**
     * Opens the group chat; an open group chat takes the new intent in onNewIntent.
     */
    public static void startGroupChat(Context context, Bundle bundle, boolean fromService) {
        LogUtils.d(TAG, "startGroupChat: fromService=" + fromService);
        Intent intent = intent(context, GroupChatActivty.class, bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startIntent(context, intent);
    }

    public static void startActivityGroupSpace(Context context, Bundle bundle) {
        start(context, SpaceTrendsActivity.class, bundle);
    }

    public static void moveToGroupSpaceTrendsPage(Context context, Bundle bundle) {
        start(context, SpaceTrendsActivity.class, bundle);
    }

    public static void moveToGroupSettingPage(Context context, Bundle bundle) {
        start(context, ActivityGroupChatSetting.class, bundle);
    }

    public static void moveToGroupMenberList(Context context, Bundle bundle) {
        start(context, ActivityGroupMemberList.class, bundle);
    }

    /**
     * Opens the member list to pick a member; the answer comes back to the activity under
     * requestCode.
     */
    public static void moveToGroupMenberList(Activity activity, Bundle bundle, int requestCode) {
        startForResult(activity, ActivityGroupMemberList.class, bundle, requestCode);
    }

    public static void moveToGroupManager(Context context, Bundle bundle) {
        start(context, ActivityGroupManagerMembers.class, bundle);
    }

    public static void moveToQRCode(Context context, Bundle bundle) {
        start(context, ActivityGroupQRCode.class, bundle);
    }

    public static void startGroupChatSessionLog(Context context, Bundle bundle) {
        start(context, GroupChatSessionLogActivity.class, bundle);
    }

    public static void showSetting(Context context, Bundle bundle) {
        start(context, ActivitySetting.class, bundle);
    }

    /**
     * Opens the settings of one vendor chat. ChatSettingActivity reads the chat screen's event id
     * (its ChattingEvents go back to that screen) and the chat state from the intent extras.
     */
    public static void showChatSetting(Context context, String eventId, ChattingState chattingState) {
        Intent intent = new Intent(context, ChatSettingActivity.class);
        intent.putExtra("EventId", eventId);
        intent.putExtra("ChattingState", chattingState);
        startIntent(context, intent);
    }

    public static void startDownloadActivity(Context context, Bundle bundle) {
        start(context, DownloadActivity.class, bundle);
    }

    /**
     * Opens the picture album; the picked pictures come back under requestCode.
     */
    public static void showPic(Activity activity, Bundle bundle, int requestCode) {
        startForResult(activity, ActivityPictureGallery.class, bundle, requestCode);
    }

    /**
     * Opens the preview of the pictures picked in the album ("selectItems"); the answer comes back
     * under requestCode.
     */
    public static void showImageSelect(Activity activity, Bundle bundle, int requestCode) {
        startForResult(activity, ActivityImageSelect.class, bundle, requestCode);
    }

    /**
     * Shows a photo just taken ("localPathOriginal") to be sent or dropped; the answer comes back
     * under requestCode.
     */
    public static void showCameraView(Activity activity, Bundle bundle, int requestCode) {
        startForResult(activity, ActivityCameraReview.class, bundle, requestCode);
    }

    /**
     * Shows chat pictures full screen ("index", "images").
     */
    public static void showChatImagePriview(Context context, Bundle bundle) {
        start(context, ChatImagePreviewActivity.class, bundle);
    }

    /**
     * Shows the pictures of the web page chat full screen ("index", "images").
     */
    public static void showImagePriview(Context context, Bundle bundle) {
        start(context, ChatImagePreviewActivity.class, bundle);
    }

    /**
     * Opens the host's video recorder; its answer comes back under REQUEST_CODE_VIDEO_RECORD.
     */
    public static void showVideoRecord(Activity activity, Bundle bundle, int mode, int maxSeconds, String token) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        DeepLinkVideoRecordHelper.startVideoRecord(activity, bundle, mode, maxSeconds, token, REQUEST_CODE_VIDEO_RECORD);
    }

    /**
     * Opens the link in the host's web page.
     */
    public static void showJdAppActivityWeb(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            LogUtils.d(TAG, "showJdAppActivityWeb: no url");
            return;
        }
        DeepLinkWebHelper.startWebActivity(context, url);
    }

    /**
     * Opens the link with whatever app handles it (host deep links).
     */
    public static void startOpenApp(Context context, String url) {
        SchemeDispatcherSDK.startSchemeForProtocol(context, url);
    }

    /**
     * Opens the link in the system browser.
     */
    public static void openUrlByBrowser(Context context, String url) {
        SchemeDispatcherSDK.startSchemeForProtocol(context, url);
    }

    public static void gotoShopPage(Context context, String shopedVenderId) {
        if (context == null || TextUtils.isEmpty(shopedVenderId)) {
            LogUtils.d(TAG, "gotoShopPage: no shop");
            return;
        }
        DeepLinkJShopHomeHelper.gotoJShopHome(context, null, shopedVenderId, null, null, new SourceEntity("im_dongodng", ""));
    }

    public static void gotoProductDetailPage(Context context, String skuId) {
        if (context == null || TextUtils.isEmpty(skuId)) {
            LogUtils.d(TAG, "gotoProductDetailPage: no sku");
            return;
        }
        DeepLinkProductDetailHelper.startProductDetail(context, skuId);
    }

    /**
     * Opens the host page of the signed-in user.
     */
    public static void gotoUserInfoPage(Context context) {
        if (context == null) {
            return;
        }
        DeepLinkUserInfoHelper.startUserInfo(context);
    }

    /**
     * Opens the dialler with the number filled in.
     */
    public static void callPhone(Context context, String number) {
        if (context == null || TextUtils.isEmpty(number)) {
            return;
        }
        startIntent(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    private static Intent intent(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtra("bundle", bundle);
        }
        return intent;
    }

    private static void start(Context context, Class<?> cls, Bundle bundle) {
        if (context == null) {
            LogUtils.e(TAG, "start " + cls.getSimpleName() + ": context is null");
            return;
        }
        startIntent(context, intent(context, cls, bundle));
    }

    private static void startIntent(Context context, Intent intent) {
        // From a service or the application context the screen needs a task of its own.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e(TAG, "startActivity failed: " + intent, e);
        }
    }

    private static void startForResult(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
        if (activity == null || activity.isFinishing()) {
            LogUtils.e(TAG, "start " + cls.getSimpleName() + ": no activity");
            return;
        }
        try {
            activity.startActivityForResult(intent(activity, cls, bundle), requestCode);
        } catch (Exception e) {
            LogUtils.e(TAG, "startActivityForResult failed: " + cls.getSimpleName(), e);
        }
    }
}
