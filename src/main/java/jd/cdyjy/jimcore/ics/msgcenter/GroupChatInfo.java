/*
 * Plain holder of one cached group's id, name and avatar; its public fields are unchecked, and
 * toString serves logging only.
 */
package jd.cdyjy.jimcore.ics.msgcenter;

/**
 * 群资料缓存项 (GroupInfo.cacheGroupInfo): group id, name and avatar.
 */
public class GroupChatInfo {
    public String gid;
    public String name;
    public String avatar;

    public GroupChatInfo() {
    }

    @Override
    public String toString() {
        return "GroupChatInfo{gid='" + gid + "', name='" + name + "', avatar='" + avatar + "'}";
    }
}
