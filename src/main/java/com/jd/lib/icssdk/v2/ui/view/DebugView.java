/*
 * Provides a hidden panel for typing a raw protocol packet and running it. With the checkbox on,
 * the text is parsed as a downstream message and handed to the chat activity as if it had been
 * received. With the checkbox off, the text is only passed to the upstream message parser. The
 * panel starts invisible and is shown by onLongClick. It hides after a non-empty run, on the close
 * button, or on a touch-down that reaches the panel's own onTouchEvent.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.utils.voiceUtils.ToastUtil;
import com.jd.lib.icssdk.v2.ui.activity.ActivityChattingNew;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.MessageFactory;

public class DebugView extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    private CheckBox checkBox;
    private EditText editText;
    private Button execBtn;
    private Button clearBtn;
    private Button closeBtn;

    public DebugView(Context context) {
        super(context);
        init(context);
    }

    public DebugView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public DebugView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        setOrientation(VERTICAL);
        setBackgroundColor(0x7f666666);
        setVisibility(INVISIBLE);
        LayoutInflater.from(this.mContext).inflate(R.layout.debug_layout, this);

        checkBox = (CheckBox) findViewById(R.id.cb);
        editText = (EditText) findViewById(R.id.editText);
        execBtn = (Button) findViewById(R.id.btnExec);
        clearBtn = (Button) findViewById(R.id.btnClear);
        closeBtn = (Button) findViewById(R.id.btnClose);

        // All three buttons share this view's onClick, which tells them apart by id.
        execBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnExec) {
            String content = editText.getText().toString();
            // Empty text does nothing and leaves the panel open.
            if (!TextUtils.isEmpty(content)) {

                // The view must have been created with an ActivityChattingNew as its context. Any
                // other context throws ClassCastException here, outside the try blocks.
                ActivityChattingNew activity = (ActivityChattingNew) mContext;
                if (checkBox.isChecked()) {
                    try {
                        BaseMessage message = MessageFactory.toSocketDownMessage(content);
                        if (message == null) {
                            ToastUtil.showShortToast("parse packet is null");
                        } else {
                            // The raw text is stored on the parsed message as its packet before
                            // the activity handles it.
                            message.packet = content;
                            activity.onServiceReceivedPacket(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // The parse result is not used here, and any exception is only printed.
                        MessageFactory.toSocketUpMessage(content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                setVisibility(GONE);
            }

        } else if (v.getId() == R.id.btnClear) {
            editText.setText("");
        } else if (v.getId() == R.id.btnClose) {
            setVisibility(GONE);
        }
    }

    /**
     * Opens the panel; the long press is not consumed.
     */
    public boolean onLongClick(View v) {
        // Returning false lets other long-click handling continue.
        setVisibility(VISIBLE);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch-down handled by the panel itself hides it and consumes the event; other actions
        // go to the default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.setVisibility(GONE);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
