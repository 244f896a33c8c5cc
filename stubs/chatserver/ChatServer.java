/*
 * Stands in for the chat server, which can't be had: the TCP access point the messaging core logs
 * in to (one UTF-8 JSON packet per line, as NetCoreConnection frames them) and the HTTP side, whose
 * tracker tells the core which TCP host to use. Plain Java on 127.0.0.1 only, run in-process by a
 * test or an example; every answer is built from the request it answers.
 *
 * TCP (one thread per connection), dispatched on "type":
 *   auth              -> auth_result: same id, aid (the one sent, or a new one), to.pin = the pin
 *                        sent (from.pin), body.deviceStatus 1
 *   client_heartbeat  -> the same packet echoed
 *   chat_message / jimi_message without gid
 *                     -> ack (body.type = the sent type), chat_message_result (code 1, venderId =
 *                        body.chatinfo.venderId), then a pushed reply of the same type
 *                        "echo: <content>" with a fresh id, mid > 0 and from set (to a cfg.welcome
 *                        config message: "vender <venderId> welcomes you"), then msg_read_ack
 *                        (body.id = the sent id: the waiter read it). A text about "coupon" gets the
 *                        robot's coupon card (template jimi_coupon) with the vender's coupons, one
 *                        about "my order" the robot's order list card (order_jimi_list), one naming
 *                        a topic of the robot's templates a template message (tid, tversion)
 *   chat_message with gid -> ack with gid and mid > 0 (a group send that arrived); the message
 *                        is kept and echoed to the group's other members (GroupChats)
 *   pull, group_get   -> pull_result, group_get_result from the group's state (GroupChats)
 *   get_chat_info     -> get_chat_info with the request id, body.code "213001", body.sessionType
 *                        "1" (the client's EnumSessionType.CHAT; setSessionType changes it),
 *                        cache.vender {id, appId} from the request body, type 1 for vender "1" (the
 *                        platform's own service), else 2 (a shop)
 *   pull_msg_read     -> pull_msg_read_result, body.ids [] (nothing left unread)
 *   revoke_message    -> ack (body.type revoke_message, body.uuid = the revoked id)
 *   del_message       -> ack (body.type del_message)
 *   del_session       -> ack (body.type del_session); the conversation body.sessionId is forgotten
 *   chat_evaluate     -> chat_evaluate, body {venderId, code "1", msg naming the score}
 *   event_message     -> ack (body.type event_message); a cfg.quickEntry one also the robot's quick
 *                        entries (event_message, action cfg.quickEntry, data = their JSON text)
 *   anything else     -> no answer
 * Every line received is recorded (getReceived()); push(json) sends a packet to the connected
 * clients (e.g. failure or server_msg for kick-out tests); after ignore(type) packets of that type
 * are recorded but get no answer (a lost heartbeat, a message the server never confirms).
 * The server keeps each user's conversations: per vender the last reply it pushed and the whole
 * history (what the user sent, but config messages, and the replies), per group the groups the
 * user wrote to; the session-log and history gateway functions answer from them. Small tables
 * hold what a real server would: the shop's catalog, the orders of a user, the vender's coupons,
 * frequent questions and the robot's quick entries.
 *
 * HTTP: com.sun.net.httpserver on 127.0.0.1, routed by exact path (addRoute). TRACKER_PATH answers
 * {"code":1,"tcp":[{"ip":"127.0.0.1","port":<tcp port>,"ssl":0}]}. GATEWAY_PATH (POST, query
 * functionId, form field body = JSON) answers
 *   getChatSessionLog       {"code":"0","subCode":"0","chatSessions":[{venderId, venderName,
 *                           venderNameNew, venderImageUrl, avatar, appId, groupId, pid, label,
 *                           time, message}]} for body.pin, message being the reply's body (with
 *                           from) as JSON text
 *   getGroupChatSessionLog  {"code":"0","res":"[{gid, groupName, groupAvatar, lastMid, lastMsg}]"}
 *   getVenderSession        {"code":"0","subCode":"0","data":{venderId, venderName, venderNameNew,
 *                           venderImageUrl, avatar, type, label}} of body.venderId (type "3" official
 *                           for vender "1", the platform's own service, else "1" a shop)
 *   getChatInfo             {"code":"0","isRedirect":false,"result":{chatId, venderId, venderAppId, ...},
 *                           "head":{"success":true},"body":<get_chat_info body>} of body.venderId
 *   the native chat screen's other functions (nativeChat below)
 *   the group functions     answered by GroupChats (members, settings, hot points, sign-in, ...)
 *                           for the user of the login cookie "pin"
 *   any other function      {"code":"0","result":{}}
 * UPLOAD_PATH of Files: the picture upload, and the files it stored (files()).
 * Every gateway call is recorded (getGatewayCalls()). SERVICE_PATH (request.do, GET, ptype) is the
 * order and product service (service below). Any other path answers {"code":"0","result":{}}. Point the SDK's HTTP at it with the JVM property
 * icssdk.server=getHttpAddress(); the original host of a request is in the X-Original-Host header.
 * The web-page chat's history (SMART_QUERY_PATH) and template (TEMPLATE_PATH) requests are answered
 * by addWebChatRoutes below.
 */
package chatserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public class ChatServer implements Closeable {

    /** Path of the tracker; HttpType.TRACKER_HOST must end in it. */
    public static final String TRACKER_PATH = "/tracker";
    /** Path of the gateway (client.action?functionId=...). */
    public static final String GATEWAY_PATH = "/client.action";
    /** body.code of a get_chat_info answer that opens the session. */
    public static final String CHAT_INFO_OK = "213001";

    private static final String SERVER_PIN = "@im";
    private static final String CUSTOMER_APP = "im.customer";

    private final Map<String, HttpHandler> mRoutes = new ConcurrentHashMap<String, HttpHandler>();
    private final List<String> mReceived = new CopyOnWriteArrayList<String>();
    private final List<String> mGatewayCalls = new CopyOnWriteArrayList<String>();
    private final List<Session> mSessions = new CopyOnWriteArrayList<Session>();
    private final AtomicLong mMid = new AtomicLong(1);
    private final AtomicLong mSid = new AtomicLong(1);
    /** Last packet stamp: stamps rise with every packet, as mids do, even within one millisecond. */
    private final AtomicLong mLastStamp = new AtomicLong();
    private final Set<String> mIgnored = ConcurrentHashMap.newKeySet();
    /** pin -> venderId -> chatSessions item; pin -> gid -> group item (insertion order). */
    private final Map<String, Map<String, JsonObject>> mChats = new ConcurrentHashMap<String, Map<String, JsonObject>>();
    private final Map<String, Map<String, JsonObject>> mGroups = new ConcurrentHashMap<String, Map<String, JsonObject>>();

    private final Files mFiles = new Files(this);
    private final GroupChats mGroupChats = new GroupChats();

    private volatile String mSessionType = "1";
    private ServerSocket mServerSocket;
    private HttpServer mHttpServer;
    private ExecutorService mThreads;
    private volatile boolean mClosed;

    public ChatServer() {
        mRoutes.put(Files.UPLOAD_PATH, mFiles);
        addServiceRoute();
        addWebChatRoutes();
        mRoutes.put(TRACKER_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                readBody(exchange);
                JsonObject host = new JsonObject();
                host.addProperty("ip", "127.0.0.1");
                host.addProperty("port", getTcpPort());
                host.addProperty("ssl", 0);
                JsonArray tcp = new JsonArray();
                tcp.add(host);
                JsonObject answer = new JsonObject();
                answer.addProperty("code", 1);
                answer.add("tcp", tcp);
                respondJson(exchange, 200, answer.toString());
            }
        });
        mRoutes.put(GATEWAY_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String form = new String(readBody(exchange), StandardCharsets.UTF_8);
                String functionId = queryParams(exchange).get("functionId");
                JsonObject body = null;
                try {
                    body = JsonParser.parseString(orElse(parseForm(form).get("body"), "{}")).getAsJsonObject();
                } catch (RuntimeException ignored) {
                }
                String pin = str(body, "pin");
                mGatewayCalls.add(functionId + " " + (body == null ? "{}" : body.toString()));
                JsonObject answer = new JsonObject();
                answer.addProperty("code", "0");
                if ("getChatSessionLog".equals(functionId)) {
                    answer.addProperty("subCode", "0");
                    answer.add("chatSessions", items(mChats, pin));
                } else if ("getGroupChatSessionLog".equals(functionId)) {
                    answer.addProperty("res", items(mGroups, pin).toString());
                } else if ("getVenderSession".equals(functionId)) {
                    answer.addProperty("subCode", "0");
                    answer.add("data", venderSession(str(body, "venderId")));
                } else if (nativeChat(functionId, body, answer)) {
                    // answered by the native chat screen's functions below
                } else if (body != null && (answer = mGroupChats.gateway(functionId, body, loginPin(exchange))) != null) {
                    // a group function (GroupChats)
                } else {
                    answer = new JsonObject();
                    answer.addProperty("code", "0");
                    answer.add("result", new JsonObject());
                }
                respondJson(exchange, 200, answer.toString());
            }
        });
    }

    /** The vender's session info, as getVenderSession answers it. */
    private static JsonObject venderSession(String venderId) {
        JsonObject data = new JsonObject();
        data.addProperty("venderId", venderId);
        data.addProperty("venderName", "vender " + venderId);
        data.addProperty("venderNameNew", "vender " + venderId);
        data.addProperty("venderImageUrl", "");
        data.addProperty("avatar", "");
        data.addProperty("type", "1".equals(venderId) ? "3" : "1");
        data.addProperty("label", "");
        return data;
    }

    /**
     * getChatInfo for the vender asked for (body.venderId), its app im.waiter, as both chat screens
     * read it: result {chatId, venderId, venderAppId, venderName, pid, avatars} (native screen),
     * head {success} and a get_chat_info body (web-page screen).
     */
    private void webChatInfo(JsonObject answer, JsonObject req) {
        String venderId = str(req, "venderId");
        boolean known = venderId != null && !venderId.isEmpty();
        JsonObject result = new JsonObject();
        result.addProperty("chatId", known ? "chat-" + venderId : "");
        result.addProperty("venderId", venderId);
        result.addProperty("venderAppId", "im.waiter");
        result.addProperty("venderName", "vender " + venderId);
        result.addProperty("pid", orElse(str(req, "pid"), ""));
        result.addProperty("userAvatar", "");
        result.addProperty("venderAvatar", "");
        result.addProperty("jimiAvatar", "");
        answer.addProperty("isRedirect", false);
        answer.add("result", result);
        JsonObject head = new JsonObject();
        head.addProperty("success", known);
        head.addProperty("result", known ? "ok" : "no venderId");
        JsonObject vender = new JsonObject();
        vender.addProperty("id", venderId);
        vender.addProperty("name", "vender " + venderId);
        vender.addProperty("appId", "im.waiter");
        vender.addProperty("type", 1);
        JsonObject waiter = new JsonObject();
        waiter.addProperty("name", "waiter_" + venderId);
        JsonObject cache = new JsonObject();
        cache.add("vender", vender);
        cache.add("waiter", waiter);
        JsonObject body = new JsonObject();
        body.addProperty("code", CHAT_INFO_OK);
        body.addProperty("sessionType", mSessionType);
        body.addProperty("sid", "sid-" + mSid.getAndIncrement());
        body.addProperty("sessionFirst", "1");
        body.addProperty("userType", "1");
        body.addProperty("userClass", "0");
        body.addProperty("venderNameNew", "vender " + venderId);
        body.add("cache", cache);
        answer.add("head", head);
        answer.add("body", body);
    }

    /** Path of the order and product service (request.do?ptype=...). */
    public static final String SERVICE_PATH = "/request.do";

    private void addServiceRoute() {
        mRoutes.put(SERVICE_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                readBody(exchange);
                Map<String, String> q = queryParams(exchange);
                // The client names the parameter "ptype " (with a space).
                String ptype = orElse(q.get("ptype "), q.get("ptype"));
                respondJson(exchange, 200, service(ptype, q).toString());
            }
        });
    }

    /** The shop's catalog: pid, name, price. */
    private static final String[][] PRODUCTS = {
            {"100001", "blue kettle", "59.00"}, {"100002", "tea cups", "39.90"}, {"100003", "toaster", "129.00"}};
    /** The vender's frequent questions, offered as input suggestions. */
    private static final String[] QUESTIONS = {"where is my parcel", "how do i return an item", "when do you deliver", "can i pay by card (visa)"};
    /** Coupons the vender gives: encryptedKey, roleId, discount, quota. */
    private static final String[][] COUPONS = {
            {"k5", "r5", "5", "50"}, {"k10", "r10", "10", "99"}, {"k20", "r20", "20", "199"}, {"k50", "r50", "50", "499"}};
    /** The robot's quick entries: type, text, value. */
    private static final String[][] QUICK_ENTRIES = {
            {"message", "track my parcel", "where is my parcel"}, {"link", "returns", "http://help.store.example/returns"}};
    /** Whether input suggestions are on (updateInputPromptSwitch). */
    private volatile boolean mPromptSwitch = true;

    /** Orders every user of the stand-in has: orderId, status, orderStatus2, time, pids. */
    private static final String[][] ORDERS = {
            {"90001", "delivered", "5", "2024-05-01 10:00:00", "100001"},
            {"90002", "cancelled", "4", "2024-04-20 18:30:00", "100002", "100003"}};

    private static JsonObject product(String pid) {
        for (String[] p : PRODUCTS) {
            if (p[0].equals(pid)) {
                JsonObject o = new JsonObject();
                o.addProperty("pid", p[0]);
                o.addProperty("name", p[1]);
                o.addProperty("price", p[2]);
                o.addProperty("imgurl", "");
                o.addProperty("url", "http://item.store.example/" + p[0] + ".html");
                return o;
            }
        }
        return null;
    }

    private static JsonObject order(String[] row, String pin) {
        JsonObject o = new JsonObject();
        o.addProperty("orderId", row[0]);
        o.addProperty("status", row[1]);
        o.addProperty("orderStatus2", row[2]);
        o.addProperty("time", row[3]);
        o.addProperty("pin", pin);
        JsonArray products = new JsonArray();
        double sum = 0;
        for (int i = 4; i < row.length; i++) {
            JsonObject p = product(row[i]);
            JsonObject item = new JsonObject();
            item.addProperty("pid", row[i]);
            item.addProperty("name", p.get("name").getAsString());
            item.addProperty("num", "1");
            item.addProperty("imageUrl", "");
            item.addProperty("url", p.get("url").getAsString());
            products.add(item);
            sum += Double.parseDouble(p.get("price").getAsString());
        }
        o.addProperty("orderPrice", String.format(java.util.Locale.US, "%.2f", sum));
        o.addProperty("name", products.get(0).getAsJsonObject().get("name").getAsString());
        o.add("products", products);
        return o;
    }

    /**
     * request.do answers: order.getOrderByPage {result:[orders]} and product.browseProducts
     * {result:[products]} (page 0 and 1 are the first page, 15 a page; both lists fit in it),
     * product.getProduct2 {product} of pid, order.getOrderDetail {orderDetail{orderBrief}} of
     * orderId; {} for an unknown product, order or ptype.
     */
    private static JsonObject service(String ptype, Map<String, String> q) {
        JsonObject answer = new JsonObject();
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(orElse(q.get("page"), "1")));
        } catch (NumberFormatException ignored) {
        }
        JsonArray result = new JsonArray();
        if ("order.getOrderByPage".equals(ptype)) {
            for (int i = 0; page == 1 && i < ORDERS.length; i++) {
                result.add(order(ORDERS[i], q.get("pin")));
            }
            answer.add("result", result);
        } else if ("product.browseProducts".equals(ptype)) {
            for (int i = 0; page == 1 && i < PRODUCTS.length; i++) {
                result.add(product(PRODUCTS[i][0]));
            }
            answer.add("result", result);
        } else if ("product.getProduct2".equals(ptype) && product(q.get("pid")) != null) {
            answer.add("product", product(q.get("pid")));
        } else if ("order.getOrderDetail".equals(ptype)) {
            for (String[] row : ORDERS) {
                if (row[0].equals(q.get("orderId"))) {
                    JsonObject detail = new JsonObject();
                    detail.add("orderBrief", order(row, q.get("pin")));
                    answer.add("orderDetail", detail);
                }
            }
        }
        return answer;
    }

    private static JsonArray items(Map<String, Map<String, JsonObject>> log, String pin) {
        JsonArray items = new JsonArray();
        Map<String, JsonObject> byId = pin == null ? null : log.get(pin);
        if (byId != null) {
            synchronized (byId) {
                for (JsonObject item : byId.values()) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    private void remember(Map<String, Map<String, JsonObject>> log, String pin, String id, JsonObject item) {
        if (pin == null || id == null) {
            return;
        }
        Map<String, JsonObject> byId = log.get(pin);
        if (byId == null) {
            log.putIfAbsent(pin, new LinkedHashMap<String, JsonObject>());
            byId = log.get(pin);
        }
        synchronized (byId) {
            byId.remove(id);
            byId.put(id, item);
        }
    }

    /** Starts both sides on free ports. */
    public ChatServer start() throws IOException {
        return start(0, 0);
    }

    /** Starts both sides; a port of 0 means any free port. */
    public synchronized ChatServer start(int tcpPort, int httpPort) throws IOException {
        if (mServerSocket != null) {
            throw new IllegalStateException("already started");
        }
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        mThreads = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "ChatServer");
                t.setDaemon(true);
                return t;
            }
        });
        mServerSocket = new ServerSocket(tcpPort, 50, loopback);
        mHttpServer = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        mHttpServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                HttpHandler route = mRoutes.get(exchange.getRequestURI().getPath());
                try {
                    if (route != null) {
                        route.handle(exchange);
                    } else {
                        readBody(exchange);
                        respondJson(exchange, 200, "{\"code\":\"0\",\"result\":{}}");
                    }
                } finally {
                    exchange.close();
                }
            }
        });
        mHttpServer.setExecutor(mThreads);
        mHttpServer.start();
        mThreads.execute(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        });
        return this;
    }

    public int getTcpPort() {
        return mServerSocket == null ? -1 : mServerSocket.getLocalPort();
    }

    public int getHttpPort() {
        return mHttpServer == null ? -1 : mHttpServer.getAddress().getPort();
    }

    /** "127.0.0.1:PORT" of the HTTP side, the value for the icssdk.server property. */
    public String getHttpAddress() {
        return "127.0.0.1:" + getHttpPort();
    }

    /** Answers requests whose path is exactly the given one (replaces an earlier route). */
    public void addRoute(String path, HttpHandler handler) {
        mRoutes.put(path, handler);
    }

    /** Uploaded files and the files the server holds. */
    public Files files() {
        return mFiles;
    }

    /** From now on packets of this type are recorded but not answered. */
    public void ignore(String type) {
        mIgnored.add(type);
    }

    /** body.sessionType of get_chat_info answers: "1" (human agent, the default) or "2" (robot). */
    public void setSessionType(String sessionType) {
        mSessionType = sessionType;
    }

    /** Every gateway call so far, in order: "functionId body-JSON". */
    public List<String> getGatewayCalls() {
        return new ArrayList<String>(mGatewayCalls);
    }

    /** Every TCP line received so far, in order. */
    public List<String> getReceived() {
        return new ArrayList<String>(mReceived);
    }

    /** Sends a packet (one JSON object) to every connected client; returns how many got it. */
    public int push(String packetJson) {
        int count = 0;
        for (Session s : mSessions) {
            if (s.send(packetJson)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public synchronized void close() {
        mClosed = true;
        for (Session s : mSessions) {
            s.close();
        }
        if (mServerSocket != null) {
            try {
                mServerSocket.close();
            } catch (IOException ignored) {
            }
        }
        if (mHttpServer != null) {
            mHttpServer.stop(0);
        }
        if (mThreads != null) {
            mThreads.shutdownNow();
        }
    }

    /**
     * The stamp of a packet the server sends: its clock in ms, but always after the last stamp, so
     * two messages of one millisecond (e.g. a group's, which members order by time) keep their order.
     */
    private long stamp() {
        while (true) {
            long last = mLastStamp.get();
            long next = Math.max(last + 1, System.currentTimeMillis());
            if (mLastStamp.compareAndSet(last, next)) {
                return next;
            }
        }
    }

    // ---------------------------------------------------------------- HTTP helpers for routes

    /** Writes a JSON answer with the given status. */
    public static void respondJson(HttpExchange exchange, int status, String json) throws IOException {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    /** The whole request body (chunked bodies are already decoded by the HTTP server). */
    public static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Query parameters of the request URI (a repeated name keeps its last value). */
    public static Map<String, String> queryParams(HttpExchange exchange) {
        return parseForm(exchange.getRequestURI().getRawQuery());
    }

    /** Parses name=value&amp;... (URL-encoded, as in a query or a form body). */
    public static Map<String, String> parseForm(String form) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IOException e) {
                params.put(name, value);
            }
        }
        return params;
    }

    /** The host app's logged-in user of a gateway call (its login cookie "pin"), or null. */
    static String loginPin(HttpExchange exchange) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && "pin".equals(pair[0])) {
                    return parseForm("pin=" + pair[1]).get("pin");
                }
            }
        }
        return null;
    }

    /** The host the request was meant for (X-Original-Host), or null. */
    public static String originalHost(HttpExchange exchange) {
        return exchange.getRequestHeaders().getFirst("X-Original-Host");
    }

    // ---------------------------------------------------------------- TCP

    private void acceptLoop() {
        while (!mClosed) {
            final Socket socket;
            try {
                socket = mServerSocket.accept();
            } catch (IOException e) {
                return;
            }
            final Session session;
            try {
                session = new Session(socket);
            } catch (IOException e) {
                closeQuietly(socket);
                continue;
            }
            mSessions.add(session);
            mThreads.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        session.readLoop();
                    } finally {
                        session.close();
                        mSessions.remove(session);
                    }
                }
            });
        }
    }

    /** One client connection. */
    private final class Session {
        private final Socket mSocket;
        private final OutputStream mOut;
        private String mPin;

        Session(Socket socket) throws IOException {
            mSocket = socket;
            mOut = socket.getOutputStream();
        }

        void readLoop() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    line = line.replace("\u0000", "").trim();
                    if (line.isEmpty()) {
                        continue;
                    }
                    mReceived.add(line);
                    JsonObject packet;
                    try {
                        packet = JsonParser.parseString(line).getAsJsonObject();
                    } catch (RuntimeException e) {
                        continue;
                    }
                    if (!mIgnored.contains(orElse(str(packet, "type"), ""))) {
                        answer(packet, line);
                    }
                }
            } catch (IOException ignored) {
                // The client went away.
            }
        }

        synchronized boolean send(String json) {
            try {
                mOut.write((json + "\n").getBytes(StandardCharsets.UTF_8));
                mOut.flush();
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        void close() {
            closeQuietly(mSocket);
        }

        private void answer(JsonObject req, String line) {
            String type = str(req, "type");
            if ("auth".equals(type)) {
                onAuth(req);
            } else if ("client_heartbeat".equals(type)) {
                send(line);
            } else if ("chat_message".equals(type) || "jimi_message".equals(type)) {
                onChatMessage(req, type);
            } else if ("get_chat_info".equals(type)) {
                onGetChatInfo(req);
            } else if ("pull_msg_read".equals(type)) {
                onPullMsgRead(req);
            } else if ("revoke_message".equals(type)) {
                JsonObject body = new JsonObject();
                body.addProperty("type", "revoke_message");
                body.addProperty("uuid", str(obj(req, "body"), "uuid"));
                send(ack(req, body, -1).toString());
            } else if ("event_message".equals(type)) {
                onEvent(req);
            } else if ("chat_evaluate".equals(type)) {
                onEvaluate(req);
            } else if ("del_message".equals(type)) {
                JsonObject body = new JsonObject();
                body.addProperty("type", "del_message");
                send(ack(req, body, -1).toString());
            } else if ("pull".equals(type)) {
                send(mGroupChats.pull(req, mPin).toString());
            } else if ("group_get".equals(type)) {
                send(mGroupChats.groupGet(req, mPin).toString());
            } else if ("del_session".equals(type)) {
                onDelSession(req);
            }
        }

        private void onAuth(JsonObject req) {
            JsonObject from = obj(req, "from");
            String pin = str(from, "pin");
            if (pin == null || pin.isEmpty()) {
                pin = str(req, "pin");
            }
            if (pin == null || pin.isEmpty()) {
                JsonObject body = new JsonObject();
                body.addProperty("code", "1");
                body.addProperty("msg", "auth without a pin");
                body.addProperty("type", "auth");
                JsonObject failure = envelope("failure", str(req, "id"), -1);
                failure.add("body", body);
                send(failure.toString());
                return;
            }
            mPin = pin;
            String aid = str(req, "aid");
            if (aid == null || aid.isEmpty()) {
                aid = "aid-" + newId();
            }
            JsonObject to = new JsonObject();
            to.addProperty("pin", pin);
            to.addProperty("app", orElse(str(from, "app"), CUSTOMER_APP));
            if (str(from, "clientType") != null) {
                to.addProperty("clientType", str(from, "clientType"));
            }
            JsonObject body = new JsonObject();
            body.addProperty("deviceStatus", 1);
            JsonObject result = envelope("auth_result", str(req, "id"), -1);
            result.addProperty("aid", aid);
            result.add("to", to);
            result.add("body", body);
            send(result.toString());
        }

        private void onChatMessage(JsonObject req, String type) {
            String id = str(req, "id");
            String gid = str(req, "gid");
            if (gid != null && !gid.isEmpty()) {
                JsonObject body = new JsonObject();
                body.addProperty("type", type);
                long mid = mMid.getAndIncrement();
                JsonObject ack = ack(req, body, mid);
                ack.addProperty("gid", gid);
                send(ack.toString());
                JsonObject group = new JsonObject();
                group.addProperty("gid", gid);
                group.addProperty("groupName", "group " + gid);
                group.addProperty("groupAvatar", "");
                group.addProperty("lastMid", String.valueOf(mid));
                group.addProperty("lastMsg", orElse(str(obj(req, "body"), "content"), ""));
                remember(mGroups, orElse(str(obj(req, "from"), "pin"), mPin), gid, group);
                String echo = mGroupChats.store(req, mPin, mid, ack.get("timestamp").getAsLong()).toString();
                for (String member : mGroupChats.othersOf(gid, mPin)) {
                    for (Session s : mSessions) {
                        if (member.equals(s.mPin)) {
                            s.send(echo);
                        }
                    }
                }
                return;
            }
            JsonObject reqBody = obj(req, "body");
            String venderId = str(chatinfo(reqBody), "venderId");

            JsonObject ackBody = new JsonObject();
            ackBody.addProperty("type", type);
            send(ack(req, ackBody, -1).toString());

            JsonObject resultBody = new JsonObject();
            resultBody.addProperty("code", 1);
            resultBody.addProperty("venderId", venderId);
            resultBody.addProperty("msg", "");
            JsonObject result = envelope("chat_message_result", id, -1);
            result.addProperty("upid", id);
            result.add("body", resultBody);
            send(result.toString());

            JsonObject reqFrom = obj(req, "from");
            JsonObject reqTo = obj(req, "to");
            String venderApp = orElse(str(reqTo, "app"), "im.waiter");
            String waiter = orElse(str(reqTo, "pin"), "waiter_" + venderId);
            JsonObject from = new JsonObject();
            from.addProperty("pin", waiter);
            from.addProperty("app", venderApp);
            from.addProperty("clientType", "pc");
            JsonObject to = new JsonObject();
            to.addProperty("pin", orElse(str(reqFrom, "pin"), mPin));
            to.addProperty("app", orElse(str(reqFrom, "app"), CUSTOMER_APP));
            JsonObject replyChatinfo = new JsonObject();
            replyChatinfo.addProperty("venderId", venderId);
            JsonObject replyBody = new JsonObject();
            replyBody.addProperty("type", "text");
            boolean welcome = "cfg.welcome".equals(str(obj(reqBody, "action"), "code"));
            replyBody.addProperty("content", welcome ? "vender " + venderId + " welcomes you"
                    : "echo: " + orElse(str(reqBody, "content"), ""));
            if (!welcome && orElse(str(reqBody, "content"), "").contains("my order")) {
                // Asked about an order: the robot's card asking which order (the client lists them).
                JsonObject tplData = new JsonObject();
                tplData.addProperty("message", "which order?");
                JsonObject data = new JsonObject();
                data.add("tplData", tplData);
                JsonObject template = new JsonObject();
                template.addProperty("nativeId", "order_jimi_list");
                replyBody.addProperty("type", "template");
                replyBody.add("template", template);
                replyBody.addProperty("content", "which order?");
                replyBody.addProperty("data", data.toString());
            } else if (!welcome && orElse(str(reqBody, "content"), "").contains("coupon")) {
                // Asked about coupons: the robot's coupon card with the vender's coupons.
                JsonArray coupons = new JsonArray();
                for (String[] c : COUPONS) {
                    JsonObject coupon = new JsonObject();
                    coupon.addProperty("encryptedKey", c[0]);
                    coupon.addProperty("roleId", c[1]);
                    coupon.addProperty("discount", c[2]);
                    coupon.addProperty("quota", c[3]);
                    coupon.addProperty("couponType", "shop");
                    coupon.addProperty("desc1", c[2] + " off " + c[3]);
                    coupon.addProperty("receiveStatus", "0");
                    coupons.add(coupon);
                }
                JsonObject tplData = new JsonObject();
                tplData.add("data", coupons);
                JsonObject data = new JsonObject();
                data.add("tplData", tplData);
                JsonObject template = new JsonObject();
                template.addProperty("nativeId", "jimi_coupon");
                replyBody.addProperty("type", "template");
                replyBody.add("template", template);
                replyBody.addProperty("content", "coupons of vender " + venderId);
                replyBody.addProperty("data", data.toString());
            } else if (!welcome && robotTemplate(str(reqBody, "content")) != null) {
                // Asked about a topic of the robot's templates: a template message naming it.
                String[] t = robotTemplate(str(reqBody, "content"));
                replyBody.addProperty("type", "template");
                replyBody.addProperty("tid", t[0]);
                replyBody.addProperty("tversion", t[1]);
                replyBody.addProperty("content", t[2]);
            }
            replyBody.add("chatinfo", replyChatinfo);
            JsonObject reply = envelope(type, newId(), mMid.getAndIncrement());
            reply.add("from", from);
            reply.add("to", to);
            reply.add("body", replyBody);
            send(reply.toString());
            // The waiter answered, so it read the message: the client shows it read.
            JsonObject readBody = new JsonObject();
            readBody.addProperty("id", id);
            JsonObject read = envelope("msg_read_ack", newId(), -1);
            read.add("body", readBody);
            send(read.toString());

            String userPin = orElse(str(reqFrom, "pin"), mPin);
            if (!welcome) {
                history(userPin, venderId).add(req);
            }
            history(userPin, venderId).add(reply);

            JsonObject message = replyBody.deepCopy();
            message.add("from", from);
            JsonObject reqChatinfo = chatinfo(reqBody);
            JsonObject session = new JsonObject();
            session.addProperty("venderId", venderId);
            session.addProperty("venderName", "vender " + venderId);
            session.addProperty("venderNameNew", "vender " + venderId);
            session.addProperty("venderImageUrl", "");
            session.addProperty("avatar", "");
            session.addProperty("appId", venderApp);
            session.addProperty("groupId", orElse(str(reqChatinfo, "groupId"), ""));
            session.addProperty("pid", orElse(str(reqChatinfo, "pid"), ""));
            session.addProperty("label", "");
            session.addProperty("time", reply.get("timestamp").getAsLong());
            session.addProperty("message", message.toString());
            remember(mChats, orElse(str(reqFrom, "pin"), mPin), venderId, session);
        }

        private void onGetChatInfo(JsonObject req) {
            JsonObject reqBody = obj(req, "body");
            String venderId = str(reqBody, "venderId");
            String appId = orElse(str(reqBody, "appId"), orElse(str(reqBody, "venderAppId"), "im.waiter"));
            JsonObject vender = new JsonObject();
            vender.addProperty("id", venderId);
            vender.addProperty("name", "vender " + venderId);
            vender.addProperty("appId", appId);
            // Type 1: the platform's own service (vender "1"); 2: a shop.
            vender.addProperty("type", "1".equals(venderId) ? 1 : 2);
            JsonObject waiter = new JsonObject();
            waiter.addProperty("name", "waiter_" + venderId);
            JsonObject cache = new JsonObject();
            cache.add("vender", vender);
            cache.add("waiter", waiter);
            JsonObject body = new JsonObject();
            body.addProperty("code", CHAT_INFO_OK);
            body.addProperty("sessionType", mSessionType);
            body.addProperty("sid", "sid-" + mSid.getAndIncrement());
            body.addProperty("sessionFirst", "1");
            body.addProperty("userType", "1");
            body.addProperty("userClass", "0");
            body.addProperty("choseChatSubject", 0);
            body.addProperty("venderNameNew", "vender " + venderId);
            body.add("cache", cache);
            JsonObject answer = envelope("get_chat_info", str(req, "id"), -1);
            answer.add("body", body);
            send(answer.toString());
        }

        /**
         * An event: ack; a cfg.quickEntry config event (the robot's quick entries asked for) also
         * gets the robot's entries as an event_message, data = their JSON text.
         */
        private void onEvent(JsonObject req) {
            JsonObject ackBody = new JsonObject();
            ackBody.addProperty("type", "event_message");
            send(ack(req, ackBody, -1).toString());
            JsonObject reqBody = obj(req, "body");
            if (!"cfg.quickEntry".equals(str(obj(reqBody, "action"), "code"))) {
                return;
            }
            JsonArray entries = new JsonArray();
            for (String[] e : QUICK_ENTRIES) {
                JsonObject entry = new JsonObject();
                entry.addProperty("type", e[0]);
                entry.addProperty("text", e[1]);
                entry.addProperty("value", e[2]);
                entries.add(entry);
            }
            JsonObject entryBody = new JsonObject();
            entryBody.add("entrys", entries);
            JsonObject header = new JsonObject();
            header.addProperty("code", "0");
            JsonObject data = new JsonObject();
            data.add("header", header);
            data.add("body", entryBody);
            JsonObject action = new JsonObject();
            action.addProperty("code", "cfg.quickEntry");
            JsonObject chatinfo = new JsonObject();
            chatinfo.addProperty("venderId", str(chatinfo(reqBody), "venderId"));
            JsonObject body = new JsonObject();
            body.addProperty("type", "config");
            body.add("action", action);
            body.addProperty("data", data.toString());
            body.add("chatinfo", chatinfo);
            JsonObject event = envelope("event_message", newId(), -1);
            event.add("body", body);
            send(event.toString());
        }

        /** A rating of the session: chat_evaluate back, code "1" (taken) for the rated vender. */
        private void onEvaluate(JsonObject req) {
            JsonObject body = new JsonObject();
            body.addProperty("venderId", str(obj(req, "body"), "venderId"));
            body.addProperty("code", "1");
            body.addProperty("msg", "rated " + str(obj(req, "body"), "score") + "/100");
            JsonObject answer = envelope("chat_evaluate", newId(), -1);
            answer.add("body", body);
            send(answer.toString());
        }

        private void onPullMsgRead(JsonObject req) {
            JsonObject body = new JsonObject();
            body.add("ids", new JsonArray());
            String venderId = str(chatinfo(obj(req, "body")), "venderId");
            if (venderId != null) {
                JsonObject chatinfo = new JsonObject();
                chatinfo.addProperty("venderId", venderId);
                body.add("chatinfo", chatinfo);
            }
            JsonObject answer = envelope("pull_msg_read_result", str(req, "id"), -1);
            answer.add("body", body);
            send(answer.toString());
        }

        /** del_session: forgets the conversation body.sessionId ("pin:app:venderId"), acks it. */
        private void onDelSession(JsonObject req) {
            String sessionId = orElse(str(obj(req, "body"), "sessionId"), "");
            String[] parts = sessionId.split(":");
            Map<String, JsonObject> byVender = parts.length == 3 ? mChats.get(parts[0]) : null;
            if (byVender != null) {
                synchronized (byVender) {
                    byVender.remove(parts[2]);
                }
            }
            JsonObject body = new JsonObject();
            body.addProperty("type", "del_session");
            body.addProperty("sessionId", sessionId);
            send(ack(req, body, -1).toString());
        }

        private JsonObject ack(JsonObject req, JsonObject body, long mid) {
            JsonObject ack = envelope("ack", str(req, "id"), mid);
            ack.add("body", body);
            return ack;
        }

        /** type, id, timestamp, mid and the server as sender. */
        private JsonObject envelope(String type, String id, long mid) {
            JsonObject from = new JsonObject();
            from.addProperty("pin", SERVER_PIN);
            from.addProperty("app", CUSTOMER_APP);
            JsonObject p = new JsonObject();
            p.addProperty("type", type);
            p.addProperty("id", id);
            p.addProperty("timestamp", stamp());
            p.addProperty("mid", mid);
            p.add("from", from);
            return p;
        }
    }

    // ---------------------------------------------------------------- native chat screen

    /** pin -> venderId -> packets of that conversation, oldest first (what the user sent and the replies). */
    private final Map<String, Map<String, List<JsonObject>>> mHistory = new ConcurrentHashMap<String, Map<String, List<JsonObject>>>();

    private List<JsonObject> history(String pin, String venderId) {
        Map<String, List<JsonObject>> byVender = mHistory.get(orElse(pin, ""));
        if (byVender == null) {
            mHistory.putIfAbsent(orElse(pin, ""), new ConcurrentHashMap<String, List<JsonObject>>());
            byVender = mHistory.get(orElse(pin, ""));
        }
        List<JsonObject> log = byVender.get(orElse(venderId, ""));
        if (log == null) {
            byVender.putIfAbsent(orElse(venderId, ""), new CopyOnWriteArrayList<JsonObject>());
            log = byVender.get(orElse(venderId, ""));
        }
        return log;
    }

    /** Up to pageSize packets of log older than its index end, newest first. */
    private static JsonArray olderPage(List<JsonObject> log, int end, int pageSize) {
        JsonArray page = new JsonArray();
        for (int i = end - 1; i >= 0 && i >= end - pageSize; i--) {
            page.add(log.get(i));
        }
        return page;
    }

    /**
     * Gateway functions of the native chat screen; false for any other function.
     *   getChatInfo          result{chatId, venderId, venderAppId, venderName, pid, avatars} of body.venderId
     *   ddAppSwitchConfig    result = the vender's function switches (all on; revoke within 2 minutes)
     *   queryHistoryChatLog  result.body = up to body.pageSize packets of body.customer with body.venderId,
     *                        newest first, older than body.msgId when given
     */
    private boolean nativeChat(String functionId, JsonObject body, JsonObject answer) {
        String venderId = str(body, "venderId");
        JsonObject result = new JsonObject();
        if ("getChatInfo".equals(functionId)) {
            webChatInfo(answer, body);
            return true;
        } else if ("ddAppSwitchConfig".equals(functionId)) {
            for (String name : new String[]{"showInputPrompt", "msgReadStatusSwitch", "shortVideoSwitch", "msgWithdrawSwitch",
                    "msgSingleDeletionSwitch", "redPacketSwitch", "shopMsgCleanSwitch"}) {
                result.addProperty(name, "1");
            }
            result.addProperty("msgPushTimeLimit", 2);
        } else if ("queryHistoryChatLog".equals(functionId)) {
            List<JsonObject> log = history(str(body, "customer"), venderId);
            String before = str(body, "msgId");
            int end = log.size();
            for (int i = 0; before != null && i < log.size(); i++) {
                if (before.equals(str(log.get(i), "id"))) {
                    end = i;
                }
            }
            int pageSize = body != null && body.has("pageSize") ? body.get("pageSize").getAsInt() : 20;
            result.add("body", olderPage(log, end, pageSize));
        } else if ("getInputPrompt".equals(functionId)) {
            // The vender's frequent questions that contain the typed text.
            String typed = orElse(str(body, "content"), "");
            JsonArray prompts = new JsonArray();
            for (String question : QUESTIONS) {
                if (!typed.isEmpty() && question.contains(typed)) {
                    JsonObject prompt = new JsonObject();
                    prompt.addProperty("text", question);
                    JsonArray highlight = new JsonArray();
                    highlight.add(typed);
                    prompt.add("highlight", highlight);
                    prompt.addProperty("venderId", venderId);
                    prompts.add(prompt);
                }
            }
            answer.add("promptList", prompts);
            return true;
        } else if ("queryInputPromptSwitch".equals(functionId)) {
            answer.addProperty("switchOn", mPromptSwitch ? 1 : 0);
            return true;
        } else if ("updateInputPromptSwitch".equals(functionId)) {
            mPromptSwitch = "1".equals(str(body, "type"));
            return true;
        } else if ("couponTemplate".equals(functionId)) {
            // A coupon of the card is taken when its key and rule match one the vender gives.
            boolean known = false;
            for (String[] c : COUPONS) {
                known |= c[0].equals(str(body, "encryptedKey")) && c[1].equals(str(body, "ruleId"));
            }
            answer.addProperty("code", known ? "0" : "1");
            result.addProperty("ruleId", str(body, "ruleId"));
            result.addProperty("received", known);
        } else if ("confirmOrderCard".equals(functionId) || "modifyOrderCard".equals(functionId)) {
            // Confirming (or asking to change) the address of one of the user's orders.
            boolean known = false;
            for (String[] row : ORDERS) {
                known |= row[0].equals(str(body, "orderId"));
            }
            answer.addProperty("code", known ? "0" : "1");
            answer.addProperty("subCode", known ? "0" : "1");
            answer.addProperty("msg", known ? "" : "no order " + str(body, "orderId"));
            return true;
        } else if ("queryFollowProductList".equals(functionId) || "getCartInfo".equals(functionId)) {
            // Followed products: the catalog; the cart: its first product.
            JsonArray infos = new JsonArray();
            int count = "getCartInfo".equals(functionId) ? 1 : PRODUCTS.length;
            boolean first = body == null || !body.has("currentPage") || "1".equals(str(body, "currentPage"));
            for (int i = 0; first && i < count; i++) {
                JsonObject info = new JsonObject();
                info.addProperty("skuId", PRODUCTS[i][0]);
                info.addProperty("skuName", PRODUCTS[i][1]);
                info.addProperty("skuPrice", "￥" + PRODUCTS[i][2]);
                info.addProperty("skuUrl", "");
                info.addProperty("skuLink", "http://item.store.example/" + PRODUCTS[i][0] + ".html");
                infos.add(info);
            }
            answer.addProperty("subCode", "0");
            answer.add("productInfos", infos);
            return true;
        } else {
            return false;
        }
        answer.add("result", result);
        return true;
    }

    // ---------------------------------------------------------------- web-page chat screen

    /** Path of the web-page chat's history request (GET, query parameters). */
    public static final String SMART_QUERY_PATH = "/log/sqsdk.do";
    /** Path of the template request (GET componentCode, version). */
    public static final String TEMPLATE_PATH = "/proxy/jimiTemplate/template/getTemplate.action";

    /** The robot's templates: componentCode, version, the topic a text asks about, html. */
    private static final String[][] TEMPLATES = {
            {"size_guide", "2", "size", "<div class=\"tpl\">S fits 160cm, M fits 170cm</div>"},
            {"warranty_card", "5", "warranty", "<div class=\"tpl\">Two years of warranty</div>"}};

    /** The robot's template a text asks about (its topic in the text), or null. */
    private static String[] robotTemplate(String text) {
        for (String[] t : TEMPLATES) {
            if (text != null && text.contains(t[2])) {
                return t;
            }
        }
        return null;
    }

    /**
     * SMART_QUERY_PATH: {"code":0,"body":[packets]}, the conversation of customer with venderId,
     * newest first, at most pageSize, older than the message uuid (or, when the server doesn't
     * know it, than timestamp). TEMPLATE_PATH: {"code":1,"template":{componentCode, version,
     * componentHtml}} for a template of the table with that componentCode and version, also with
     * componentHtml at the top (the screen reads the answer both ways); {"code":0} for another.
     */
    private void addWebChatRoutes() {
        mRoutes.put(SMART_QUERY_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                readBody(exchange);
                Map<String, String> q = queryParams(exchange);
                List<JsonObject> log = history(q.get("customer"), q.get("venderId"));
                long before = Long.parseLong(orElse(q.get("timestamp"), String.valueOf(Long.MAX_VALUE)));
                int end = 0;
                while (end < log.size() && !orElse(q.get("uuid"), "-").equals(str(log.get(end), "id"))) {
                    end++;
                }
                if (end == log.size()) {
                    end = 0;
                    while (end < log.size() && log.get(end).has("timestamp") && log.get(end).get("timestamp").getAsLong() < before) {
                        end++;
                    }
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("code", 0);
                answer.add("body", olderPage(log, end, Integer.parseInt(orElse(q.get("pageSize"), "20"))));
                respondJson(exchange, 200, answer.toString());
            }
        });
        mRoutes.put(TEMPLATE_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                readBody(exchange);
                Map<String, String> q = queryParams(exchange);
                JsonObject answer = new JsonObject();
                answer.addProperty("code", 0);
                for (String[] t : TEMPLATES) {
                    if (t[0].equals(q.get("componentCode")) && t[1].equals(q.get("version"))) {
                        JsonObject template = new JsonObject();
                        template.addProperty("componentCode", t[0]);
                        template.addProperty("version", t[1]);
                        template.addProperty("componentHtml", t[3]);
                        answer.addProperty("code", 1);
                        answer.addProperty("componentHtml", t[3]);
                        answer.add("template", template);
                    }
                }
                respondJson(exchange, 200, answer.toString());
            }
        });
    }

    // ---------------------------------------------------------------- JSON helpers

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static JsonObject obj(JsonObject o, String name) {
        if (o == null) {
            return null;
        }
        JsonElement e = o.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static String str(JsonObject o, String name) {
        if (o == null) {
            return null;
        }
        JsonElement e = o.get(name);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    /** body.chatinfo, also when the client sent it as a JSON string. */
    private static JsonObject chatinfo(JsonObject body) {
        if (body == null) {
            return null;
        }
        JsonElement e = body.get("chatinfo");
        if (e != null && e.isJsonObject()) {
            return e.getAsJsonObject();
        }
        if (e != null && e.isJsonPrimitive()) {
            try {
                JsonElement parsed = JsonParser.parseString(e.getAsString());
                return parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
            } catch (RuntimeException ignored) {
                return null;
            }
        }
        return null;
    }

    private static String orElse(String value, String other) {
        return value == null || value.isEmpty() ? other : value;
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
