/*
 * Shows one file download and keeps the screen in step with a view model's LiveData of
 * DownloadParam updates. onChanged redraws the icon, name, size, progress bar and operation button
 * for each state, and onClick sends taps back to the view model. mDownloadState holds the last
 * state drawn and is shared by both methods. onChanged uses it to take a progress-only shortcut,
 * and onClick uses it to choose between opening the file and starting a download. Off Wi-Fi, a
 * download request waits for the user to confirm in a dialog.
 */
package com.jd.lib.icssdk.v2.ui.activity;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.utils.DownloadParam;
import com.jd.lib.icssdk.utils.FileUtils;
import com.jd.lib.icssdk.v2.ui.aac.DownloadNavigator;
import com.jd.lib.icssdk.v2.ui.aac.DownloadViewModel;
import com.jd.lib.icssdk.v2.ui.view.DownloadProgressBar;
import com.weltetia.common.ui.JDDialog;
import com.weltetia.common.ui.JDDialogFactory;
import com.weltetia.common.unification.statusbar.UnStatusBarTintUtil;
import com.weltetia.common.unification.title.theme.JdThemeTitle;
import com.weltetia.jdsdk.utils.NetUtils;
import com.weltetia.sdk.aac.ui.LifecycleBaseActivity;
import com.weltetia.sdk.jdtoast.ToastUtils;

/**
 * 文件下载
 */
public class DownloadActivity extends LifecycleBaseActivity<DownloadViewModel, DownloadNavigator>
        implements Observer<DownloadParam>, View.OnClickListener {
    private static final String TAG = "DownloadActivity";
    /**
     * 文件类型图标
     */
    private SimpleDraweeView mFileIconImage;
    /**
     * 文件标题
     */
    private TextView mFileNameLabel;
    /**
     * 文件描述信息
     */
    private TextView mFileDescLabel;
    /**
     * 当前操作按钮
     */
    private Button mFileOperationButton;
    /**
     * 下载进度
     */
    private DownloadProgressBar mProgressBar;
    /**
     * 下载失败提示
     */
    private TextView mDownloadFailHintLabel;
    /**
     * 下载失败感叹号标识
     */
    private View mDownloadFailTagView;
    /**
     * 当前下载状态
     */
    private int mDownloadState = 0;
    /**
     * 打开文件类型
     */
    private TextView mFileOpenTypeLabel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置状态栏
        UnStatusBarTintUtil.setStatusBar4Base(this, 1);
        initJDThemeTitle();

        mFileIconImage = findViewById(R.id.iv_file_icon);
        mFileNameLabel = findViewById(R.id.tv_file_name);
        mFileDescLabel = findViewById(R.id.tv_file_desc);
        mFileOpenTypeLabel = findViewById(R.id.tv_file_type_open);
        mFileOperationButton = findViewById(R.id.btn_file_operation);
        mProgressBar = findViewById(R.id.progress_bar_download);
        mDownloadFailHintLabel = findViewById(R.id.tv_download_fail);
        mDownloadFailTagView = findViewById(R.id.tv_download_fail_tag);
        // The observer is registered only after every view field is bound, because onChanged
        // writes to all of them on its first full redraw.
        initViewModel();
        mFileOperationButton.setOnClickListener(this);
        // The progress bar doubles as a button: onClick treats a tap on it as a request to stop
        // the download.
        mProgressBar.setOnClickListener(this);
    }

    /**
     * 初始化viewModel
     */
    private void initViewModel() {
        // The activity is both the lifecycle owner and the observer, so LiveData sends updates
        // only while it is at least started and drops the observer on destroy.
        getViewModel().getLiveData().observe(this, this);
    }

    @Override
    protected DownloadNavigator createNavigator() {
        return null;
    }

    protected int createLayout() {
        return R.layout.icssdk_activity_file_download;
    }

    @Override
    public DownloadViewModel createViewModel() {
        return getViewModel(DownloadViewModel.class);
    }

    private void initJDThemeTitle() {
        final JdThemeTitle jdThemeTitle = findViewById(R.id.theme_title);
        jdThemeTitle.setLeft1DrawableId("back");
        jdThemeTitle.getLeft1ImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title bar's back icon behaves exactly like the system back key.
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onChanged(@Nullable DownloadParam downloadParam) {
        if (downloadParam == null) {
            return;
        }

        // This is a fast path while a download is running (state 1 twice in a row): only the bar
        // moves and the rest of the layout stays as drawn. For example, progress 512 of fileSize
        // 2048 gives 0.25. Because the cast makes this a float division, a fileSize of 0 yields
        // Infinity or NaN rather than throwing.
        if (mDownloadState == downloadParam.state
                && mDownloadState == 1) {
            float progress = (float) downloadParam.progress / downloadParam.fileSize;
            mProgressBar.setProgress(progress);
            return;
        }

        mFileDescLabel.setText(FileUtils.formatFileSize(downloadParam.fileSize));
        mDownloadState = downloadParam.state;
        mFileNameLabel.setText(downloadParam.filename);
        // Each full redraw first hides the fail hint, the fail tag and the open-type label, and
        // each branch below shows only the ones it needs. This way nothing is left over from the
        // previous state.
        mDownloadFailHintLabel.setVisibility(View.GONE);
        mDownloadFailTagView.setVisibility(View.GONE);
        mFileOpenTypeLabel.setVisibility(View.GONE);
        // With a null or empty fileType, the icon from the previous update stays in place.
        if (!TextUtils.isEmpty(downloadParam.fileType)) {
            mFileIconImage.setImageResource(FileUtils.getFileImageResId(downloadParam.fileType));
        }
        // done is checked before state, so a finished download is drawn this way whatever its
        // state value is.
        if (downloadParam.done) {
            //已获得文件内容
            mProgressBar.setVisibility(View.GONE);
            mFileOperationButton.setText(R.string.icssdk_file_open_other);
            mFileOperationButton.setVisibility(View.VISIBLE);
            mFileOpenTypeLabel.setVisibility(View.VISIBLE);
            // Requests operation 1 automatically as soon as the content is available. This is the
            // same request the button sends in state 2.
            getViewModel().fileOperation(this, 1);
        } else if (downloadParam.state == 1) {
            //正在下载
            float progress = (float) downloadParam.progress / downloadParam.fileSize;
            mProgressBar.setProgress(progress);
            mProgressBar.setVisibility(View.VISIBLE);
            mFileOperationButton.setVisibility(View.GONE);
            // Replaces the size text set above with a downloading label while the bar is shown.
            mFileDescLabel.setText(R.string.icssdk_file_downloading);
        } else {
            //暂停、失败或未下载的任务
            mProgressBar.setVisibility(View.GONE);
            // Any state other than 0 that is not done, including 3, labels the button as continue.
            // State 0 changes it to start, and state 3 keeps continue but also shows the failure
            // hint and toasts the error text.
            int buttonTextId = R.string.icssdk_file_download_continue;
            if (downloadParam.state == 0) {
                buttonTextId = R.string.icssdk_file_download_start;
            } else if (downloadParam.state == 3) {
                mDownloadFailHintLabel.setVisibility(View.VISIBLE);
                mDownloadFailTagView.setVisibility(View.VISIBLE);
                ToastUtils.shortToast(this, downloadParam.error);
            }
            mFileOperationButton.setText(buttonTextId);
            mFileOperationButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.progress_bar_download) {
            // The bar is only visible in the downloading branch, so this path is only reachable
            // while it shows.
            getViewModel().stopDownload();
        } else if (viewId == R.id.btn_file_operation) {
            // 0 is the default request, and -1 marks a tap already handled here, so the final call
            // is skipped.
            int operationType = 0;
            switch (mDownloadState) {
                case 2:
                    operationType = 1;
                    getViewModel().fileOperation(this, operationType);
                    break;
                default:
                    // With no network, the tap only shows a toast and sends nothing to the view
                    // model.
                    if (!NetUtils.isNetworkAvailable()) {
                        operationType = -1;
                        ToastUtils.shortToast(this, R.string.no_network_tips);
                    } else if (!NetUtils.isWifi()) {

                        // On a network that is not Wi-Fi, the request is deferred to the dialog's
                        // right button. Cancel just closes the dialog.
                        String title = getResources().getString(R.string.icssdk_title_net_no_wifi_tip);
                        String message = getResources().getString(R.string.icssdk_message_net_no_wifi_tip);
                        String leftButtonText = getResources().getString(R.string.cancel);
                        String rightButtonText = getResources().getString(R.string.icssdk_file_download_continue);

                        final JDDialog dialogCancel = JDDialogFactory.getInstance()
                                .createJdDialogWithStyle6(this, title, message, leftButtonText, rightButtonText);
                        dialogCancel.setOnLeftButtonClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogCancel.dismiss();
                            }
                        });
                        dialogCancel.setOnRightButtonClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogCancel.dismiss();
                                // The right button sends operation 0 itself because the break
                                // below skips the call at the end of this case.
                                getViewModel().fileOperation(DownloadActivity.this, 0);
                            }
                        });
                        dialogCancel.show();
                        operationType = -1;
                        break;
                    }

                    // Reached only when the network is Wi-Fi, with operationType still 0.
                    if (operationType != -1) {
                        getViewModel().fileOperation(this, operationType);
                    }
                    break;
            }
        }
    }
}
