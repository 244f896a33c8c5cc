/*
 * Exercises the native chat screen's bottom windows. Each test opens ActivityChattingNew for its
 * own pin through ChatScreen. It opens a window from the input bar's tools with tool, or from a
 * card the server pushes through pushCard. It then waits for the window's list to load and taps a
 * row. Results are checked on the server side through runner.received and gateway, and on the
 * screen through chat.row, which finds a message row by its text. Every window is found through
 * findFragmentByTag with an empty tag. The h2000dp qualifier gives a 2000 dp tall screen.
 */
package com.jd.lib.icssdk.v2;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.ui.activity.ActivityChattingNew;
import com.jd.lib.icssdk.v2.ui.fragment.FragmentAssociateBottomWindow;
import com.jd.lib.icssdk.v2.ui.fragment.FragmentBottomWindow;
import com.jd.lib.icssdk.v2.ui.fragment.FragmentCouponListBottom;
import com.jd.lib.icssdk.v2.ui.fragment.FragmentEvaluateBottomWindow;
import com.jd.lib.icssdk.v2.ui.fragment.FragmentCutBottomWindow;
import com.jd.lib.icssdk.v2.ui.fragment.FragmentDeliveryFirstBottomWindow;
import com.jd.lib.icssdk.v2.ui.fragment.FragmentListBottomWindow;
import com.jd.lib.icssdk.v2.ui.fragment.FragmentOrderOrGoodsBottonWindow;
import com.jd.lib.icssdk.v2.ui.fragment.FragmentPromotionListBottomWindow;
import com.jd.lib.icssdk.v2.ui.fragment.FragmentServiceTicketBottomWindow;
import com.jd.lib.icssdk.widget.ToggleButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import support.ChatScreen;
import support.CoreRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
    /**
     * Set by each test when it opens its screen; tool and pick read it.
     */
    private ChatScreen chat;

    @Before
    public void setUp() throws Exception {
        runner = new CoreRunner();
    }

    @After
    public void tearDown() {
        runner.close();
    }

    @Test
    public void orderCardFromTheOrdersTab() throws Exception {
        chat = ChatScreen.open(runner, "order_user");
        DialogFragment window = tool(R.id.orderButton);
        assertTrue(window instanceof FragmentBottomWindow);
        // The orders load asynchronously, so the window is searched for the row text until it
        // appears.
        runner.waitFor("the orders", 10000, () -> find(window.getView(), "blue kettle") != null);
        // R.id.tab_item is the row that carries the click; pick climbs from the text view to it.
        pick(window, "blue kettle", R.id.tab_item);
        // The sent text is sendOrderInfo filled with order 90001 and product 100001, and the row
        // waits for the server's echo of it.
        runner.waitFor("the card answered", 10000, () -> chat.row("echo: " + runner.app.getString(R.string.sendOrderInfo, "90001", "100001")) != null);
        // The first chat_message containing 90001 carries the card's data; its first product must
        // be 100001.
        JSONObject card = new JSONObject(runner.received("chat_message", "90001").get(0)).getJSONObject("body").getJSONObject("data");
        assertEquals("100001", card.getJSONArray("products").getJSONObject(0).getString("pid"));
        // After a pick the window is being removed or is already gone.
        assertTrue(window.isRemoving() || !window.isAdded());
    }

    @Test
    public void productTabsSendThePickedProduct() throws Exception {
        chat = ChatScreen.open(runner, "tabs_user");
        DialogFragment window = tool(R.id.historyButton);
        ViewPager pager = (ViewPager) window.getView().findViewById(R.id.tab_pager);
        // The history button opens the pager on tab 1, not tab 0.
        assertEquals(1, pager.getCurrentItem());
        runner.waitFor("the browsed products", 10000, () -> tabShows(pager, 1, "toaster"));
        pickInTab(pager, 1, "toaster");
        runner.waitFor("the product link answered", 10000, () -> chat.row("echo: http://item.store.example/100003.html") != null);

        // The order button opens a window with the same tab pager; it is moved to tab 2, which
        // lists followed products.
        window = tool(R.id.orderButton);
        ViewPager tabs = (ViewPager) window.getView().findViewById(R.id.tab_pager);
        tabs.setCurrentItem(2);
        runner.waitFor("the followed products", 10000, () -> tabShows(tabs, 2, "tea cups"));
        pickInTab(tabs, 2, "tea cups");
        runner.waitFor("the followed link answered", 10000, () -> chat.row("echo: http://item.store.example/100002.html") != null);
        // Tab 2's list is asked through the gateway function queryFollowProductList.
        assertTrue(runner.server.getGatewayCalls().toString().contains("queryFollowProductList"));
    }

    @Test
    public void ratingTheSession() throws Exception {
        chat = ChatScreen.open(runner, "rate_user");
        DialogFragment window = tool(R.id.ratingButton);
        assertTrue(window instanceof FragmentEvaluateBottomWindow);
        // Four stars and one comment tag, then submit; the rating goes out as chat_evaluate.
        window.getView().findViewById(R.id.service_level_img_four).performClick();
        window.getView().findViewById(R.id.comment_attitude_solve).performClick();
        window.getView().findViewById(R.id.comment_submit).performClick();
        // Taken (code 1): the row thanks the agent of the session by name.
        runner.waitFor("the rating taken", 10000, () -> chat.row("您对waiter_1001评价成功!") != null);
        JSONObject rating = new JSONObject(runner.received("chat_evaluate", null).get(0)).getJSONObject("body");
        assertEquals(ChatScreen.VENDER, rating.getString("venderId"));
        assertEquals("1", rating.getString("isReplay"));
    }

    @Test
    public void couponCardAndItsWindowTakeTheCoupon() throws Exception {
        chat = ChatScreen.open(runner, "coupon_user");
        chat.screen.findViewById(R.id.toolBtn).performClick();
        ((EditText) chat.screen.findViewById(R.id.inputBox)).setText("any coupon for me?");
        chat.screen.findViewById(R.id.btn_send).performClick();
        String take = runner.app.getString(R.string.jd_ics_card_get_coupon);
        runner.waitFor("the coupon card", 10000, () -> chat.row("coupons of vender " + ChatScreen.VENDER) != null);
        View card = chat.row("coupons of vender " + ChatScreen.VENDER);
        // Takes a coupon from the card itself; this becomes the first of the two couponTemplate
        // calls.
        find(card, take).performClick();
        // Four coupons: the card shows three, the window all of them.
        find(card, runner.app.getString(R.string.jd_ics_card_more)).performClick();
        runner.runFor(100);
        // The window is fetched by the empty tag once 100 ms have let it show.
        DialogFragment window = (DialogFragment) chat.screen.getFragmentManager().findFragmentByTag("");
        assertTrue(window instanceof FragmentCouponListBottom);
        ((RecyclerView) window.getView().findViewById(R.id.rel_coupon_list)).scrollToPosition(3);
        runner.waitFor("the last coupon", 5000, () -> find(window.getView(), "50 off 499") != null);
        View coupon = find(window.getView(), "50 off 499");
        // Climbs from the text view to the coupon's row, the first ancestor that holds rel_status.
        while (coupon.findViewById(R.id.rel_status) == null) {
            coupon = (View) coupon.getParent();
        }
        coupon.findViewById(R.id.rel_status).performClick();
        // Two couponTemplate calls: the card's coupon carries encryptedKey k5 and the window's
        // carries ruleId r50.
        runner.waitFor("both taken", 10000, () -> gateway("couponTemplate").size() == 2);
        assertTrue(gateway("couponTemplate").get(0).contains("\"encryptedKey\":\"k5\""));
        assertTrue(gateway("couponTemplate").get(1).contains("\"ruleId\":\"r50\""));
    }

    @Test
    public void orderListCardAsksAboutThePickedOrder() throws Exception {
        chat = ChatScreen.open(runner, "list_user");
        ((EditText) chat.screen.findViewById(R.id.inputBox)).setText("about my order");
        chat.screen.findViewById(R.id.btn_send).performClick();
        runner.waitFor("the order list card", 10000, () -> chat.row("which order?") != null);
        find(chat.row("which order?"), runner.app.getString(R.string.jd_ics_card_select_order)).performClick();
        runner.runFor(100);
        DialogFragment window = (DialogFragment) chat.screen.getFragmentManager().findFragmentByTag("");
        assertTrue(window instanceof FragmentListBottomWindow);
        runner.waitFor("the orders", 10000, () -> find(window.getView(), "tea cups") != null);
        View order = find(window.getView(), "tea cups");
        // The click sits on order_card_content_container, so the loop climbs from the text view to
        // it.
        while (order.getId() != R.id.order_card_content_container) {
            order = (View) order.getParent();
        }
        order.performClick();
        String asked = runner.app.getString(R.string.jd_ics_card_click_msg_order_select);
        runner.waitFor("the pick answered", 10000, () -> chat.row("echo: " + asked) != null);
        // The question text goes out together with the picked order 90002.
        assertTrue(runner.received("chat_message", asked).get(0).contains("90002"));
    }

    @Test
    public void cardWindowsSendThePick() throws Exception {
        chat = ChatScreen.open(runner, "cards_user");
        // Robot cards as the server pushes them: after-sales tickets to pick from, a price to cut.
        pushCard("service_ticket", "my tickets", new JSONObject().put("tplData", new JSONObject().put("data", new JSONArray()
                .put(new JSONObject().put("afsId", "A7").put("orderId", "90001").put("wareName", "blue kettle").put("dateSubmit", 1700000000000L)))));
        // cbData.keys names hopePrice and phoneNo as the fields the cut window sends back.
        pushCard("jimi_cut", "cut the price", new JSONObject().put("tplData", new JSONObject().put("title", "toaster deal")
                .put("desc", "tell us your price").put("price", "129.00").put("hopePrice", "99").put("phoneNo", "")
                .put("cbData", new JSONObject().put("keys", new JSONArray().put("hopePrice").put("phoneNo")))));
        runner.waitFor("the cards", 10000, () -> chat.row("toaster deal") != null && chat.row("my tickets") != null);

        find(chat.row("my tickets"), runner.app.getString(R.string.jd_ics_card_select_service_ticket)).performClick();
        // 300 ms of runner time lets the window show before the empty-tag lookup.
        runner.runFor(300);
        DialogFragment tickets = (DialogFragment) chat.screen.getFragmentManager().findFragmentByTag("");
        assertTrue(tickets instanceof FragmentServiceTicketBottomWindow);
        View ticket = find(tickets.getView(), "blue kettle");
        // Climbs to the nearest view, the text view included, that has a click listener.
        while (!ticket.hasOnClickListeners()) {
            ticket = (View) ticket.getParent();
        }
        ticket.performClick();
        // The asked text is service_ticket_content filled with ticket A7 and order 90001.
        String asked = runner.app.getString(R.string.service_ticket_content, "A7", "90001");
        runner.waitFor("the ticket asked about", 10000, () -> chat.row("echo: " + asked) != null);

        find(chat.row("toaster deal"), runner.app.getString(R.string.jd_ics_card_cut)).performClick();
        runner.runFor(300);
        DialogFragment cut = (DialogFragment) chat.screen.getFragmentManager().findFragmentByTag("");
        assertTrue(cut instanceof FragmentCutBottomWindow);
        ((EditText) cut.getView().findViewById(R.id.et_want_price)).setText("89");
        cut.getView().findViewById(R.id.btn_submit).performClick();
        // The wished price 89 reaches the server as an event_message, not a chat_message.
        runner.waitFor("the wished price sent", 10000, () -> !runner.received("event_message", "\"hopePrice\":\"89\"").isEmpty());
    }

    @Test
    public void cutWindowClosesWhenTheScreenIsRecreated() throws Exception {
        chat = ChatScreen.open(runner, "rotate_user");
        // This cut card carries no cbData, unlike the one in cardWindowsSendThePick.
        pushCard("jimi_cut", "cut the price", new JSONObject().put("tplData", new JSONObject().put("title", "toaster deal")
                .put("desc", "tell us your price").put("price", "129.00").put("hopePrice", "99").put("phoneNo", "")));
        runner.waitFor("the card", 10000, () -> chat.row("toaster deal") != null);
        find(chat.row("toaster deal"), runner.app.getString(R.string.jd_ics_card_cut)).performClick();
        runner.runFor(300);
        assertTrue(chat.screen.getFragmentManager().findFragmentByTag("") instanceof FragmentCutBottomWindow);
        // A rotation: the system recreates the screen, and the window with it, but not its card.
        ActivityChattingNew rotated = chat.recreate();
        runner.runFor(300);
        assertFalse(rotated.isDestroyed() || rotated.isFinishing());
        // The recreated screen has nothing under the empty tag: the window was closed, not
        // restored.
        assertNull(rotated.getFragmentManager().findFragmentByTag(""));
    }

    @Test
    public void ordersStayInViewWhenNoMoreComeAtTheBottom() throws Exception {
        chat = ChatScreen.open(runner, "more_orders_user");
        DialogFragment window = tool(R.id.orderButton);
        runner.waitFor("the orders", 10000, () -> find(window.getView(), "blue kettle") != null);
        View list = find(window.getView(), "blue kettle");
        // Climbs from the row text to the RecyclerView with id recycleView.
        while (list.getId() != R.id.recycleView) {
            list = (View) list.getParent();
        }
        RecyclerView orders = (RecyclerView) list;
        // Each stop at the bottom asks for the next page; the server has one page of orders.
        for (int i = 0; i < 2; i++) {
            long now = SystemClock.uptimeMillis();
            // A drag from y 300 up to y 100 over 500 ms scrolls toward the bottom; 1.5 s of runner
            // time follows so a request for more can finish.
            orders.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
            orders.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
            orders.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 100, 100, 0));
            runner.runFor(1500);
        }
        // With no further orders, the empty notice tab_none stays hidden and the first order is
        // still shown.
        assertEquals(View.GONE, window.getView().findViewById(R.id.tab_none).getVisibility());
        assertNotNull(find(window.getView(), "blue kettle"));
    }

    @Test
    public void infoCardWindowsListTheCardsItems() throws Exception {
        chat = ChatScreen.open(runner, "info_user");
        JSONArray wares = new JSONArray();
        JSONArray promotions = new JSONArray();
        for (int i = 1; i <= 5; i++) {
            // Prices are built as i + "9.00", so ware 1 costs 19.00 and ware 5 costs 59.00.
            wares.put(new JSONObject().put("wareId", "w" + i).put("wareName", "ware " + i).put("price", i + "9.00").put("stockState", "in stock"));
            promotions.put(new JSONObject().put("type", "p" + i).put("typeName", "deal " + i).put("desc", "save " + i));
        }
        // delivery_first takes the five wares under data with order 90001; jimi_promotion takes
        // the five promotions with a title.
        pushCard("delivery_first", "your parcel", new JSONObject().put("tplData", new JSONObject().put("orderId", "90001").put("data", wares)));
        pushCard("jimi_promotion", "deals", new JSONObject().put("tplData", new JSONObject().put("title", "this week").put("message", "deals")
                .put("data", promotions)));
        runner.waitFor("the cards", 10000, () -> chat.row("ware 1") != null && chat.row("deals") != null);
        // Cards show three wares; the window all five.
        assertNull(find(chat.row("ware 1"), "ware 5"));
        find(chat.row("ware 1"), runner.app.getString(R.string.jd_ics_card_more)).performClick();
        runner.runFor(300);
        DialogFragment delivery = (DialogFragment) chat.screen.getFragmentManager().findFragmentByTag("");
        assertTrue(delivery instanceof FragmentDeliveryFirstBottomWindow);
        ListView wareList = (ListView) delivery.getView().findViewById(R.id.listView);
        assertEquals(5, wareList.getAdapter().getCount());
        // getView(4) binds the fifth row directly, so its text is checked without laying out the
        // list.
        assertNotNull(find(wareList.getAdapter().getView(4, null, wareList), "ware 5"));
        // Dismissed so that the next lookup by the empty tag finds the promotions window.
        delivery.dismiss();

        chat.row("deals").findViewById(R.id.rl_see_detail).performClick();
        runner.runFor(300);
        DialogFragment deals = (DialogFragment) chat.screen.getFragmentManager().findFragmentByTag("");
        assertTrue(deals instanceof FragmentPromotionListBottomWindow);
        // The deals window loads its own list, so deal 5 is waited for.
        runner.waitFor("all deals", 5000, () -> find(deals.getView(), "deal 5") != null);
    }

    @Test
    public void deskThatNeedsAnOrderAsksForItFirst() throws Exception {
        chat = ChatScreen.open(runner, "desk_user");
        // A skill_group card built here rather than through pushCard; its single desk, 41, has
        // secondOperation 1 in its ext, and data is sent as a JSON string.
        runner.server.push(new JSONObject().put("type", "chat_message").put("id", UUID.randomUUID().toString().replace("-", ""))
                .put("mid", -1).put("from", new JSONObject().put("pin", "waiter_" + ChatScreen.VENDER).put("app", "im.waiter"))
                .put("body", new JSONObject().put("type", "template").put("template", new JSONObject().put("nativeId", "skill_group"))
                        .put("content", "which desk?").put("data", new JSONArray().put(new JSONObject().put("id", "41").put("name", "order desk")
                                .put("ext", new JSONObject().put("secondOperation", "1"))).toString())
                        .put("chatinfo", new JSONObject().put("venderId", ChatScreen.VENDER))).toString());
        runner.waitFor("the desks", 10000, () -> chat.row("order desk") != null);
        View desk = find(chat.row("order desk"), "order desk");
        while (!desk.hasOnClickListeners()) {
            desk = (View) desk.getParent();
        }
        desk.performClick();
        runner.runFor(300);
        DialogFragment window = (DialogFragment) chat.screen.getFragmentManager().findFragmentByTag("");
        // Tapping this desk opens an order window before any desk request is sent.
        assertTrue(window instanceof FragmentOrderOrGoodsBottonWindow);
        // Either of the listed orders shows that the list has loaded.
        runner.waitFor("the orders", 10000, () -> find(window.getView(), "toaster") != null || find(window.getView(), "tea cups") != null);
        pick(window, "tea cups", R.id.tab_item);
        runner.waitFor("the desk asked for", 10000, () -> !runner.received("chat_message", "\"groupId\":\"41\"").isEmpty());
        // The desk request names group 41 and carries the picked order 90002.
        assertTrue(runner.received("chat_message", "\"groupId\":\"41\"").get(0).contains("\"orderId\":\"90002\""));
    }

    /** A robot card (template nativeId with data) from the vender, as the server pushes it. */
    private void pushCard(String nativeId, String content, JSONObject data) throws Exception {
        // Each push gets a fresh id, a UUID without dashes, and comes from waiter_ plus the vender
        // id with app im.waiter; data is put in as a JSON string, not an object.
        JSONObject packet = new JSONObject().put("type", "chat_message").put("id", UUID.randomUUID().toString().replace("-", ""))
                .put("mid", -1).put("timestamp", System.currentTimeMillis())
                .put("from", new JSONObject().put("pin", "waiter_" + ChatScreen.VENDER).put("app", "im.waiter").put("clientType", "pc"))
                .put("body", new JSONObject().put("type", "template").put("template", new JSONObject().put("nativeId", nativeId))
                        .put("content", content).put("data", data.toString())
                        .put("chatinfo", new JSONObject().put("venderId", ChatScreen.VENDER)));
        // The server's push must report 1, so a push that reached no connection fails here.
        assertEquals(1, runner.server.push(packet.toString()));
    }

    @Test
    public void suggestionsWhileTypingAndTheirSwitch() throws Exception {
        chat = ChatScreen.open(runner, "prompt_user");
        EditText input = (EditText) chat.screen.findViewById(R.id.inputBox);
        // Typing deliver asks for suggestions, and exactly one is expected.
        input.setText("deliver");
        ListView suggestions = (ListView) chat.screen.findViewById(R.id.ll_associate_chatting_container);
        runner.waitFor("the suggestions", 10000, () -> suggestions.getAdapter().getCount() == 1);
        // performItemClick with the bound row at position 0 acts as a tap on it.
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
        runner.waitFor("the suggestion answered", 10000, () -> chat.row("echo: when do you deliver") != null);
        // Sending the suggestion empties the list.
        assertEquals(0, suggestions.getAdapter().getCount());

        DialogFragment window = tool(R.id.associateButton);
        assertTrue(window instanceof FragmentAssociateBottomWindow);
        View toggle = window.getView().findViewById(R.id.tb_ics_bottom_dialog_associate);
        // The toggle takes its state when drawn after its animation; Robolectric draws nothing itself.
        toggle.draw(new Canvas(Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888)));
        // Turns the switch off; the gateway must get updateInputPromptSwitch with type 0.
        toggle.performClick();
        runner.waitFor("the switch off", 10000, () -> !gateway("updateInputPromptSwitch").isEmpty());
        assertTrue(gateway("updateInputPromptSwitch").get(0).contains("\"type\":\"0\""));
        assertFalse(chat.screen.mChattingState.isAssociateInputOpen);
        // Counts getInputPrompt calls before typing again; with the switch off, the count must not
        // grow within 500 ms.
        int asked = gateway("getInputPrompt").size();
        input.setText("parcel");
        runner.runFor(500);
        assertEquals(asked, gateway("getInputPrompt").size());

        // A rotation with the window open: the recreated window shows the screen's switch.
        ActivityChattingNew rotated = chat.recreate();
        runner.runFor(300);
        DialogFragment again = (DialogFragment) rotated.getFragmentManager().findFragmentByTag("");
        // The restored window's toggle must match the recreated screen's mChattingState.
        assertEquals(rotated.mChattingState.isAssociateInputOpen,
                ((ToggleButton) again.getView().findViewById(R.id.tb_ics_bottom_dialog_associate)).isOpen());
    }

    @Test
    public void suggestionHighlightsTypedTextWithABracket() throws Exception {
        chat = ChatScreen.open(runner, "bracket_user");
        ((EditText) chat.screen.findViewById(R.id.inputBox)).setText("card (");
        ListView suggestions = (ListView) chat.screen.findViewById(R.id.ll_associate_chatting_container);
        runner.waitFor("the suggestion", 10000, () -> suggestions.getAdapter().getCount() == 1);
        Spanned shown = (Spanned) ((TextView) suggestions.getAdapter().getView(0, null, suggestions)
                .findViewById(R.id.tv_list_item_associateinput_content)).getText();
        assertEquals("can i pay by card (visa)", shown.toString());
        // The first ForegroundColorSpan is the highlight; its start and end mark the typed part.
        ForegroundColorSpan red = shown.getSpans(0, shown.length(), ForegroundColorSpan.class)[0];
        assertEquals("card (", shown.subSequence(shown.getSpanStart(red), shown.getSpanEnd(red)).toString());
    }

    /** Whether the page of the given tab (laid out at tab times the pager's width) shows text. */
    private static boolean tabShows(ViewPager pager, int tab, String text) {
        // Pages are matched by their left edge rather than by child index; on a 400 px wide pager,
        // tab 2's page sits at left 800.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == tab * pager.getWidth() && find(page, text) != null) {
                return true;
            }
        }
        return false;
    }

    private static void pickInTab(ViewPager pager, int tab, String text) {
        // Uses the same page lookup as tabShows, then climbs to the tab_item row and taps it; the
        // test fails if no page of that tab shows the text.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == tab * pager.getWidth() && find(page, text) != null) {
                View row = find(page, text);
                while (row.getId() != R.id.tab_item) {
                    row = (View) row.getParent();
                }
                row.performClick();
                return;
            }
        }
        throw new AssertionError(text + " not in tab " + tab);
    }

    /** Gateway calls of the given function the server got. */
    private List<String> gateway(String functionId) {
        List<String> calls = new ArrayList<>();
        for (String call : runner.server.getGatewayCalls()) {
            // Calls are kept as the function id, a space, then the rest, so the space keeps a
            // shorter name from matching a longer one.
            if (call.startsWith(functionId + " ")) {
                calls.add(call);
            }
        }
        return calls;
    }

    /** Opens the input bar's tools and taps one; returns the window it opened. */
    private DialogFragment tool(int button) throws Exception {
        // toolBtn opens the tool panel that holds the window buttons.
        chat.screen.findViewById(R.id.toolBtn).performClick();
        chat.screen.findViewById(button).performClick();
        // A user's tap comes after the window's opening animations.
        runner.runFor(500);
        // Windows are added with an empty tag, so this finds the one just opened.
        DialogFragment window = (DialogFragment) chat.screen.getFragmentManager().findFragmentByTag("");
        assertNotNull(window);
        return window;
    }

    /** Taps the row (the ancestor with the given id) of the window showing text. */
    private void pick(DialogFragment window, String text, int rowId) {
        View row = find(window.getView(), text);
        // Climbs from the text view to the nearest view, itself included, whose id is rowId.
        while (row.getId() != rowId) {
            row = (View) row.getParent();
        }
        row.performClick();
    }
}
