/*
 * Stands in for the group side of the chat server (part of the stand-in ChatServer): the groups'
 * rosters, messages, no-disturb flags, hot points, questions, daily sign-in and coupon, as the
 * group chat screens ask for them over TCP and through the group gateway. Every answer is built
 * from the request and from what earlier requests stored here.
 *
 * Who calls: TCP packets carry the sender's pin; gateway calls carry the host's logged-in user in
 * the cookie "pin" (as the host's gateway client sends its login cookie). A user who joins, writes
 * to, pulls or asks about a group (by gid) becomes its member; the first one is its owner (role
 * "0"), later ones members (role "2"). The group id doubles as the shop group id (groupId). A
 * member's nick is the one set in the group (getGroupNameData), else the one of updateMember, else
 * the pin.
 *
 * TCP (ChatServer hands these on):
 *   chat_message with gid -> stored with the mid of its ack; echoed to the other members' sessions
 *                            as a chat_message with gid, the same id, mid and from
 *   pull {gid, startMid ("-1" newest), count} -> pull_result, from.pin = gid, body.msgs newest
 *                            first (messages with a mid below startMid)
 *   group_get {body.gids}  -> group_get_result, body.groups [{gid, name, avatar, rosterSize}]
 * Gateway functionIds (body = the JSON parameters):
 *   getUserInfoSns         -> the caller's profile {userInfoSns {petName, imgUrl}} (the one of
 *                             updateMember, else the pin)
 *   getGroupShopDetail {groupId} -> {code "0", groupId, groupName, avatar, intro, userCount,
 *                             chatUserAvatarList} (the groups here belong to no shop)
 *   isInChatGroup {groupId} -> {code "0", gid} for a member, else {code "1", msg}
 *   joinChatGroup {groupId, nick} -> the caller joins with that nick; {code "0", gid}
 *   getChatMembers {gid}   -> {code "0", groupId, shopId, name, avatar, chat_users (JSON text),
 *                             group {gid, name, isManager, users}}
 *   updateMember {nick, avatar} -> the caller's profile; {code "0"}
 *   getChatGroups {gid}    -> settings: {code "0", gid, groupId, name, groupName, avatar,
 *                             user_count, flag (the caller's no-disturb), role, chat_users}
 *   setChatGroupsDisturb {gid, pin, flag} -> {code "0", flag}
 *   getGroupNameData {gid, pin, name} -> the member's nick in the group; {code "1000"}
 *   quitChatGroup {gid}    -> the caller leaves; {code "0"}
 *   getGroupListData {gid, word} -> {code "0", chat_users}: members whose nick or pin has word
 *   createHotspotExtend {gid, mids, extras} -> a hot point of those messages; {code "0"}
 *   listHotspots {gid, pageNo, pageSize} -> {code "0", data {hotspots, lastIndexKey},
 *                             pagination {pages, current}}, newest first; a hot point of one
 *                             message is type 0 (messageContent = the message), of several a
 *                             chat record, type 1 (messageContent = "nick: text" lines)
 *   deleteHotspot {gid, id} -> {code "0"}
 *   newestTopicality {gid} -> {code "0", id, msgType "1", message, updateTime} or msgType "2"
 *   multiDetail {id, gid}  -> {code "0", data [the hot point's messages]}
 *   initMarktingEntry {gid} -> {code "0", menus, activities}: the group's daily sign-in
 *                             (actType 3, groupSign 1, sign 1 once the caller signed in) and its
 *                             coupon activity (actType 100, actData {couponId, activityLink,
 *                             title, money, time})
 *   activity {gid, actId, actType} -> actType 1 sign in: data.code 1 signed now, 2 signed
 *                             before, 0 no such activity; actType 3 takes the coupon of the
 *                             coupon activity: data {code "1", status "1"} the first time for
 *                             the caller, then data.code "0" (taken before); other actTypes and
 *                             activities: data.code "0" (none)
 *   listQas {gid, pageNo, pageSize} -> {code "0", data {qas [{question, answer}], lastIndexKey},
 *                             pagination {pages, current}}: the group's questions (QAS)
 * memberDetail and kickChatGroup name their members RSA-encrypted with the server's public key;
 * without its private key this server can't read them, so they get ChatServer's default answer.
 */
package chatserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class GroupChats {

    /** A member of a group. */
    private static final class Member {
        final String pin;
        String role;
        String nick;

        Member(String pin, String role) {
            this.pin = pin;
            this.role = role;
        }
    }

    private static final class Hotspot {
        final String id;
        final long time;
        final List<JsonObject> msgs;

        Hotspot(String id, long time, List<JsonObject> msgs) {
            this.id = id;
            this.time = time;
            this.msgs = msgs;
        }
    }

    private static final class Group {
        final String gid;
        final Map<String, Member> members = new LinkedHashMap<String, Member>();
        final List<JsonObject> msgs = new ArrayList<JsonObject>();
        final Set<String> noDisturb = new HashSet<String>();
        final List<Hotspot> hotspots = new ArrayList<Hotspot>();
        final Set<String> signed = new HashSet<String>();
        final Set<String> couponTaken = new HashSet<String>();

        Group(String gid) {
            this.gid = gid;
        }

        String name() {
            return "group " + gid;
        }

        String signActId() {
            return "sign-" + gid;
        }

        String couponActId() {
            return "coupon-" + gid;
        }
    }

    /** The questions every group answers in its space: question, answer (HTML; %s the group's name). */
    private static final String[][] QAS = {
            {"how do I join the group?", "Tap <b>join</b> on the group's page."},
            {"what is this group about?", "News and offers of %s."},
            {"where do I find the coupons?", "On the activity cards above the chat."}};

    private final Map<String, Group> mGroups = new ConcurrentHashMap<String, Group>();
    /** pin -> {nick, avatar} from updateMember. */
    private final Map<String, JsonObject> mProfiles = new ConcurrentHashMap<String, JsonObject>();
    private final AtomicLong mHotspotId = new AtomicLong(1);

    private Group group(String gid) {
        Group g = mGroups.get(gid);
        if (g == null) {
            mGroups.putIfAbsent(gid, new Group(gid));
            g = mGroups.get(gid);
        }
        return g;
    }

    /** The member of pin, who joins the group if not in it yet (the first one owns it). */
    private static Member join(Group g, String pin) {
        Member m = g.members.get(pin);
        if (m == null && pin != null && !pin.isEmpty()) {
            m = new Member(pin, g.members.isEmpty() ? "0" : "2");
            g.members.put(pin, m);
        }
        return m;
    }

    /** Pins of the members of gid other than the sender. */
    synchronized List<String> othersOf(String gid, String pin) {
        List<String> pins = new ArrayList<String>(group(gid).members.keySet());
        pins.remove(pin);
        return pins;
    }

    // ------------------------------------------------------------------ TCP

    /** Stores a group chat_message acked with mid; returns the packet echoed to the others. */
    synchronized JsonObject store(JsonObject req, String pin, long mid, long timestamp) {
        Group g = group(str(req, "gid"));
        join(g, pin);
        JsonObject reqFrom = obj(req, "from");
        JsonObject from = new JsonObject();
        from.addProperty("pin", pin);
        from.addProperty("app", orElse(str(reqFrom, "app"), "im.customer"));
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "chat_message");
        msg.addProperty("id", str(req, "id"));
        msg.addProperty("gid", g.gid);
        msg.addProperty("mid", mid);
        msg.addProperty("timestamp", timestamp);
        msg.add("from", from);
        msg.add("body", obj(req, "body") == null ? new JsonObject() : obj(req, "body").deepCopy());
        g.msgs.add(msg);
        return msg;
    }

    synchronized JsonObject pull(JsonObject req, String pin) {
        JsonObject body = obj(req, "body");
        Group g = group(orElse(str(body, "gid"), str(req, "gid")));
        join(g, pin);
        long start = toLong(str(body, "startMid"), -1);
        int count = (int) toLong(str(body, "count"), 20);
        JsonArray msgs = new JsonArray();
        for (int i = g.msgs.size() - 1; i >= 0 && msgs.size() < count; i--) {
            JsonObject m = g.msgs.get(i);
            if (start < 0 || m.get("mid").getAsLong() < start) {
                msgs.add(m);
            }
        }
        JsonObject from = new JsonObject();
        from.addProperty("pin", g.gid);
        from.addProperty("app", "im.group");
        JsonObject answerBody = new JsonObject();
        answerBody.add("msgs", msgs);
        JsonObject answer = packet("pull_result", str(req, "id"));
        answer.addProperty("gid", g.gid);
        answer.add("from", from);
        answer.add("body", answerBody);
        return answer;
    }

    synchronized JsonObject groupGet(JsonObject req, String pin) {
        JsonArray groups = new JsonArray();
        JsonElement gids = obj(req, "body") == null ? null : obj(req, "body").get("gids");
        if (gids != null && gids.isJsonArray()) {
            for (JsonElement e : gids.getAsJsonArray()) {
                Group g = group(e.getAsString());
                join(g, pin);
                JsonObject item = new JsonObject();
                item.addProperty("gid", g.gid);
                item.addProperty("name", g.name());
                item.addProperty("avatar", "");
                item.addProperty("rosterSize", g.members.size());
                groups.add(item);
            }
        }
        JsonObject body = new JsonObject();
        body.add("groups", groups);
        JsonObject answer = packet("group_get_result", str(req, "id"));
        answer.addProperty("gid", str(req, "gid"));
        answer.add("body", body);
        return answer;
    }

    // ------------------------------------------------------------------ gateway

    /** The answer of a group gateway function, or null when functionId is none of them. */
    synchronized JsonObject gateway(String functionId, JsonObject body, String pin) {
        JsonObject entry = entry(functionId, body, pin);
        if (entry != null) {
            return entry;
        }
        String gid = str(body, "gid");
        Group g = gid == null || gid.isEmpty() ? null : group(gid);
        Member me = g == null ? null : join(g, pin);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "0");
        if ("updateMember".equals(functionId)) {
            if (pin != null) {
                JsonObject profile = new JsonObject();
                profile.addProperty("nick", str(body, "nick"));
                profile.addProperty("avatar", str(body, "avatar"));
                mProfiles.put(pin, profile);
            }
        } else if ("getChatMembers".equals(functionId) && g != null) {
            JsonArray users = users(g, null);
            answer.addProperty("chat_users", users.toString());
            answer.addProperty("groupId", g.gid);
            answer.addProperty("shopId", "");
            answer.addProperty("name", g.name());
            answer.addProperty("avatar", "");
            JsonObject group = new JsonObject();
            group.addProperty("gid", g.gid);
            group.addProperty("name", g.name());
            group.addProperty("isManager", me != null && !"2".equals(me.role) ? 1 : 0);
            group.add("users", users);
            answer.add("group", group);
        } else if ("getChatGroups".equals(functionId) && g != null) {
            JsonArray users = users(g, null);
            answer.addProperty("gid", g.gid);
            answer.addProperty("groupId", g.gid);
            answer.addProperty("name", g.name());
            answer.addProperty("groupName", g.name());
            answer.addProperty("avatar", "");
            answer.addProperty("user_count", String.valueOf(users.size()));
            answer.addProperty("flag", g.noDisturb.contains(pin) ? "1" : "0");
            answer.addProperty("role", me == null ? "2" : me.role);
            answer.addProperty("chat_users", users.toString());
        } else if ("setChatGroupsDisturb".equals(functionId) && g != null) {
            String who = orElse(str(body, "pin"), pin);
            if ("1".equals(str(body, "flag"))) {
                g.noDisturb.add(who);
            } else {
                g.noDisturb.remove(who);
            }
            answer.addProperty("flag", g.noDisturb.contains(who) ? "1" : "0");
        } else if ("getGroupNameData".equals(functionId) && g != null) {
            Member m = g.members.get(orElse(str(body, "pin"), pin));
            if (m == null) {
                answer.addProperty("code", "1");
            } else {
                m.nick = str(body, "name");
                answer.addProperty("code", "1000");
            }
        } else if ("quitChatGroup".equals(functionId) && g != null) {
            g.members.remove(pin);
        } else if ("getGroupListData".equals(functionId) && g != null) {
            answer.addProperty("chat_users", users(g, orElse(str(body, "word"), "")).toString());
        } else if ("createHotspotExtend".equals(functionId) && g != null) {
            List<JsonObject> msgs = new ArrayList<JsonObject>();
            JsonElement mids = body.get("mids");
            if (mids != null && mids.isJsonArray()) {
                for (JsonElement mid : mids.getAsJsonArray()) {
                    for (JsonObject m : g.msgs) {
                        if (m.get("mid").getAsString().equals(mid.getAsString())) {
                            msgs.add(m);
                        }
                    }
                }
            }
            if (msgs.isEmpty()) {
                answer.addProperty("code", "1");
            } else {
                g.hotspots.add(0, new Hotspot("h" + mHotspotId.getAndIncrement(), System.currentTimeMillis(), msgs));
            }
        } else if ("listHotspots".equals(functionId) && g != null) {
            int size = (int) Math.max(1, toLong(str(body, "pageSize"), 10));
            int page = (int) Math.max(1, toLong(str(body, "pageNo"), 1));
            JsonArray hotspots = new JsonArray();
            for (int i = (page - 1) * size; i < g.hotspots.size() && i < page * size; i++) {
                Hotspot h = g.hotspots.get(i);
                JsonObject item = item(g, h.msgs.get(0));
                item.addProperty("id", h.id);
                item.addProperty("indexKey", h.id);
                item.addProperty("type", h.msgs.size() == 1 ? 0 : 1);
                if (h.msgs.size() > 1) {
                    StringBuilder record = new StringBuilder();
                    for (JsonObject m : h.msgs) {
                        String sender = str(obj(m, "from"), "pin");
                        record.append(record.length() == 0 ? "" : "\n").append(nick(sender, g.members.get(sender)))
                                .append(": ").append(orElse(str(obj(m, "body"), "content"), ""));
                    }
                    item.addProperty("messageContent", record.toString());
                }
                item.addProperty("timeGap", String.valueOf(System.currentTimeMillis() - h.time));
                hotspots.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("hotspots", hotspots);
            data.addProperty("lastIndexKey", hotspots.size() == 0 ? "" : str(hotspots.get(hotspots.size() - 1).getAsJsonObject(), "id"));
            answer.add("data", data);
            answer.add("pagination", pagination(g.hotspots.size(), size, page));
        } else if ("deleteHotspot".equals(functionId) && g != null) {
            Hotspot found = hotspot(g, str(body, "id"));
            if (found != null) {
                g.hotspots.remove(found);
            }
        } else if ("newestTopicality".equals(functionId) && g != null) {
            if (g.hotspots.isEmpty()) {
                answer.addProperty("msgType", "2");
            } else {
                Hotspot h = g.hotspots.get(0);
                answer.addProperty("id", h.id);
                answer.addProperty("msgType", "1");
                answer.addProperty("message", str(obj(h.msgs.get(0), "body"), "content"));
                answer.addProperty("updateTime", String.valueOf(h.time));
            }
        } else if ("multiDetail".equals(functionId) && g != null) {
            Hotspot h = hotspot(g, str(body, "id"));
            JsonArray data = new JsonArray();
            if (h != null) {
                for (JsonObject m : h.msgs) {
                    data.add(item(g, m));
                }
            }
            answer.add("data", data);
        } else if ("initMarktingEntry".equals(functionId) && g != null) {
            boolean signed = g.signed.contains(pin);
            JsonObject menu = new JsonObject();
            menu.addProperty("actId", g.signActId());
            menu.addProperty("actType", "1");
            menu.addProperty("name", "sign in");
            menu.addProperty("statusText", signed ? "signed in" : "sign in");
            JsonArray menus = new JsonArray();
            menus.add(menu);
            JsonObject sign = new JsonObject();
            sign.addProperty("actId", g.signActId());
            sign.addProperty("activityId", g.signActId());
            sign.addProperty("actType", 3);
            sign.addProperty("groupSign", 1);
            sign.addProperty("sign", signed ? 1 : 0);
            JsonArray activities = new JsonArray();
            activities.add(sign);
            JsonObject coupon = new JsonObject();
            coupon.addProperty("actId", g.couponActId());
            coupon.addProperty("activityId", g.couponActId());
            coupon.addProperty("actType", 100);
            JsonObject actData = new JsonObject();
            actData.addProperty("couponId", "c-" + g.gid);
            actData.addProperty("activityLink", "http://coupon.store.example/" + g.gid);
            actData.addProperty("title", "coupon of " + g.name());
            actData.addProperty("money", "10");
            actData.addProperty("time", "valid for 7 days");
            coupon.add("actData", actData);
            activities.add(coupon);
            answer.add("menus", menus);
            answer.add("activities", activities);
        } else if ("activity".equals(functionId) && g != null) {
            JsonObject data = new JsonObject();
            if ("3".equals(str(body, "actType")) && g.couponActId().equals(str(body, "actId")) && pin != null) {
                boolean first = g.couponTaken.add(pin);
                data.addProperty("code", first ? "1" : "0");
                data.addProperty("text", first ? "coupon taken" : "coupon taken before");
                data.addProperty("status", "1");
            } else if (!"1".equals(str(body, "actType"))) {
                data.addProperty("code", "0");
                data.addProperty("text", "no such activity");
            } else if (!g.signActId().equals(str(body, "actId")) || pin == null) {
                data.addProperty("code", 0);
                data.addProperty("text", "no such activity");
            } else if (g.signed.add(pin)) {
                data.addProperty("code", 1);
                data.addProperty("text", "signed in");
            } else {
                data.addProperty("code", 2);
                data.addProperty("text", "already signed in today");
            }
            answer.add("data", data);
        } else if ("listQas".equals(functionId) && g != null) {
            int size = (int) Math.max(1, toLong(str(body, "pageSize"), 10));
            int page = (int) Math.max(1, toLong(str(body, "pageNo"), 1));
            JsonArray qas = new JsonArray();
            for (int i = (page - 1) * size; i < QAS.length && i < page * size; i++) {
                JsonObject qa = new JsonObject();
                qa.addProperty("question", QAS[i][0]);
                qa.addProperty("answer", String.format(QAS[i][1], g.name()));
                qas.add(qa);
            }
            JsonObject data = new JsonObject();
            data.add("qas", qas);
            data.addProperty("lastIndexKey", qas.size() == 0 ? "" : "q" + ((page - 1) * size + qas.size()));
            answer.add("data", data);
            answer.add("pagination", pagination(QAS.length, size, page));
        } else {
            return null;
        }
        return answer;
    }

    /** The calls made before the user is in the group, naming it by groupId; null for others. */
    private JsonObject entry(String functionId, JsonObject body, String pin) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "0");
        if ("getUserInfoSns".equals(functionId)) {
            JsonObject info = new JsonObject();
            info.addProperty("petName", nick(pin, null));
            info.addProperty("imgUrl", avatar(pin));
            answer.add("userInfoSns", info);
            return answer;
        }
        String groupId = str(body, "groupId");
        if (groupId == null || groupId.isEmpty() || (!"getGroupShopDetail".equals(functionId)
                && !"isInChatGroup".equals(functionId) && !"joinChatGroup".equals(functionId))) {
            return null;
        }
        Group g = group(groupId);
        if ("getGroupShopDetail".equals(functionId)) {
            JsonArray avatars = new JsonArray();
            for (Member m : g.members.values()) {
                avatars.add(avatar(m.pin));
            }
            answer.addProperty("groupId", g.gid);
            answer.addProperty("groupName", g.name());
            answer.addProperty("avatar", "");
            answer.addProperty("intro", "");
            answer.addProperty("userCount", String.valueOf(g.members.size()));
            answer.add("chatUserAvatarList", avatars);
        } else if ("isInChatGroup".equals(functionId) && (pin == null || !g.members.containsKey(pin))) {
            answer.addProperty("code", "1");
            answer.addProperty("msg", "not in the group");
        } else if ("joinChatGroup".equals(functionId) && pin == null) {
            answer.addProperty("code", "1");
            answer.addProperty("msg", "not logged in");
        } else {
            if ("joinChatGroup".equals(functionId)) {
                join(g, pin);
                String nick = str(body, "nick");
                if (nick != null && !nick.isEmpty()) {
                    g.members.get(pin).nick = nick;
                }
            }
            answer.addProperty("gid", g.gid);
        }
        return answer;
    }

    private Hotspot hotspot(Group g, String id) {
        for (Hotspot h : g.hotspots) {
            if (h.id.equals(id)) {
                return h;
            }
        }
        return null;
    }

    /** A hot point item of one message: the message as JSON text and its sender. */
    private JsonObject item(Group g, JsonObject msg) {
        String sender = str(obj(msg, "from"), "pin");
        Member m = g.members.get(sender);
        JsonObject item = new JsonObject();
        item.addProperty("messageContent", msg.toString());
        item.addProperty("messageUserNickname", nick(sender, m));
        item.addProperty("messageUserRole", m == null ? "2" : m.role);
        item.addProperty("messageUserAvatar", avatar(sender));
        return item;
    }

    /** The members whose nick or pin contains word (all when word is null). */
    private JsonArray users(Group g, String word) {
        JsonArray users = new JsonArray();
        for (Member m : g.members.values()) {
            String nick = nick(m.pin, m);
            if (word != null && !nick.contains(word) && !m.pin.contains(word)) {
                continue;
            }
            JsonObject user = new JsonObject();
            user.addProperty("pin", m.pin);
            user.addProperty("nick", nick);
            user.addProperty("avatar", avatar(m.pin));
            user.addProperty("role", m.role);
            char first = nick.isEmpty() ? '#' : Character.toUpperCase(nick.charAt(0));
            user.addProperty("initials", first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#");
            users.add(user);
        }
        return users;
    }

    private String nick(String pin, Member m) {
        if (m != null && m.nick != null && !m.nick.isEmpty()) {
            return m.nick;
        }
        JsonObject profile = pin == null ? null : mProfiles.get(pin);
        return orElse(str(profile, "nick"), orElse(pin, ""));
    }

    private String avatar(String pin) {
        JsonObject profile = pin == null ? null : mProfiles.get(pin);
        return orElse(str(profile, "avatar"), "");
    }

    // ------------------------------------------------------------------ JSON helpers

    /** The pagination of count items in pages of size, at page. */
    private static JsonObject pagination(int count, int size, int page) {
        JsonObject pagination = new JsonObject();
        pagination.addProperty("pages", Math.max(1, (count + size - 1) / size));
        pagination.addProperty("current", page);
        return pagination;
    }

    private static JsonObject packet(String type, String id) {
        JsonObject p = new JsonObject();
        p.addProperty("type", type);
        p.addProperty("id", id);
        p.addProperty("timestamp", System.currentTimeMillis());
        p.addProperty("mid", -1);
        return p;
    }

    private static JsonObject obj(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static String orElse(String value, String other) {
        return value == null || value.isEmpty() ? other : value;
    }

    private static long toLong(String value, long other) {
        try {
            return Long.parseLong(value);
        } catch (RuntimeException e) {
            return other;
        }
    }
}
