package com.jd.lib.icssdk.groupchat.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.ui.activity.BaseActivity;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.common.utils.JDImageUtils;

/**
 * 群二维码. Started by UIHelper.moveToQRCode from the group settings (the QR code entry or the
 * invite entry of the member strip) with a Bundle under the intent key "bundle": twoBarCode (the
 * picture of the group's QR code), groupName and groupAvatar. The settings screen passes no
 * bundle while its data is not loaded; the page then stays empty.
 */
public class ActivityGroupQRCode extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbar(R.layout.jd_ics_sdk_activity_space_toolbar);
        setContainer(R.layout.jd_ics_sdk_group_qrcode_activity);
        Button back = (Button) findViewById(R.id.back);
        back.setOnClickListener(this);
        ((TextView) findViewById(R.id.toolbar_shopname_title)).setText(R.string.group_qrcode_label);

        Bundle bundle = getIntent() == null ? null : getIntent().getBundleExtra("bundle");
        View container = findViewById(R.id.group_qrcode_container);
        if (bundle == null) {
            container.setVisibility(View.GONE);
            return;
        }
        ((TextView) findViewById(R.id.group_sub_name)).setText(bundle.getString("groupName"));
        JDDisplayImageOptions avatarOptions = new JDDisplayImageOptions();
        avatarOptions.showImageOnFail(R.drawable.jd_ics_sdk_ic_group_default);
        avatarOptions.showImageForEmptyUri(getResources().getDrawable(R.drawable.jd_ics_sdk_ic_group_default));
        JDImageUtils.displayImage(bundle.getString("groupAvatar"), (SimpleDraweeView) findViewById(R.id.group_logo), avatarOptions);
        JDDisplayImageOptions codeOptions = new JDDisplayImageOptions();
        codeOptions.showImageOnFail(R.drawable.sh_grayplaceholder_big);
        codeOptions.showImageForEmptyUri(getResources().getDrawable(R.drawable.sh_grayplaceholder_big));
        JDImageUtils.displayImage(bundle.getString("twoBarCode"), (SimpleDraweeView) findViewById(R.id.group_qrcode_img), codeOptions);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }
}
