package com.jd.lib.icssdk.v2;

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
import com.jd.lib.icssdk.v2.ui.view.ChatDownTextView;
import com.jd.lib.icssdk.v2.ui.view.ChatUpTextView;
import com.jd.lib.icssdk.v2.ui.view.ChattingPullToRefreshRecyclerView;
import com.weltetia.common.login.LoginUserBase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import support.CoreRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The native chat screen from the host's entry: ActivityShadow routes to ActivityChattingNew, which
 * asks the stand-in server for the chat, sends the text typed in its input bar and shows the reply.
 */
@RunWith(RobolectricTestRunner.class)
public class ChattingNewTest {

    private static final String VENDER = "1001";

    private CoreRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new CoreRunner();
        SoLoader.setInTestMode();
        Fresco.initialize(runner.app);
    }

    @After
    public void tearDown() {
        runner.close();
    }

    @Test
    public void openSendAndReply() throws Exception {
        ActivityChattingNew screen = open("native_user").get();
        runner.waitFor("the chat info answered", 15000, () -> !runner.received("get_chat_info", VENDER).isEmpty()
                && screen.mChattingState.mVenderAppId != null);
        runner.waitFor("the welcome shown", 10000, () -> row(screen, "vender 1001 welcomes you") != null);

        ((EditText) screen.findViewById(R.id.inputBox)).setText("where is my parcel");
        screen.findViewById(R.id.btn_send).performClick();
        runner.waitFor("the reply shown", 10000, () -> row(screen, "echo: where is my parcel") != null);
        assertTrue(row(screen, "where is my parcel") instanceof ChatUpTextView);
        assertTrue(row(screen, "echo: where is my parcel") instanceof ChatDownTextView);
        assertEquals("", ((EditText) screen.findViewById(R.id.inputBox)).getText().toString());
    }

    /** The message row (a child of the chat list) showing the given text, or null. */
    static View row(ActivityChattingNew screen, String text) {
        RecyclerView list = (RecyclerView) ((ChattingPullToRefreshRecyclerView) screen.findViewById(R.id.pull_to_refresh_chatting))
                .getRefreshableView();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.getVisibility() == View.VISIBLE;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private ActivityController<ActivityChattingNew> open(String pin) throws Exception {
        LoginUserBase.setLoginUser(pin, "a2_" + pin);
        JSONObject action = new JSONObject().put("from", "com.jd.start.dd.entryask").put("pin", pin)
                .put("body", new JSONObject().put("venderId", VENDER).put("entry", "sdk_item"));
        Intent entry = new Intent().setComponent(new ComponentName(runner.app, ActivityShadow.class))
                .putExtra("action", action.toString()).putExtra("forceGoActivityNew", true);
        Robolectric.buildActivity(ActivityShadow.class, entry).setup();
        // Android creates the started services and binds the core before the next screen is up.
        runner.waitFor("the core bound", 10000, () -> runner.receiver() != null
                && !shadowOf(runner.app).getBoundServiceConnections().isEmpty());
        Intent next = shadowOf(runner.app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ActivityChattingNew.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityChattingNew.class, next).setup();
    }
}
