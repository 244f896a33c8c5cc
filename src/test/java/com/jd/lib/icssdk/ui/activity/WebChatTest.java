/*
 * Drives the web chat screen under Robolectric. open starts ActivityShadow with forceH5 as the
 * host would, follows the intent it starts to ActivityChatting, waits for login and opens that
 * screen through CoreRunner. Because no JavaScript runs, RecordingWebView gathers every script and
 * url that native hands to any WebView into one static list, and the tests find the page's answers
 * by searching it with scripts. openLoaded reports the page as finished and waits for the session
 * parameters and the first cached page before a test calls the SCSSDKUI bridge.
 */
package com.jd.lib.icssdk.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.jd.lib.icssdk.ActivityShadow;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.ui.fragment.FragmentJoyBig;
import com.weltetia.common.login.LoginUserBase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jd.cdyjy.jimcore.db.bean.Msg;
import jd.cdyjy.jimcore.db.dao.DaoMsg;
import jd.cdyjy.jimcore.db.dao.DaoTemplate;
import jd.cdyjy.jimcore.ics.bridgejs.SCSSDK;
import support.CoreRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web-page chat screen from the host's start (ActivityShadow with forceH5): the page is
 * loaded, and the page's calls through the SCSSDKUI bridge reach the stand-in server, whose
 * reply is handed back to the page. Robolectric runs no JavaScript, so the test calls the bridge
 * object as the page would and reads what native hands to the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebChatTest.RecordingWebView.class)
public class WebChatTest {

    /**
     * The url the screen must load; openLoaded checks the WebView's last loaded url against it.
     */
    static final String PAGE = "file:///android_asset/smart-static-package/index.html";
    static final String VENDER = "2002";

    /** Records every script and url native hands to a WebView. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * A copy-on-write list lets the test thread iterate while other threads add to it; it is
         * shared by every WebView, so setUp and the history test clear it.
         */
        static final List<String> SCRIPTS = new CopyOnWriteArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            SCRIPTS.add(script);
            super.evaluateJavascript(script, callback);
        }

        @Implementation
        protected void loadUrl(String url) {
            // Urls are recorded too, since answers reach the page as javascript: urls such as
            // SCSSDK.bridge.callJs(...).
            SCRIPTS.add(url);
            super.loadUrl(url);
        }
    }

    private CoreRunner runner;
    private ActivityController<ActivityChatting> controller;

    @Before
    public void setUp() throws Exception {
        RecordingWebView.SCRIPTS.clear();
        runner = new CoreRunner();
        // Test mode keeps SoLoader from loading native libraries, so Fresco can initialize on the
        // JVM.
        SoLoader.setInTestMode();
        Fresco.initialize(runner.app);
    }

    @After
    public void tearDown() {
        runner.close();
    }

    /** Starts the chat for the pin as the host does and returns the opened web chat screen. */
    private ActivityChatting open(String pin) throws Exception {
        // The pin is logged in before the start, with a token built from the pin.
        LoginUserBase.setLoginUser(pin, "a2_" + pin);
        JSONObject action = new JSONObject().put("from", "com.jd.start.dd.entryask").put("pin", pin)
                .put("body", new JSONObject().put("venderId", VENDER).put("entry", "sdk_item"));
        Intent start = new Intent().setComponent(new ComponentName(runner.app, ActivityShadow.class))
                .putExtra("action", action.toString()).putExtra("forceH5", true);
        // ActivityShadow is run through its lifecycle only so that it hands over; the intent it
        // started is read from the application and the screen is opened separately below.
        Robolectric.buildActivity(ActivityShadow.class, start).setup();
        Intent chat = shadowOf(runner.app).getNextStartedActivity();
        assertNotNull(chat);
        assertEquals(ActivityChatting.class.getName(), chat.getComponent().getClassName());
        // The screen is opened only after the core reports it is authenticated, within 10 seconds.
        runner.waitFor("login", 10000, () -> runner.core().isAuth());
        controller = runner.open(ActivityChatting.class, chat);
        return controller.get();
    }

    static WebView page(ActivityChatting activity) {
        // The WebView is the first child of the R.id.webView container, not the container itself.
        return (WebView) ((ViewGroup) activity.findViewById(R.id.webView)).getChildAt(0);
    }

    /**
     * A substring search over everything recorded, in arrival order; it is used for presence
     * checks and for counting repeats.
     */
    static List<String> scripts(String text) {
        List<String> found = new ArrayList<>();
        for (String s : RecordingWebView.SCRIPTS) {
            if (s.contains(text)) {
                found.add(s);
            }
        }
        return found;
    }

    /** Opens the screen, lets the page finish loading and waits until the page has the session and its first page. */
    private ActivityChatting openLoaded(String pin) throws Exception {
        ActivityChatting activity = open(pin);
        WebView page = page(activity);
        ShadowWebView shadow = shadowOf(page);
        assertEquals(PAGE, shadow.getLastLoadedUrl());
        // A first byte above zero shows that the packaged asset is present and not empty.
        try (InputStream in = runner.app.getAssets().open("smart-static-package/index.html")) {
            assertTrue(in.read() > 0);
        }
        // The renderer reports the page loaded.
        shadow.getWebViewClient().onPageFinished(page, PAGE);
        // Only the most recent globalParam script is checked for the vender id.
        runner.waitFor("the session handed to the page", 10000, () -> !scripts("globalParam").isEmpty()
                && scripts("globalParam").get(scripts("globalParam").size() - 1).contains(VENDER));
        // Then its first local page (100 ms later), before the user sends or asks for more.
        runner.waitFor("the first page", 10000, () -> !scripts("getCacheMsgDataCallback").isEmpty());
        return activity;
    }

    @Test
    public void pageLoadedAndMessageRoundTrip() throws Exception {
        ActivityChatting activity = openLoaded("web_user");
        ShadowWebView shadow = shadowOf(page(activity));
        // The bridge is the object registered under SCSSDKUI, and startSdkWork with the page's
        // JSON does what the page's script would.
        SCSSDK bridge = (SCSSDK) shadow.getJavascriptInterface("SCSSDKUI");
        bridge.startSdkWork("{\"action\":\"sendMessage\",\"data\":{\"type\":\"\",\"chatMsgBody\":"
                + "{\"type\":\"text\",\"content\":\"hello from the page\",\"chatinfo\":\"\"}}}");
        // First the text must reach the server as a chat_message, then the server's echo must come
        // back to the page.
        runner.waitFor("the message at the server", 10000, () -> !runner.received("chat_message", "hello from the page").isEmpty());
        runner.waitFor("the reply handed to the page", 10000, () -> !scripts("echo: hello from the page").isEmpty());
        assertTrue(scripts("echo: hello from the page").get(0).startsWith("javascript:SCSSDK.bridge.callJs("));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void bigEmoticonPickedUploadedAndSent() throws Exception {
        ActivityChatting activity = openLoaded("joy_user");
        // The collect tab of the smiley panel holds the big emoticons; idling the main looper lets
        // its fragment commit before the fragment list is searched.
        activity.findViewById(R.id.smileyButton).performClick();
        activity.findViewById(R.id.rl_collect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentJoyBig joyBig = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentJoyBig) {
                joyBig = (FragmentJoyBig) f;
            }
        }
        assertNotNull(joyBig);
        RecyclerView grid = joyBig.getView().findViewById(R.id.joy_recycle);
        // Robolectric lays nothing out by itself, so the grid is measured and placed in a 400 by
        // 400 box to bind its rows; child 1 is the second emoticon, matching _2 in the file name.
        grid.measure(0, 0);
        grid.layout(0, 0, 400, 400);
        grid.getChildAt(1).findViewById(R.id.joy_pic).performClick();

        runner.waitFor("the emoticon sent", 10000, () -> !runner.received("chat_message", "ics_sdk_jd_joy_big_2.png").isEmpty());
        JSONObject sent = new JSONObject(runner.received("chat_message", "ics_sdk_jd_joy_big_2.png").get(0));
        JSONObject body = sent.getJSONObject("body");
        assertEquals("image", body.getString("type"));
        // The image went through the upload path: its url lies under the server's /img/ path.
        assertTrue(body.getString("url").startsWith("http://" + runner.server.getHttpAddress() + "/img/"));
        assertEquals("1", body.getJSONObject("chatinfo").getString("emoticonMark"));
        // The page showed it while it was sending.
        assertFalse(scripts("file:///android_asset/smiley/ics_sdk_jd_joy_big_2.png").isEmpty());
    }

    /** Messages the speech stand-in logged under its tag (what each session was started with). */
    static List<String> speechLog(String tag) {
        List<String> found = new ArrayList<>();
        // ShadowLog keeps log lines per tag; each speech session start is read back from its
        // message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            found.add(item.msg);
        }
        return found;
    }

    @Test
    public void voiceInputListensInTheLanguagePicked() throws Exception {
        // Both grants come before the screen opens, so the voice panel can listen without a
        // permission prompt.
        shadowOf(runner.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityChatting activity = openLoaded("voice_user");
        activity.findViewById(R.id.voiceButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The panel listens at once, in the preset language.
        assertTrue(speechLog("SpeechRecognizer").get(0).contains("language=zh_cn"));

        TextView label = activity.findViewById(R.id.selectLanguage);
        label.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The language picker is the latest Dialog; its second option is tapped.
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.language2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.jd_chat_audio_language2), label.getText().toString());
        List<String> sessions = speechLog("SpeechRecognizer");
        // The newest session, not the first, must use the picked language.
        assertTrue(sessions.get(sessions.size() - 1).contains("language=" + activity.getString(R.string.jd_chat_audio_english)));
        // No speech service here: the session ends in its error and leaves the input empty.
        EditText input = activity.findViewById(R.id.inputBox);
        assertEquals("", input.getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pageReadAloudDrivesTheSynthesizer() throws Exception {
        ActivityChatting activity = openLoaded("tts_user");
        // The page was told the synthesizer is ready.
        assertFalse(scripts("ttsReadyCallback").isEmpty());
        SCSSDK bridge = (SCSSDK) shadowOf(page(activity)).getJavascriptInterface("SCSSDKUI");
        bridge.startSdkWork("{\"action\":\"nativeReadChatContent\",\"data\":\"your parcel left today\"}");
        // Waits at most 5 seconds for the synthesizer's first logged session.
        runner.waitFor("the synthesizer started", 5000, () -> !speechLog("SpeechSynthesizer").isEmpty());
        assertTrue(speechLog("SpeechSynthesizer").get(0).contains("voice_name=xiaoyan"));
    }

    @Test
    public void pageHttpRequestProxiedOnlyForItsOwnVender() throws Exception {
        ActivityChatting activity = openLoaded("proxy_user");
        SCSSDK bridge = (SCSSDK) shadowOf(page(activity)).getJavascriptInterface("SCSSDKUI");
        // The template is filled by String.format with the callback name, the h5Info suffix and
        // the vender id, in that order.
        String request = "{\"action\":\"httpRequest\",\"callback\":\"%s\",\"url\":\"https://gateway.example/client.action\","
                + "\"method\":\"post\",\"h5Info\":\"info-%s\",\"data\":{\"useGateWay\":\"1\",\"functionId\":\"getChatInfo\",\"venderId\":\"%s\"}}";
        // A request about another vender is dropped; one about the open vender is answered.
        bridge.httpRequest(String.format(request, "cbOther", "other", "9999"));
        // The other vender's request goes first, so the later empty check for cbOther covers the
        // time after the own answer arrived.
        bridge.httpRequest(String.format(request, "cbOwn", "own", VENDER));
        runner.waitFor("the answer handed to the page", 10000, () -> !scripts("cbOwn").isEmpty());
        String answer = scripts("cbOwn").get(0);
        assertTrue(answer.startsWith("javascript:SCSSDK.http.httpResponse("));
        assertTrue(answer.contains("info-own") && answer.contains("vender " + VENDER));
        // Another 200 ms, so a late answer for cbOther would be recorded before the check.
        runner.runFor(200);
        assertTrue(scripts("cbOther").isEmpty());
    }

    @Test
    public void historyFromTheServerReachesThePageAndIsStored() throws Exception {
        ((SCSSDK) shadowOf(page(openLoaded("hist_user"))).getJavascriptInterface("SCSSDKUI")).startSdkWork("{\"action\":"
                + "\"sendMessage\",\"data\":{\"type\":\"\",\"chatMsgBody\":{\"type\":\"text\",\"content\":\"note 1\",\"chatinfo\":\"\"}}}");
        runner.waitFor("the reply", 10000, () -> !scripts("echo: note 1").isEmpty());
        // The first screen is torn down fully before the same pin is opened again.
        controller.pause().stop().destroy();
        // Opened again with nothing stored (as on another phone): the page's history comes from the server.
        DaoMsg.deleteMsgByUser("hist_user");
        // Cleared so the search below sees only what the second screen handed to its page.
        RecordingWebView.SCRIPTS.clear();
        SCSSDK bridge = (SCSSDK) shadowOf(page(openLoaded("hist_user"))).getJavascriptInterface("SCSSDKUI");
        bridge.startSdkWork("{\"action\":\"getCacheMsgData\",\"data\":{\"count\":20}}");
        // With the local messages deleted, the echo of note 1 can only come from the server's
        // history.
        runner.waitFor("the history handed to the page", 10000, () -> scripts("getCacheMsgDataCallback").stream()
                .anyMatch(s -> s.contains("echo: note 1")));
        List<String> stored = new ArrayList<>();
        for (Msg msg : DaoMsg.findMsgs("hist_user", VENDER, 20)) {
            stored.add(msg.body_content);
        }
        // Both the user's text and the echo are stored again from the server's history.
        assertTrue(stored.contains("note 1") && stored.contains("echo: note 1"));
    }

    @Test
    public void robotTemplateMessageReachesThePageWithItsHtml() throws Exception {
        SCSSDK bridge = (SCSSDK) shadowOf(page(openLoaded("tpl_user"))).getJavascriptInterface("SCSSDKUI");
        bridge.startSdkWork("{\"action\":\"sendMessage\",\"data\":{\"type\":\"\",\"chatMsgBody\":"
                + "{\"type\":\"text\",\"content\":\"which size fits me\",\"chatinfo\":\"\"}}}");
        runner.waitFor("the robot's card with its html", 10000, () -> !scripts("S fits 160cm, M fits 170cm").isEmpty());
        // The page asks for the card's template again: fetched, shown and kept under its id and version.
        String id = null;
        for (Msg msg : DaoMsg.findMsgs("tpl_user", VENDER, 20)) {
            // Keeps the UUID of the last stored template message, or null if none was stored.
            id = "template".equals(msg.body_type) ? msg.UUID : id;
        }
        bridge.startSdkWork("{\"action\":\"nativeDownloadMessage\",\"data\":{\"msgId\":\"" + id + "\"}}");
        // Size 2 means the first card plus the one shown again after nativeDownloadMessage.
        runner.waitFor("the card shown again", 10000, () -> scripts("S fits 160cm, M fits 170cm").size() == 2);
        // The fetched template is stored under its id size_guide and version 2.
        assertTrue(DaoTemplate.findTemplate("size_guide", "2").componentHtml.contains("S fits 160cm"));
    }

    @Test
    public void draftClearedThenTypedAgainIsThereOnComingBack() throws Exception {
        EditText input = open("draft_user").findViewById(R.id.inputBox);
        input.setText("size M please");
        controller.pause().resume();
        // Clearing the draft is saved at pause as well; the text typed afterwards must still be
        // what comes back.
        input.setText("");
        controller.pause().resume();
        input.setText("size M please");
        controller.pause().stop().destroy();
        // The same pin is reopened after destroy: the input must show the last text typed.
        input = open("draft_user").findViewById(R.id.inputBox);
        assertEquals("size M please", input.getText().toString());
    }

    @Test
    public void galleryOpensTheAlbumWhenStorageIsGranted() throws Exception {
        shadowOf(runner.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityChatting activity = open("album_user");
        // The gallery button sits in the tool panel, which toolBtn opens first.
        activity.findViewById(R.id.toolBtn).performClick();
        activity.findViewById(R.id.galleryButton).performClick();
        // The album is started for a result, so it is read with getNextStartedActivityForResult.
        Intent album = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ActivityPictureGallery.class.getName(), album.getComponent().getClassName());
    }
}
