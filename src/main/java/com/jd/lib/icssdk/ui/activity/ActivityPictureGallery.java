/*
 * Lets the user pick images from the device's albums and returns the chosen ones to the caller
 * through setResult. Each onResume starts a background load from the AlbumUtil singleton. The
 * result is handed to the UI thread, which fills the bucket popup with all buckets and the grid
 * with the first bucket's images. Choosing a popup entry reloads the buckets and swaps the grid's
 * items. The preview screen's result either sends the images right away or refreshes the send
 * button and the grid's selection. The popup position and the bucket list are shared between these
 * paths.
 */
package com.jd.lib.icssdk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.ui.adapter.PictureGalleryGridViewAdapter;
import com.jd.lib.icssdk.ui.adapter.PopMenuItemAdapter;
import com.jd.lib.icssdk.utils.DisplayUtils;
import com.jd.lib.icssdk.utils.album.AlbumUtil;
import com.jd.lib.icssdk.utils.album.Image;
import com.jd.lib.icssdk.utils.album.ImageBucket;
import com.jd.lib.icssdk.utils.voiceUtils.ToastUtil;

import java.util.ArrayList;

import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * 图片选择UI
 */

public class ActivityPictureGallery extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,PictureGalleryGridViewAdapter.OnImageItemClickListener {

    /**
     * Tag for the LogUtils debug lines below.
     */
    static final String TAG = ActivityPictureGallery.class.getSimpleName();
    /**
     * Request code for launching the preview screen; onActivityResult only handles results that
     * carry this code.
     */
    public static final int ACTIVITY_RESULT_REQUEST_CODE_IMAGE_SELECT = 1;//获取图片requestCode

    /**
     * Starts empty and is only passed as the grid adapter's initial items.
     */
    private ArrayList<Object> mSendItems = new ArrayList<Object>();
    /**
     * Bucket list shown in the popup; popup positions and mPopPostition index into it.
     */
    ArrayList<Object> mImageBucketList;
    private TextView mSendButton;            //发送按钮
    TextView mThumbnailSwitchButton;    //所有图片按钮
    private GridView mGridView;               //主界面显示图片
    private ListPopupWindow mPopupWindow;    //弹出框
    PopMenuItemAdapter mPopMenuItemAdapter;     //弹出框适配器
    private RelativeLayout mBottomLayout;    //底部布局
    PictureGalleryGridViewAdapter mPictureGalleryGridViewAdapter;                //适配器
    /**
     * Index of the last popup entry tapped, 0 until a tap; onActivityResult uses it to restore the
     * bucket title.
     */
    private int mPopPostition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both layouts must be set before initView, whose findViewById calls look inside them.
        setToolbar(R.layout.jd_ics_sdk_base_activity_toolbar);
        setContainer(R.layout.jd_ics_sdk_activity_picture_gallery);
        initView();
    }

    /**
     * 设置弹出框的基本属性
     */
    final void setPopMenu() {
        //popMenu高度
        int high = DisplayUtils.getScreenHeight() - DisplayUtils.dip2px(200);
        //弹出框基本属性
        mPopupWindow = new ListPopupWindow(ActivityPictureGallery.this);
        // Height comes from the screen height minus 200 dp in pixels; for example, if the screen
        // is 1920 px and dip2px(200) gives 600, the list is 1320 px tall.
        mPopupWindow.setBackgroundDrawable(this.getResources().getDrawable(android.R.color.white));
        // initView creates mPopMenuItemAdapter before calling here, so a valid adapter is
        // attached.
        mPopupWindow.setAdapter(mPopMenuItemAdapter);
        mPopupWindow.setOnItemClickListener(ActivityPictureGallery.this);
        mPopupWindow.setWidth(ListPopupWindow.MATCH_PARENT);
        mPopupWindow.setHeight(high);
        // A modal popup takes focus and touches until it is dismissed.
        mPopupWindow.setModal(true);
        mPopupWindow.setAnimationStyle(R.style.GalleryAnimationPreview);
    }

    /**
     * 初始化界面
     */
    public void initView() {
        //标题
        TextView mTitle = (TextView) findViewById(R.id.centerText);
        mTitle.setText(R.string.gallery_title);
        mTitle.setVisibility(View.VISIBLE);

        //底部布局按钮
        mBottomLayout = (RelativeLayout) findViewById(R.id.picture_Thumbnails_switch_layout);
        // On Android a null listener still marks the view clickable, so taps on the bottom bar are
        // consumed there.
        mBottomLayout.setOnClickListener(null);

        //返回键
        ImageView leftImage = (ImageView) findViewById(R.id.leftImage);
        leftImage.setVisibility(View.VISIBLE);
        leftImage.setOnClickListener(this);

        //发送按钮
        mSendButton = (TextView) findViewById(R.id.firstRightText);
        mSendButton.setVisibility(View.VISIBLE);
        mSendButton.setOnClickListener(this);

        //Activity主界面中的图片
        mGridView = (GridView) findViewById(R.id.picture_grid);
        // Registering this activity as listener routes image taps to onImageItemClick, which
        // updates the send button.
        mPictureGalleryGridViewAdapter = new PictureGalleryGridViewAdapter(this, mSendItems);
        mPictureGalleryGridViewAdapter.setOnImageItemClickListener(this);
        mGridView.setAdapter(mPictureGalleryGridViewAdapter);
        //图片浏览按钮 + "所有图片"按钮
        mThumbnailSwitchButton = (TextView) findViewById(R.id.picture_Thumbnails_switch_button);
        mThumbnailSwitchButton.setOnClickListener(this);
        //图片预览按钮
        findViewById(R.id.picture_preview).setOnClickListener(this);

        mPopMenuItemAdapter = new PopMenuItemAdapter(this);
        // Must run after the menu adapter is created on the line above.
        setPopMenu();
    }

    /**
     * 获取数据 -- 在子线程中
     *
     * @param diff 传给getImageBucketList的数量参数，大于0时加载完成后再以0重新加载
     */
    final void initData(final int diff){
        // Each call starts its own thread, so one onResume leads to two loads, one after the
        // other.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // When checkDestroyed reports true nothing is loaded and only a debug line is
                // logged.
                if(ActivityPictureGallery.this != null
                        && !checkDestroyed()){
                    // The album data goes into a local list, so the UI thread receives a list that
                    // nothing else here holds.
                    final ArrayList<Object> bucketList = new ArrayList<Object>();
                    bucketList.addAll(AlbumUtil.getInstance().getImageBucketList(true,diff));
					if (!bucketList.isEmpty()) {
						final ArrayList<Object> albumList = new ArrayList<>();
						// After every load the grid shows the first bucket, whatever mPopPostition
						// holds.
						albumList.addAll(((ImageBucket)bucketList.get(0)).getImageList());

						// Views and adapters are only changed inside this UI-thread callback.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The loaded list is published here on the UI thread, which is the
								// only thread that reads mImageBucketList.
								mImageBucketList = bucketList;
								if (!mImageBucketList.isEmpty()) {
									mThumbnailSwitchButton.setText(((ImageBucket)mImageBucketList.get(0)).getBucketName());
									mPopMenuItemAdapter.addAllItems(mImageBucketList);
									mPictureGalleryGridViewAdapter.addAllItems(albumList);
									// A new popup is built so it picks up the refilled menu
									// adapter. Any earlier popup instance is dismissed and dropped.
									if (mPopupWindow != null && mPopupWindow.isShowing()) {
										mPopupWindow.dismiss();
									}
									setPopMenu();
									// Example: onResume calls initData(80). After that load is
									// shown, a message goes to mHandler, which calls initData(0).
									// That load sends no message, so the chain stops after two
									// loads.
									if(diff > 0 && mHandler != null){
										mHandler.sendEmptyMessage(0);
									}
								}
							}
						});
					}
				}else{
					LogUtils.d(TAG,"<------ onEvent() ,this == null ------");
				}
            }
        }).start();
    }

    /**
     * Built without a Looper while the activity object is created, so it handles messages on the
     * main thread.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            initData(0);
        }
    };

    /**
     * 生命周期onResume -- 任务执行在子线程中
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume so albums changed while the screen was hidden are picked up.
        initData(80);
    }

    /**
     * 生命周期onPause
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Closes the popup so it is not left showing while the activity is paused.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * 生命周期onDestroy
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the AlbumUtil singleton's album data; the back button clears it too before
        // finishing.
        AlbumUtil.getInstance().clear();
    }

    /**
     * 确定发送
     *
     * @param list 图片对象列表
     */
    private void ClickConfirm(ArrayList<Object> list, boolean showOriginal) {
        // Null or empty input and lists with nothing selected both just show the same toast and
        // keep the activity open.
        if (null == list || list.isEmpty()) {
            ToastUtil.showShortToast(getString(R.string.select_gallery));
        } else {
            ArrayList<Object> sendItems = new ArrayList<Object>();
            // Every element is cast to Image, so any other element type throws ClassCastException.
            for (Image image: (ArrayList<Image>)(ArrayList<?>) list) {
                if (image.getSelected()) {
                    sendItems.add(image);
                }
            }
            if (!sendItems.isEmpty()) {
                Intent intent = new Intent();
                // The caller reads the "showOriginal" and "imgInfo" extras; only entries whose
                // getSelected is true are sent.
                intent.putExtra("showOriginal", showOriginal);
                intent.putExtra("imgInfo", sendItems);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                ToastUtil.showShortToast(getString(R.string.select_gallery));
            }
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.firstRightText) {           //发送图片
            // The send button always passes false for showOriginal; only the preview screen's
            // result can pass true.
            ClickConfirm(mPictureGalleryGridViewAdapter.getSendItems(),false);
        } else if (v.getId() == R.id.picture_Thumbnails_switch_button) {  //弹出图片组
            //显示图片分组列表
            mPopupWindow.setAnchorView(mThumbnailSwitchButton);     //显示图片组弹出框
            mPopupWindow.show();
        } else if (v.getId() == R.id.leftImage) {   //关闭Activity
            AlbumUtil.getInstance().clear();
            finish();
        } else if(v.getId() == R.id.picture_preview) {   //图片大图预览
            // Items from getSendItems are filtered again by getSelected; preview opens only if at
            // least one remains.
            ArrayList<Object> selectedItems = mPictureGalleryGridViewAdapter.getSendItems();
            if(selectedItems != null && !selectedItems.isEmpty()) {
                ArrayList<Object> selectedUrl = new ArrayList<>();
                for (Image image : (ArrayList<Image>) (ArrayList<?>) selectedItems) {
                    if (image.getSelected()) {
                        selectedUrl.add(image);
                    }
                }
                if (!selectedUrl.isEmpty()){
                    showActivityImageSelect(this, selectedUrl);
                } else {
                    ToastUtil.showShortToast(R.string.select_pre_picture);
                }
            } else {
                ToastUtil.showShortToast(R.string.select_pre_picture);
            }
        }
    }

    public void showActivityImageSelect(Context context, ArrayList<Object> selectItems){
        // The preview screen receives the chosen images under "selectItems"; its answer comes back
        // in onActivityResult.
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectItems", selectItems);
        UIHelper.showImageSelect(this, bundle, ACTIVITY_RESULT_REQUEST_CODE_IMAGE_SELECT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(ActivityPictureGallery.this != null
                && !checkDestroyed()) {
            // Results with other request codes or no data Intent change nothing here.
            if (requestCode == ACTIVITY_RESULT_REQUEST_CODE_IMAGE_SELECT && data != null) {
                ArrayList<Object> selectedItems = (ArrayList<Object>)data.getSerializableExtra("selectedItems");
                ArrayList<Object> tempSendItems = (ArrayList<Object>) data.getSerializableExtra("sendItems");
                // A true "isSend" flag means the user sent from the preview screen, so this
                // activity finishes with those items.
                boolean isSend = data.getBooleanExtra("isSend", false);
                boolean showOriginal = data.getBooleanExtra("showOriginal", false);
                if (isSend) {
                    //发送图片给对方
                    ClickConfirm(tempSendItems, showOriginal);
                } else {
                    // With nothing left to send the button is disabled and greyed; otherwise only
                    // its text shows the count.
                    if(tempSendItems == null || tempSendItems.isEmpty()) {
                        //如果没有可发的项目（选中项），禁用确认按钮
                        mSendButton.setEnabled(false);
                        mSendButton.setText(getString(R.string.jd_gallery_confirm_button));
                        mSendButton.setTextColor(getResources().getColor(R.color.gray));
                    } else {
                        //如果有可发的项目，不为0
                        mSendButton.setText(getString(R.string.jd_gallery_confirm_button_with_count, tempSendItems.size()));
                    }

                    //发送按钮状态更新后，更新相册显示区域
                    if(mImageBucketList != null && mPopPostition >= 0 && mPopPostition < mImageBucketList.size()){
                        ImageBucket imageBucket = (ImageBucket)mImageBucketList.get(mPopPostition);
                        if(imageBucket  != null){
                            String bucketName = imageBucket.getBucketName();
                            // A bucket with a null name shows an empty title.
                            bucketName = (bucketName == null) ? "" : bucketName;
                            mThumbnailSwitchButton.setText(bucketName);
                        }
                    }
                    //刷新对比
                    mPictureGalleryGridViewAdapter.notifyDataSetChanged(selectedItems);
                }
            }
            // super runs only when the activity is not destroyed.
            super.onActivityResult(requestCode, resultCode, data);
        }else{
            LogUtils.d(TAG,"<------ onActivityResult() ,this == null ------");
        }
    }

    /**
     * item事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stored before the reload so a later onActivityResult can restore this bucket's title.
        mPopPostition = position;
        if (mPopupWindow != null) {
            //弹出框消失
            mPopupWindow.dismiss();
        }
        //在点击位置刷新子界面
        if (mImageBucketList != null) {
            mImageBucketList = null;
        }
        mImageBucketList = new ArrayList<>();
        // Unlike initData, this reload runs on the UI thread and uses the one-argument overload.
        mImageBucketList.addAll(AlbumUtil.getInstance().getImageBucketList(true));

        // An out-of-range position leaves the grid as it was, though mPopPostition already holds
        // it.
        if (position < 0 || position >= mImageBucketList.size()) {
            return;
        }
        mThumbnailSwitchButton.setText(((ImageBucket) mImageBucketList.get(position)).getBucketName());
        // The grid gets its own copy of the bucket's image list.
        ArrayList<Object> tmpList = new ArrayList<Object>(((ImageBucket) mImageBucketList.get(position)).getImageList());
        mPictureGalleryGridViewAdapter.setItems(tmpList);
    }

    public void updateSendButton() {
        // Example: 3 selected images enable the button, show the count text and turn it green; 0
        // disables it and turns it grey.
        int count = mPictureGalleryGridViewAdapter.getSendItemsSize();
        if (count > 0) {
            mSendButton.setEnabled(true);
            mSendButton.setText(getString(R.string.jd_gallery_confirm_button_with_count, count));
            mSendButton.setTextColor(getResources().getColor(R.color.green));
        } else {
            mSendButton.setEnabled(false);
            mSendButton.setText(R.string.jd_gallery_confirm_button);
            mSendButton.setTextColor(getResources().getColor(R.color.gray));
        }
    }



	@Override
	public void onImageItemClick() {
		// Called by the grid adapter after each image tap, so the button follows the current
		// selection.
		this.updateSendButton();

	}
}
