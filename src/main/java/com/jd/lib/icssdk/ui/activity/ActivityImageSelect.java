/*
 * Pages through the list of picked pictures in a ViewPager whose inner adapter creates one
 * ImageView per entry. The toolbar title, send button, check box and original toggle are refreshed
 * by updateViews after every page change and every click. The selected state lives in the Image
 * objects inside mSelectItems, so toggling a picture changes the same list that is returned. Every
 * exit goes through answer, which always reports RESULT_OK.
 */
package com.jd.lib.icssdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.utils.album.Image;

import java.io.File;
import java.util.ArrayList;

import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * 已选图片预览: pages through the pictures picked in the album ("selectItems" in the intent
 * bundle), lets the user unpick some and choose the original size. It answers with
 * "selectedItems" (the pictures it was given, with their selected flags), "sendItems" (those still
 * selected), "isSend" (true when the send button was used) and "showOriginal".
 */
public class ActivityImageSelect extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ActivityImageSelect.class.getSimpleName();

    /**
     * Starts empty so that size() and the adapter still work when the bundle has no usable list.
     * Entries that are not Image get a page but show nothing and cannot be selected.
     */
    private ArrayList<Object> mSelectItems = new ArrayList<Object>();
    private ViewPager mPager;
    private TextView mTitle;
    private TextView mSendButton;
    private TextView mCheck;
    private TextView mOriginal;
    /**
     * Starts false on each launch; it is not read from the intent.
     */
    private boolean mShowOriginal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbar(R.layout.jd_ics_sdk_base_activity_toolbar);
        setContainer(R.layout.jd_ics_sdk_activity_image_select);

        Bundle bundle = getIntent() == null ? null : getIntent().getBundleExtra("bundle");
        // The instanceof check rejects a missing extra or one of the wrong type. Element types are
        // not checked, which is why the list holds Object.
        if (bundle != null && bundle.getSerializable("selectItems") instanceof ArrayList) {
            mSelectItems = (ArrayList<Object>) bundle.getSerializable("selectItems");
        }
        LogUtils.d(TAG, "onCreate: " + mSelectItems.size() + " pictures");

        mTitle = (TextView) findViewById(R.id.centerText);
        mTitle.setVisibility(View.VISIBLE);
        ImageView back = (ImageView) findViewById(R.id.leftImage);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        mSendButton = (TextView) findViewById(R.id.firstRightText);
        mSendButton.setVisibility(View.VISIBLE);
        mSendButton.setOnClickListener(this);
        mCheck = (TextView) findViewById(R.id.image_select_check);
        mCheck.setOnClickListener(this);
        mOriginal = (TextView) findViewById(R.id.image_select_original);
        mOriginal.setOnClickListener(this);

        mPager = (ViewPager) findViewById(R.id.image_select_pager);
        mPager.setAdapter(new ImagePagerAdapter());
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateViews();
            }
        });
        // This first call is needed because onPageSelected does not fire for the page shown at
        // start.
        updateViews();
    }

    /**
     * Rebuilt from the current flags on each call, so the result keeps the order of mSelectItems.
     */
    private ArrayList<Object> getSendItems() {
        ArrayList<Object> sendItems = new ArrayList<Object>();
        for (Object item : mSelectItems) {
            if (item instanceof Image && ((Image) item).getSelected()) {
                sendItems.add(item);
            }
        }
        return sendItems;
    }

    final void updateViews() {
        int count = mSelectItems.size();
        int position = mPager.getCurrentItem();
        // The title counts from 1: page index 2 of 5 reads "3/5". An empty list gives a blank
        // title.
        mTitle.setText(count == 0 ? "" : (position + 1) + "/" + count);
        int sendCount = getSendItems().size();
        if (sendCount > 0) {
            mSendButton.setText(getString(R.string.jd_gallery_confirm_button_with_count, sendCount));
        } else {
            mSendButton.setText(R.string.jd_gallery_confirm_button);
        }
        // Send is disabled when nothing is selected, for example after every picture has been
        // unpicked.
        mSendButton.setEnabled(sendCount > 0);
        // The position < count guard covers an empty list, where getCurrentItem still returns 0.
        boolean selected = position < count && mSelectItems.get(position) instanceof Image
                && ((Image) mSelectItems.get(position)).getSelected();
        mCheck.setSelected(selected);
        mOriginal.setSelected(mShowOriginal);
    }

    /**
     * Back exits also return RESULT_OK with full data, so the caller can pick up unpicks made
     * here. isSend tells the two kinds of exit apart.
     */
    private void answer(boolean isSend) {
        Intent data = new Intent();
        data.putExtra("selectedItems", mSelectItems);
        data.putExtra("sendItems", getSendItems());
        data.putExtra("isSend", isSend);
        data.putExtra("showOriginal", mShowOriginal);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The system back key is reported the same way as the toolbar back button, not as a
        // cancel.
        answer(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.leftImage) {
            answer(false);
        } else if (id == R.id.firstRightText) {
            answer(true);
        } else if (id == R.id.image_select_check) {
            int position = mPager.getCurrentItem();
            if (position < mSelectItems.size() && mSelectItems.get(position) instanceof Image) {
                Image image = (Image) mSelectItems.get(position);
                // Flips the flag on the shared Image object, so the change shows up in both
                // selectedItems and sendItems.
                image.setSelected(!image.getSelected());
            }
            updateViews();
        } else if (id == R.id.image_select_original) {
            mShowOriginal = !mShowOriginal;
            updateViews();
        }
    }

    /**
     * Each page view is created on demand and removed in destroyItem. The view itself serves as
     * the page key, which is why isViewFromObject compares identity.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mSelectItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ActivityImageSelect.this);
            Object item = mSelectItems.get(position);
            if (item instanceof Image) {
                // A non-Image entry is left as a blank ImageView.
                Glide.with(ActivityImageSelect.this).load(new File(((Image) item).getImagePath())).fitCenter()
                        .into(imageView);
            }
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
