package com.jd.lib.icssdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.jd.lib.icssdk.R;

/**
 * All constructors store the context before init, which needs it to inflate.
 */
public class ViewError extends View {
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
        // Inflated without a parent and only kept in mView.
        mView = LayoutInflater.from(mContext).inflate(R.layout.jd_ics_sdk_error_layout,null);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
