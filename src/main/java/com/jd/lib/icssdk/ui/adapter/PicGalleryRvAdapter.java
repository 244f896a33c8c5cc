/*
 * Shows local images in a RecyclerView, each scaled to a shared height with its width capped, and
 * lets the user pick up to nine of them in order. The constructor derives a default and a maximum
 * item width from the screen width, and a default height from a stored soft-input height or a
 * layout dimension, minus a bottom bar. onBindViewHolder sizes each row from the image's original
 * dimensions and draws its selection badge. The click listener must be set before any click:
 * onClick toggles the image in mItemsToSend, renumbers the remaining picks and reports the new
 * count to it. The Image objects in mItems carry the selected flag and number that both binding
 * and clicking read.
 */
package com.jd.lib.icssdk.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.utils.ImageLoaderUtils;
import com.jd.lib.icssdk.utils.album.Image;

import java.util.ArrayList;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.ics.utils.SharedPreferencesUtil;

public class PicGalleryRvAdapter extends RecyclerView.Adapter<PicGalleryRvAdapter.ViewHolder> implements View.OnClickListener {

    private static final String TAG = "PicGalleryRvAdapter";
    /**
     * Holds Image objects typed as Object; binding and clicking cast each entry to Image, and
     * setItems replaces the whole list.
     */
    private ArrayList<Object> mItems = new ArrayList<>(100);
    /**
     * Keeps the picked images in the order they were picked, so after renumbering the image at
     * index i has selection number i + 1.
     */
    private ArrayList<Object> mItemsToSend = new ArrayList<>(9);
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    private LayoutInflater mInflater;
    private Context mContext;
    private int mScreenWidth;
    private float mDefaultWidth;
    private float mMaxWidth;
    private float mDefaultHeight;
    /**
     * Caps the size of mItemsToSend; a click on a new image once nine are picked only shows a
     * toast.
     */
    private final int MAX_SELECT = 9;

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position, int count);
    }

    public PicGalleryRvAdapter(Context context) {
        mContext = context;
        mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        // Integer arithmetic on the pixel width: a 1080 px screen gives a default width of 360 and
        // a maximum width of 720.
        mDefaultWidth = (mScreenWidth * 1) / 3;
        mMaxWidth = mDefaultWidth * 2;
        mInflater = LayoutInflater.from(mContext);
        // A stored value of zero or less means no soft-input height is known, so the layout's
        // default picture height is used instead.
        int softInputHeight = SharedPreferencesUtil.getInt("softInputHeight", 0);
        if (softInputHeight > 0)
            mDefaultHeight = softInputHeight - (int) context.getResources().getDimension(R.dimen.default_pic_bottombar_height);
        else
            mDefaultHeight = (int) context.getResources().getDimension(R.dimen.default_pic_view_height) - (int) context.getResources().getDimension(R.dimen.default_pic_bottombar_height);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Only the field changes; rows that are already bound keep their widths until they are bound
     * again.
     */
    public void resetHeight(int height) {
        LogUtils.d(TAG, "resetHeight");
        mDefaultHeight = height - (int) mContext.getResources().getDimension(R.dimen.default_pic_bottombar_height);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.jd_ics_sdk_item_image_rv, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position1) {
        // Uses the holder's current adapter position rather than the parameter; a pending change
        // can make it -1, which the guard rejects.
        final int position = holder.getAdapterPosition();
        if (position < 0 || position >= mItems.size())
            return;

        float width;
        float height;

        Image image = (Image) mItems.get(position);
        float imageWidth = image.getOriginalWidth();
        float imageHeight = image.getOriginalHeight();
        float mulPlier;

        // Width scales with the default height: with mDefaultHeight 600, a 1000 x 2000 image gives
        // factor 0.3 and width 300, while a 3000 x 1000 image gives 1800, clamped to mMaxWidth.
        // The height variable is only logged.
        if (imageWidth > 0 && imageHeight > 0) {
            mulPlier = mDefaultHeight / imageHeight;
            height = imageHeight;
            width = mulPlier * imageWidth;

            if (width > mMaxWidth) {
                width = mMaxWidth;
            }
        } else {
            // Unknown or non-positive dimensions fall back to one third of the screen width.
            width = mDefaultWidth;
            height = imageHeight;
        }

        LogUtils.d(TAG, ">>> onBindViewHolder: position is " + position + ", width: " + width + ", height: " + height);

        ViewGroup.LayoutParams lp = holder.relativeLayout.getLayoutParams();
        lp.width = (int) width;
        holder.relativeLayout.setLayoutParams(lp);

        holder.position = position;

        // picture
        String sourcePath = image.getImagePath();

        // The tag links the image view back to its holder, so the single shared onClick can find
        // the row that was tapped.
        holder.imageView.setTag(R.id.tag_pic, holder);
        holder.imageView.setOnClickListener(this);
        // Decodes the image at the item width and the default height.
        ImageLoaderUtils.displayLocalImage(mContext, sourcePath, holder.imageView,
                lp.width, (int) mDefaultHeight);

        if (image.getSelected()) {
            holder.name.setBackgroundResource(R.drawable.jd_ics_sdk_bg_pic_number);
            holder.name.setText(String.valueOf(image.getSelNumber()));
        } else {
            holder.name.setBackgroundResource(R.drawable.jd_ics_sdk_bg_pic_number_default);
            holder.name.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * The previous list is emptied before it is dropped, so any reference to it obtained earlier
     * from getItems is left empty.
     */
    public void setItems(ArrayList<Object> items) {
        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }
        mItems = items;
        notifyDataSetChanged();
    }

    public ArrayList<Object> getItems() {
        return mItems;
    }

    public ArrayList<Object> getSendItems() {
        // Returns the live selection list, not a copy, so the caller sees later clicks.
        return mItemsToSend;
    }

    public void clearData() {
        // Empties only the selection list; the selected flags and numbers stored on the Image
        // objects are left as they are.
        mItemsToSend.clear();
    }

    @Override
    public void onClick(View view) {
        final ViewHolder asd = (ViewHolder) view.getTag(R.id.tag_pic);
        final int position = asd.getAdapterPosition();

        if (position >= 0 && position < mItems.size()) {
            Image image = (Image) mItems.get(position);
            if (image.getSelected()) {
                mItemsToSend.remove(image);
                asd.name.setBackgroundResource(R.drawable.jd_ics_sdk_bg_pic_number_default);
                asd.name.setText("");
                image.setSelected(false);
                // Renumbers the picks that remain: with A=1, B=2, C=3, removing B leaves [A, C]
                // numbered 1 and 2, and the full redraw updates every visible badge.
                if ((image.getSelNumber() - 1) < MAX_SELECT) {
                    for (int i = 0; i < mItemsToSend.size(); i++) {
                        Image imageTemp = (Image) mItemsToSend.get(i);
                        imageTemp.setSelNumber(i + 1);
                    }
                    notifyDataSetChanged();
                }
            } else {
                if (mItemsToSend.size() == MAX_SELECT) {
                    Toast.makeText(mContext, mContext.getString(R.string.max_select, MAX_SELECT + ""), Toast.LENGTH_SHORT).show();
                } else {
                    mItemsToSend.add(image);
                    image.setSelected(true);
                    // The number equals the new list size, so the latest pick always gets the
                    // highest number.
                    image.setSelNumber(mItemsToSend.size());
                    asd.name.setBackgroundResource(R.drawable.jd_ics_sdk_bg_pic_number);
                    asd.name.setText(String.valueOf(image.getSelNumber()));
                }
            }
        }
        // Runs on every click, even when the position was out of range, passing the current number
        // of picks.
        mOnItemClickListener.onItemClick(view, position, mItemsToSend.size());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout relativeLayout;
        ImageView imageView;
        TextView name;
        int position;

        public ViewHolder(View view) {
            super(view);
            relativeLayout = (RelativeLayout) view.findViewById(R.id.item_rl);
            imageView = (ImageView) view.findViewById(R.id.item_image_rv_photo);
            name = (TextView) view.findViewById(R.id.item_image_rv_text);
        }
    }

}
