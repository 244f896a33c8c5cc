package jd.cdyjy.jimcore.ics.msgcenter;

/**
 * Reply of the group session log request: code "0" is success, res is a JSON array (as text) of
 * GroupSessionInfo.
 */
public class GroupSessionLogEntity {
    public String code;
    public String res;

    public static class GroupSessionInfo {
        public String gid;
        public String groupName;
        public String groupAvatar;
        /**
         * Id of the last message.
         */
        public String lastMid;
        /**
         * The last message packet as JSON text.
         */
        public String lastMsg;
    }
}
