/*
 * Reads the device's external MediaStore images and groups them into albums, held in one shared
 * instance. A build first fills a thumbnail map keyed by image id. It then walks the image rows,
 * newest DATE_MODIFIED first, and skips rows whose size is "0". Each remaining image is added
 * twice: to its album's bucket and to a single total bucket. getImageBucketList builds when asked,
 * or when no build has yet succeeded, and returns the total bucket followed by the album buckets.
 * The count variants cap how many rows are read, and clear() empties the cached maps and the last
 * returned list.
 */
package com.jd.lib.icssdk.utils.album;

import android.Manifest;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.jd.lib.icssdk.AppIcs;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.utils.PermissionsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumUtil {

    private ContentResolver mContentResolver;
    /**
     * Maps a thumbnail row's image id to its Thumbnail. Values are stored as Object and cast back
     * in getPhoto and getPhotoLimit. The map must be filled before the photo pass, which looks
     * thumbnails up by the image's _ID.
     */
    private HashMap<String, Object> mThumbnailsList;
    /**
     * Album buckets keyed by BUCKET_ID; each holds that album's images in the order the photo
     * query returns them.
     */
    private HashMap<String, ImageBucket> mBucketList;
    /**
     * Holds at most one entry, under the key "total", whose bucket has one copy of every kept
     * image; it stays empty when no row is kept.
     */
    private HashMap<String, ImageBucket> mBucketListTotal;
    /**
     * The list last returned by getImageBucketList; each call replaces it with a new list, and
     * clear() empties the one callers were given last.
     */
    private ArrayList<ImageBucket> mList;
    /**
     * Set after a build runs with storage access and never reset, not even by clear(). Once it is
     * true, a call with refresh false skips the build and returns whatever the maps hold.
     */
    private boolean mHasBuildImagesBucketList;

    public static final int COUNT = 80;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile AlbumUtil sInstance;

    /**
     * Takes the ContentResolver once from AppIcs.getInst(); the maps start empty and nothing is
     * queried until a build runs.
     */
    private AlbumUtil() {
        mContentResolver = AppIcs.getInst().getContentResolver();
        mThumbnailsList = new HashMap<>();
        mBucketList = new HashMap<>();
        mBucketListTotal = new HashMap<>();
    }

    /**
     * The unlocked check keeps later calls cheap, and the second check inside the lock stops two
     * threads that both saw null from creating two instances.
     */
    public static AlbumUtil getInstance() {
        if (sInstance == null) {
            synchronized (AlbumUtil.class) {
                if (sInstance == null) {
                    sInstance = new AlbumUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * 全量图片读取
     */
    private void buildImageBucketList() {

        // Reads only when isMNC() is false or WRITE_EXTERNAL_STORAGE is granted; otherwise nothing
        // is queried and the maps and built flag keep their old values. getThumbnail must run
        // first because getPhoto attaches thumbnails from its map.
        if (!PermissionsUtil.getInstance().isMNC() || PermissionsUtil.getInstance().hasPermission(AppIcs.getInst(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            getThumbnail();
            getPhoto();
            mHasBuildImagesBucketList = true;
        }
    }

    /**
     * 限制图片读取，最近读取的count张图片
     * @param count 如果为负数表示： 不做限制
     */
    private void buildImageBucketList(int count) {

        // A count of zero reads everything, the same as a negative count. A positive count keeps
        // up to count photos and up to count + 1 thumbnail rows.
        if (PermissionsUtil.getInstance().isMNC()) {
            // Without the permission nothing is read and the built flag is not set, so a later
            // call with refresh false tries again.
            if (PermissionsUtil.getInstance().hasPermission(AppIcs.getInst(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (count > 0) {
                    getThumbnailLimit(count);
                    getPhotoLimit(count);
                }
                else {
                    getThumbnail();
                    getPhoto();
                }
                mHasBuildImagesBucketList = true;
            }
        }
        else {
            // When isMNC() is false the read runs with no permission check; otherwise both
            // branches do the same work.
            if (count > 0) {
                getThumbnailLimit(count);
                getPhotoLimit(count);
            }
            else {
                getThumbnail();
                getPhoto();
            }
            mHasBuildImagesBucketList = true;
        }
    }

    public List<ImageBucket> getImageBucketList(boolean refresh) {

        // The condition reduces to refresh || !mHasBuildImagesBucketList. After a limited build by
        // the count variant, a call here with refresh false returns that limited data rather than
        // reading everything.
        if (refresh || !refresh && !mHasBuildImagesBucketList) {
            buildImageBucketList();
        }

        mList = new ArrayList<>();
        // The total bucket is added first, so when any image was kept it sits at index 0. Album
        // buckets follow in HashMap iteration order, which is not sorted by name or date.
        for (Map.Entry<String, ImageBucket> entry : mBucketListTotal.entrySet()) {
            ImageBucket imageBucket = entry.getValue();
            mList.add(imageBucket);
        }
        for (Map.Entry<String, ImageBucket> entry : mBucketList.entrySet()) {
            ImageBucket imageBucket = entry.getValue();
            mList.add(imageBucket);
        }
        return mList;
    }

    /**
     * 限制图片读取，最近读取的count张图片
     * @param count 如果为负数表示： 不做限制
     */
    public List<ImageBucket> getImageBucketList(boolean refresh, int count) {

        // Same caching rule as the one-argument form: when a build already succeeded and refresh
        // is false, count is ignored. For example, asking for 80 after a full build still returns
        // every image.
        if (refresh || !refresh && !mHasBuildImagesBucketList) {
            buildImageBucketList(count);
        }

        mList = new ArrayList<>();
        for (Map.Entry<String, ImageBucket> entry : mBucketListTotal.entrySet()) {
            ImageBucket imageBucket = entry.getValue();
            mList.add(imageBucket);
        }
        for (Map.Entry<String, ImageBucket> entry : mBucketList.entrySet()) {
            ImageBucket imageBucket = entry.getValue();
            mList.add(imageBucket);
        }
        return mList;
    }

    /**
     * 得到小图
     */
    private void getThumbnail() {

        // Cleared first so entries from the previous build are dropped. A query failure is caught
        // below and printed, leaving the map with whatever rows were read before it.
        mThumbnailsList.clear();
        try {
            String[] projection = {MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA,
                    MediaStore.Images.Thumbnails.HEIGHT, MediaStore.Images.Thumbnails.WIDTH};
            // No sort order is given; if two rows share an IMAGE_ID, the later row overwrites the
            // earlier one in the map.
            Cursor cursor = mContentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null,
                    null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    int image_id;
                    int widthIndex;
                    int heightIndex;
                    int dataIndex;

                    image_id = cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
                    dataIndex = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
                    widthIndex = cursor.getColumnIndex(MediaStore.Images.Thumbnails.WIDTH);
                    heightIndex = cursor.getColumnIndex(MediaStore.Images.Thumbnails.HEIGHT);

                    if (cursor.moveToFirst()) {
                        String thumbnailImageId;
                        String thumbnailPath;
                        int thumbnailWidth;
                        int thumbnailHeight;
                        do {
                            thumbnailImageId = cursor.getString(image_id);
                            thumbnailPath = cursor.getString(dataIndex);
                            thumbnailWidth = cursor.getInt(widthIndex);
                            thumbnailHeight = cursor.getInt(heightIndex);
                            Thumbnail thumbnail = new Thumbnail();
                            thumbnail.mData = thumbnailPath;
                            thumbnail.mWidth = thumbnailWidth;
                            thumbnail.mHeight = thumbnailHeight;
                            mThumbnailsList.put(thumbnailImageId, thumbnail);
                        } while (cursor.moveToNext());
                    }
                }
                cursor.close();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * 得到小图
     */
    private void getThumbnailLimit(int count) {

        // Unlike getThumbnail there is no try/catch here, so a failing query or read throws out to
        // getImageBucketList's caller.
        mThumbnailsList.clear();
        String[] projection = {MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA,
                MediaStore.Images.Thumbnails.HEIGHT, MediaStore.Images.Thumbnails.WIDTH};
        // Sorted by IMAGE_ID, while the photo pass sorts by DATE_MODIFIED, so a recently modified
        // image with a low id can fall outside the kept rows.
        Cursor cursor = mContentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Images.Thumbnails.IMAGE_ID + " desc");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                int image_id;
                int widthIndex;
                int heightIndex;
                int dataIndex;

                image_id = cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
                dataIndex = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
                widthIndex = cursor.getColumnIndex(MediaStore.Images.Thumbnails.WIDTH);
                heightIndex = cursor.getColumnIndex(MediaStore.Images.Thumbnails.HEIGHT);

                if (cursor.moveToFirst()) {
                    int idx = 0;
                    String thumbnailImageId;
                    String thumbnailPath;
                    int thumbnailWidth;
                    int thumbnailHeight;
                    do {
                        thumbnailImageId = cursor.getString(image_id);
                        thumbnailPath = cursor.getString(dataIndex);
                        thumbnailWidth = cursor.getInt(widthIndex);
                        thumbnailHeight = cursor.getInt(heightIndex);
                        Thumbnail thumbnail = new Thumbnail();
                        thumbnail.mData = thumbnailPath;
                        thumbnail.mWidth = thumbnailWidth;
                        thumbnail.mHeight = thumbnailHeight;
                        mThumbnailsList.put(thumbnailImageId, thumbnail);
                        // idx is counted after the put, and the loop continues while idx <= count.
                        // This reads up to count + 1 thumbnails, for example 81 when count is 80,
                        // those of the latest images first; the images that miss out keep no
                        // thumbnail fields.
                        idx++;
                    } while (cursor.moveToNext() && idx <= count);
                }
            }
            cursor.close();
        }
    }

    /**
     * 得到原图
     */
    private void getPhoto() {

        // Both maps are emptied before the query, so an empty or null cursor leaves no buckets and
        // getImageBucketList then returns an empty list.
        mBucketList.clear();
        mBucketListTotal.clear();
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.SIZE, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};
        // Images are appended in cursor order, so every bucket, the total one included, lists its
        // most recently modified image first.
        Cursor cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
                null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                int _idIndex;
                int bucketIdIndex;
                int dataIndex;
                int displayNameIndex;
                int bucketDisplayNameIndex;
                int sizeIndex;
                int widthIndex;
                int heightIndex;

                _idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                bucketIdIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                displayNameIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                bucketDisplayNameIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                sizeIndex = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
                widthIndex = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
                heightIndex = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
                if (null != mBucketList) {
                    mBucketList.clear();
                }
                if (null != mBucketListTotal) {
                    mBucketListTotal.clear();
                }
                if (cursor.moveToFirst()) {
                    String picId;
                    String size;
                    String bucketId;
                    String filePath;
                    String fileName;

                    String bucketName;
                    int w;
                    int h;
                    do {
                        size = cursor.getString(sizeIndex);
                        // A SIZE that reads as the string "0" is skipped; continue in a do-while
                        // jumps to the moveToNext() condition, so the walk goes on with the next
                        // row. A null SIZE does not equal "0" and is kept.
                        if ("0".equals(size)) {
                            continue;
                        }
                        picId = cursor.getString(_idIndex);
                        bucketId = cursor.getString(bucketIdIndex);
                        filePath = cursor.getString(dataIndex);
                        fileName = cursor.getString(displayNameIndex);
                        w = cursor.getInt(widthIndex);
                        h = cursor.getInt(heightIndex);
                        bucketName = cursor.getString(bucketDisplayNameIndex);
                        // A bucket is created on the first kept row of each album and takes that
                        // row's BUCKET_DISPLAY_NAME as its name; later rows with the same
                        // BUCKET_ID reuse it.
                        ImageBucket imageBucketTotal = mBucketListTotal.get("total");
                        ImageBucket imageBucket = mBucketList.get(bucketId);
                        if (imageBucket == null) {
                            imageBucket = new ImageBucket();
                            imageBucket.setBucketName(bucketName);
                            mBucketList.put(bucketId, imageBucket);
                        }
                        if (imageBucketTotal == null) {
                            imageBucketTotal = new ImageBucket();
                            imageBucketTotal.setBucketName(AppIcs.getAppContext().getString(R.string.gallery_total));
                            mBucketListTotal.put("total", imageBucketTotal);
                        }
                        Image image = new Image();
                        image.setImageId(picId);
                        image.setBucketId(bucketId);
                        image.setSize(size);
                        image.setDisplayName(fileName);
                        image.setImagePath(filePath);
                        image.setOriginalWidth(w);
                        image.setOriginalHeight(h);
                        image.setBucketDisplayName(bucketName);
                        image.setSelected(false);
                        // Looked up by _ID as a string, matching the IMAGE_ID keys of the
                        // thumbnail pass; with no match, the thumbnail path and sizes stay unset
                        // on both copies.
                        Thumbnail thumbnail = (Thumbnail) mThumbnailsList.get(picId);
                        if (thumbnail != null) {
                            image.setThumbnailPath(thumbnail.mData);
                            image.setThumbnailWidth(thumbnail.mWidth);
                            image.setThumbnailHeight(thumbnail.mHeight);
                        }
                        imageBucket.addImage(image);
                        // A second Image is made for the total bucket so its fields can differ
                        // from the album copy. It gets bucket id "1" and the gallery_total string
                        // as both display name and bucket name, while id, path, size and
                        // dimensions match.
                        Image image_total = new Image();
                        image_total.setImageId(picId);
                        image_total.setBucketId("1");
                        image_total.setSize(size);
                        image_total.setDisplayName(AppIcs.getAppContext().getString(R.string.gallery_total));
                        image_total.setImagePath(filePath);
                        image_total.setOriginalWidth(w);
                        image_total.setOriginalHeight(h);
                        image_total.setBucketDisplayName(AppIcs.getAppContext().getString(R.string.gallery_total));
                        image_total.setSelected(false);
                        if (thumbnail != null) {
                            image_total.setThumbnailPath(thumbnail.mData);
                            image_total.setThumbnailWidth(thumbnail.mWidth);
                            image_total.setThumbnailHeight(thumbnail.mHeight);
                        }
                        imageBucketTotal.addImage(image_total);
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
    }

    /**
     * 得到有限的原图
     */
    private void getPhotoLimit(int count) {

        // Same as getPhoto except that the walk stops after count kept rows; with fewer kept rows
        // than count it reads them all.
        mBucketList.clear();
        mBucketListTotal.clear();
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.SIZE, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};

        Cursor cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " desc");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                int _idIndex;
                int bucketIdIndex;
                int dataIndex;
                int displayNameIndex;
                int bucketDisplayNameIndex;
                int sizeIndex;
                int widthIndex;
                int heightIndex;

                _idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                bucketIdIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                displayNameIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                bucketDisplayNameIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                sizeIndex = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
                widthIndex = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
                heightIndex = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);

                if (null != mBucketList) {
                    mBucketList.clear();
                }
                if (null != mBucketListTotal) {
                    mBucketListTotal.clear();
                }
                if (cursor.moveToFirst()) {
                    String picId;
                    int w;
                    int h;
                    String size;
                    String bucketId;
                    String filePath;
                    String fileName;
                    String bucketName;
                    int idx = 0;
                    do {
                        size = cursor.getString(sizeIndex);
                        // A skipped zero-size row never reaches idx++ below, so it does not use up
                        // the limit. With count 3 and rows sized 10, 0, 20 and 30, the kept rows
                        // are 10, 20 and 30.
                        if ("0".equals(size)) {
                            continue;
                        }
                        picId = cursor.getString(_idIndex);
                        bucketId = cursor.getString(bucketIdIndex);
                        filePath = cursor.getString(dataIndex);
                        fileName = cursor.getString(displayNameIndex);
                        w = cursor.getInt(widthIndex);
                        h = cursor.getInt(heightIndex);
                        bucketName = cursor.getString(bucketDisplayNameIndex);
                        ImageBucket imageBucketTotal = mBucketListTotal.get("total");
                        ImageBucket imageBucket = mBucketList.get(bucketId);

                        if (imageBucket == null) {
                            imageBucket = new ImageBucket();
                            imageBucket.setBucketName(bucketName);
                            mBucketList.put(bucketId, imageBucket);
                        }
                        if (imageBucketTotal == null) {
                            imageBucketTotal = new ImageBucket();
                            imageBucketTotal.setBucketName(AppIcs.getAppContext().getString(R.string.gallery_total));
                            mBucketListTotal.put("total", imageBucketTotal);
                        }

                        Image image = new Image();
                        image.setImageId(picId);
                        image.setBucketId(bucketId);
                        image.setSize(size);
                        image.setDisplayName(fileName);
                        image.setImagePath(filePath);
                        image.setOriginalWidth(w);
                        image.setOriginalHeight(h);
                        image.setBucketDisplayName(bucketName);
                        image.setSelected(false);
                        Thumbnail thumbnail = (Thumbnail) mThumbnailsList.get(picId);
                        if (thumbnail != null) {
                            image.setThumbnailPath(thumbnail.mData);
                            image.setThumbnailWidth(thumbnail.mWidth);
                            image.setThumbnailHeight(thumbnail.mHeight);
                        }
                        imageBucket.addImage(image);
                        Image image_total = new Image();
                        image_total.setImageId(picId);
                        image_total.setBucketId("1");
                        image_total.setSize(size);
                        image_total.setDisplayName(AppIcs.getAppContext().getString(R.string.gallery_total));
                        image_total.setImagePath(filePath);
                        image_total.setOriginalWidth(w);
                        image_total.setOriginalHeight(h);
                        image_total.setBucketDisplayName(AppIcs.getAppContext().getString(R.string.gallery_total));
                        image_total.setSelected(false);
                        if (thumbnail != null) {
                            image_total.setThumbnailPath(thumbnail.mData);
                            image_total.setThumbnailWidth(thumbnail.mWidth);
                            image_total.setThumbnailHeight(thumbnail.mHeight);
                        }
                        imageBucketTotal.addImage(image_total);
                        // The loop continues while idx < count, so up to count photos are
                        // kept, for example 80 when count is 80. Both the total bucket and the
                        // per-album buckets hold that many in all.
                        idx++;
                    } while (cursor.moveToNext() && idx < count);
                }
            }
            cursor.close();
        }
    }

    /**
     * Leaves mHasBuildImagesBucketList as it is, so after a build has run, a following
     * getImageBucketList(false) returns an empty list; pass refresh true to read again.
     */
    public void clear() {

        if (mThumbnailsList != null) {
            mThumbnailsList.clear();
        }
        if (mBucketListTotal != null) {
            mBucketListTotal.clear();
        }
        if (mBucketList != null) {
            mBucketList.clear();
        }
        if (mList != null) {
            mList.clear();
        }
    }

    /**
     * Holds one thumbnail row's path, width and height. AlbumUtil reads the private fields
     * directly, which Java allows for a nested class. Being non-static, each instance is tied to
     * the AlbumUtil that made it.
     */
    public class Thumbnail {
        private String mData;
        private int mWidth;
        private int mHeight;
    }
}
