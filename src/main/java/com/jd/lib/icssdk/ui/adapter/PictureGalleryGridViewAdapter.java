/*
 * Grid of local images in three equal square cells, from which up to nine can be chosen, built on
 * the VHAdapter hooks. createItemView sizes each cell, and PicViewHolder.fillViewItem copies each
 * image's selected state from mSendItems by matching image id, loads the picture and draws the
 * check mark. onClick toggles the tapped image in mSendItems and then notifies
 * OnImageItemClickListener. mSendItems comes from the caller and stays shared with it, so
 * selections made here show through that list, and notifyDataSetChanged(list) swaps it. A single
 * static toast reports when the limit is reached.
 */
package com.jd.lib.icssdk.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.utils.DisplayUtils;
import com.jd.lib.icssdk.utils.ImageLoaderUtils;
import com.jd.lib.icssdk.utils.album.Image;

import java.util.ArrayList;

import jd.cdyjy.jimcore.core.utils.LogUtils;

public class PictureGalleryGridViewAdapter extends VHAdapter implements View.OnClickListener {
    public static final String TAG = PictureGalleryGridViewAdapter.class.getSimpleName();
    private static final int MAX_COUNT = 9;
    private OnImageItemClickListener mOnImageItemClickListener;
    private int mWidth;
    private int mHeight;

    /**
     * Replaced in the constructor by the caller's list, which this adapter then edits directly.
     */
    private ArrayList<Object> mSendItems = new ArrayList<Object>();

    /**
     * Static, so every instance of this adapter shares one toast, which cancelToastTask cancels.
     */
    static Toast mToast;

    private static Runnable cancelToastTask = new Runnable() {
        @Override
        public final void run() {
            mToast.cancel();
        }
    };

    public interface OnImageItemClickListener {
        public void onImageItemClick();
    }

    public PictureGalleryGridViewAdapter(Activity activity, ArrayList<Object> sendItems) {
        super(activity);
        // Splits the screen into three columns after four 1 dp gaps: on a 1080 px screen where
        // dip2px(1) gives 3, each cell is (1080 - 12) / 3 = 356 px, and the equal height makes it
        // square.
        mWidth = (activity.getResources().getDisplayMetrics().widthPixels - DisplayUtils.dip2px(1) * 4) / 3;
        mHeight = mWidth;
        mSendItems = sendItems;
    }

    public void setOnImageItemClickListener(OnImageItemClickListener onImageItemClickListener) {
        this.mOnImageItemClickListener = onImageItemClickListener;
    }

    @Override
    protected View createItemView(int viewType, ViewGroup parent) {
        View view = null;
        view = mInflater.inflate(R.layout.jd_ics_sdk_item_image_grid, parent, false);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = mWidth;
        lp.height = mHeight;
        view.setLayoutParams(lp);

        return view;
    }

    @Override
    protected VHAdapter.VH createViewHolder(int viewType) {
        return new PicViewHolder();
    }

    public ArrayList<Object> getSendItems() {
        return mSendItems;
    }

    public int getSendItemsSize() {
        // Counts only entries whose selected flag is set, so an entry that stays in the list while
        // deselected is not counted.
        int count = 0;
        for (Image item : (ArrayList<Image>) (ArrayList) mSendItems) {
            if (item.getSelected()) {
                count++;
            }
        }
        return count;
    }

    /**
     * @see com.jd.lib.icssdk.ui.adapter.VHAdapter#update(java.lang.Object, java.lang.Object)
     */
    @Override
    public void update(Object oldData, Object newData) {
        if (mSendItems != null) {
            // Replaces oldData with newData at the same index, keeping the order; nothing changes
            // when the list is null or oldData is not in it.
            int index = mSendItems.indexOf(oldData);
            if (index >= 0 && index < mSendItems.size()) {
                mSendItems.remove(oldData);
                mSendItems.add(index, newData);
            }
        }
    }

    /**
     * 初始化已选取的图片
     *
     * @param item 原数据的数据
     */
    public void initSelectItmesData(Image item) {
        // For each list entry with the same image id, the grid's item takes that entry's selected
        // flag and replaces it in the list. The list then holds the same object the grid shows, so
        // later remove and contains calls in onClick find it.
        for (int i = 0; i < mSendItems.size(); i++) {
            final Image imageNew = (Image) mSendItems.get(i);
            if (imageNew.getImageId().equals(item.getImageId())) {
                if (imageNew.getSelected()) {//说明图片已选中
                    item.setSelected(true);
                } else {
                    item.setSelected(false);
                }
                update(imageNew, item);
            }
        }
    }

    public void notifyDataSetChanged(ArrayList<Object> list) {
        // Swaps in the caller's new selection list before redrawing, so the cells compare against
        // it when they are filled.
        this.mSendItems = list;
        super.notifyDataSetChanged();
    }

    private class PicViewHolder extends VH {
        //view & data
        ImageView mImage;
        TextView mName;
        ImageView mSelected;
        //locals
        int mPosition;

        @Override
        public void setupViewItem(View convertView, int viewType) {
            mImage = (ImageView) convertView.findViewById(R.id.item_image_grid_photo);
            mSelected = (ImageView) convertView.findViewById(R.id.item_image_grid_selected);
            mName = (TextView) convertView.findViewById(R.id.item_image_grid_text);
        }

        @Override
        public void fillViewItem(Object data, int position) {

            // locals
            mPosition = position;

            // Reads the image from mItems by position rather than from the data argument.
            Image image = (Image) mItems.get(position);
            if (image != null) {
                initSelectItmesData(image);
                image.getThumbnailPath();
                String sourcePath = image.getImagePath();
                // The holder is stored under the view's own id, which onClick uses as the key to
                // read it back.
                mImage.setTag(mImage.getId(), this);

                LogUtils.d(TAG, " fillViewItem(),sourcePath: " + sourcePath + " ------");

                ImageLoaderUtils.displayLocalImage(mContext, sourcePath, mImage, mWidth, mHeight);

                if (image.getSelected()) {
                    mSelected.setImageResource(R.drawable.jd_ics_sdk_check_in);
                    mName.setBackgroundResource(R.drawable.jd_ics_sdk_bg_relatly_line);
                } else {
                    mSelected.setImageDrawable(null);
                    mName.setBackgroundColor(0);
                }
                mImage.setOnClickListener(PictureGalleryGridViewAdapter.this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Any exception here, including a missing click listener, is caught below and logged
            // instead of being thrown.
            final PicViewHolder holder = (PicViewHolder) v.getTag(v.getId());
            if (holder != null && mItems != null && holder.mPosition < mItems.size()) {
                final int position = holder.mPosition;
                Image item = (Image) mItems.get(position);
                if (item.getSelected()) {

                    mSendItems.remove(item);
                    item.setSelected(false);
                    holder.mSelected.setImageResource(-1);
                    holder.mName.setBackgroundColor(0);
                } else {
                    //判断已选中的个数
                    int count = 0;
                    if (mSendItems != null && !mSendItems.isEmpty()) {
                        // Counts only selected entries, the same way getSendItemsSize does.
                        for (Image image : (ArrayList<Image>) (ArrayList) mSendItems) {
                            if (image.getSelected()) {
                                count++;
                            }
                        }
                    }
                    // When nine are already selected, the shared toast is either reused with new
                    // text or created on the application context. Creating it also schedules its
                    // cancel 3000 ms later. The click then returns without selecting and without
                    // notifying the listener.
                    if (count >= MAX_COUNT) {
                        // 弹提示框，最多选择MAX_COUNT个图片
                        if (mToast != null) {
                            mToast.setText(mContext.getString(R.string.max_send, MAX_COUNT + ""));
                        } else {
                            mToast = Toast.makeText(mContext.getApplicationContext(), mContext.getString(R.string.max_send, MAX_COUNT + ""), Toast.LENGTH_LONG);
                            v.postDelayed(cancelToastTask, 3000);
                        }
                        mToast.show();
                        return;
                    }
                    holder.mSelected.setImageResource(R.drawable.jd_ics_sdk_check_in);
                    holder.mName.setBackgroundResource(R.drawable.jd_ics_sdk_bg_relatly_line);
                    item.setSelected(true);
                    // The check keeps an item from being added twice when it is still in the list
                    // from an earlier state.
                    if (!mSendItems.contains(item)) {
                        mSendItems.add(item);
                    }
                }
                // Called after each toggle that was applied, but not after a rejected one.
                mOnImageItemClickListener.onImageItemClick();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
            e.printStackTrace();
        }

    }
}
