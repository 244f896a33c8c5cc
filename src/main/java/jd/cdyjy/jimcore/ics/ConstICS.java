package jd.cdyjy.jimcore.ics;

import java.util.regex.Pattern;

/**
 * 常量与运行期共享值.
 */
public class ConstICS {

    /**
     * Host of the group chat gateway functions; App.settingRunEvn sets it per environment.
     */
    public static String GROUP_CHAT_REQUEST_LINGXI_HOST = "";

    /**
     * Host of the join-group function; set with the one above.
     */
    public static String GROUP_CHAT_REQUEST_LINGXI_ADD_GROUP_HOST = "";

    /**
     * Server timestamp of the last auth_result, in ms.
     */
    public static long DOWN_AUTH_SERVER_LOGIN_TIME;

    /**
     * Local time when that auth_result arrived, in ms.
     */
    public static long DOWN_AUTH_CLIENT_LOGIN_TIME;

    /**
     * Local clock minus server clock at login, in ms.
     */
    public static long DOWN_AUTH_SERVER_TIME_OFFSET;

    /**
     * True while the server limits this chat (the input is closed).
     */
    public static boolean isLimitChat = false;

    /**
     * Action of the intent that opens a chat through ActivityShadow (extras "action" and
     * "forceH5"); the manifest declares it in ActivityShadow's intent filter.
     */
    public static final String IM_INTENT_ACTION = "com.jd.lib.icssdk.action.CHAT";

    /**
     * Finds an HTML tag (opening, closing or self-closing), e.g. in "a<br/>b" or "<p>x</p>".
     */
    public static final Pattern PATTERN_HTML = Pattern.compile("</?[a-zA-Z][a-zA-Z0-9]*(\\s[^<>]*)?/?>");
}
