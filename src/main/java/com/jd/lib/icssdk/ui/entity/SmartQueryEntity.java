package com.jd.lib.icssdk.ui.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * Answer of the chat history (roaming) request: the messages of one page under "body".
 */
public class SmartQueryEntity implements Serializable {
    @SerializedName("body")
    @JSONField(name = "body")
    public ArrayList<BaseMessage> mChatMsgs;
}
