/*
 * Displays chat message text that may be HTML or plain text. setTextSupportHtml chooses a path by
 * matching ConstICS.PATTERN_HTML. HTML goes through setHtml, which rewrites tags with
 * HtmlTagHandler, parses with JDHtml, wires JdUrlSpan clicks, adds smileys and trims trailing
 * newlines. Plain text is linkified for web URLs, then its http/https URLSpans are swapped for
 * coloured ClickableSpans, phone spans are optionally added, and smileys are applied. A link click
 * runs WhiteListCheck: a whitelisted url opens an in-app web page, and any other url gets a
 * warning dialog that can open a browser. The field htmlList is shared state: urlSpanCheck fills
 * it and phoneSpanCheck reads it to skip numbers that sit inside URLs, so the URL step runs before
 * the phone step.
 */
package com.jd.lib.icssdk.v2.ui.view.htmltext;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.utils.TextPhoneNumUtils;
import com.jd.lib.icssdk.v2.common.ChattingEvent;
import com.jd.lib.icssdk.v2.listener.OnPhoneClickListener;
import com.jd.lib.icssdk.v2.ui.view.CardPopWindow;
import com.jd.lib.icssdk.v2.ui.view.LongClickPopLinearlayout;
import com.jd.lib.icssdk.v2.ui.view.selectabletext.OperationItem;
import com.jd.lib.icssdk.v2.ui.view.selectabletext.OperationView;
import com.weltetia.common.ui.JDDialog;
import com.weltetia.common.ui.JDDialogFactory;
import com.weltetia.jdsdk.utils.DPIUtil;
import com.weltetia.sdk.dongdongsmilesdk.SmileyParser;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.ics.AppSetting;
import jd.cdyjy.jimcore.ics.ConstICS;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.GroupMsgShowBaseEntity;

/**
 * 一个基于 {@link JDHtml} 的 Android TextView，可以显示基于 HTML 的文本信息。e.g:
 * &lt;font color="red"&gt;HTML&lt;/font&gt; is <i>cool</i>
 */
public class HtmlTextView extends JellyBeanSpanFixTextView {
    public static final String TAG = "HtmlTextView";
    public static final boolean DEBUG = false;

    /**
     * Passed to HtmlTagHandler on every setHtml call and may be null, so it must be set before
     * setHtml to affect the parse.
     */
    @Nullable
    private ClickableTableSpan clickableTableSpan;

    @Nullable
    private DrawTableLinkSpan drawTableLinkSpan;

    /**
     * Created lazily on the first setHtml with this view's paint and reused afterwards; its table
     * spans are reassigned on each call.
     */
    private HtmlTagHandler htmlTagHandler;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private RectF mBound = new RectF();
    private float radius = DPIUtil.dip2px(3);
    private int[] colors = {Color.parseColor("#F27979"), Color.parseColor("#7fF25555")};
    private int bottom_shadow_height = DPIUtil.dip2px(3);

    /**
     * Defaults to true, in which case setHtml strips trailing newline characters from the parsed
     * result before showing it.
     */
    private boolean removeTrailingWhiteSpace = true;
    /**
     * Holds the http/https URLs recorded by the last urlSpanCheck on non-empty text;
     * phoneSpanCheck skips any phone number contained in one of these.
     */
    private List<String> htmlList = new ArrayList<>();
    /**
     * Defaults to false and gates the phone step, both at the call sites and inside phoneSpanCheck
     * itself.
     */
    private boolean needCheckPhone = false;

    public HtmlTextView(Context context) {
        super(context);
        // Every constructor ends in initView, so the long-press listener is installed whichever
        // constructor the layout uses.
        initView();
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * The listener reads the mutable fields at press time, so isGroupChat, setCanLongClick,
     * setShowBaseEntity and setMsgInfo may be called after construction, for example when a
     * recycled row is rebound.
     */
    private void initView() {
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Group chat: the group bubble menu while allowed. Single chat: copy (and delete)
                // for the message given with setMsgInfo.
                if (mIsGroupChat) {
                    // Returning false leaves the long press unconsumed while group long click is
                    // turned off.
                    if (!mCanLongClick) return false;
                    LongClickPopLinearlayout.showGroupOperation(v, mShowBaseEntity);
                    return true;
                }
                // Without a message from setMsgInfo no menu is shown, and false lets the event
                // pass on.
                if (mMsgInfo == null) return false;
                showOperationMenu();
                return true;
            }
        });
    }

    /**
     * Selects between the group bubble menu and the single-chat copy/delete popup on long press.
     */
    private boolean mIsGroupChat = false;
    private boolean mCanLongClick = false;
    private GroupMsgShowBaseEntity mShowBaseEntity;
    private BaseMessage mMsgInfo;

    public void isGroupChat(boolean isGroupChat) {
        mIsGroupChat = isGroupChat;
    }

    public void setCanLongClick(boolean canLongClick) {
        mCanLongClick = canLongClick;
    }

    public void setShowBaseEntity(GroupMsgShowBaseEntity entity) {
        mShowBaseEntity = entity;
    }

    public void setMsgInfo(BaseMessage msgInfo) {
        mMsgInfo = msgInfo;
    }

    /**
     * Copy is always offered; Delete is added only when the app setting for single-message delete
     * equals "1". Copy puts the whole displayed text on the clipboard, and Delete posts an
     * "event_delete_single_msg" ChattingEvent carrying the message on the default EventBus.
     */
    private void showOperationMenu() {
        List<OperationItem> items = new ArrayList<>();
        OperationItem copy = new OperationItem();
        copy.action = OperationItem.ACTION_COPY;
        copy.name = getContext().getString(R.string.copy_all);
        items.add(copy);
        if (TextUtils.equals(AppSetting.getInst().getSingleMsgDeleteSwitch(), "1")) {
            OperationItem delete = new OperationItem();
            delete.action = OperationItem.ACTION_DELETE;
            delete.name = getContext().getString(R.string.delete);
            items.add(delete);
        }
        // Captured in a final local so the delete event carries the message that was current when
        // the menu opened, even if setMsgInfo runs again before the click.
        final BaseMessage msgInfo = mMsgInfo;
        final CardPopWindow popWindow = new CardPopWindow(getContext(), items);
        popWindow.setOperationClickListener(new OperationView.OperationItemClickListener() {
            @Override
            public void onOperationClick(OperationItem item) {
                if (item.action == OperationItem.ACTION_COPY) {
                    popWindow.dismiss();
                    ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(getText().toString());
                } else if (item.action == OperationItem.ACTION_DELETE && item.isDelete) {
                    popWindow.dismiss();
                    EventBus.getDefault().post(new ChattingEvent.Builder().type("event_delete_single_msg").packetId(msgInfo).build());
                }
            }
        });
        popWindow.show(this);
    }

    public void setHtml(@RawRes int sourceId) {
        setHtml(sourceId, null);
    }

    public void setHtml(@NonNull String sourceHtml) {
        setHtml(sourceHtml, null);
    }

    public void setHtml(@RawRes int sourceId, @Nullable JDHtml.ImageGetter imageGetter) {
        // The raw resource is read completely into one string and then handled like any other HTML
        // source.
        String html_str = convertStreamToString(getContext().getResources().openRawResource(sourceId));
        setHtml(html_str, imageGetter);
    }

    /**
     * Order matters: the handler is configured, tags are rewritten, the text is parsed, URL spans
     * are wired, smileys are added and the result is trimmed before setText.
     */
    public void setHtml(@NonNull String sourceHtml, @Nullable JDHtml.ImageGetter imageGetter) {
        if (htmlTagHandler == null) {
            htmlTagHandler = new HtmlTagHandler(getPaint());
        }
        // Both setters run on every call, so a null set through setClickableTableSpan or
        // setDrawTableLinkSpan clears what an earlier call used.
        htmlTagHandler.setClickableTableSpan(clickableTableSpan);
        htmlTagHandler.setDrawTableLinkSpan(drawTableLinkSpan);

        // Tags are rewritten before parsing so JDHtml hands them to the tag handler instead of
        // treating them as standard tags.
        final String overriddenHtml = htmlTagHandler.overrideTags(sourceHtml);

        long st = System.currentTimeMillis();

        Spanned parsedResult = JDHtml.fromHtml(overriddenHtml, imageGetter, htmlTagHandler);
        // Link wiring runs only on a Spannable result, and links take the view's current text
        // colour as their colour.
        if (parsedResult instanceof Spannable) {
            parsedResult = HtmlTextView.JdUrlSpanCheck((Spannable) parsedResult, getContext(), getCurrentTextColor());
        }

        //设置 emoji span
        CharSequence smileyResult = SmileyParser.getInstance().addSmileySpans(parsedResult);

        LogUtils.d(TAG, "setHtml html  process  costs:" + (System.currentTimeMillis() - st));

        // For example, a parsed result of "abc\n\n" is shown as "abc".
        if (removeTrailingWhiteSpace) {
            CharSequence trimmedResult = removeHtmlBottomPadding(smileyResult);
            setText(trimmedResult);
        } else {
            setText(smileyResult);
        }

        // A link movement method is needed so touches reach the ClickableSpans; without it the
        // links do not respond.
        LocalLinkMovementMethod method = LocalLinkMovementMethod.getInstance();
        setMovementMethod(method);
    }

    /**
     * Null or empty input just clears the text; links on the plain-text path use the non-white
     * colour.
     */
    public void setTextSupportHtml(String html) {
        if (TextUtils.isEmpty(html)) super.setText("");
        else {
            long startTime = System.currentTimeMillis();
            boolean isHtmlText = ConstICS.PATTERN_HTML.matcher(html).find();
            LogUtils.d(TAG, "pattern htmltext match costs:"
                    + (System.currentTimeMillis() - startTime) + "  " + isHtmlText);

            if (isHtmlText) {
                // Auto-link is switched off for HTML so Linkify does not add URLSpans on top of
                // the parsed spans.
                setAutoLinkMask(0);
                setHtml(html, new HtmlJDImgeGetter(this));
            } else {
                // WEB_URLS is set before super.setText so the TextView creates URLSpans for web
                // addresses, which urlSpanCheck then converts.
                setAutoLinkMask(Linkify.WEB_URLS);
                super.setText(html);
                CharSequence text = this.getText();
                // Unlike the two-argument overload, the phone step here runs whether or not the
                // text was Spannable.
                if (text instanceof Spannable)
                    text = urlSpanCheck((Spannable) text, getContext(), false);

                //需要链接电话
                if (needCheckPhone) {
                    text = phoneSpanCheck(text, getContext(), false);
                }

                //设置文本内容时解析表情
                CharSequence charSequence = SmileyParser.getInstance().addSmileySpans(text);
                // The mask is reset before the second setText so Linkify does not run again and
                // add URLSpans over the ClickableSpans just built.
                setAutoLinkMask(0);
                setText(charSequence);
                LocalLinkMovementMethod method = LocalLinkMovementMethod.getInstance();
                setMovementMethod(method);
            }
        }
    }

    /**
     * Numbers come from TextPhoneNumUtils.checkContent on the view's current text, but each one is
     * placed by the first indexOf in the given text, so a number that appears twice is linked only
     * once. If a number is missing from the given text, indexOf gives -1 and setSpan throws; the
     * catch then returns the input with no phone spans.
     */
    private CharSequence phoneSpanCheck(CharSequence text, final Context context, final boolean isWhite) {
        if (!needCheckPhone) return text;
        try {
            if (text != null && text.length() != 0) {
                String s = text.toString();

                List<String> htmlList = getHtmlList();
                List<String> phoneList = TextPhoneNumUtils.checkContent(getText().toString());
                SpannableStringBuilder builder = new SpannableStringBuilder(text);
                for (final String phone : phoneList) {
                    if (!TextUtils.isEmpty(phone)) {
                        boolean isSkip = false;
                        for (String url : htmlList) {
                            if (url.contains(phone)) {
                                isSkip = true;
                            }
                        }

                        if (!isSkip) {
                            int index = s.indexOf(phone);
                            int end = phone.length();
                            ClickableSpan urlSpan = new ClickableSpan() {

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    // Phone spans are white or #0084ff with no underline, while
                                    // URL spans are underlined.
                                    if (isWhite) {
                                        ds.setColor(Color.WHITE);
                                    } else {
                                        ds.setColor(Color.parseColor("#0084ff"));
                                    }
                                    ds.setUnderlineText(false);
                                }

                                @Override
                                public void onClick(View view) {
                                    // The click is forwarded only when the context is an Activity
                                    // and a listener has been set.
                                    if (context instanceof Activity) {
                                        if (mOnPhoneClickListener != null) {
                                            mOnPhoneClickListener.onClick(phone);
                                        }
                                    }
                                }
                            };

                            builder.setSpan(urlSpan, index, index + end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }

                }

                return builder;
            }

            return text;
        } catch (Exception e) {
            e.printStackTrace();
            return text;
        }
    }

    public void setNeedCheckPhone(boolean needCheckPhone) {
        this.needCheckPhone = needCheckPhone;
    }

    OnPhoneClickListener mOnPhoneClickListener;

    public void setOnPhoneClickListener(OnPhoneClickListener listener) {
        mOnPhoneClickListener = listener;
    }

    /**
     * isWhite makes both URL and phone spans white.
     */
    public void setTextSupportHtml(String html, boolean isWhite) {
        if (TextUtils.isEmpty(html)) super.setText("");
        else {
            long startTime = System.currentTimeMillis();
            boolean isHtmlText = ConstICS.PATTERN_HTML.matcher(html).find();
            LogUtils.d(TAG, "pattern htmltext match costs:"
                    + (System.currentTimeMillis() - startTime) + "  " + isHtmlText);

            if (isHtmlText) {
                setAutoLinkMask(0);
                setHtml(html, new HtmlJDImgeGetter(this));
            } else {
                setAutoLinkMask(Linkify.WEB_URLS);
                super.setText(html);
                CharSequence text = this.getText();
                // Here both the URL and phone steps run only when the text is Spannable.
                if (text instanceof Spannable) {
                    text = urlSpanCheck((Spannable) text, getContext(), isWhite);

                    //需要链接电话
                    if (needCheckPhone) {
                        text = phoneSpanCheck(text, getContext(), isWhite);
                    }
                }
                //设置文本内容时解析表情
                CharSequence charSequence = SmileyParser.getInstance().addSmileySpans(text);
                setAutoLinkMask(0);
                setText(charSequence);
                LocalLinkMovementMethod method = LocalLinkMovementMethod.getInstance();
                setMovementMethod(method);
            }
        }
    }

    /**
     * 移除底部空格
     */
    public void setRemoveTrailingWhiteSpace(boolean removeTrailingWhiteSpace) {
        this.removeTrailingWhiteSpace = removeTrailingWhiteSpace;
    }

    /**
     * @deprecated use {@link #setRemoveTrailingWhiteSpace(boolean)}
     */
    @Deprecated
    public void setRemoveFromHtmlSpace(boolean removeFromHtmlSpace) {
        // Deprecated alias that writes the same flag as setRemoveTrailingWhiteSpace.
        this.removeTrailingWhiteSpace = removeFromHtmlSpace;
    }


    /**
     * 设置 table 内容的 click 事件
     */
    public void setClickableTableSpan(@Nullable ClickableTableSpan clickableTableSpan) {
        this.clickableTableSpan = clickableTableSpan;
    }

    public void setDrawTableLinkSpan(@Nullable DrawTableLinkSpan drawTableLinkSpan) {
        this.drawTableLinkSpan = drawTableLinkSpan;
    }

    @NonNull
    private static String convertStreamToString(@NonNull InputStream is) {
        // The "\\A" delimiter matches only at the start of input, so next() returns the whole
        // stream, and an empty stream yields "". The finally block closes the Scanner, which also
        // closes the stream.
        java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
        try {
            return s.hasNext() ? s.next() : "";
        } finally {
            s.close();
        }
    }

    @Nullable
    private static CharSequence removeHtmlBottomPadding(CharSequence text) {
        if (null == text) {
            return null;
        }
        // Only '\n' is stripped, not spaces or '\r'; null stays null, and text made only of
        // newlines becomes empty.
        while (text.length() > 0 && text.charAt(text.length() - 1) == '\n') {
            text = text.subSequence(0, text.length() - 1);
        }

        return text;
    }

    /**
     * Span references are collected from the input, and the SpannableStringBuilder copy carries
     * those same span objects, so listeners and colours set on them take effect in the returned
     * builder. Every JdUrlSpan gets the colour, but only http/https hrefs get a click listener.
     */
    public static Spannable JdUrlSpanCheck(final Spannable text, final Context context, int defaultLinkColor) {
        if (text == null || TextUtils.isEmpty(text.toString())) {
            return text;
        }

        final HtmlToSpannedConverter.JdUrlSpan[] jdUrlSpans = text.getSpans(0, text.length(), HtmlToSpannedConverter.JdUrlSpan.class);
        if (jdUrlSpans == null || jdUrlSpans.length == 0)
            return text;

        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        for (HtmlToSpannedConverter.JdUrlSpan span : jdUrlSpans) {
            final String url = span.href;
            if (!TextUtils.isEmpty(url)) {
                if (url.indexOf("http://") == 0 || url.indexOf("https://") == 0) {
                    span.setClickListener(new HtmlToSpannedConverter.JdUrlSpan.OnClickListener() {

                        @Override
                        public final void onClick() {
                            // Any exception from the whitelist check is printed and swallowed, so
                            // the click does nothing.
                            try {
                                new WhiteListCheck().checkWhiteList(url, new WhiteListCheck.ICheckUrlListener() {
                                    @Override
                                    public void onGetUrlStatus(boolean isWhiteUrl) {
                                        if (isWhiteUrl) {
                                            // A whitelisted url opens in the in-app web page; any
                                            // other url goes to a freshly built warning dialog.
                                            UIHelper.showJdAppActivityWeb(((Activity) context), url);
                                        } else {
                                            showOpenWarnDialogFor(context, url);
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
            span.setTextColor(defaultLinkColor);
        }

        return builder;
    }

    /**
     * Builds a new dialog on each call; its right-button listener opens the url in a browser and
     * then dismisses the dialog.
     */
    private static void showOpenWarnDialogFor(final Context context, final String url) {
        if (context == null || TextUtils.isEmpty(url)) return;
        final JDDialog dialog = JDDialogFactory.getInstance().createJdDialogWithStyle2(context, context.getString(R.string.open_black_url_prompt), context.getString(R.string.cancel), context.getString(R.string.open));
        if (dialog == null) return;
        dialog.setOnRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.openUrlByBrowser(context, url);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Returns the field itself, so callers see the list change whenever urlSpanCheck runs.
     */
    public List<String> getHtmlList() {
        return htmlList;
    }

    /**
     * Each http/https URLSpan is replaced by a ClickableSpan over the same range and its url is
     * recorded in htmlList; other schemes keep their URLSpan. The list is cleared only after the
     * empty check, so empty text leaves the previous entries in place.
     */
    private Spannable urlSpanCheck(final Spannable text, final Context context, final boolean isWhite) {
        if (text == null || TextUtils.isEmpty(text.toString())) {
            return text;
        }

        htmlList.clear();
        final URLSpan[] urlSpans = text.getSpans(0, text.length(), URLSpan.class);
        if (urlSpans == null || urlSpans.length == 0)
            return text;
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        for (URLSpan span : urlSpans) {
            final String url = span.getURL();
            if (!TextUtils.isEmpty(url)) {
                if (url.indexOf("http://") == 0 || url.indexOf("https://") == 0) {
                    htmlList.add(url);
                    // Positions are read from the builder, which holds the same span objects as
                    // the input text.
                    int start = builder.getSpanStart(span);
                    int end = builder.getSpanEnd(span);

                    // The original URLSpan is removed so its own click handling does not fire
                    // alongside the new span.
                    builder.removeSpan(span);
                    ClickableSpan urlSpan = new ClickableSpan() {

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            if (isWhite) {
                                ds.setColor(Color.WHITE);
                            } else {
                                ds.setColor(Color.parseColor("#0084ff"));
                            }
                            ds.setUnderlineText(true);
                        }

                        @Override
                        public void onClick(View view) {
                            // Clicks from a non-Activity context do nothing.
                            if (context instanceof Activity) {
                                try {
                                    new WhiteListCheck().checkWhiteList(url, new WhiteListCheck.ICheckUrlListener() {
                                        @Override
                                        public void onGetUrlStatus(boolean isWhiteUrl) {
                                            if (isWhiteUrl) {
                                                UIHelper.showJdAppActivityWeb(((Activity) context), url);
                                            } else {
                                                showOpenWarnDialog(context, url);
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    };
                    builder.setSpan(urlSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        return builder;
    }

    /**
     * Created on the first non-whitelisted click and then reused, so it stays tied to the context
     * of that first call.
     */
    JDDialog mJdDialog;

    /**
     * Instance variant of showOpenWarnDialogFor that keeps one dialog for this view instead of
     * building one per click.
     */
    final void showOpenWarnDialog(final Context context, final String url) {
        if (context == null || TextUtils.isEmpty(url)) return;
        if (mJdDialog == null) {
            mJdDialog = JDDialogFactory.getInstance().createJdDialogWithStyle2(context, context.getString(R.string.open_black_url_prompt), context.getString(R.string.cancel), context.getString(R.string.open));
        }

        if (mJdDialog != null) {
            // the dialog is reused, so the listener is refreshed to open the url of this click
            mJdDialog.setOnRightButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.openUrlByBrowser(context, url);
                    // Guarded because the listener reads the field at click time, not the value it
                    // had when the listener was created.
                    if (mJdDialog != null) {
                        mJdDialog.dismiss();
                    }
                }
            });
            mJdDialog.show();
        }
    }
}
