package com.jd.lib.icssdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.jd.lib.icssdk.R;

/**
 * All constructors store the context before init, which needs it to inflate.
 */
public class ViewError extends FrameLayout {
    private View mView;
    private Context mContext;

    /**
     * 主要给代码使用
     * @param context
     */
    public ViewError(Context context) {
        super(context);

        mContext = context;
        init();
    }

    /**
     * 主要给 xml 使用
     * @param context
     * @param attrs
     */
    public ViewError (Context context, AttributeSet attrs) {
        super(context,attrs);
        mContext = context;

        init();
    }

    public ViewError (Context context, AttributeSet attrs , int defClyle) {
        super(context,attrs,defClyle);
        mContext = context;

        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // Inflated into this view, which shows it; mView is the inflated root.
        mView = LayoutInflater.from(mContext).inflate(R.layout.jd_ics_sdk_error_layout,this,false);
        addView(mView);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
