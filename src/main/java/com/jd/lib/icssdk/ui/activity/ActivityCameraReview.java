/*
 * Shows the photo at the path passed in by the caller, and hands that path back only when the user
 * presses send. onCreate reads the path, sets up the toolbar and the cancel button, and loads the
 * image. onClick ends the screen with or without a result.
 */
package com.jd.lib.icssdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jd.lib.icssdk.R;

import java.io.File;

import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * 拍照预览: shows the photo just taken ("localPathOriginal" in the intent bundle). Send answers
 * RESULT_OK with the same "localPathOriginal"; cancel or back answers nothing, so the input bar
 * sends nothing.
 */
public class ActivityCameraReview extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ActivityCameraReview.class.getSimpleName();

    private String mLocalPathOriginal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbar(R.layout.jd_ics_sdk_base_activity_toolbar);
        setContainer(R.layout.jd_ics_sdk_activity_camera_review);

        // A missing intent and a missing bundle both leave the path null, which the empty check
        // below handles the same way as an empty string.
        Bundle bundle = getIntent() == null ? null : getIntent().getBundleExtra("bundle");
        mLocalPathOriginal = bundle == null ? null : bundle.getString("localPathOriginal");
        LogUtils.d(TAG, "onCreate: localPathOriginal=" + mLocalPathOriginal);
        // Finishing before any listener is set means onClick never runs without a path. The caller
        // gets the default RESULT_CANCELED.
        if (TextUtils.isEmpty(mLocalPathOriginal)) {
            finish();
            return;
        }

        TextView title = (TextView) findViewById(R.id.centerText);
        title.setText(R.string.camera_review_title);
        title.setVisibility(View.VISIBLE);
        ImageView back = (ImageView) findViewById(R.id.leftImage);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        TextView send = (TextView) findViewById(R.id.firstRightText);
        send.setText(R.string.camera_review_send);
        send.setVisibility(View.VISIBLE);
        send.setOnClickListener(this);
        findViewById(R.id.camera_review_cancel).setOnClickListener(this);

        ImageView photo = (ImageView) findViewById(R.id.camera_review_photo);
        // fitCenter scales the whole photo to fit inside the view without cropping it.
        Glide.with(this).load(new File(mLocalPathOriginal)).fitCenter().into(photo);
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view are ignored.
        if (v.getId() == R.id.firstRightText) {
            Intent data = new Intent();
            data.putExtra("localPathOriginal", mLocalPathOriginal);
            setResult(RESULT_OK, data);
            finish();
        } else if (v.getId() == R.id.camera_review_cancel || v.getId() == R.id.leftImage) {
            // Cancel and the toolbar back button both end with no data attached.
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
