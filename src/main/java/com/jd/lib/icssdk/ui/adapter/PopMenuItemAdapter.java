/*
 * List adapter for image folders shown in a popup menu. It builds its rows through the VHAdapter
 * hooks createItemView and createViewHolder, and VHMore fills each row. A row shows the bucket
 * name, its image count followed by a unit string, and a picture of the first image in the bucket.
 */
package com.jd.lib.icssdk.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.utils.ImageLoaderUtils;
import com.jd.lib.icssdk.utils.album.Image;
import com.jd.lib.icssdk.utils.album.ImageBucket;

/**
 * 图库文件夹Adapter
 */
public class PopMenuItemAdapter extends VHAdapter {
    /**
     * Supplies the unit string for the count and the context used to load images.
     */
    private Activity mActivity;

    public PopMenuItemAdapter(Activity context) {
        super(context);
        mActivity = context;
    }

    @Override
    protected View createItemView(int viewType, ViewGroup parent) {
        View view = null;
        view = mInflater.inflate(R.layout.jd_ics_sdk_item_pop_window_menu, parent, false);
        return view;
    }

    @Override
    protected VHAdapter.VH createViewHolder(int viewType) {
        return new VHMore();
    }

    private class VHMore extends VH {
        //view && data
        ImageView mImage;
        TextView mCount;
        TextView mName;

        @Override
        public void setupViewItem(View convertView, int viewType) {
            mImage = (ImageView) convertView.findViewById(R.id.thumbnailImage);
            mCount = (TextView) convertView.findViewById(R.id.thumbnailPictureNumber);
            mName = (TextView) convertView.findViewById(R.id.thumbnailTitle);
        }

        @Override
        public void fillViewItem(Object object, int position) {
            // mItems must hold ImageBucket objects at every position that is shown.
            ImageBucket bean = (ImageBucket) mItems.get(position);
            mName.setText(bean.getBucketName());
            mCount.setText(bean.getCount() + mActivity.getApplicationContext().getString(R.string.gallery_unit));
            if ((bean.getImageList() != null) && (bean.getImageList().size() > 0)) {
                String thumbnailPath = ((Image) bean.getImageList().get(0)).getThumbnailPath();
                String sourcePath = ((Image) bean.getImageList().get(0)).getImagePath();
                // Prefers the thumbnail path and falls back to the full image path when the
                // thumbnail path is empty.
                String path = !TextUtils.isEmpty(thumbnailPath) ? thumbnailPath : sourcePath;
                ImageLoaderUtils.displayImage(mActivity,path,mImage);
            } else {
                // An empty bucket clears the picture, so a recycled row does not keep showing
                // another folder's image.
                mImage.setImageBitmap(null);
            }
        }
    }
}
