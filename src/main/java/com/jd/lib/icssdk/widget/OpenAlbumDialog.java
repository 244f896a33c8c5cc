package com.jd.lib.icssdk.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.utils.DisplayUtils;
import com.jd.lib.icssdk.utils.RecentlyPhotoUtils;

import java.io.File;

/**
 * Small popup at the right edge of the chat that offers the photo just taken: tapping the photo
 * sends it (onClickConfirm), anything else closes the popup (onClickCancel). It closes by itself
 * after AUTO_DISMISS_MILLIS.
 */
public class OpenAlbumDialog extends PopupWindow {

    private static final long AUTO_DISMISS_MILLIS = 10 * 1000;

    private final Context mContext;
    private final ImageView mPhotoView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnOpenAlbumClickListener mListener;
    /**
     * Set once the photo was tapped, so closing afterwards is not reported as a cancel.
     */
    private boolean mConfirmed;

    private final Runnable mDismissTask = new Runnable() {
        @Override
        public void run() {
            if (isShowing()) {
                dismiss();
            }
        }
    };

    public interface OnOpenAlbumClickListener {
        void onClickConfirm();

        void onClickCancel();
    }

    public OpenAlbumDialog(Context context) {
        super(context);
        mContext = context;
        View content = LayoutInflater.from(context).inflate(R.layout.jd_ics_sdk_dialog_open_album, null, false);
        mPhotoView = (ImageView) content.findViewById(R.id.jd_ics_sdk_open_album_photo);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(false);
        // A background is what lets a touch outside close the popup.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        mPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConfirmed = true;
                dismiss();
                if (mListener != null) {
                    mListener.onClickConfirm();
                }
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                mHandler.removeCallbacks(mDismissTask);
                if (!mConfirmed && mListener != null) {
                    mListener.onClickCancel();
                }
            }
        });
    }

    /**
     * Shows the photo of the item.
     */
    public void setContentViewData(RecentlyPhotoUtils.FileItem item) {
        if (item == null || item.filePath == null) {
            return;
        }
        Glide.with(mContext)
                .load(new File(item.filePath))
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(mPhotoView);
    }

    public void setOnOpenClickListener(OnOpenAlbumClickListener listener) {
        mListener = listener;
    }

    /**
     * Shows the popup at the right edge of the activity's window, a little above the middle.
     * Needs an Activity context that is not finishing.
     */
    public void show() {
        if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
            return;
        }
        View anchor = ((Activity) mContext).getWindow().getDecorView();
        showAtLocation(anchor, Gravity.RIGHT | Gravity.CENTER_VERTICAL, DisplayUtils.dip2px(5), 0);
        mHandler.postDelayed(mDismissTask, AUTO_DISMISS_MILLIS);
    }
}
