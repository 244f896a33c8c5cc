package com.jd.lib.icssdk.utils.album;

import java.io.Serializable;

/**
 * A picture (or a video shown by its cover) as the album, the gallery and the image preview pass
 * it around, also between activities in a Bundle.
 */
public class Image implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Where the preview was opened from, e.g. "show_img_from_group_chat".
     */
    public String eventType;

    private String mImageId;
    private String mBucketId;
    private String mSize;
    private String mDisplayName;
    private String mBucketDisplayName;
    private String mImagePath;
    private String mThumbnailPath;
    private int mOriginalWidth;
    private int mOriginalHeight;
    private int mThumbnailWidth;
    private int mThumbnailHeight;
    private boolean mSelected;
    /**
     * 1-based place among the picked pictures, shown as a badge.
     */
    private int mSelNumber;
    /**
     * Index of the message in the chat list.
     */
    private int mPosition;
    private boolean mIsVideo;
    /**
     * The video's URL when this is a video cover.
     */
    private String mResourceUrl;

    public Image() {
    }

    /**
     * Media store id, as a string.
     */
    public String getImageId() {
        return mImageId;
    }

    public void setImageId(String imageId) {
        mImageId = imageId;
    }

    public void setBucketId(String bucketId) {
        mBucketId = bucketId;
    }

    public void setSize(String size) {
        mSize = size;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public void setBucketDisplayName(String bucketDisplayName) {
        mBucketDisplayName = bucketDisplayName;
    }

    /**
     * Local path or URL of the full picture.
     */
    public String getImagePath() {
        return mImagePath;
    }

    public void setImagePath(String imagePath) {
        mImagePath = imagePath;
    }

    public String getThumbnailPath() {
        return mThumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        mThumbnailPath = thumbnailPath;
    }

    public int getOriginalWidth() {
        return mOriginalWidth;
    }

    public void setOriginalWidth(int originalWidth) {
        mOriginalWidth = originalWidth;
    }

    public int getOriginalHeight() {
        return mOriginalHeight;
    }

    public void setOriginalHeight(int originalHeight) {
        mOriginalHeight = originalHeight;
    }

    public int getThumbnailWidth() {
        return mThumbnailWidth;
    }

    public void setThumbnailWidth(int thumbnailWidth) {
        mThumbnailWidth = thumbnailWidth;
    }

    public int getThumbnailHeight() {
        return mThumbnailHeight;
    }

    public void setThumbnailHeight(int thumbnailHeight) {
        mThumbnailHeight = thumbnailHeight;
    }

    public boolean getSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public int getSelNumber() {
        return mSelNumber;
    }

    public void setSelNumber(int selNumber) {
        mSelNumber = selNumber;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public void setIsVideo(boolean isVideo) {
        mIsVideo = isVideo;
    }

    public void setmResourceUrl(String resourceUrl) {
        mResourceUrl = resourceUrl;
    }
}
