/*
 * Checks two builders of the JSON for the web chat page: the reply to showMessage, and the global
 * parameters, where null arguments must not appear as keys.
 */
package jd.cdyjy.jimcore.ics.bridgejs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The JSON the web chat page receives from the native side. */
@RunWith(RobolectricTestRunner.class)
public class MakeJSJsonUtilsTest {

    @Test
    public void showMessageCarriesStringCodeAndEmptyResult() throws Exception {
        JSONObject json = MakeJSJsonUtils.makeJsShowMessageJson();
        // assertEquals compares objects here, so the code must be the string "200". The integer
        // 200 would fail.
        assertEquals("200", json.get("code"));
        assertEquals("showMessage", json.getString("method"));
        assertEquals(0, json.getJSONArray("result").length());
    }

    @Test
    public void globalParamLeavesNullArgumentsOut() throws Exception {
        JSONObject json = MakeJSJsonUtils.makeJsGlobalParamJson("sdk_item", "im.customer", null, "1001",
                "Shop", "p1", null, null, null, null, "chat", null, null, "u1", "android", null, null, null, null, "aid-1");
        assertEquals("1001", json.getString("venderId"));
        assertEquals("aid-1", json.getString("aid"));
        // The null arguments passed above give no key at all, rather than a key holding null.
        assertFalse(json.has("orderId"));
        assertFalse(json.has("customerAppId"));
    }
}
