/*
 * EditText that turns pasted clipboard text into smiley spans, and tells registered observers when
 * the back key reaches it before the input method. A paste copies the current text, splices in the
 * clip after SmileyParser has added its spans, and sets the whole result back. All other
 * context-menu actions go to the platform. Back-key observers are kept in registration order and
 * are called before the event continues to normal handling.
 */
package com.jd.lib.icssdk.widget;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.weltetia.sdk.dongdongsmilesdk.SmileyParser;

import java.util.ArrayList;

public class EditTextWithSmiley extends EditText{

    private Context context;
    
    public EditTextWithSmiley(Context context) {
        super(context);
        this.context = context;
    }

    public EditTextWithSmiley(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }
    
    public EditTextWithSmiley(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * 粘贴时将剪切板文本转换为表情
     */
    @Override
    @SuppressLint("NewApi")
    public boolean onTextContextMenuItem(int id) {
        boolean consumed;
        switch (id) {
        case android.R.id.paste:
            // Works on a copy, so the view's own text changes only once, through setText, after
            // the clip has been read and parsed.
            Editable oldEditable = Editable.Factory.getInstance().newEditable(getEditableText());
            int start = getSelectionStart();
            int end = getSelectionEnd();
            try {
                // Stays empty when the clipboard has no clip or its first item has no text.
                CharSequence pastStr = "";
                if (Build.VERSION.SDK_INT >= 11) {
                    ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clip.hasPrimaryClip()) {
                        ClipData cd = clip.getPrimaryClip();
                        if (cd != null) {
                            // Only the first item of a multi-item clip is pasted.
                            ClipData.Item item = cd.getItemAt(0);
                            if (item != null) {
                                pastStr = item.getText();
                                if (pastStr == null) {
                                    pastStr = "";
                                }
                            } // if (item != null).
                        } // if (cd != null).
                    } // if (clip.hasPrimaryClip()).
                } else {
                    android.text.ClipboardManager clip = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Older platforms use the text-only clipboard; any exception here is caught
                    // below and leaves the text as it was.
                    pastStr = clip.getText().toString();
                }

                pastStr = SmileyParser.getInstance().addSmileySpans(pastStr);
                // The selection, up to and including the end of the text, is replaced by the clip;
                // with the cursor at the end, the clip is appended.
                if (start >= 0 && end <= this.length()) {
                    oldEditable.replace(start, end, pastStr);
                } else {
                    oldEditable.append(pastStr);
                }
                setText(oldEditable);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            consumed = true;
            break;

        default:
            consumed = super.onTextContextMenuItem(id);
            break;
        }

        return consumed;
    }

    /**
     * Puts the focus, and with it the cursor, back into the box when it has lost it, as a tap on
     * the box would. The text and the cursor position stay as they are.
     */
    public void onClickInputBox() {
        if (!hasFocus()) {
            requestFocus();
        }
    }

    /**
     * Starts with room for 5. Duplicates are allowed, and each registration is called once per
     * dispatched event.
     */
    private ArrayList<KeyCodeBackObserver> mObservers = new ArrayList<KeyCodeBackObserver>(5);

    /**
     * 返回键拦截
     */
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Only the key code is checked, so both the down and the up event of one press notify
        // every observer, twice per press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            int index = 0;
            while (index < mObservers.size()) {
                mObservers.get(index).onKeyBack();
                index++;
            }
        }
        // The event still goes on to the normal handling, so the keyboard or the view can act on
        // it too.
        return super.dispatchKeyEventPreIme(event);
    }

    /**
     * 注册键盘Back键观察者
     * 
     */
    public void registKeyCodeObserver(KeyCodeBackObserver observer) {
        if (observer != null) {
            mObservers.add(observer);
        }
    }

    /**
     * 反注册键盘Back键观察者
     * 
     */
    public void unregistKeyCodeObserver(KeyCodeBackObserver observer) {
        if (observer != null) {
            // Removes only the first matching registration.
            mObservers.remove(observer);
        }
    }

    /**
     * 监听返回键的接口
     * 
     */
    public interface KeyCodeBackObserver {
        /**
         * 返回键被点击
         */
        public void onKeyBack();
    }
    
}
