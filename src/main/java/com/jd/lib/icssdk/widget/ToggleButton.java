/*
 * Draws an on/off switch as a rounded track with a round knob, and animates the knob from one end
 * to the other when the state changes. setOpen posts the start of a 200 ms animator. Its update
 * listener stores the knob offset in slidingX and redraws, and its end listener sets isEnd. onDraw
 * paints the old state with the knob shifted by slidingX. On the first draw after the end it flips
 * isOpen and clears the offset, so isOpen reports the old state until the slide has finished.
 */
package com.jd.lib.icssdk.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.jd.lib.icssdk.R;

public class ToggleButton extends View {
    private int bgOpenColor;//开状态背景色
    private int bgCloseColor = 0xFFCACACA;//关状态背景色
    private int btnColor = 0xFFFFFFFF;//按钮颜色
    private int bgCorner = 20;//背景圆角大小

    private boolean isOpen;//记录开关状态
    private float slidingX;//按钮滑动距离
    /**
     * Set by the animation listener when the slide ends, and cleared by onDraw once it has flipped
     * isOpen.
     */
    private boolean isEnd;//滑动是否完成

    private RectF bgRect = new RectF();//背景矩形
    private Paint mBgPaint;//背景画笔
    private Paint mBtnPaint;//按钮画笔

    private int padding = 1;//按钮边距

    private MyUpdateListener updateListener = new MyUpdateListener();
    private MyAnimationListener animationListener = new MyAnimationListener();

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        bgOpenColor = context.getResources().getColor(R.color.c_F02B2B);//开状态背景色

        mBgPaint = new Paint();
        mBgPaint.setAntiAlias(true);
        mBgPaint.setStyle(Paint.Style.FILL);
        mBtnPaint = new Paint();
        mBtnPaint.setAntiAlias(true);
        mBtnPaint.setColor(btnColor);
        mBtnPaint.setStyle(Paint.Style.FILL);
    }

    ValueAnimator animator;

    final void initAnimation() {
        // The knob travels width minus height: for a 100 by 50 view it slides 0 to 50, moving its
        // center between 25 and 75. The measured size is read here; setOpen calls this from a
        // posted runnable.
        animator = ObjectAnimator.ofFloat(0,getMeasuredWidth()-getMeasuredHeight());
        animator.setDuration(200);
        animator.addUpdateListener(updateListener);
        animator.addListener(animationListener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        bgRect.left = 0;
        bgRect.top = 0;
        bgRect.right = getWidth();
        bgRect.bottom = getHeight();

        if (isOpen) {//开启状态
            mBgPaint.setColor(bgOpenColor);
            // A corner radius of half the height gives a track with semicircular ends; getHeight()
            // / 2 is integer division, so an odd height drops half a pixel.
            canvas.drawRoundRect(bgRect, getHeight() / 2, getHeight() / 2, mBgPaint);
            // In the open state the knob starts at the right end and moves left as slidingX grows;
            // its radius is half the height minus a 1dp margin.
            canvas.drawCircle(getWidth() - getHeight() / 2 -slidingX, getHeight() / 2,
                    getHeight() / 2 - dp2px(padding), mBtnPaint);

            // When the slide ends, slidingX equals width minus height, so the knob is redrawn at
            // the left end over the closed track color before the offset is cleared.
            if (isEnd) {
                isOpen = false;
                isEnd = false;
                mBgPaint.setColor(bgCloseColor);
                canvas.drawRoundRect(bgRect, getHeight() / 2, getHeight() / 2, mBgPaint);
                canvas.drawCircle(getWidth() - getHeight() / 2 -slidingX, getHeight() / 2,
                        getHeight() / 2 - dp2px(padding), mBtnPaint);
                slidingX = 0;
            }
        } else {//关闭状态
            mBgPaint.setColor(bgCloseColor);
            canvas.drawRoundRect(bgRect, getHeight() / 2, getHeight() / 2, mBgPaint);
            // In the closed state the knob starts at the left end and moves right as slidingX
            // grows.
            canvas.drawCircle(getHeight() / 2 +slidingX, getHeight() / 2,
                    getHeight() / 2 - dp2px(padding), mBtnPaint);

            if (isEnd) {
                isOpen = true;
                isEnd = false;
                mBgPaint.setColor(bgOpenColor);
                canvas.drawRoundRect(bgRect, getHeight() / 2, getHeight() / 2, mBgPaint);
                canvas.drawCircle(getHeight() / 2 +slidingX, getHeight() / 2,
                        getHeight() / 2 - dp2px(padding), mBtnPaint);
                slidingX = 0;
            }
        }
    }

    public class MyAnimationListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {
            isEnd = false;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            isEnd = true;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    public class MyUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The animated value is the knob offset in pixels; invalidate makes onDraw repaint the
            // knob at the new position.
            slidingX = (float) animation.getAnimatedValue();
            invalidate();
        }
    }

    /**
     * Only a change from the current state starts an animation, but slidingX and isEnd are reset
     * on every call. Each state change builds a new animator.
     */
    public void setOpen(boolean open) {
        isEnd = false;
        slidingX = 0;

        if(isOpen != open) { //状态有变化
            post(new Runnable() {
                @Override
                public void run() {
                    initAnimation();
                    if(animator != null)
                        animator.start();
                }
            });
        }
    }

    public boolean isOpen() {
        return isOpen;
    }

    protected int dp2px(int value) {
        // Converts dp to pixels with the platform helper; the cast truncates rather than rounds.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
