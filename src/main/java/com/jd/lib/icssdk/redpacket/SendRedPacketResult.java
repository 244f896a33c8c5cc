package com.jd.lib.icssdk.redpacket;

import java.io.Serializable;

/**
 * Result of the red packet flow ("redPacketResult" extra, JSON). resCode 0 means sent.
 */
public class SendRedPacketResult implements Serializable {
    public int resCode;
    public RedPacketInfoType redPacketInfo;

    public static class RedPacketInfoType implements Serializable {
        public String redPacketId;
        public String redPacketDesc;
    }
}
