/*
 * Maps numeric business error codes from the server to user-facing messages. A static block fills
 * one shared SparseArray when the class loads, and getDesc then looks codes up in it.
 */
package jd.cdyjy.jimcore.tcp.protocol;

import android.util.SparseArray;

/**
 * 业务级错误码
 */
public class FailureDesc {

	private static SparseArray<String> mDesc = new SparseArray<String>(35);
	
	static{
		addDesc(0x0058, "您的账号已在其他地方登录，本次登录已退出");
		//登录
		addDesc(0x0065, "登录错误");
		addDesc(0x0066, "对不起，您的登陆错误次数已经超过限制，请稍后再试");
		addDesc(0x0067, "对不起，此用户名目前还不是客服账号，请联系账号管理员添加");
		addDesc(0x0068, "用户名不存在");
		addDesc(0x0069, "用户名无效");
		addDesc(0x006a, "对不起，您输入的密码不正确");
		addDesc(0x006b, "对不起，此用户名目前还不是运营账号，请联系账号管理员添加");
		addDesc(0x006e, "账号未登录");
		addDesc(0x006f, "授权过期，请重新登录");
		//群组
		addDesc(0x0078, "无客服");
		addDesc(0x0079, "群组不存在");
		addDesc(0x007a, "默认分组标签不能删除");
		addDesc(0x007b, "昵称格式不正确");
		addDesc(0x007c, "该昵称已存在");
		addDesc(0x007d, "查找的用户不存在");
		addDesc(0x007e, "对不起，您不是此群的用户");
		// The %s in this and the next message is left as it is, so callers must fill it with
		// String.format.
		addDesc(0x007f, "%s已经是你的好友");
		addDesc(0x0080, "用户不能添加超过%s位好友");
		addDesc(0x0082, "不能添加自己为好友");
		addDesc(0x0084, "默认分组标签不能修改");
		//聊天
		addDesc(0x0096, "不能和黑名单中的用户聊天");
		addDesc(0x0097, "不能和自己聊天");
		//ICS
		addDesc(0x00aa, "没有查到商品信息");
		addDesc(0x00ab, "评价失败");
		//通用错误
		addDesc(0x00c2, "暂不支持该客户端类型");
		addDesc(0x00c3, "对不起，您没有权限执行此操作");
		addDesc(0x00c4, "不支持的请求");
		addDesc(0x00c5, "参数错误");
		addDesc(0x00c6, "操作失败");
		addDesc(0x00c7, "系统异常");
	}
	
	static void addDesc(int code, String msg) {
		// put replaces any earlier message stored under the same code.
		mDesc.put(code, msg);
	}
	
	public static String getDesc(int code) {
		// Returns null for a code that has no entry.
		return mDesc.get(code, null);
	}
}
