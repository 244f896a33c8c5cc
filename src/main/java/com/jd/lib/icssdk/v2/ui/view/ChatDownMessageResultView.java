/*
 * Renders one chat row for a server's result of a sent chat message, choosing by the result's
 * numeric code between a captcha panel (image, message text and a change-code link) and a single
 * tip line. init must run before update, because it inflates the layout, looks up the child views
 * and stores the ChattingState that the click handlers read later. update then sets visibility,
 * clears the tip's click handler and sends the packet to the branch or handler for its code. Taps
 * on the tip or the change-code link either post a ChattingEvent on the default EventBus or open a
 * web page built by jumpToVSCenter.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.v2.common.ChattingEvent;
import com.jd.lib.icssdk.v2.model.entity.Template.BaseMsgShowTemplateData;
import com.jd.lib.icssdk.v2.model.entity.Template.VerifyCodeTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.weltetia.common.utils.JDImageUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatMessageResult;

public class ChatDownMessageResultView extends RelativeLayout implements IChatView
{
	private static final String TAG = "ChatDownMessageResultView";
	private View root;
	private TextView tv_message;
	private TextView tv_msg;
	private TextView tv_change_code;
	private SimpleDraweeView dv_code;
	private LinearLayout ll_verify_code;
	private TextView tv_common_tip;

	/**
	 * Set by update only for TcpDownChatMessageResult packets and read by the change-code
	 * listener, so the captcha request names the entity last bound to this view.
	 */
	int entityId;

	public ChatDownMessageResultView(Context context)
	{
		super(context);
	}

	public ChatDownMessageResultView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ChatDownMessageResultView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void update(MessageShowBaseEntity messageShowBaseEntity)
	{
		// Only the root's visibility depends on validity; the rest of the binding still runs when
		// the row is hidden.
		if (messageShowBaseEntity.localState.valid)
		{
			root.setVisibility(VISIBLE);
		}
		else
		{
			root.setVisibility(GONE);
		}

		// update can run again on the same view, and only codes 184 and 401206 set a tip listener,
		// so clearing it first stops a handler from an earlier message firing here.
		tv_common_tip.setOnClickListener(null);
		// For other packet types only visibility and the listener are reset; the texts and images
		// keep their previous values.
		if (messageShowBaseEntity.packet instanceof TcpDownChatMessageResult)
		{
			final TcpDownChatMessageResult result = (TcpDownChatMessageResult) messageShowBaseEntity.packet;
			this.entityId = messageShowBaseEntity.entityId;
			if (result.body != null)
			{
				// Codes 185 and 186 take the same path: hide the tip, show the captcha panel, and
				// pass data.url as the fallback image when data is present.
				if (185 == result.body.code)
				{
					tv_common_tip.setVisibility(GONE);
					ll_verify_code.setVisibility(VISIBLE);
					displayVerifyCode(result.body.data != null ? result.body.data.url : null, messageShowBaseEntity.templateData);
					tv_msg.setText(result.body.msg);
					tv_message.setText(result.body.data != null ? result.body.data.message : null);

				} else if (186 == result.body.code)
				{
					tv_common_tip.setVisibility(GONE);
					ll_verify_code.setVisibility(VISIBLE);
					displayVerifyCode(result.body.data != null ? result.body.data.url : null, messageShowBaseEntity.templateData);
					tv_msg.setText(result.body.msg);
					tv_message.setText(result.body.data != null ? result.body.data.message : null);

				}
				else if (184 == result.body.code)
				{
					handle184Code(result);
				}
				else if (401206 == result.body.code)
				{
					handle401206Code(result);
				}
				else if (401202 == result.body.code)
				{
					handle401202Code(result);
				}
				else
				{
					// Any other code hides the captcha panel and shows body.msg as the tip, or
					// hides the tip when msg is empty.
					ll_verify_code.setVisibility(GONE);
					if (TextUtils.isEmpty(result.body.msg))
					{
						tv_common_tip.setVisibility(GONE);
					}
					else
					{
						tv_common_tip.setVisibility(VISIBLE);
						tv_common_tip.setText(result.body.msg);
					}
				}
			}
		}
	}

	/**
	 * Both areas start hidden, so a null result or body leaves nothing visible; the tip reappears
	 * only with a non-empty msg.
	 */
	private void handle401202Code(final TcpDownChatMessageResult result) {
		ll_verify_code.setVisibility(GONE);
		tv_common_tip.setVisibility(GONE);
		if (result != null && result.body != null)
		{
			if (!TextUtils.isEmpty(result.body.msg))
			{
				tv_common_tip.setVisibility(VISIBLE);
				tv_common_tip.setText(result.body.msg);
			}
		}
	}

	private void handle401206Code(final TcpDownChatMessageResult result) {
		ll_verify_code.setVisibility(GONE);
		tv_common_tip.setVisibility(GONE);
		if (result != null && result.body != null)
		{
			// Only type "sys" shows anything; any other type leaves both the tip and the captcha
			// panel hidden.
			if ("sys".equals(result.body.type))
			{
				if (!TextUtils.isEmpty(result.body.msg))
				{
					tv_common_tip.setVisibility(VISIBLE);

					final String h5Address = result.body.data != null ? result.body.data.h5Address : null;
					if (!TextUtils.isEmpty(h5Address))
					{
						SpannableString sb;
						// With msg "A" and appealShowText "B" the text is "A B" and the span
						// covers all of it; an empty appealShowText leaves just msg.
						sb = new SpannableString(result.body.msg + (TextUtils.isEmpty(result.body.data.appealShowText) ? "" : " " + result.body.data.appealShowText));
						ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#0084ff"));
						sb.setSpan(span, 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						tv_common_tip.setText(sb);
						// The tap opens the web page for the captured h5Address; without h5Address
						// the tip is plain text with no listener.
						tv_common_tip.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								jumpToVSCenter(h5Address, result );
							}
						});
					}
					else
					{
						tv_common_tip.setText(result.body.msg);
					}
				}
			}
		}
	}

	/**
	 * The tip is made visible up front and hidden again only when msg is empty; result.body is
	 * read without a null check, relying on update's guard.
	 */
	private void handle184Code(final TcpDownChatMessageResult result) {
		ll_verify_code.setVisibility(GONE);
		tv_common_tip.setVisibility(VISIBLE);
		if (!TextUtils.isEmpty(result.body.msg))
		{
			// Appeal text takes precedence over contractNum, and the literal string "null" counts
			// as no appeal text.
			if (result.body.data != null && result.body.data.appealShowText != null && !TextUtils.isEmpty(result.body.data.appealShowText) && !TextUtils.equals(result.body.data.appealShowText, "null"))
			{
				try
				{
					SpannableString sb;
					sb = new SpannableString(result.body.msg + " " + result.body.data.appealShowText);
					ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#0084ff"));
					// The span colours only the appended part: msg "AB" plus " CD" gives length 5,
					// so the span runs from 5 - 2 = 3 to 5.
					sb.setSpan(span, sb.length() - result.body.data.appealShowText.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv_common_tip.setText(sb);
				}
				catch (Exception e)
				{
					tv_common_tip.setText(result.body.msg + " " + result.body.data.appealShowText);
				}

				tv_common_tip.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Posts a "black_list_shensu" event tagged with this chat's EVENT_ID for
						// EventBus subscribers to handle.
						ChattingEvent chattingEvent = new ChattingEvent.Builder().type("black_list_shensu").event_id(mChattingState.EVENT_ID).build();
						EventBus.getDefault().post(chattingEvent);
					}
				});
			}
			else if (result.body.data != null && result.body.data.contractNum != null && !TextUtils.isEmpty(result.body.data.contractNum))
			{
				try
				{
					SpannableString sb;
					sb = new SpannableString(result.body.msg + " " + result.body.data.contractNum);
					ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#0084ff"));
					sb.setSpan(span, sb.length() - result.body.data.contractNum.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv_common_tip.setText(sb);
				}
				catch (Exception e)
				{
					tv_common_tip.setText(result.body.msg + " " + result.body.data.contractNum);
				}

				tv_common_tip.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The event carries contractNum as the number to call.
						ChattingEvent chattingEvent = new ChattingEvent.Builder().type("call_phone").event_id(mChattingState.EVENT_ID).setWannaCallPhone(result.body.data.contractNum).build();
						EventBus.getDefault().post(chattingEvent);
					}
				});
			}
			else
			{
				if (TextUtils.isEmpty(result.body.msg))
				{
					tv_common_tip.setVisibility(GONE);
				}
				else
				{
					tv_common_tip.setText(result.body.msg);
				}
			}
		}
		else
		{
			if (TextUtils.isEmpty(result.body.msg))
			{
				tv_common_tip.setVisibility(GONE);
			}
			else
			{
				tv_common_tip.setText(result.body.msg);
			}
		}
	}

	/**
	 * Builds the voice code result page URL from the message result and opens it in a web page.
	 */
	final void jumpToVSCenter(String h5Address, TcpDownChatMessageResult result)
	{
		if (result == null)
		{
			return;
		}
		// The query is built from a fixed base address plus the parameters below, each as
		// key=value&.
		StringBuilder url = new StringBuilder();
		url.append("https://assistant.example/customerassistant/voicecoderesult.html?");

		// HashMap gives no fixed order, so the parameter order in the URL can vary.
		Map<String, String> paramMap = new HashMap<>();
		paramMap.put("reqSrc", "s_android");
		paramMap.put("msgId", result.upid);
		paramMap.put("appId", result.from.app);
		// identification is added only when both the state and its user exist.
		if (mChattingState != null && mChattingState.mUser != null)
		{
			paramMap.put("identification", mChattingState.mUser.pin);
		}
		paramMap.put("cusAppId", "im.customer");
		paramMap.put("venderId", result.body.venderId);
		try
		{
			// h5Address is URL-encoded here; the other values are encoded as the query is built. If
			// encoding fails, h5Address is left out of the URL.
			paramMap.put("h5Address", URLEncoder.encode(h5Address, "UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		for (Map.Entry<String, String> entry : paramMap.entrySet())
		{
			// h5Address is already encoded above, so it skips encodeParam to avoid encoding it
			// twice; a null value ends up appended as the text "null".
			String value = "h5Address".equals(entry.getKey()) ? entry.getValue() : encodeParam(entry.getValue());
			url.append(entry.getKey()).append("=").append(value).append("&");
		}

		// The map always holds entries, so a trailing "&" is always there; "a=1&b=2&" becomes
		// "a=1&b=2".
		if (url.toString().endsWith("&"))
		{
			url.setLength(url.length() - 1);
		}
		LogUtils.d(TAG, "appended url : " + url.toString());

		UIHelper.showJdAppActivityWeb(getContext(), url.toString());

	}

	/**
	 * A null value is returned unchanged, and if UTF-8 encoding is unsupported the raw value is
	 * used.
	 */
	private static String encodeParam(String value)
	{
		if (value == null)
		{
			return null;
		}
		try
		{
			return URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return value;
		}
	}

	ChattingState mChattingState;

	@Override
	public void init(ChattingState chattingState)
	{
		// Inflates into this view as parent; update uses the fields found here, so calling it
		// before init would dereference nulls.
		LayoutInflater.from(getContext()).inflate(R.layout.chat_item_down_message_result, this);
		root = findViewById(R.id.root_layout);
		tv_message = (TextView) findViewById(R.id.tv_message);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		tv_change_code = (TextView) findViewById(R.id.tv_change_code);
		dv_code = (SimpleDraweeView) findViewById(R.id.dv_verify_code);
		ll_verify_code = (LinearLayout) findViewById(R.id.ll_verify_code);
		tv_common_tip = (TextView) findViewById(R.id.comment_title);
		this.mChattingState = chattingState;

		// 更换验证码
		tv_change_code.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Request parameters for a new captcha, with pin and aid read from the chat's
				// current user at tap time.
				Map<String, String> paramap = new HashMap<>();
				paramap.put("appId", "im.customer");
				paramap.put("ptype", "change_captcha");
				paramap.put("clientType", "android");
				paramap.put("pin", mChattingState.mUser.pin);
				paramap.put("aid", mChattingState.mUser.aid);
				// entityId ties the request to the message shown in this row.
				ChattingEvent chattingEvent = new ChattingEvent(mChattingState.EVENT_ID, "verify_code_request", paramap, entityId);
				EventBus.getDefault().post(chattingEvent);
			}
		});
	}

	/**
	 * An image URL from a VerifyCodeTemplateData template is used in preference to the packet's
	 * URL.
	 */
	private void displayVerifyCode(String defaultUrl, BaseMsgShowTemplateData template)
	{
		if (template != null && template instanceof VerifyCodeTemplateData)
		{
			if (template instanceof VerifyCodeTemplateData)
			{
				VerifyCodeTemplateData data = (VerifyCodeTemplateData) template;
				JDImageUtils.displayImage(data.captchaJssUrl, dv_code);
			}
		}
		else
		{
			// defaultUrl is null when the packet has no data, and that null is passed straight to
			// the image loader.
			JDImageUtils.displayImage(defaultUrl, dv_code);
		}
	}
}
