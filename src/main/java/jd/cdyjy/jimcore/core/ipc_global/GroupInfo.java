/*
 * Process-wide statics for the group chat now open, plus two synchronized caches keyed by gid and
 * by member pin. The map wrappers make each single get, put or remove atomic, but iterating either
 * map still needs a synchronized block on that map. resetGroupInfo returns the five scalar fields
 * to null and 0.
 */
package jd.cdyjy.jimcore.core.ipc_global;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jd.cdyjy.jimcore.ics.msgcenter.GroupChatInfo;
import jd.cdyjy.jimcore.tcp.protocol.GroupMembers;

/**
 * 当前打开的群聊的信息，以及群信息、群成员的内存缓存（均以 gid / pin 为键）。
 */
public class GroupInfo {

    /**
     * 当前打开的群的 gid
     */
    public static String gid;
    public static String groupId;
    public static String groupName;
    public static String shopId;
    public static int groupMemberCount;

    /**
     * gid -> 群信息
     */
    public static final Map<String, GroupChatInfo> cacheGroupInfo =
            Collections.synchronizedMap(new HashMap<String, GroupChatInfo>());
    /**
     * pin -> 当前群的成员
     */
    public static final Map<String, GroupMembers.ChatUsersBean> cacheMemberInfo =
            Collections.synchronizedMap(new HashMap<String, GroupMembers.ChatUsersBean>());

    /**
     * 离开群聊时清除当前群的信息（缓存由调用方自行清理）
     */
    public static void resetGroupInfo() {
        gid = null;
        groupId = null;
        groupName = null;
        shopId = null;
        groupMemberCount = 0;
    }
}
