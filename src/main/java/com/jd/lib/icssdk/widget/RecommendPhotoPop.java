/*
 * Shows a small image popup above an anchor view, near the right edge of the screen, and dismisses
 * it ten seconds after showing or when the image is tapped. recommendPhoto builds the popup, loads
 * the image through setImgPath, stores the click callback and calls show. show places the window
 * and posts a delayed message to the popup's own Handler. handleMessage dismisses on that message,
 * and the dismiss listener removes any message still pending. The static mContext is set by each
 * constructor and read by dip2px and px2dip, so those helpers need an instance to have been built
 * first.
 */
package com.jd.lib.icssdk.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jd.lib.icssdk.R;

public class RecommendPhotoPop extends PopupWindow implements Handler.Callback{
    /**
     * Static, so it is shared by all instances; each new popup overwrites it with its application
     * context, which the static dp helpers then read.
     */
    private static Context mContext;
    /**
     * Auto-dismiss delay in milliseconds: 10,000 ms, or ten seconds.
     */
    long TIME_DELAY = 1000 * 10;
    Handler mHandler;
    private ImageView iv;

    public RecommendPhotoPop (Context context) {
        super();

        mContext = context.getApplicationContext();
        View convertView = LayoutInflater.from(context).inflate(R.layout.layout_recommend_photo_pop,null,false);

        iv = (ImageView) convertView.findViewById(R.id.recommendphoto_img);

        this.setContentView(convertView);
        this.setWidth(dip2px(90));
        this.setHeight(dip2px(135));
        this.setFocusable(false);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setOutsideTouchable(true);

        // 计时用
        mHandler = new Handler(this);
        // Removing message 0 here stops the timer of a popup that is already dismissed from firing
        // later.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                mHandler.removeMessages(0);
            }
        });
    }



    /**
     * A tap on the image first dismisses the popup, then passes the same path to the listener if
     * one is set; Glide does not write this image to its disk cache.
     */
    public void setImgPath(final String path) {
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    dismiss();
                }
                if (onClickPicListener != null) {
                    onClickPicListener.onClick(path);
                }

            }
        });
        Glide.with(iv.getContext())
                .load(path)
                .crossFade()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(iv);
    }



    /**
     * Only message 0 is ever sent, from show, so any message means the ten seconds are up; the
     * popup is dismissed only if it is still showing, and the message is reported as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (isShowing()) {
            dismiss();
        }
        return true;
    }


    public interface OnClickPicListener {

        void onClick(String imgUrl);
    }
    OnClickPicListener onClickPicListener; //点击图片的事件监听

    public void setOnClickPicListener(OnClickPicListener onClickPicListener){

        this.onClickPicListener = onClickPicListener;
    }

    /**
     * 弹出一个图片
     * @param context context
     * @param anchorView 要根据那个去定位
     * @param path 图片的路径
     */
    public static RecommendPhotoPop recommendPhoto(Context context,View anchorView,String path,OnClickPicListener onClickPicListener){
        RecommendPhotoPop recommendPhotoPop = null ;
        // Returns null without showing anything if path or anchorView is null.
        if (path != null && anchorView != null ) {
            int[] xy = new int[2];
            anchorView.getLocationOnScreen(xy);//获取anchorView在屏幕上的坐标

            recommendPhotoPop = new RecommendPhotoPop(context);
            recommendPhotoPop.setImgPath(path);
            recommendPhotoPop.setOnClickPicListener(onClickPicListener);
            // The popup is 90dp wide, so subtracting 95dp leaves a 5dp gap at the right edge; at
            // density 2 on a 1080px screen, x = 1080 - 190 = 890.
            int x = RecommendPhotoPop.getScreenWidth(context) - dip2px(95); //x坐标是离左边越远，x越大
            // The popup is 135dp tall, so starting it 140dp above the anchor's top ends it 5dp
            // above the anchor; at density 2 with the anchor top at 1500px, y = 1500 - 280 = 1220.
            int y = xy[1] - dip2px(140);

            recommendPhotoPop.show(anchorView,Gravity.NO_GRAVITY,x,y);
        }


        return recommendPhotoPop;
    }

    private void show(View anchorView , int gravity , int x , int y) {
        showAtLocation(anchorView,gravity,x,y);
        mHandler.sendEmptyMessageDelayed(0, TIME_DELAY);

    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(int dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive results to the nearest pixel: 95dp at density
        // 1.5 gives 142.5 + 0.5 = 143.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip( int pxValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 获取屏幕宽度
     * @param context
     * @return
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }
}
