/*
 * Stand-in for the host app's album class com.weltetia.common.unification.album.LocalMedia: one
 * picture or video picked in the host's album (path, MIME-like picture type such as "image/jpeg"
 * or "video/mp4", width and height; 0 = unknown). The album returns them in an Intent, so it is
 * Parcelable.
 */
package com.weltetia.common.unification.album;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalMedia implements Parcelable {

    private final String mPath;
    private final String mPictureType;
    private final int mWidth;
    private final int mHeight;

    protected LocalMedia(Parcel in) {
        mPath = in.readString();
        mPictureType = in.readString();
        mWidth = in.readInt();
        mHeight = in.readInt();
    }

    public String getPath() {
        return mPath;
    }

    /** The media type; "" when unknown. */
    public String getPictureType() {
        return mPictureType == null ? "" : mPictureType;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPath);
        dest.writeString(mPictureType);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocalMedia> CREATOR = new Creator<LocalMedia>() {
        @Override
        public LocalMedia createFromParcel(Parcel in) {
            return new LocalMedia(in);
        }

        @Override
        public LocalMedia[] newArray(int size) {
            return new LocalMedia[size];
        }
    };
}
