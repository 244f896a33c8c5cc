package support;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.jd.lib.icssdk.ActivityShadow;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.ui.activity.ActivityChattingNew;
import com.jd.lib.icssdk.v2.ui.view.ChattingPullToRefreshRecyclerView;
import com.weltetia.common.login.LoginUserBase;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.Closeable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jd.cdyjy.jimcore.db.bean.Msg;
import jd.cdyjy.jimcore.db.dao.DaoMsg;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The native chat screen with one vender, opened as the host opens it: the host's part (Fresco,
 * its logged-in user), then ActivityShadow with an entryask action and forceGoActivityNew, whose
 * started services run before the screen it starts. Open until the vender's welcome shows.
 */
public final class ChatScreen implements Closeable {

    public static final String VENDER = "1001";

    public final ActivityChattingNew screen;
    private final ActivityController<ActivityChattingNew> mController;
    private final CoreRunner mRunner;

    private ChatScreen(CoreRunner runner, ActivityController<ActivityChattingNew> controller) {
        mRunner = runner;
        mController = controller;
        screen = controller.get();
    }

    public static ChatScreen open(CoreRunner runner, String pin) throws Exception {
        SoLoader.setInTestMode();
        Fresco.initialize(runner.app);
        LoginUserBase.setLoginUser(pin, "a2_" + pin);
        JSONObject action = new JSONObject().put("from", "com.jd.start.dd.entryask").put("pin", pin)
                .put("body", new JSONObject().put("venderId", VENDER).put("entry", "sdk_item"));
        Intent entry = new Intent().setComponent(new ComponentName(runner.app, ActivityShadow.class))
                .putExtra("action", action.toString()).putExtra("forceGoActivityNew", true);
        Robolectric.buildActivity(ActivityShadow.class, entry).setup();
        runner.waitFor("the core bound", 10000, () -> runner.receiver() != null
                && !shadowOf(runner.app).getBoundServiceConnections().isEmpty());
        Intent next = shadowOf(runner.app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ActivityChattingNew.class.getName(), next.getComponent().getClassName());
        String welcome = "vender " + VENDER + " welcomes you";
        Set<String> welcomed = welcomes(runner, pin, welcome);
        ChatScreen chat = new ChatScreen(runner, runner.open(ActivityChattingNew.class, next));
        // This visit's welcome (an earlier one may be among the stored messages).
        runner.waitFor("the welcome shown", 15000, () -> !welcomed.containsAll(welcomes(runner, pin, welcome)) && chat.row(welcome) != null);
        return chat;
    }

    /**
     * Ids of the welcomes the screen was handed: live, or in the history page that the chat's
     * opening asks for. When that page is stored first, the core drops the live copy as a repeat.
     */
    private static Set<String> welcomes(CoreRunner runner, String pin, String welcome) {
        Set<String> ids = new HashSet<>();
        for (TcpDownAnswer answer : runner.posted(TcpDownAnswer.class)) {
            if (answer.body != null && welcome.equals(answer.body.content)) {
                ids.add(answer.id);
            }
        }
        for (Msg msg : DaoMsg.findMsgs(pin, VENDER, 1000)) {
            if (welcome.equals(msg.body_content)) {
                ids.add(msg.UUID);
            }
        }
        return ids;
    }

    public RecyclerView list() {
        return (RecyclerView) ((ChattingPullToRefreshRecyclerView) screen.findViewById(R.id.pull_to_refresh_chatting)).getRefreshableView();
    }

    /** The message row (a child of the chat list) showing the given text, or null. */
    public View row(String text) {
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The visible text view under view showing exactly text, or null. */
    public static View find(View view, String text) {
        if (view == null) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types text in the input bar and sends it; returns the message id once the reply shows. */
    public String send(String text) throws Exception {
        ((EditText) screen.findViewById(R.id.inputBox)).setText(text);
        screen.findViewById(R.id.btn_send).performClick();
        mRunner.waitFor("the reply to " + text, 10000, () -> row("echo: " + text) != null);
        List<String> sent = mRunner.received("chat_message", "\"content\":\"" + text + "\"");
        return new JSONObject(sent.get(0)).getString("id");
    }

    /** The user went to another screen and came back (onStop, then onRestart). */
    public void comeBack() {
        mController.pause().stop().restart().resume();
    }

    /**
     * The system recreated the screen (a rotation, say) from its saved state; returns the new one,
     * which the runner destroys on close. screen stays the old, destroyed one.
     */
    public ActivityChattingNew recreate() {
        return mController.recreate().get();
    }

    @Override
    public void close() {
        mController.pause().stop().destroy();
    }
}
