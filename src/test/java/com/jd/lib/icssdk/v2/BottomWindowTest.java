package com.jd.lib.icssdk.v2;

import android.app.DialogFragment;
import android.view.View;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.ui.fragment.FragmentBottomWindow;
import com.jd.lib.icssdk.v2.ui.fragment.FragmentEvaluateBottomWindow;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import support.ChatScreen;
import support.CoreRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static support.ChatScreen.find;

/**
 * Bottom windows of the native chat screen, opened from its input bar or its cards, loading their
 * lists from the stand-in server; a pick sends its card or request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class BottomWindowTest {

    private CoreRunner runner;
    private ChatScreen chat;

    @Before
    public void setUp() throws Exception {
        runner = new CoreRunner();
    }

    @After
    public void tearDown() {
        if (chat != null) {
            chat.close();
        }
        runner.close();
    }

    @Test
    public void orderCardFromTheOrdersTab() throws Exception {
        chat = ChatScreen.open(runner, "order_user");
        DialogFragment window = tool(R.id.orderButton);
        assertTrue(window instanceof FragmentBottomWindow);
        runner.waitFor("the orders", 10000, () -> find(window.getView(), "blue kettle") != null);
        pick(window, "blue kettle", R.id.tab_item);
        runner.waitFor("the card answered", 10000, () -> chat.row("echo: " + runner.app.getString(R.string.sendOrderInfo, "90001", "100001")) != null);
        JSONObject card = new JSONObject(runner.received("chat_message", "90001").get(0)).getJSONObject("body").getJSONObject("data");
        assertEquals("100001", card.getJSONArray("products").getJSONObject(0).getString("pid"));
        assertTrue(window.isRemoving() || !window.isAdded());
    }

    @Test
    public void ratingTheSession() throws Exception {
        chat = ChatScreen.open(runner, "rate_user");
        DialogFragment window = tool(R.id.ratingButton);
        assertTrue(window instanceof FragmentEvaluateBottomWindow);
        window.getView().findViewById(R.id.service_level_img_four).performClick();
        window.getView().findViewById(R.id.comment_attitude_solve).performClick();
        window.getView().findViewById(R.id.comment_submit).performClick();
        // Taken (code 1): the row thanks the agent of the session by name.
        runner.waitFor("the rating taken", 10000, () -> chat.row("您对waiter_1001评价成功!") != null);
        JSONObject rating = new JSONObject(runner.received("chat_evaluate", null).get(0)).getJSONObject("body");
        assertEquals(ChatScreen.VENDER, rating.getString("venderId"));
        assertEquals("1", rating.getString("isReplay"));
    }

    /** Opens the input bar's tools and taps one; returns the window it opened. */
    private DialogFragment tool(int button) throws Exception {
        chat.screen.findViewById(R.id.toolBtn).performClick();
        chat.screen.findViewById(button).performClick();
        runner.runFor(100);
        DialogFragment window = (DialogFragment) chat.screen.getFragmentManager().findFragmentByTag("");
        assertNotNull(window);
        return window;
    }

    /** Taps the row (the ancestor with the given id) of the window showing text. */
    private void pick(DialogFragment window, String text, int rowId) {
        View row = find(window.getView(), text);
        while (row.getId() != rowId) {
            row = (View) row.getParent();
        }
        row.performClick();
    }
}
