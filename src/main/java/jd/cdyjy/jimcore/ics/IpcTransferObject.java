package jd.cdyjy.jimcore.ics;

import android.os.Parcel;
import android.os.Parcelable;

import jd.cdyjy.jimcore.ics.utils.GsonFactory;

/**
 * 跨组件传递的会话入口参数: the JSON the host app puts in the "action" extra, e.g.
 * {"from":"com.jd.start.dd.entryask","pin":"u1","body":{"venderId":"1001","entry":"..."}}, and
 * what the screens pass on under "mIpcTransferObject". It travels in a Parcel as that same JSON.
 */
public class IpcTransferObject implements Parcelable {

    /**
     * Who started the SDK, e.g. com.jd.start.dd.globalask (message centre) or ...entryask.
     */
    public String from;
    public String pin;
    /**
     * Group id for a group chat.
     */
    public String gid;
    public int customer_type;
    public UnifiedEntry body;

    public IpcTransferObject() {
    }

    public static class UnifiedEntry {
        public String venderId;
        public String venderName;
        public String venderLabel;
        public String appId;
        public String avatar;
        public String entry;
        public String groupId;
        public String skillId;
        public String pid;
        public String orderId;
        public String sessionType;
        public String content;
        public MsgCenterParam msgCenterParam;

        public UnifiedEntry() {
        }

        /**
         * A command of the message centre: cmd is req_chat, req_session_log, req_update_item,
         * req_auth_status, req_delete_item, req_delete_all, req_foreground_switch,
         * req_background_switch, req_setting or req_clear_all_unread; msgType "1" marks a group.
         */
        public static class MsgCenterParam {
            public String cmd;
            public String msgType;
            public String venderId;
            public String groupId;
            public String pid;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(GsonFactory.getInstance().toJson(this));
    }

    public static final Creator<IpcTransferObject> CREATOR = new Creator<IpcTransferObject>() {
        @Override
        public IpcTransferObject createFromParcel(Parcel source) {
            IpcTransferObject object = GsonFactory.getInstance().formJson(source.readString(), IpcTransferObject.class);
            return object == null ? new IpcTransferObject() : object;
        }

        @Override
        public IpcTransferObject[] newArray(int size) {
            return new IpcTransferObject[size];
        }
    };

    @Override
    public String toString() {
        return GsonFactory.getInstance().toJson(this);
    }
}
