/*
 * Stores one user's app settings as a row in the my_config table: notification switches, the voice
 * playback mode, gesture_password and an opt integer. The index is created right after the table
 * and is unique on mypin, which keeps settings to one row per account. The defaults turn
 * notifications, sound, detail and roaming on, turn vibration and PC-online notification off, and
 * start with playback through the loudspeaker.
 */
package jd.cdyjy.jimcore.db.dbtable;

import java.io.Serializable;

import jd.cdyjy.jimcore.core.dblib.annotation.Column;
import jd.cdyjy.jimcore.core.dblib.annotation.Table;
import jd.cdyjy.jimcore.core.dblib.entity.TbBase;

/**
 * The unique index makes a plain insert of a second row with the same mypin fail, so an existing
 * row has to be updated rather than added again.
 */
@Table(name = "my_config", execAfterTableCreated = "CREATE UNIQUE INDEX IF NOT EXISTS u2 ON my_config (mypin)")
public class TbMySetting extends TbBase implements Serializable {
    /**
     * Values for listenMode: 1 sends voice playback to the earpiece and 2 to the loudspeaker.
     */
    public static final int LM_EARPLUG              = 0x1;// 听筒
    public static final int LM_LOUDSPEAKER          = 0x2;// 扬声器

    /**
     * Key of the unique index; it starts as null, so it has to be set before the row is saved.
     */
    @Column(column = "mypin")
    public String mypin;
    @Column(column = "msg_notify_enabled")
    public boolean msg_notify_enabled               = true;    // 是否启用消息通知
    @Column(column = "msg_notify_detail")
    public boolean msg_notify_detail                = true;     // 在新消息提示中是否显示详情
    @Column(column = "msg_notify_sound")
    public boolean msg_notify_sound                 = true;     // 消息通知时是否使用声音提醒
    @Column(column = "msg_notify_vibrate")
    public boolean msg_notify_vibrate               = false;     // 消息通知时是否振动提醒
    @Column(column = "msg_roaming")
    public boolean msg_roaming                      = true;     // 是否开启消息漫游功能
    @Column(column = "gesture_password")
    public String gesture_password;
    @Column(column = "listenMode")
    public int listenMode                    = LM_LOUDSPEAKER;// 听音模式, 默认扬声器
    @Column(column = "msg_notify_pc_online")
    public boolean msg_notify_pc_online             = false;
    /**
     * Defaults to 0; its meaning is not visible from this class.
     */
    @Column(column = "opt")
    public int opt                                  = 0;

    public TbMySetting() {
        super();
    }

    /**
     * Prints every column, including mypin and gesture_password, in a single line of the form
     * TbMySetting{field=value, ...}; the string fields are wrapped in single quotes.
     */
    @Override
    public String toString() {
        return "TbMySetting{" +
                "mypin='" + mypin + '\'' +
                ", msg_notify_enabled=" + msg_notify_enabled +
                ", msg_notify_detail=" + msg_notify_detail +
                ", msg_notify_sound=" + msg_notify_sound +
                ", msg_notify_vibrate=" + msg_notify_vibrate +
                ", msg_roaming=" + msg_roaming +
                ", gesture_password='" + gesture_password + '\'' +
                ", listenMode=" + listenMode +
                ", msg_notify_pc_online=" + msg_notify_pc_online +
                ", opt=" + opt +
                '}';
    }
}
