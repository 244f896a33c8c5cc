/*
 * Holds one album's display name and its images in insertion order. AlbumUtil fills it through
 * addImage, and getImageList returns the live internal list, so callers' changes show in getCount.
 */
package com.jd.lib.icssdk.utils.album;

import java.util.ArrayList;
import java.util.List;

public class ImageBucket {

    private String mBucketName;
    private ArrayList<Image> mImageList = new ArrayList<Image>();

    public void setBucketName(String bucketName) {
        mBucketName = bucketName;
    }

    public String getBucketName() {
        return mBucketName;
    }

    public void addImage(Image image){
        if(null != mImageList){
            mImageList.add(image);
        }
    }

    public int getCount(){
        return mImageList != null ? mImageList.size() : 0;
    }

    public List<Image> getImageList(){
        return mImageList;
    }
}
