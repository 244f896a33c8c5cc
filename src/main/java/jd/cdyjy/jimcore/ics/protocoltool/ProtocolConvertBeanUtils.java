/*
 * Converts chat messages between four forms: TCP protocol packets (TcpUpAsk going up,
 * TcpDownAnswer and notice packets coming down), the database beans Msg and MsgList, the show
 * models the JS bridge renders (ChatMsgShow, ChatListShow, CacheMsgDataGetCallback), and raw JSON
 * strings that are edited with org.json. Every method is static and keeps no state of its own, but
 * many of them read the current user's pin from MyInfo.mMy, so that must be set before they run.
 * That pin fills localPin, decides the 0/1 direction flag and keys the DaoMsg lookups. The list
 * converters call DaoMsg for unread counts and the last message, and
 * handleTcpDownChatInviteEvaluate writes to both DaoMsg and DaoMsgList. Object converters return
 * null for null or wrongly typed input, and the JSON helpers swallow parse failures and mostly
 * return null.
 */
package jd.cdyjy.jimcore.ics.protocoltool;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.core.Packet;
import jd.cdyjy.jimcore.db.bean.Msg;
import jd.cdyjy.jimcore.db.bean.MsgList;
import jd.cdyjy.jimcore.db.dao.DaoMsg;
import jd.cdyjy.jimcore.db.dao.DaoMsgList;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.CacheMsgDataGetCallback;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.ChatListShow;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.ChatMsgShow;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.ModelSdkBase;
import jd.cdyjy.jimcore.ics.utils.DateUtils;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageReadStatus;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageSendStatus;
import jd.cdyjy.jimcore.tcp.protocol.MessageFactory;
import jd.cdyjy.jimcore.tcp.protocol.TcpChatMessageBody;
import jd.cdyjy.jimcore.tcp.protocol.chatinfo;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatInviteEvaluate;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatMessageResult;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatTransferNotice;
import jd.cdyjy.jimcore.tcp.protocol.down.down_smart_session_log;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpChatMessageBodyH5;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAsk;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tcp层协议原始数据与sdk数据格式的互转类
 */
public class ProtocolConvertBeanUtils {
	private static final String TAG = ProtocolConvertBeanUtils.class.getSimpleName();

	/********************** Msg 与 TcpUpAsk的互相转换	********************/
	
	/**
	 * 将Msg转换成chat_message上行协议对象
	 * @param msg
	 * @return
	 */
	public static Packet Msg_2_up_chat_message(Msg msg){
		// Returns null for a null msg. Otherwise the result's body.chatinfo is a new empty object,
		// and the Msg's id, datetime, mid and chatinfo fields are not copied, so the packet
		// carries none of them.
		TcpUpAsk tmp = null;
		if(msg != null){
			tmp = new TcpUpAsk();
			tmp.to = new BaseMessage.To();
			tmp.from =  new BaseMessage.From();
			tmp.body = new TcpChatMessageBody();
			tmp.body.chatinfo = new chatinfo();
			tmp.body.width = msg.body_width;
			
			tmp.type = msg.type;
			
			tmp.to.app = msg.to_app;
			tmp.to.clientType = msg.to_clienttype;
			tmp.to.pin = msg.to_pin;
			tmp.from.app = msg.from_app;
			tmp.from.clientType = msg.from_clienttype;
			tmp.from.pin = msg.from_pin;
			tmp.body.content = msg.body_content;
			tmp.body.desc = msg.body_desc;
			tmp.body.duration = msg.body_duration;
			tmp.body.format = msg.body_format;
			tmp.body.height = msg.body_height;
			tmp.body.image = msg.body_image;
			tmp.body.keyWordPrompt = msg.body_keyWordPrompt;
			tmp.body.name = msg.body_name;
			tmp.body.size = msg.body_size;
			tmp.body.style = msg.body_style;
			tmp.body.thumbnail = msg.body_thumbnail;
			tmp.body.title = msg.body_title;
			tmp.body.type = msg.body_type;
			// The stored raw protocol string travels along in packet, next to the field-by-field
			// copy.
			tmp.packet = msg.originalProtocol;
			tmp.state = msg.state;
			tmp.readed = msg.readed;
			tmp.body.url = msg.body_url;
		}
		return tmp;
	}

	/**
	 * 将Msg转换成jimi_message上行协议对象
	 * @param msg
	 * @return
	 */
	public static Packet Msg_2_up_jimi_message(Msg msg){
		// Field mapping is that of Msg_2_up_chat_message, plus tid, tversion and data.
		TcpUpAsk tmp = null;
		// As in the chat variant, a null msg yields null and chatinfo starts empty.
		if(msg != null){
			tmp = new TcpUpAsk();
			tmp.to = new BaseMessage.To();
			tmp.from =  new BaseMessage.From();
			tmp.body = new TcpChatMessageBody();
			tmp.body.chatinfo = new chatinfo();
			tmp.body.width = msg.body_width;
			tmp.body.tid = msg.body_tid;
			tmp.body.tversion = msg.body_tversion;
			tmp.body.data = msg.body_data;
			
			tmp.type = msg.type;
			
			tmp.to.app = msg.to_app;
			tmp.to.clientType = msg.to_clienttype;
			tmp.to.pin = msg.to_pin;
			tmp.from.app = msg.from_app;
			tmp.from.clientType = msg.from_clienttype;
			tmp.from.pin = msg.from_pin;
			tmp.body.content = msg.body_content;
			tmp.body.desc = msg.body_desc;
			tmp.body.duration = msg.body_duration;
			tmp.body.format = msg.body_format;
			tmp.body.height = msg.body_height;
			tmp.body.image = msg.body_image;
			tmp.body.keyWordPrompt = msg.body_keyWordPrompt;
			tmp.body.name = msg.body_name;
			tmp.body.size = msg.body_size;
			tmp.body.style = msg.body_style;
			tmp.body.thumbnail = msg.body_thumbnail;
			tmp.body.title = msg.body_title;
			tmp.body.type = msg.body_type;
			tmp.packet = msg.originalProtocol;
			tmp.state = msg.state;
			tmp.readed = msg.readed;
			tmp.body.url = msg.body_url;
		}
		return tmp;
	}
	
	/**
	 * 将上行TcpUpAsk协议转换成Msg对象
	 * @param packet
	 * @return
	 */
	public static Msg up_chat_message_2_Msg(Packet packet){
		Msg tmp = null;
		// Any packet that is not a TcpUpAsk, including null, gives null. MyInfo.mMy must be set,
		// because its pin becomes localPin.
		if(packet != null && packet instanceof TcpUpAsk){
			TcpUpAsk up = (TcpUpAsk)packet;
			tmp = new Msg();
			tmp.localPin = MyInfo.mMy.pin;
			tmp.UUID = up.id;
			tmp.type = up.type;
			tmp.datetime = up.datetime;
			tmp.mid = up.mid;
			tmp.originalProtocol = up.packet;
			// Each of from and to is copied only when present, so a missing side leaves those
			// three Msg fields at their defaults.
			if(up.from != null){
				tmp.from_pin = up.from.pin;
				tmp.from_app = up.from.app;
				tmp.from_clienttype = up.from.clientType;
			}
			if(up.to != null){
				tmp.to_pin = up.to.pin;
				tmp.to_app = up.to.app;
				tmp.to_clienttype = up.to.clientType;
			}
			if(up.body != null){
				if(up.body.chatinfo != null){
					tmp.body_chatinfo_groupId = up.body.chatinfo.groupId;
					tmp.body_chatinfo_venderId = up.body.chatinfo.venderId;
					tmp.body_chatinfo_orderId = up.body.chatinfo.orderId;
					tmp.body_chatinfo_pid = up.body.chatinfo.pid;
					tmp.body_chatinfo_entry = up.body.chatinfo.entry;
				}
				tmp.body_type = up.body.type;
				tmp.body_content = up.body.content;
				tmp.body_url = up.body.url;
				// localPathOriginal comes from the packet's localUrl, not from the body.
				tmp.localPathOriginal = up.localUrl;
				tmp.body_thumbnail = up.body.thumbnail;
				// state and readed sit inside the body check, so a packet with no body leaves both
				// at the Msg defaults.
				tmp.state = up.state;
				tmp.readed = up.readed;
				tmp.body_width = up.body.width;
				tmp.body_height = up.body.height;
			}
		}
		return tmp;
	}
	
	/**
	 * 将上行TcpUpAsk协议转换成Msg对象，对方的pin使用传入的to_pin
	 * @param packet
	 * @param to_pin
	 * @return
	 */
	public static Msg up_chat_message_2_Msg(Packet packet,String to_pin){
		Msg tmp = null;
		if(packet != null && packet instanceof TcpUpAsk){
			TcpUpAsk up = (TcpUpAsk)packet;
			tmp = new Msg();
			tmp.localPin = MyInfo.mMy.pin;
			tmp.UUID = up.id;
			tmp.type = up.type;
			tmp.datetime = up.datetime;
			tmp.mid = up.mid;
			tmp.originalProtocol = up.packet;
			// The peer's pin is replaced by to_pin, and only when both from and to exist;
			// otherwise no party fields are set. Example: own pin "a", from.pin "a", to_pin "b"
			// gives from "a" and to "b". With from.pin "x" instead, from_pin becomes "b" and
			// to_pin stays up.to.pin.
			if(up.from != null && up.to != null){
				// equals is called on the own pin, so MyInfo.mMy.pin must be non-null here.
				if(MyInfo.mMy.pin.equals(up.from.pin)){
					//来自自己
					tmp.from_pin = up.from.pin;
					tmp.from_app = up.from.app;
					tmp.from_clienttype = up.from.clientType;
					tmp.to_pin = to_pin;
					tmp.to_app = up.to.app;
					tmp.to_clienttype = up.to.clientType;
				}else{
					//来自对方
					tmp.from_pin = to_pin;
					tmp.from_app = up.from.app;
					tmp.from_clienttype = up.from.clientType;
					tmp.to_pin = up.to.pin;
					tmp.to_app = up.to.app;
					tmp.to_clienttype = up.to.clientType;
				}
			}
			if(up.body != null){
				if(up.body.chatinfo != null){
					tmp.body_chatinfo_groupId = up.body.chatinfo.groupId;
					tmp.body_chatinfo_venderId = up.body.chatinfo.venderId;
					tmp.body_chatinfo_orderId = up.body.chatinfo.orderId;
					tmp.body_chatinfo_pid = up.body.chatinfo.pid;
					tmp.body_chatinfo_entry = up.body.chatinfo.entry;
				}
				tmp.body_type = up.body.type;
				tmp.body_content = up.body.content;
				tmp.body_url = up.body.url;
				tmp.localPathOriginal = up.localUrl;
				tmp.body_thumbnail = up.body.thumbnail;
				tmp.state = up.state;
				tmp.readed = up.readed;
				tmp.body_width = up.body.width;
				tmp.body_height = up.body.height;
			}
		}
		return tmp;
	}
	
	/**
	 * 将上行jimi_message协议转换成Msg对象
	 * @param packet
	 * @return
	 */
	public static Msg up_jimi_message_2_Msg(Packet packet){
		// Maps exactly the fields of the one-argument up_chat_message_2_Msg. The body's tid,
		// tversion and data are not read.
		Msg tmp = null;
		if(packet != null && packet instanceof TcpUpAsk){
			TcpUpAsk up = (TcpUpAsk)packet;
			tmp = new Msg();
			tmp.localPin = MyInfo.mMy.pin;
			tmp.UUID = up.id;
			tmp.type = up.type;
			tmp.datetime = up.datetime;
			tmp.mid = up.mid;
			tmp.originalProtocol = up.packet;
			if(up.from != null){
				tmp.from_pin = up.from.pin;
				tmp.from_app = up.from.app;
				tmp.from_clienttype = up.from.clientType;
			}
			if(up.to != null){
				tmp.to_pin = up.to.pin;
				tmp.to_app = up.to.app;
				tmp.to_clienttype = up.to.clientType;
			}
			if(up.body != null){
				if(up.body.chatinfo != null){
					tmp.body_chatinfo_groupId = up.body.chatinfo.groupId;
					tmp.body_chatinfo_venderId = up.body.chatinfo.venderId;
					tmp.body_chatinfo_orderId = up.body.chatinfo.orderId;
					tmp.body_chatinfo_pid = up.body.chatinfo.pid;
					tmp.body_chatinfo_entry = up.body.chatinfo.entry;
				}
				tmp.body_type = up.body.type;
				tmp.body_content = up.body.content;
				tmp.body_url = up.body.url;
				tmp.localPathOriginal = up.localUrl;
				tmp.body_thumbnail = up.body.thumbnail;
				tmp.state = up.state;
				tmp.readed = up.readed;
				tmp.body_width = up.body.width;
				tmp.body_height = up.body.height;
			}
		}
		return tmp;
	}
	
	
	
	/********************	Msg 与 TcpDownAnswer 的互相转换	********************/
	
	
	/**
	 * (服务器发送的chat_message协议信息)
	 * @param packet
	 * @return
	 */
	public static Msg down_chat_message_2_Msg(Packet packet){
		// Same mapping as the up-direction converters, applied to a TcpDownAnswer. Any other
		// packet type gives null.
		Msg tmp = null;
		if(packet != null && packet instanceof TcpDownAnswer){
			TcpDownAnswer down = (TcpDownAnswer)packet;
			tmp = new Msg();
			tmp.localPin = MyInfo.mMy.pin;
			tmp.UUID = down.id;
			tmp.type = down.type;
			tmp.datetime = down.datetime;
			tmp.mid = down.mid;
			tmp.originalProtocol = down.packet;
			if(down.from != null){
				tmp.from_pin = down.from.pin;
				tmp.from_app = down.from.app;
				tmp.from_clienttype = down.from.clientType;
			}
			if(down.to != null){
				tmp.to_pin = down.to.pin;
				tmp.to_app = down.to.app;
				tmp.to_clienttype = down.to.clientType;
			}
			if(down.body != null){
				if(down.body.chatinfo != null){
					tmp.body_chatinfo_groupId = down.body.chatinfo.groupId;
					tmp.body_chatinfo_venderId = down.body.chatinfo.venderId;
					tmp.body_chatinfo_orderId = down.body.chatinfo.orderId;
					tmp.body_chatinfo_pid = down.body.chatinfo.pid;
					tmp.body_chatinfo_entry = down.body.chatinfo.entry;
				}
				tmp.body_type = down.body.type;
				tmp.body_content = down.body.content;
				tmp.body_url = down.body.url;
				tmp.localPathOriginal = down.localUrl;
				tmp.body_thumbnail = down.body.thumbnail;
				tmp.state = down.state;
				tmp.readed = down.readed;
				tmp.body_width = down.body.width;
				tmp.body_height = down.body.height;
			}
		}
		return tmp;
	}
	
	/**
	 * (服务器发送的jimi_message协议信息)
	 * @param packet
	 * @return
	 */
	public static Msg down_jimi_message_2_Msg(Packet packet){
		// Unlike the chat variant, this copies tid, tversion, data and the trans block instead of
		// content, url, thumbnail, localUrl, width and height.
		Msg tmp = null;
		if(packet != null && packet instanceof TcpDownAnswer){
			TcpDownAnswer down = (TcpDownAnswer)packet;
			tmp = new Msg();
			tmp.localPin = MyInfo.mMy.pin;
			tmp.UUID = down.id;
			tmp.type = down.type;
			tmp.datetime = down.datetime;
			tmp.mid = down.mid;
			tmp.originalProtocol = down.packet;
			if(down.from != null){
				tmp.from_pin = down.from.pin;
				tmp.from_app = down.from.app;
				tmp.from_clienttype = down.from.clientType;
			}
			if(down.to != null){
				tmp.to_pin = down.to.pin;
				tmp.to_app = down.to.app;
				tmp.to_clienttype = down.to.clientType;
			}
			if(down.body != null){
				if(down.body.chatinfo != null){
					tmp.body_chatinfo_groupId = down.body.chatinfo.groupId;
					tmp.body_chatinfo_venderId = down.body.chatinfo.venderId;
					tmp.body_chatinfo_orderId = down.body.chatinfo.orderId;
					tmp.body_chatinfo_pid = down.body.chatinfo.pid;
					tmp.body_chatinfo_entry = down.body.chatinfo.entry;
				}
				tmp.body_type = down.body.type;
				tmp.body_tid = down.body.tid;
				tmp.body_tversion = down.body.tversion;
				tmp.body_data = down.body.data;
				tmp.state = down.state;
				tmp.readed = down.readed;
				// The trans fields are copied only when trans is present, and the nested transInfo
				// ids only when transInfo is also present.
				if(down.body.trans != null){
					tmp.body_trans_code = down.body.trans.code;
					tmp.body_trans_transDdDest = down.body.trans.transDdDest;
					tmp.body_trans_showSubmitArbit = down.body.trans.showSubmitArbit;
					tmp.body_trans_transDdDest = down.body.trans.transDdDest;
					tmp.body_trans_leaveMsg = down.body.trans.leaveMsg;
					tmp.body_trans_telUrl = down.body.trans.telUrl;
					if(down.body.trans.transInfo != null){
						tmp.body_trans_transInfo_groupId = down.body.trans.transInfo.groupId;
						tmp.body_trans_transInfo_venderId = down.body.trans.transInfo.venderId;
						tmp.body_trans_transInfo_orderId = down.body.trans.transInfo.orderId;
						tmp.body_trans_transInfo_pid = down.body.trans.transInfo.pid;
						tmp.body_trans_transInfo_entry = down.body.trans.transInfo.entry;
					}
				}
			}
		}
		return tmp;
	}
	
	/**
	 * (服务器发送的jimi_message协议信息，venderId使用传入的值)
	 * @param packet
	 * @param body_chatinfo_venderId
	 * @return
	 */
	public static Msg down_jimi_message_2_Msg(Packet packet,String body_chatinfo_venderId){
		// Same as the one-argument version, except that body_chatinfo_venderId always takes the
		// passed value instead of the packet's.
		Msg tmp = null;
		if(packet != null && packet instanceof TcpDownAnswer){
			TcpDownAnswer down = (TcpDownAnswer)packet;
			tmp = new Msg();
			tmp.localPin = MyInfo.mMy.pin;
			tmp.UUID = down.id;
			tmp.type = down.type;
			tmp.datetime = down.datetime;
			tmp.mid = down.mid;
			tmp.originalProtocol = down.packet;
			if(down.from != null){
				tmp.from_pin = down.from.pin;
				tmp.from_app = down.from.app;
				tmp.from_clienttype = down.from.clientType;
			}
			if(down.to != null){
				tmp.to_pin = down.to.pin;
				tmp.to_app = down.to.app;
				tmp.to_clienttype = down.to.clientType;
			}
			if(down.body != null){
				// The venderId parameter is applied in both branches, so it wins whether or not
				// the packet has chatinfo. It is still skipped when the packet has no body at all.
				if(down.body.chatinfo != null){
					tmp.body_chatinfo_groupId = down.body.chatinfo.groupId;
					tmp.body_chatinfo_venderId = body_chatinfo_venderId;
					tmp.body_chatinfo_orderId = down.body.chatinfo.orderId;
					tmp.body_chatinfo_pid = down.body.chatinfo.pid;
					tmp.body_chatinfo_entry = down.body.chatinfo.entry;
				}else{
					tmp.body_chatinfo_venderId = body_chatinfo_venderId;
				}
				
				tmp.body_type = down.body.type;
				tmp.body_tid = down.body.tid;
				tmp.body_tversion = down.body.tversion;
				tmp.body_data = down.body.data;
				tmp.state = down.state;
				tmp.readed = down.readed;
				if(down.body.trans != null){
					tmp.body_trans_code = down.body.trans.code;
					tmp.body_trans_transDdDest = down.body.trans.transDdDest;
					tmp.body_trans_showSubmitArbit = down.body.trans.showSubmitArbit;
					tmp.body_trans_transDdDest = down.body.trans.transDdDest;
					tmp.body_trans_leaveMsg = down.body.trans.leaveMsg;
					tmp.body_trans_telUrl = down.body.trans.telUrl;
					if(down.body.trans.transInfo != null){
						tmp.body_trans_transInfo_groupId = down.body.trans.transInfo.groupId;
						tmp.body_trans_transInfo_venderId = down.body.trans.transInfo.venderId;
						tmp.body_trans_transInfo_orderId = down.body.trans.transInfo.orderId;
						tmp.body_trans_transInfo_pid = down.body.trans.transInfo.pid;
						tmp.body_trans_transInfo_entry = down.body.trans.transInfo.entry;
					}
				}
			}
		}
		return tmp;
	}
	
	
	/********************	Msg 与 ChatMsgShow 的互相转换	********************/
	
	/**
	 * 将Msg转换成ChatMsgShow对象
	 * @param list
	 * @return
	 */
	public static ModelSdkBase msg2MsgShow(ArrayList<Msg> list){
		// A null or empty list gives null. This variant sets no code or method, unlike the
		// single-Msg overload. Null elements are dropped, because msg2MsgShowResult returns null
		// for them.
		ChatMsgShow tmp = null;
		if(list != null && list.size() > 0){
			tmp = new ChatMsgShow();
			tmp.result = new ArrayList<ChatMsgShow.Result>();
			for (Msg msg0 : list) {
				ChatMsgShow.Result o = msg2MsgShowResult(msg0);
				if(o != null){
					tmp.result.add(o);
				}
			}
		}
		return tmp;
	}
	
	/**
	 * 将Msg转换成ChatMsgShow对象
	 * @param msg0
	 * @return
	 */
	public static ModelSdkBase msg2MsgShow(Msg msg0){
		ChatMsgShow tmp = null;
		if(msg0 != null){
			tmp = new ChatMsgShow();
			// code 200 and method "showMessage" are set only in this overload and in
			// tcpDownChatResult2MsgShow.
			tmp.code = 200;
			tmp.method = "showMessage";
			tmp.result = new ArrayList<ChatMsgShow.Result>();
			ChatMsgShow.Result o = msg2MsgShowResult(msg0);
			if(o != null){
				tmp.result.add(o);
			}
		}
		return tmp;
	}
	
	/**
	 * 将Msg转换成Result对象
	 * @param msg0
	 * @return
	 */
	public static ChatMsgShow.Result msg2MsgShowResult(Msg msg0){
		ChatMsgShow.Result o = null;
		if(msg0 != null){
			o = new ChatMsgShow.Result();
			// data is the raw protocol string and type is the top-level message type. The cache
			// converter below uses body_type instead.
			o.data = msg0.originalProtocol; //原始协议
			o.type = msg0.type;
			o.info = new ChatMsgShow.Result.Info();
			o.info.createFrom = msg0.createFrom;
			//自己发送的消息direction为0，否则为1
			if(MyInfo.mMy.pin.equals(msg0.from_pin)){
				o.info.direction = 0;
			}else{
				o.info.direction = 1;
			}
			
			o.info.height = msg0.body_height;
			o.info.localUrlPath = msg0.localPathPreview;
			o.info.readed = msg0.readed;
			o.info.state = msg0.state;
			o.info.width = msg0.body_width;
		}
		return o;
	}
	
	
	/********************	TcpDownChatMessageResult 与 ChatMsgShow 的互相转换	********************/
	
	/**
	 * 将TcpDownChatMessageResult转换成ChatMsgShow对象
	 * @param packet
	 * @return
	 */
	public static ModelSdkBase tcpDownChatResult2MsgShow(Packet packet){
		// Any non-null packet yields a show object. If the packet is not a
		// TcpDownChatMessageResult, its result list stays empty rather than the method returning
		// null.
		ChatMsgShow tmp = null;
		if(packet != null){
			tmp = new ChatMsgShow();
			tmp.result = new ArrayList<ChatMsgShow.Result>();
			tmp.code = 200;
			tmp.method = "showMessage";
			ChatMsgShow.Result o = tcpDownChatResult2MsgShowResult(packet);
			if(o != null){
				tmp.result.add(o);
			}
		}
		return tmp;
	}
	
	/**
	 * 将TcpDownChatMessageResult转换成Result对象
	 * @param packet
	 * @return
	 */
	public static ChatMsgShow.Result tcpDownChatResult2MsgShowResult(Packet packet){
		ChatMsgShow.Result o = null;
		if(packet != null && packet instanceof TcpDownChatMessageResult){
			TcpDownChatMessageResult result0 = (TcpDownChatMessageResult)packet;
			if(result0 != null){
				o = new ChatMsgShow.Result();
				o.data = result0.packet; //原始协议
				o.type = result0.type;
				o.info = new ChatMsgShow.Result.Info();
				// A send result carries no local media info, so createFrom, size and local path
				// get fixed blanks and readed is forced to READ.
				o.info.createFrom = "";
				//自己发送的消息direction为0，否则为1
				if(MyInfo.mMy.pin.equals(result0.from.pin)){
					o.info.direction = 0;
				}else{
					o.info.direction = 1;
				}
				
				o.info.height = 0;
				o.info.localUrlPath = "";
				o.info.readed = EnumMessageReadStatus.READ.value();
				o.info.state = result0.state;
				o.info.width = 0;
			}
		}
		return o;
	}
	
	
	/********************	Msg 与 ChatListShow 的互相转换	********************/
	
	/**
	 * 将Msg转换成ChatListShow对象
	 * @param list
	 * @return
	 */
	public static ModelSdkBase msg2ListShow(ArrayList<Msg> list){
		// Mirrors msg2MsgShow(list): null or empty gives null, no code or method is set, and null
		// elements are skipped.
		ChatListShow tmp = null;
		if(list != null && list.size() > 0){
			tmp = new ChatListShow();
			tmp.result = new ArrayList<ChatListShow.Result>();
			for (Msg msg0 : list) {
				ChatListShow.Result o = msg2ListShowResult(msg0);
				if(o != null){
					tmp.result.add(o);
				}
			}
		}
		return tmp;
	}
	
	/**
	 * 将MsgList转换成会话列表展示对象
	 * @param list
	 * @return
	 */
	public static ModelSdkBase msgList2ListShow(MsgList list){
		ChatListShow show = null;
		if(list != null){
			show = new ChatListShow();
			show.code = 200;
			show.method = "renderList";
			show.result = new ArrayList<ChatListShow.Result>();
			ChatListShow.Result result = msgList2ListShowResult(list);
			if(result != null){
				// Fallback when the session row has no stored content: the newest raw message for
				// this venderId is looked up in DaoMsg. If that is also empty, state is set to
				// MSG_SUCCESS so the entry does not show a pending or failed state. Example:
				// content "" and no stored message gives msg "" and state success.
				if(TextUtils.isEmpty(result.msg)){//查不到MsgList中保存的消息，查Msg的
					String msg = DaoMsg.findLastMsgOriginal(MyInfo.mMy.pin, list.venderId);
					if(!TextUtils.isEmpty(msg)){
						result.msg = msg;
					}
					//仍查不到时把state置为成功
					if(TextUtils.isEmpty(result.msg)){
						result.state = EnumMessageSendStatus.MSG_SUCCESS.value();
					}
				}
				show.result.add(result);
			}
		}
		return show;
	}
	
	/**
	 * 将MsgList转换成会话列表展示对象
	 * @param list
	 * @return
	 */
	public static ModelSdkBase msgList2ListShow(ArrayList<MsgList> list){
		ChatListShow show = null;
		// A null list gives null, but an empty list gives a renderList object with an empty
		// result, unlike msg2ListShow.
		if(list != null){
			show = new ChatListShow();
			show.code = 200;
			show.method = "renderList";
			show.result = new ArrayList<ChatListShow.Result>();
			// Each session costs one unread-count query, plus a last-message query when its
			// content is empty.
			for (MsgList msgList : list) {
				ChatListShow.Result result = msgList2ListShowResult(msgList);
				if(result != null){
					if(TextUtils.isEmpty(result.msg)){//查不到MsgList中保存的消息，查Msg的
						String msg = DaoMsg.findLastMsgOriginal(MyInfo.mMy.pin, msgList.venderId);
						if(!TextUtils.isEmpty(msg)){
							result.msg = msg;
						}
						//仍查不到时把state置为成功
						if(TextUtils.isEmpty(result.msg)){
							result.state = EnumMessageSendStatus.MSG_SUCCESS.value();
						}
					}
					show.result.add(result);
				}
			}
		}
		return show;
	}
	
	
	/**
	 * 将MsgList转换成Result对象
	 * @param list
	 * @return
	 */
	public static ChatListShow.Result msgList2ListShowResult(MsgList list){
		ChatListShow.Result o = null;
		if(list != null){
			o = new ChatListShow.Result();
			o.appId = list.appId;
			// clientType and online are fixed constants, not taken from the MsgList.
			o.clientType = "android";
			// The unread count is queried live per session, keyed by own pin and venderId.
			o.count = DaoMsg.getUnReadMsgCount(MyInfo.mMy.pin, list.venderId);
			o.groupId = list.message_body_chatinfo_groupId;
			o.msg = list.content;
			o.online = "1";
			o.pid = list.message_body_chatinfo_pid;
			o.state = list.state;
			o.venderId = list.venderId;
			o.venderName = list.venderName;
			o.venderLabel = list.label;
			o.sessionType = list.sessionType;
			o.avatar = list.avatar;
		}
		return o;
	}
	
	
	/**
	 * 将Msg转换成Result对象
	 * @param msg0
	 * @return
	 */
	public static ChatListShow.Result msg2ListShowResult(Msg msg0){
		ChatListShow.Result o = null;
		if(msg0 != null){
			o = new ChatListShow.Result();
			// The ids come from the trans.transInfo fields, while the unread count uses
			// body_chatinfo_venderId, so the two venderIds may differ for one message. Name,
			// label, sessionType and avatar are left blank.
			o.appId = msg0.body_trans_transInfo_appId;
			o.clientType = "android";
			o.count = DaoMsg.getUnReadMsgCount(MyInfo.mMy.pin, msg0.body_chatinfo_venderId);
			o.groupId = msg0.body_trans_transInfo_groupId;
			o.msg = msg0.originalProtocol; //原始协议
			o.online = "1";
			o.pid = msg0.body_trans_transInfo_pid;
			o.state = msg0.state;
			o.venderId = msg0.body_trans_transInfo_venderId;
			o.venderName = "";
			o.venderLabel = "";
			o.sessionType = "";
			o.avatar = "";
		}
		return o;
	}
	
	
	/********************	Msg 与 CacheMsgDataGetCallback 的转换	********************/
	
	/**
	 * 将Msg转换成CacheMsgDataGetCallback对象
	 * @param list
	 * @return
	 */
	public static ModelSdkBase msg2CacheMsgDataGetCallback(ArrayList<Msg> list){
		CacheMsgDataGetCallback tmp = null;
		if(list != null && list.size() > 0){
			tmp = new CacheMsgDataGetCallback();
			// code is 0 here, where the show converters use 200.
			tmp.code = 0;
			tmp.result = new ArrayList<CacheMsgDataGetCallback.Result>();
			for (Msg msg0 : list) {
				CacheMsgDataGetCallback.Result o = msg2CacheMsgResult(msg0);
				if(o != null){
					tmp.result.add(o);
				}
			}
		}
		return tmp;
	}
	
	/**
	 * 将Msg转换成CacheMsgDataGetCallback.Result对象
	 * @param msg0
	 * @return
	 */
	public static CacheMsgDataGetCallback.Result msg2CacheMsgResult(Msg msg0){
		CacheMsgDataGetCallback.Result o = null;
		if(msg0 != null){
			o = new CacheMsgDataGetCallback.Result();
			o.data = msg0.originalProtocol; //原始协议
			// type is body_type, not the top-level type used by msg2MsgShowResult.
			o.type = msg0.body_type;
			o.info = new CacheMsgDataGetCallback.Result.Info();
			o.info.createFrom = msg0.createFrom;
			//自己发送的消息direction为0，否则为1
			if(MyInfo.mMy.pin.equals(msg0.from_pin)){
				o.info.direction = 0;
			}else{
				o.info.direction = 1;
			}
			o.info.height = msg0.body_height;
			o.info.localUrlPath = msg0.localPathPreview;
			o.info.readed = msg0.readed;
			o.info.state = msg0.state;
			o.info.width = msg0.body_width;
		}
		return o;
	}
	
	
	
	
	/**
	 * 将下行 chat_invite_evaluate 存入db并创建会话
	 * @param packet
	 */
	public static void handleTcpDownChatInviteEvaluate(BaseMessage packet){
		// Runs in two steps: save the invite as a visible Msg, then write a session row. Any
		// exception is swallowed, so the caller gets no signal. If step 2 throws, for example on a
		// missing body, the message saved in step 1 stays in the database without a session row.
		try {
			if(packet != null && packet instanceof TcpDownChatInviteEvaluate){
				/** step1 存db **/
				Msg msg = chat_invite_2_Msg(packet);
				// isShow is forced to 1 before saving so that the invite is stored as a
				// displayable message.
				msg.isShow = 1;
				DaoMsg.saveMsg(MyInfo.mMy.pin, msg);
				
				/** step2 创建会话 **/
				MsgList gong = new MsgList();
				TcpUpAsk ask = chat_invite_2_TcpChat(packet);	//转换成C到S的chat协议
				// The session's content is Gson JSON of the invite recast as a chat_message from
				// the current user. The list therefore stores a chat-shaped packet rather than the
				// raw invite.
				String j = GsonFactory.getInstance().toJson(ask);
				gong.venderId = ((TcpDownChatInviteEvaluate) packet).body.venderId;
				gong.content = j;
				// The protocol datetime string is turned into a long by DateUtils.dateToLong, and
				// state is fixed to MSG_SUCCESS.
				gong.message_datetime = DateUtils.dateToLong(packet.datetime);
				gong.state = EnumMessageSendStatus.MSG_SUCCESS.value();
				
				DaoMsgList.save(MyInfo.mMy.pin, gong);
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * 将平台下行或上行的数据包中的body 里的 chatinfo内容转成json
	 * @param packet
	 * @return
	 */
	public static String convertPacketChatinfo2Json(String packet){
		// Returns body.chatinfo re-serialized as a string, or null when the packet is not JSON or
		// has no body or chatinfo object. Example: {"body":{"chatinfo":{"venderId":"1"}}} gives
		// {"venderId":"1"}.
		String chatinfo = null;
		try {
			//解析最外层	
			JSONObject packetObj = new JSONObject(packet);
			//解析body层
			JSONObject bodyObj = null;
			// getJSONObject throws when the key is missing or is not an object. The inner catch
			// turns that into null so the checks below decide.
			try {
				bodyObj = packetObj.getJSONObject("body");
			} catch (Exception e) {}
			if(bodyObj != null){
				//解析chatinfo层
				JSONObject chatinfoObj = null;
				try {
					chatinfoObj = bodyObj.getJSONObject("chatinfo");
				} catch (Exception e) {}
				if(chatinfoObj != null){
					chatinfo = chatinfoObj.toString();
				}
			}
		} catch (Exception e) {
			
		}
		return chatinfo;
	}
	
	
	/**
	 * 如果是C发到S的消息，用local_chat_info重写MessageFactory.toJson()里body的chatinfo内容
	 * @param packetObj
	 * @return
	 */
	public static String rebuildTcpUpPacket(Object packetObj){
		// Serializes the packet with MessageFactory.toJson. For a TcpUpAsk it then puts
		// local_chat_info in place of body.chatinfo. Anything that is not a TcpUpAsk, and a null
		// packet, gives null.
		String jsonData = null;
		if(packetObj != null){
			String packet = MessageFactory.toJson(packetObj);
			if(packetObj instanceof TcpUpAsk){
				String chatinfo = ((TcpUpAsk) packetObj).local_chat_info;
				JSONObject chatinfoObj = null;
				// A non-empty local_chat_info that fails to parse leaves chatinfoObj null, so the
				// method returns null rather than the plain serialization.
				if(!TextUtils.isEmpty(chatinfo)){	//该协议包含chatinfo对象
					try {
						chatinfoObj = new JSONObject(chatinfo);
					} catch (Exception e) {}
				}else{
					// With no local_chat_info, the body's own chatinfo is put back unchanged and
					// the serialized packet is returned, also when the body has no chatinfo.
					// getJSONObject throws rather than returning null, so a packet without body
					// lands in the catch and the method returns null.
					try {
						//外层
						JSONObject packetObj0 = new JSONObject(packet);
						//取出body
						JSONObject bodyObj = packetObj0.getJSONObject("body");
						if(bodyObj != null){
							//取出chatinfo
							JSONObject chatchatinfoObj = bodyObj.optJSONObject("chatinfo");
							if(chatchatinfoObj != null){
								bodyObj.remove("chatinfo");
								bodyObj.put("chatinfo", chatchatinfoObj);
							}
							//返回这个版本的合成包
							return packetObj0.toString();
						}
					} catch (Exception e) {}
				}
				// The whole chatinfo object is replaced, not merged. Example: local_chat_info
				// {"venderId":"9"} over a body chatinfo {"venderId":"1","pid":"2"} yields
				// body.chatinfo {"venderId":"9"}. A packet with no body gives null.
				if(chatinfoObj != null){
					try {
						//外层
						JSONObject packetObj0 = new JSONObject(packet);
						//取出body
						JSONObject bodyObj = null;
						try {
							bodyObj = packetObj0.getJSONObject("body");
						} catch (Exception e) {}
						if(bodyObj != null){
							//取出chatinfo
							JSONObject chatchatinfoObj = null;
							try {
								chatchatinfoObj = bodyObj.getJSONObject("chatinfo");
							} catch (Exception e) {}
							if(chatchatinfoObj != null){
								bodyObj.remove("chatinfo");
								bodyObj.put("chatinfo", chatinfoObj);
							}else{
								bodyObj.put("chatinfo", chatinfoObj);
							}
							//返回这个版本的合成包
							jsonData = packetObj0.toString();
						}
					} catch (Exception e) {}
				}
			}
		}
		return jsonData;
	}
	
	/**
	 * 将smart_session会话数据转成MsgList的数据结构
	 * @param item
	 * @return
	 */
	public static MsgList convertSessionLogItem2MsgList(down_smart_session_log.Item item){
		// item must be non-null. Its top-level fields are copied directly, and content keeps the
		// raw message text.
		MsgList tmp = new MsgList();
		tmp.venderId = item.venderId;
		tmp.appId = item.appId;
		tmp.venderName = item.venderName;
		tmp.label = item.label;
		tmp.avatar = item.avatar;
		tmp.content = item.message;
		tmp.message_datetime = item.time;
		tmp.message_body_chatinfo_groupId = item.groupId;
		// chatinfoJo is a re-parse of the same message text, so entry, venderId, pid and orderId
		// are read from the top level of message, not from a nested body.chatinfo.
		if(!TextUtils.isEmpty(item.message)){
			try {
				JSONObject messageJo = new JSONObject(item.message);
				if(!TextUtils.isEmpty(messageJo.toString())){
					JSONObject chatinfoJo = new JSONObject(messageJo.toString());
					if(!TextUtils.isEmpty(chatinfoJo.toString())){
						// Each key has its own try, so a missing key leaves only that field null
						// and the other keys are still read.
						try {
							tmp.message_body_chatinfo_entry = chatinfoJo.getString("entry");
						} catch (Exception e) {}
						try {
							tmp.message_body_chatinfo_venderId = chatinfoJo.getString("venderId");
						} catch (Exception e) {}
						try {
							tmp.message_body_chatinfo_pid = chatinfoJo.getString("pid");
						} catch (Exception e) {}
						try {
							tmp.message_body_chatinfo_orderId = chatinfoJo.getString("orderId");
						} catch (Exception e) {}
					}
				}
			} catch (Exception e) {}
		}
		return tmp;
	}
	
	
	/**
	 * 将服务器下行包解析后生成MsgList的数据结构
	 * @param packetObj
	 * @return
	 */
	public static MsgList convertTcpDownPacket2MsgList(BaseMessage packetObj){
		// Always returns a MsgList, never null. It stays empty for null input, for packets other
		// than TcpDownAnswer, for types other than jimi_message or chat_message, and for a packet
		// without a body.
		MsgList msgList = new MsgList();
		if(packetObj instanceof TcpDownAnswer){
			if("jimi_message".equals(packetObj.type)){
				TcpDownAnswer ask = (TcpDownAnswer)packetObj;
				if(ask.body != null){
					if(ask.body.chatinfo != null){
						msgList.venderId = ask.body.chatinfo.venderId;
						msgList.message_body_chatinfo_groupId = ask.body.chatinfo.groupId;
						msgList.message_body_chatinfo_entry = ask.body.chatinfo.entry;
						msgList.message_body_chatinfo_orderId = ask.body.chatinfo.orderId;
						msgList.message_body_chatinfo_pid = ask.body.chatinfo.pid;
					}
					// content is Gson JSON of the whole down packet. state is forced to
					// MSG_SUCCESS because a received message needs no send status.
					String j = GsonFactory.getInstance().toJson(packetObj);
					msgList.content = j;
					msgList.message_datetime = DateUtils.dateToLong(packetObj.datetime);
					msgList.state = EnumMessageSendStatus.MSG_SUCCESS.value();
				}
			}else if("chat_message".equals(packetObj.type)){
				TcpDownAnswer ask = (TcpDownAnswer)packetObj;
				if(ask.body != null){
					if(ask.body.chatinfo != null){
						msgList.venderId = ask.body.chatinfo.venderId;
						msgList.message_body_chatinfo_groupId = ask.body.chatinfo.groupId;
						msgList.message_body_chatinfo_entry = ask.body.chatinfo.entry;
						msgList.message_body_chatinfo_orderId = ask.body.chatinfo.orderId;
						msgList.message_body_chatinfo_pid = ask.body.chatinfo.pid;
					}
					String j = GsonFactory.getInstance().toJson(ask);
					msgList.content = j;
					msgList.message_datetime = DateUtils.dateToLong(packetObj.datetime);
					msgList.state = EnumMessageSendStatus.MSG_SUCCESS.value();
				}
			}
		}
		return msgList;
	}
	
	
	
	/**
	 * 将C发送到S的协议解析后生成MsgList的数据结构
	 * @param ask
	 * @return
	 */
	public static MsgList convertTcpUpPacket2MsgList(TcpUpAsk ask){
		// ask must be non-null. Unlike the down converter, state is taken from the packet, so an
		// outgoing message keeps its real send status.
		MsgList msgList = new MsgList();
		if(ask.body != null){
			if(ask.body.chatinfo != null){
				msgList.venderId = ask.body.chatinfo.venderId;
				msgList.message_body_chatinfo_groupId = ask.body.chatinfo.groupId;
				msgList.message_body_chatinfo_entry = ask.body.chatinfo.entry;
				msgList.message_body_chatinfo_orderId = ask.body.chatinfo.orderId;
				msgList.message_body_chatinfo_pid = ask.body.chatinfo.pid;
			}
			String j = GsonFactory.getInstance().toJson(ask);
			msgList.content = j;
			msgList.message_datetime = DateUtils.dateToLong(ask.datetime);
			msgList.state = ask.state;
		}
		return msgList;
	}
	
	
	/********************	下行通知协议与Msg、TcpUpAsk的转换 	********************/
	
	
	/**
	 * 直接将chat_invite_evaluate协议转换成Msg对象
	 * @param packet
	 * @return
	 */
	public static Msg chat_invite_2_Msg(Packet packet){
		// Turns the invite into a plain text Msg. A non-invite packet, or null, gives null.
		Msg tmp = null;
		if(packet != null && packet instanceof TcpDownChatInviteEvaluate){
			TcpDownChatInviteEvaluate up = (TcpDownChatInviteEvaluate)packet;
			tmp = new Msg();
			tmp.localPin = MyInfo.mMy.pin;
			tmp.UUID = up.id;
			tmp.type = up.type;
			tmp.datetime = up.datetime;
			tmp.mid = up.mid;
			tmp.originalProtocol = up.packet;
			if(up.from != null){
				tmp.from_pin = up.from.pin;
				tmp.from_app = up.from.app;
				tmp.from_clienttype = up.from.clientType;
			}
			if(up.to != null){
				tmp.to_pin = up.to.pin;
				tmp.to_app = up.to.app;
				tmp.to_clienttype = up.to.clientType;
			}
			if(up.body != null){
				// body_type is fixed to "text", and the notice is stored as sent and read, with
				// only venderId kept as chatinfo.
				tmp.body_type = "text";
				tmp.body_content = up.body.msg;
				tmp.state = EnumMessageSendStatus.MSG_SUCCESS.value();
				tmp.readed = EnumMessageReadStatus.READ.value();
				tmp.body_chatinfo_venderId = up.body.venderId;
			}
		}
		return tmp;
	}
	
	
	
	/**
	 * 直接将chat_transferNotice协议转换成Msg对象
	 * @param packet
	 * @return
	 */
	public static Msg chat_transferNotice_2_Msg(Packet packet){
		// Same mapping as chat_invite_2_Msg, for transfer notices.
		Msg tmp = null;
		if(packet != null && packet instanceof TcpDownChatTransferNotice){
			TcpDownChatTransferNotice up = (TcpDownChatTransferNotice)packet;
			tmp = new Msg();
			tmp.localPin = MyInfo.mMy.pin;
			tmp.UUID = up.id;
			tmp.type = up.type;
			tmp.datetime = up.datetime;
			tmp.mid = up.mid;
			tmp.originalProtocol = up.packet;
			if(up.from != null){
				tmp.from_pin = up.from.pin;
				tmp.from_app = up.from.app;
				tmp.from_clienttype = up.from.clientType;
			}
			if(up.to != null){
				tmp.to_pin = up.to.pin;
				tmp.to_app = up.to.app;
				tmp.to_clienttype = up.to.clientType;
			}
			if(up.body != null){
				tmp.body_type = "text";
				tmp.body_content = up.body.msg;
				tmp.state = EnumMessageSendStatus.MSG_SUCCESS.value();
				tmp.readed = EnumMessageReadStatus.READ.value();
				tmp.body_chatinfo_venderId = up.body.venderId;
			}
		}
		return tmp;
	}
	
	/**
	 * 将chat_transferNotice协议转换chat 给发送会话列表用
	 * @param packet
	 * @return
	 */
	public static TcpUpAsk chat_transferNotice_2_TcpChat(Packet packet){
		// Builds the chat_message that the session list stores for a transfer notice, with sender
		// and receiver swapped so that the row reads as a chat with the peer.
		TcpUpAsk up = null;
		if(packet != null && packet instanceof TcpDownChatTransferNotice){
			TcpDownChatTransferNotice packet0 = (TcpDownChatTransferNotice)packet;
			up = new TcpUpAsk();
			up.from = new BaseMessage.From();
			// from.pin is always the current user, even when the notice has no to side. In that
			// case only from.app and from.clientType stay unset.
			up.from.pin = MyInfo.mMy.pin;
			up.id = packet0.id;
			up.type = "chat_message";
			up.datetime = packet0.datetime;
			up.mid = packet0.mid;
			//收发方对调
			if(packet0.to != null){
				up.from.app = packet0.to.app;
				up.from.clientType = packet0.to.clientType;
			}
			// up.to stays null when the notice has no sender.
			if(packet0.from != null){
				up.to = new BaseMessage.To();
				up.to.pin = packet0.from.pin;
				up.to.app = packet0.from.app;
				up.to.clientType = packet0.from.clientType;
			}
			// With no notice body, up.body, state and readed all remain unset.
			if(packet0.body != null){
				up.body = new TcpChatMessageBody();
				up.body.type = "text";
				up.body.content = packet0.body.msg;
				up.state = EnumMessageSendStatus.MSG_SUCCESS.value();
				up.readed = EnumMessageReadStatus.READ.value();
				
				// The new chatinfo carries only venderId. The other chatinfo fields stay empty.
				chatinfo c = new chatinfo();
				up.body.chatinfo = c;
				up.body.chatinfo.venderId = packet0.body.venderId;
			}
		}
		return up;
	}
	
	
	/**
	 * 将chat_invite_evaluate协议转换chat 给发送会话列表用
	 * @param packet
	 * @return
	 */
	public static TcpUpAsk chat_invite_2_TcpChat(Packet packet){
		// Same swap as chat_transferNotice_2_TcpChat, for invites. Its JSON becomes the session
		// content written by handleTcpDownChatInviteEvaluate.
		TcpUpAsk up = null;
		if(packet != null && packet instanceof TcpDownChatInviteEvaluate){
			TcpDownChatInviteEvaluate packet0 = (TcpDownChatInviteEvaluate)packet;
			up = new TcpUpAsk();
			up.from = new BaseMessage.From();
			up.from.pin = MyInfo.mMy.pin;
			up.id = packet0.id;
			up.type = "chat_message";
			up.datetime = packet0.datetime;
			up.mid = packet0.mid;
			//收发方对调
			if(packet0.to != null){
				up.from.app = packet0.to.app;
				up.from.clientType = packet0.to.clientType;
			}
			if(packet0.from != null){
				up.to = new BaseMessage.To();
				up.to.pin = packet0.from.pin;
				up.to.app = packet0.from.app;
				up.to.clientType = packet0.from.clientType;
			}
			if(packet0.body != null){
				up.body = new TcpChatMessageBody();
				up.body.type = "text";
				up.body.content = packet0.body.msg;
				up.state = EnumMessageSendStatus.MSG_SUCCESS.value();
				up.readed = EnumMessageReadStatus.READ.value();
				
				chatinfo c = new chatinfo();
				up.body.chatinfo = c;
				up.body.chatinfo.venderId = packet0.body.venderId;
			}
		}
		return up;
	}
	
	
	/********************	Other internal api	********************/
	
	
	/**
	 * 将json字符串转换成HashMap
	 * @param json
	 * @return
	 */
	public static HashMap json2Map(String json){
		// Parses through GsonFactory as a map of String to String. Null or empty input gives null
		// without parsing.
		HashMap result = null;
		if(!TextUtils.isEmpty(json)){
			result = (HashMap) GsonFactory.getInstance().formJson(json, new TypeToken<HashMap<String, String>>(){}.getType());
			if(result != null){
				for (Object key : result.keySet()) {}
			}
		}
		return result;
	}
	
	/**
	 * 将 Map转换成 String(JSON)
	 * @param map
	 * @return
	 */
	public static String map2Json(Map map){
		// Serializes through the same GsonFactory instance, so the output format matches what
		// json2Map reads.
		String result = GsonFactory.getInstance().toJson(map);
		return result;
	}
	
	/**
	 * 将两个map中的item merge进一个新的map
	 * @param map0
	 * @param map1
	 * @return
	 */
	public static Map mergeMap(HashMap<String, String> map0,HashMap<String, String> map1){
		// Both null gives null. If only one map is non-null, that same instance is returned, not a
		// copy, so later changes to the result also change that argument.
		Map result = null;
		if(map0 == null && map1 == null){
			
		}else if(map0 != null && map1 != null){
			
			for (Map.Entry<String, String>  entry : map0.entrySet()) {}
			for (Map.Entry<String, String>  entry : map1.entrySet()) {}
			
			// Entries of map1 are put last, so they win on duplicate keys. Example: {a:1,b:2}
			// merged with {b:3} gives {a:1,b:3}.
			HashMap<String, String> map = new HashMap<String, String>();
			map.putAll(map0);
			map.putAll(map1);
			for (Map.Entry<String, String>  entry : map.entrySet()) {}
			
			result = map;
		}else if(map0 != null && map1 == null){
			result = map0;
		}else if(map0 == null && map1 != null){
			result = map1;
		}
		
		
		return result;
	}
	
	
	
	/********************	Other internal api	********************/
	
	
	/**
	 * 将jimi_message协议body里的data字段解析成json的串
	 * @param packet
	 * @return
	 */
	public static String convertPacketJimiData2Json(String packet){
		// Returns body.data as a JSON string, or null when parsing fails or body or data is
		// missing or not an object.
		String data = null;
		try {
			//外层
			JSONObject packetObj = new JSONObject(packet);
			// getJSONObject throws instead of returning null. A missing body or data therefore
			// ends in the catch, and null is returned.
			JSONObject bodyObj = packetObj.getJSONObject("body");
			if(bodyObj != null){
				//取出data
				JSONObject dataObj = bodyObj.getJSONObject("data");
				if(dataObj != null){
					return dataObj.toString();
				}
			}
		} catch (Exception e) {}
		return data;
	}
	
	/**
	 * 在平台协议中原有的body中,加入一段componentHtml html的文本字符串
	 * @param packet
	 * @param componentHtml
	 * @return
	 */
	public static String addJimiBodyComponentHtml2PacketJson(String packet,String componentHtml){
		// Sets body.componentHtml and returns the re-serialized packet. It returns null only when
		// the packet is not valid JSON.
		String json = null;
		try {
			//外层
			JSONObject packetObj = new JSONObject(packet);
			JSONObject bodyObj = null;
			try {
				bodyObj = packetObj.getJSONObject("body");
			} catch (Exception e) {}
			
			// A packet with no body object is re-serialized unchanged.
			if(bodyObj != null){
				JSONObject dataObj = null;
				try {
					dataObj = bodyObj.getJSONObject("data");
				} catch (Exception e) {}	
				String oldComponentHtml = null;
				try {
					oldComponentHtml = bodyObj.getString("componentHtml");
				} catch (Exception e) {}
				// Both branches end the same way, because put replaces an existing key. A null
				// componentHtml removes the key, since org.json's put with a null value deletes
				// the mapping.
				if(!TextUtils.isEmpty(oldComponentHtml)){//有此字段
					bodyObj.remove("componentHtml");
					bodyObj.put("componentHtml", componentHtml);
				}else{
					bodyObj.put("componentHtml", componentHtml);
				}
			}
			//返回这个版本的合成包
			json = packetObj.toString();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 判断一条消息中的body是否含有componentHtml
	 * @param packet
	 * @return
	 */
	public static boolean hasComponentHtml(String packet){
		// True only when body.componentHtml exists and is a non-empty string. Parse failures and a
		// missing body give false.
		boolean flag = false;
		try {
			//外层
			JSONObject packetObj = new JSONObject(packet);
			JSONObject bodyObj = null;
			try {
				bodyObj = packetObj.getJSONObject("body");
			} catch (Exception e) {}
			if(bodyObj != null){
				String oldComponentHtml = null;
				try {
					oldComponentHtml = bodyObj.getString("componentHtml");
				} catch (Exception e) {}
				if(!TextUtils.isEmpty(oldComponentHtml)){
					flag = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	
	/**
	 * 在平台协议中加时间
	 * @param packet
	 * @param datetime
	 * @return
	 */
	public static String addTime2PacketJson(String packet, String datetime){
		// Sets the top-level datetime and returns the re-serialized packet, or null if the packet
		// is not valid JSON.
		String json = null;
		try {
			JSONObject packetObj = new JSONObject(packet);
			String oldDatetime = "";
			try {
				oldDatetime = packetObj.getString("datetime");
			} catch (Exception e) {}
			// put overwrites in either branch. A null datetime removes the field.
			if(!TextUtils.isEmpty(oldDatetime)){//有此字段
				packetObj.remove("datetime");
				packetObj.put("datetime", datetime);
			}else{
				packetObj.put("datetime", datetime);
			}
			//返回这个版本的合成包
			json = packetObj.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	

	/**
	 * 将result中每一项的data字符串替换为json对象
	 * @param modelData
	 * @return
	 */
	public static String convertJsonModel2H5Json(String modelData){
		// Turns each result[k].data string into a nested object. Example:
		// {"result":[{"data":"{\"id\":\"1\"}"}]} becomes {"result":[{"data":{"id":"1"}}]}.
		String json = null;
		try {
			JSONObject modelObj = new JSONObject(modelData);
			// A missing or non-array result throws here, and the whole method returns null.
			JSONArray resultArr = modelObj.getJSONArray("result");
			if(resultArr != null && resultArr.length() > 0){
				for (int k = 0; k < resultArr.length(); k ++) {
					// A result element that is not an object also throws out of the loop, so one
					// bad element makes the whole conversion return null.
					JSONObject resultObj = resultArr.getJSONObject(k);
					if(resultObj != null){
						// An item with no data, or whose data is not an object, is left as it is,
						// and the other items are still converted.
						String dataObjStr = resultObj.optString("data");
						if(!TextUtils.isEmpty(dataObjStr)){
							JSONObject dataObj = null;
							try {
								dataObj = new JSONObject(dataObjStr);
							} catch (Exception e) {}
							if(dataObj != null){
								//移除此字段
								resultObj.remove("data");
								//覆盖
								resultObj.put("data", dataObj);
							}
						}
					}
				}
			}
			//返回
			json = modelObj.toString();
		} catch (Exception e) {
		}
		return json;
	}
	
	/**
	 * 统一一下json转对象的方法 H5ChatMessage.body -> TcpUpAsk.body
	 * @param h5
	 * @param chatinfo
	 * @return
	 */
	public static TcpChatMessageBody tcpChatMessageBodyH52TcpChatMessageBody(TcpChatMessageBodyH5 h5,chatinfo chatinfo){
		// Copies an H5 message body field by field into the TCP body type. A null h5 gives null.
		TcpChatMessageBody out = null;
		if(h5 != null ){
			out = new TcpChatMessageBody();
			out.type = h5.type;
			// chatinfo comes from the parameter, not from h5, so the caller chooses it.
			out.chatinfo = chatinfo;
			out.content = h5.content;
			out.style = h5.style;
			out.url = h5.url;
			out.width = h5.width;
			out.height = h5.height;
			out.thumbnail = h5.thumbnail;
			out.duration = h5.duration;
			out.format = h5.format;
			out.size = h5.size;
			out.title = h5.title;
			out.image = h5.image;
			out.desc = h5.desc;
			out.keyWordPrompt = h5.keyWordPrompt;
			out.urlPrompMap = h5.urlPrompMap;
			out.code = h5.code;
			out.msg = h5.msg;
			out.tid = h5.tid;
			out.tversion = h5.tversion;
			out.data = h5.data;
			out.html = h5.html;
			// trans and transInfo are rebuilt as new objects of the TCP body's nested types, and
			// only when present in h5.
			if(h5.trans != null){
				out.trans = new TcpChatMessageBody.trans();
				out.trans.code = h5.trans.code;
				out.trans.transDdDest = h5.trans.transDdDest;
				out.trans.showSubmitArbit = h5.trans.showSubmitArbit;
				out.trans.leaveMsg = h5.trans.leaveMsg;
				out.trans.telUrl = h5.trans.telUrl;
				if(h5.trans.transInfo != null){
					out.trans.transInfo = new TcpChatMessageBody.transInfo();
					out.trans.transInfo.groupId = h5.trans.transInfo.groupId;
					out.trans.transInfo.appId = h5.trans.transInfo.appId;
					out.trans.transInfo.entry = h5.trans.transInfo.entry;
					out.trans.transInfo.orderId = h5.trans.transInfo.orderId;
					out.trans.transInfo.pid = h5.trans.transInfo.pid;
					out.trans.transInfo.venderId = h5.trans.transInfo.venderId;
				}
			}
		}
		return out;
	}

	
	
	/**
	 * 读取下行消息body里的类型
	 * @param packet
	 * @return
	 */
	public static String getTcpDownAnswerType(Packet packet){
		String type = null;
		if(packet != null){
			// The packet is cast without a type check, so a non-null packet that is not a
			// TcpDownAnswer throws ClassCastException.
			TcpDownAnswer answer = (TcpDownAnswer) packet;
			if(answer.body != null){
				type = answer.body.type;
			}
		}
		return type;
	}
	
	
	
	/**
	 * 将result中每一项的data字符串重新赋值为一个json对象
	 * @param json
	 * @param mode 为2时给data重新生成id
	 * @return
	 */
	public static String convertModelSdkBase2Json(String json, int mode)  {
		// Like convertJsonModel2H5Json, but each parse step is guarded on its own. Invalid outer
		// JSON gives null, and a missing result returns the input re-serialized unchanged.
		String packet = null;
		try {
			JSONObject jo0 = null;
			try {
				jo0 = new JSONObject(json);
			} catch (Exception e) {}
			if(jo0 != null){
				JSONArray result = null;
				try {
					result = jo0.getJSONArray("result");
				} catch (Exception e) {}
				if(result != null){
					for (int i = 0; i < result.length(); i++) {
						JSONObject jo1 = null;
						try {
							// A result element that is not an object is skipped, not fatal.
							jo1 = result.getJSONObject(i);
						} catch (Exception e) {}
						if(jo1 != null){
							String data = null;
							try {
								data = jo1.getString("data");
							} catch (Exception e) {}
							if(!TextUtils.isEmpty(data)){
								JSONObject jo = null;
								try {
									jo = new JSONObject(data);
									// In mode 2, each parsed data gets a fresh id from
									// MessageFactory.creatMsgId, replacing any old id. An empty
									// generated id keeps the old one.
									if(mode == 2){
										//生成新的msgId
										String msgId = MessageFactory.creatMsgId();
										if(!TextUtils.isEmpty(msgId)){
											jo.remove("id");
											jo.put("id", msgId);
										}
									}
								} catch (Exception e) {}
								// If data is not valid JSON, jo stays null. put with null then
								// removes the key, so that item ends with no data field at all.
								// Example: data "abc" disappears from its item.
								jo1.remove("data");
								try {
									jo1.put("data", jo);
								} catch (Exception e) {}
							}
						}
					}
				}
				packet = jo0.toString();
			}
		} catch (Exception e) {}
		
		//返回
		return packet;
	}
	
	/**
	 * 将H5主动发来的chatinfo json 字符串转换成有效的json字符串
	 * @param chatinfo
	 * @return
	 */
	public static String convertH5ChatinfoString2ChatinfoJson(String chatinfo){
		// Cleans a chatinfo string sent by the H5 side and makes sure it has a requestType. Empty
		// or unparsable input gives null.
		String json = null;
		
		if(!TextUtils.isEmpty(chatinfo)){
			//去掉连续的两个反斜杠
			if(chatinfo.contains("\\\\")){
				chatinfo = chatinfo.replaceAll("\\\\\\\\", "");
			}
			JSONObject jo = null;
			//解析原有requestType
			try {
				jo = new JSONObject(chatinfo);
			} catch (Exception e) {}
			if(jo != null){
				// -1 acts as a not-found marker. A missing or non-integer requestType is set to 1,
				// and so is an explicit requestType of -1.
				int type = -1;
				try {
					type = jo.getInt("requestType");
				} catch (Exception e) {}
				if(-1 == type){
					//没有requestType字段时补上
					try {
						jo.put("requestType", 1);
					} catch (Exception e) {}
				}
			}
			if(jo != null){
				json = jo.toString();
			}
		}
		return json;
	}
	
	
}
