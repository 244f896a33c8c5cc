package com.jd.lib.icssdk.v2.ui.activity;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.utils.PermissionsUtil;
import com.jd.lib.icssdk.utils.album.Image;
import com.jd.lib.icssdk.utils.voiceUtils.ToastUtil;
import com.jd.lib.icssdk.v2.listener.RecyclerViewItemClickListener;
import com.jd.lib.icssdk.v2.ui.fragment.FragmentSaveChatImageWindow;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import jd.cdyjy.jimcore.core.utils.LogUtils;

import okhttp3.Http;
import okhttp3.callback.FileCallBack;

/**
 * Full-screen preview of chat pictures (UIHelper.showChatImagePriview / showImagePriview). It
 * pages through "images" (an ArrayList of Image, each shown from its image path, a URL, a file
 * Uri or a local path) of the Bundle under "bundle", starting at "index". It zooms in when it
 * opens and out when it closes; ChatImagePreviewActivity$9 ends both animations. A tap or back
 * closes it, a long press offers to save the picture to the device's pictures.
 */
public class ChatImagePreviewActivity extends FragmentActivity {

    private static final String TAG = "ChatImagePreviewActivity";

    private static final long ANIMATION_DURATION = 250L;
    private static final float ANIMATION_SCALE = 0.6F;
    private static final int REQUEST_CODE_SAVE_IMAGE = 3;

    /**
     * True while the opening animation runs; taps are ignored until it has ended.
     */
    boolean isEntrying;
    private boolean mIsExiting;

    private final ArrayList<Image> mImages = new ArrayList<>();
    private ViewPager mPager;
    private TextView mIndexLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.jd_ics_sdk_layout_chat_image_preview);

        int index = 0;
        Bundle bundle = getIntent() == null ? null : getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            Serializable images = bundle.getSerializable("images");
            if (images instanceof ArrayList) {
                for (Object image : (ArrayList<?>) images) {
                    if (image instanceof Image) {
                        mImages.add((Image) image);
                    }
                }
            }
            index = bundle.getInt("index", 0);
        }
        if (mImages.isEmpty()) {
            LogUtils.e(TAG, "onCreate: no images to show");
            finish();
            return;
        }
        // An index outside the list opens the first picture.
        if (index < 0 || index >= mImages.size()) {
            index = 0;
        }

        mIndexLabel = (TextView) findViewById(R.id.chat_image_preview_index);
        mPager = (ViewPager) findViewById(R.id.chat_image_preview_pager);
        mPager.setAdapter(new ImagePagerAdapter());
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndexLabel(position);
            }
        });
        mPager.setCurrentItem(index, false);
        updateIndexLabel(index);
        animate(true);
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    /**
     * "2/5" for the second of five pictures; hidden for a single picture.
     */
    final void updateIndexLabel(int position) {
        if (mImages.size() > 1) {
            mIndexLabel.setVisibility(View.VISIBLE);
            mIndexLabel.setText((position + 1) + "/" + mImages.size());
        } else {
            mIndexLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Zooms the pictures in (isIn) or out; the listener finishes the screen after zooming out.
     */
    private void animate(boolean isIn) {
        if (isIn) {
            isEntrying = true;
            mPager.setAlpha(0F);
            mPager.setScaleX(ANIMATION_SCALE);
            mPager.setScaleY(ANIMATION_SCALE);
            mPager.animate().alpha(1F).scaleX(1F).scaleY(1F).setDuration(ANIMATION_DURATION)
                    .setListener(new ChatImagePreviewActivity$9(this, Boolean.TRUE));
        } else {
            mPager.animate().alpha(0F).scaleX(ANIMATION_SCALE).scaleY(ANIMATION_SCALE).setDuration(ANIMATION_DURATION)
                    .setListener(new ChatImagePreviewActivity$9(this, Boolean.FALSE));
        }
    }

    final void exit() {
        if (isEntrying || mIsExiting) {
            return;
        }
        mIsExiting = true;
        animate(false);
    }

    /**
     * Offers to save the picture shown now.
     */
    final void showSaveWindow() {
        if (isEntrying || mIsExiting) {
            return;
        }
        FragmentSaveChatImageWindow window = FragmentSaveChatImageWindow.getInstance();
        window.setClickListener(new RecyclerViewItemClickListener() {
            @Override
            public void OnItemClick(int position) {
                saveImage(mImages.get(mPager.getCurrentItem()));
            }
        });
        window.show(getFragmentManager(), "");
    }

    /**
     * Below Android 10 writing to the shared pictures needs the storage permission, which is asked
     * for first.
     */
    final void saveImage(final Image image) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveImage(getPath(image));
            return;
        }
        PermissionsUtil.getInstance().setonRequestPermissionsListener(new PermissionsUtil.OnRequestPermissionsListener() {
            @Override
            public void onRequestPermissionsSuccess() {
                saveImage(getPath(image));
            }

            @Override
            public void onRequestPermissionsFailured() {
                ToastUtil.showShortToast(R.string.icssdk_image_save_no_permission);
            }
        });
        PermissionsUtil.getInstance().requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                REQUEST_CODE_SAVE_IMAGE, this);
    }

    /**
     * The full picture, or its thumbnail when it has no full picture.
     */
    static String getPath(Image image) {
        return TextUtils.isEmpty(image.getImagePath()) ? image.getThumbnailPath() : image.getImagePath();
    }

    /**
     * A picture on the network is downloaded into the cache first; the local file is then added
     * to the device's pictures.
     */
    final void saveImage(String path) {
        if (TextUtils.isEmpty(path)) {
            ToastUtil.showShortToast(R.string.icssdk_image_save_fail);
            return;
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            File dir = new File(getCacheDir(), "chat_image");
            Http.download()
                    .url(path)
                    .build()
                    .tag(TAG)
                    .call(new FileCallBack(dir.getAbsolutePath(), "IMG_" + System.currentTimeMillis()) {
                        @Override
                        public void progress(int progress) {
                        }

                        @Override
                        public void success(File file) {
                            insertImage(file.getAbsolutePath());
                            file.delete();
                        }

                        @Override
                        public void fail(Exception e) {
                            LogUtils.e(TAG, "saveImage: download failed " + e.toString());
                            showSaveResult(false);
                        }
                    });
        } else {
            final String localPath = path.startsWith("file://") ? path.substring("file://".length()) : path;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    insertImage(localPath);
                }
            }, TAG).start();
        }
    }

    /**
     * Adds the picture file to the device's pictures; runs off the main thread.
     */
    final void insertImage(String localPath) {
        String uri = null;
        try {
            uri = MediaStore.Images.Media.insertImage(getContentResolver(), localPath,
                    "IMG_" + System.currentTimeMillis(), null);
        } catch (Exception e) {
            LogUtils.e(TAG, "insertImage: " + localPath + ", " + e.toString());
        }
        LogUtils.d(TAG, "insertImage: " + localPath + " -> " + uri);
        showSaveResult(uri != null);
    }

    final void showSaveResult(final boolean saved) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showShortToast(saved ? R.string.icssdk_image_save_success : R.string.icssdk_image_save_fail);
            }
        });
    }

    @Override
    protected void onDestroy() {
        Http.cancle(TAG);
        super.onDestroy();
    }

    /**
     * One page per picture, fitted into the screen. A tap closes the preview, a long press offers
     * to save the picture.
     */
    private class ImagePagerAdapter extends PagerAdapter implements View.OnClickListener, View.OnLongClickListener {

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ChatImagePreviewActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            String path = getPath(mImages.get(position));
            if (!TextUtils.isEmpty(path)) {
                if (path.startsWith("/")) {
                    Glide.with(ChatImagePreviewActivity.this).load(new File(path)).fitCenter()
                            .error(R.drawable.jd_ics_sdk_default_image_broke).into(imageView);
                } else {
                    Glide.with(ChatImagePreviewActivity.this).load(path).fitCenter()
                            .error(R.drawable.jd_ics_sdk_default_image_broke).into(imageView);
                }
            } else {
                imageView.setImageResource(R.drawable.jd_ics_sdk_default_image_broke);
            }
            imageView.setOnClickListener(this);
            imageView.setOnLongClickListener(this);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void onClick(View v) {
            exit();
        }

        @Override
        public boolean onLongClick(View v) {
            showSaveWindow();
            return true;
        }
    }
}
