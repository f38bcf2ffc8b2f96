/*
 * Shows a web page in a SchoolWebView under a title bar, and serves as the page's container:
 * through IWebViewContainer the page can show or hide the bar, change the title, close the screen
 * or start video playback, and most of these report a FunctionResult back. For file uploads,
 * MyWebChromeClient stores the page's pending callback and opens a photo or video dialog.
 * onActivityResult later hands the chosen Uri(s) to that callback and clears it. A broadcast
 * receiver records a login outcome that decides where clickBack navigates before finishing.
 * beforeInit starts the native player, and onDestroy releases the web view, the live player and
 * the profiling begun in beforeInit.
 */
package com.welnoto.ischool.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.hkyc.shouxinteacher.ischool.R;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.welnoto.ischool.App;
import com.welnoto.ischool.common.IAsyncComplete;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.config.FlavorConfigKt;
import com.welnoto.ischool.model.ServiceChatMessage;
import com.welnoto.ischool.scheme.FunctionResult;
import com.welnoto.ischool.scheme.IWebViewContainer;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.DeployHelper;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.JPEGSizeFilter;
import com.welnoto.ischool.util.KeyboardUtils;
import com.welnoto.ischool.util.PhotoUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.SelectDialog;
import com.welnoto.ischool.view.ShareDialog;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.webview.AndroidBug5497Workaround;
import com.welnoto.ischool.webview.SchoolWebView;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Fills three roles: container for commands issued by the page, click target for the share button,
 * and download listener that hands URLs to the system.
 */
public class WebViewActivity extends ActivityBase implements IWebViewContainer, View.OnClickListener, DownloadListener {
    public static final String TAG = WebViewActivity.class.getSimpleName();
    /**
     * Intent extra keys callers use for the initial title and URL, read in init.
     */
    public static final String WEBVIEW_TITLE = "title";
    public static final String WEBVIEW_URL = "url";
    public static final String WEBVIEW_SHARE = "share";
    @BindView(R.id.web_title)
    TitleView mTitle;
    @BindView(R.id.statusbar)
    View mStatusBar;
    @BindView(R.id.webview)
    SchoolWebView mWebview;
    @BindView(R.id.animation_layout)
    RelativeLayout mLoadingLayout;
    private String title;
    private String mUrl;
    private RelativeLayout mWebviewparent;
    /**
     * Pending multi-file answer for the page, set by onShowFileChooser. Each path that answers it
     * sets it back to null so a later chooser starts fresh.
     */
    public ValueCallback<android.net.Uri[]> mFilePathCallback;
    /**
     * Pending single-Uri answer used by the openFileChooser overloads; handled like
     * mFilePathCallback, but only one Uri is ever passed.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Set by takePicture from PhotoUtil.camera and delivered when request code 50 comes back.
     */
    protected Uri tempUri;
    /**
     * Share data from the launching intent; its canForward flag decides whether the share button
     * appears.
     */
    private ServiceChatMessage.Message message;
    public IAsyncComplete<FunctionResult> mLastPublishTopicCallback;
    protected RxPermissions rxPermissions;
    /**
     * Holds the view passed to onShowCustomView while web video plays full screen.
     */
    private FrameLayout video_fullView;// 放置视频的控件

    /**
     * Non-null exactly while a full-screen custom view is attached; both show and hide check it.
     */
    private View xCustomView;// 自定义要全屏的
    private WebChromeClient.CustomViewCallback xCustomViewCallback; // 接口

    private ProgressDialog waitdialog = null;

    // 媒体播放
    IjkVideoView mLiveVideoView = null;

    /**
     * Request codes handled in onActivityResult; any other code goes to mWebview.
     */
    private static final int REQUEST_CODE_CHOOSE_PICTURE = 100;
    private static final int REQUEST_CODE_CHOOSE_VIDEO = 101;
    private static final int REQUEST_CODE_VIDEO_RECORDING = 102;

    /**
     * Both flags are written only by mReceiver and read by clickBack; isToHome defaults to the
     * home screen.
     */
    private boolean loginSuccess = false;
    private boolean isToHome = true;

    /**
     * 初始化开始前
     */
    @Override
    protected void beforeInit() {
        super.beforeInit();
        // Native player libraries must be loaded before any IjkVideoView is used. The profiling
        // started on the next line is ended in onDestroy.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        AndroidBug5497Workaround.assistActivity(this);
        rxPermissions = new RxPermissions(this);
        Intent intent = getIntent();
        title = intent.getStringExtra(WEBVIEW_TITLE);
        mUrl = intent.getStringExtra(WEBVIEW_URL);
        message = (ServiceChatMessage.Message) intent.getSerializableExtra("share_data");
        bindViews();
        setTitle();
        // Registered here and unregistered in onDestroy, so login broadcasts are seen for the
        // whole life of the screen.
        BroadcastUtil.registerReceiver(mReceiver,
                new IntentFilter("com.welnoto.ischool.mvp.module.login.NewLoginActivity.AD_CLICK_ACTION"));
        // 设置允许透明的界面
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Mirrors onPause: resumeTimers is needed because pauseTimers stops timers for every
        // WebView in the app, not just this one.
        mWebview.onResume();
        // 激活WebView为活跃状态，能正常执行网页的响应
        mWebview.resumeTimers();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebview.onPause();
        // 当页面被失去焦点被切换到后台不可见状态，需要执行onPause
        // 通过onPause动作通知内核暂停所有的动作，比如DOM的解析、plugin的执行、JavaScript执行
        mWebview.pauseTimers();
        // 当应用程序（存在webview）被切换到后台时，这个方法不仅仅针对当前的webview而是全局的全应用程序的webview,它会暂停所有的webview
    }

    private void setTitle() {
        // The literal text "null" is treated as empty so the default title is used. Example: extra
        // "null" becomes "", and the view_title string is shown.
        if (!TextUtils.isEmpty(title) && title.equals("null")) {
            title = "";
        }
        mTitle.setTitle(TextUtils.isEmpty(title)
                ? ResourceHelper.getString(com.welnoto.ischool.R.string.view_title, false) : title);
        mTitle.setLeftButtonText(getResourceString(com.welnoto.ischool.R.string.icon_back));

        // The back arrow goes through h5Back (page history first). In CMHSCHOOL builds a second
        // close icon calls clickBack and leaves the screen at once.
        mTitle.setLeftButtonOnClickListener(view -> h5Back());
        if (ProjectVersion.isCMHSCHOOL()) {
            mTitle.mLeftIcon.setVisibility(View.VISIBLE);
            mTitle.mLeftIcon.setText(getResourceString(com.welnoto.ischool.R.string.icon_close));
            mTitle.mLeftIcon.setOnClickListener(view -> clickBack());
        }
    }

    /**
     * If the receiver reported a login, opens the home class (isToHome true) or
     * ActivatedNoticeActivity before finishing. Without that broadcast it only finishes. The ad-H5
     * flag is cleared in every case.
     */
    private void clickBack() {
        App.getInstance().setShowAdH5(false);
        if (loginSuccess) {
            if (isToHome) {
                IntentUtil.newIntent(WebViewActivity.this, FlavorConfigKt.getHomeClass());
            } else {
                IntentUtil.newIntent(WebViewActivity.this, ActivatedNoticeActivity.class);
            }
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        h5Back();
    }

    /**
     * Steps back in web history only in CMHSCHOOL builds, when the current host does not contain
     * the deployment domain and history exists. A page whose host contains
     * DeployHelper.getDomain() exits through clickBack, as does any page in other builds.
     */
    private void h5Back() {
        String webUrl = Uri.parse(mWebview.getUrl()).getHost();
        // Opaque URLs such as about:blank have no host, so "" is used to keep the contains check
        // from failing.
        if (null == webUrl) {
            webUrl = "";
        }

        if (ProjectVersion.isCMHSCHOOL() && !webUrl.contains(DeployHelper.getDomain()) && mWebview.canGoBack()) {
            mWebview.goBack();
        } else {
            clickBack();
        }
    }

    private void bindViews() {
        // From API 21 the status bar is translucent (see translucentStatusBar). This spacer is
        // sized to the real status bar height and tinted so content does not slide under it.
        if (Build.VERSION.SDK_INT >= 21) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mStatusBar.getLayoutParams();
            // 获取状态栏高度
            layoutParams.height = ScreenUtil.getStatusBarHeight(this);
            mStatusBar.setLayoutParams(layoutParams);
            mStatusBar.setBackgroundColor(ResourceHelper.getColor(com.welnoto.ischool.R.color.main_color, false));
        }

        mWebviewparent = findViewById(com.welnoto.ischool.R.id.webviewparent);
        video_fullView = findViewById(R.id.video_fullView);
        mLiveVideoView = findViewById(com.welnoto.ischool.R.id.surface_view);
        mWebview.setActivity(this);
        mWebview.openUrl(this, mUrl);
        mWebview.setWebViewContainer(this);
        mWebview.setDownloadListener(this);
        // The share button is added only when share data exists and may be forwarded. Its click
        // reaches onClick, which opens ShareDialog.
        if (null != message && message.canForward) {
            mTitle.setRightButtonText(ResourceHelper.getString(com.welnoto.ischool.R.string.icon_fenxiang));
            mTitle.setRightButtonTextSize(25);
            mTitle.setRightButtonOnClickListener(this);
        }

        // Installs the client that drives the loading overlay, title updates, full-screen video
        // and file choosing.
        mWebview.setWebChromeClient(new MyWebChromeClient());
    }

    @Override
    protected void onDestroy() {
        // Teardown order: stop receiving broadcasts, clean the web view with its parent, stop and
        // release the live player, end native profiling, then let the base class finish.
        BroadcastUtil.unregisterReceiver(mReceiver);
        mWebview.clean(mWebviewparent);
        if (mLiveVideoView != null) {
            mLiveVideoView.stopPlayback();
            mLiveVideoView.release(true);
        }
        IjkMediaPlayer.native_profileEnd();

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the share button registers this listener, so every click here opens the share
        // dialog.
        new ShareDialog(this, message).show();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 50: 拍照返回
        if (requestCode == 50) {
            if (mFilePathCallback != null) {
                // Camera return: RESULT_OK wraps tempUri in a one-item array; any other result
                // gives null.
                mFilePathCallback.onReceiveValue((resultCode == Activity.RESULT_OK) ? new Uri[]{tempUri} : null);
                mFilePathCallback = null;
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue((resultCode == Activity.RESULT_OK) ? tempUri : null);
                mUploadMessage = null;
            }
        } else if (requestCode == REQUEST_CODE_CHOOSE_PICTURE || requestCode == REQUEST_CODE_CHOOSE_VIDEO) {
            if (mFilePathCallback != null) {
                List<Uri> filePaths = null;
                if (resultCode == Activity.RESULT_OK) {
                    // Reads the Uris the picker returned in data; stays null when the user
                    // cancelled.
                    filePaths = Matisse.obtainResult(data);
                }
                Uri[] results = null;
                if (filePaths != null) {
                    // Keeps every selection, e.g. 3 picked images become a Uri[3].
                    results = filePaths.toArray(new Uri[filePaths.size()]);
                }
                mFilePathCallback.onReceiveValue(results);
                mFilePathCallback = null;
            } else if (mUploadMessage != null) {
                List<Uri> filePaths = null;
                if (resultCode == Activity.RESULT_OK) {
                    filePaths = Matisse.obtainResult(data);
                }
                Uri results = null;
                // The single-Uri callback takes only the first item, e.g. of 3 picked images just
                // the first is passed.
                if (filePaths != null && filePaths.size() > 0) {
                    results = filePaths.get(0);
                }
                mUploadMessage.onReceiveValue(results);
                mUploadMessage = null;
            }
        } else if (requestCode == REQUEST_CODE_VIDEO_RECORDING) {
            // Recording return: missing data or extras gives media type 0. Only type 1 carries a
            // files_uri; every other type answers null.
            Bundle bundle = data != null ? data.getExtras() : null;

            // 获取类型
            int mediaType = bundle != null ? bundle.getInt("media_type", 0) : 0;
            if (mediaType == 1) {   // 1-小视频
                if (mFilePathCallback != null) {
                    Uri[] uris = null;
                    if (resultCode == Activity.RESULT_OK) {
                        Uri uri = (Uri) bundle.get("files_uri");
                        uris = new Uri[1];
                        uris[0] = uri;
                    }
                    mFilePathCallback.onReceiveValue(uris);
                    mFilePathCallback = null;
                } else if (mUploadMessage != null) {
                    Uri uri = null;
                    if (resultCode == Activity.RESULT_OK) {
                        uri = (Uri) bundle.get("files_uri");
                    }
                    mUploadMessage.onReceiveValue(uri);
                    mUploadMessage = null;
                }
            } else {
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                    mFilePathCallback = null;
                } else if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
            }
        } else {
            // Codes not listed here belong to SchoolWebView's own handling.
            mWebview.onActivityResult(requestCode, resultCode, data);
        }
    }


    private class MyWebChromeClient extends WebChromeClient {
        //          用于显示网页的加载进度
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            Log.i(TAG, "onProgressChanged: " + newProgress);

            // The overlay hides only at 100. Any lower value, such as the first progress of a new
            // navigation, shows it again.
            if (newProgress == 100) {
                mLoadingLayout.setVisibility(View.GONE);
            } else {
                mLoadingLayout.setVisibility(View.VISIBLE);
            }
        }

        // 自定义要播放的视频
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

            // 横屏播放
            WebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // 设置全屏

            WebViewActivity.this.mWebview.setVisibility(View.INVISIBLE);
            // Only one custom view at a time: a second request is refused through its own
            // callback, while the first keeps playing.
            if (xCustomView != null) {
                callback.onCustomViewHidden();
            } else {
                // Keeps the view and callback so onHideCustomView can detach the view and notify
                // the page.
                video_fullView.addView(view);
                xCustomView = view;
                xCustomViewCallback = callback;
                video_fullView.setVisibility(View.VISIBLE);
            }
        }

        // 设置关闭要播放的视频
        @Override
        public void onHideCustomView() {
            // Called when nothing is full screen: there is nothing to undo.
            if (xCustomView == null)// 不是全屏播放状态
                return;

            // 横屏播放结束后，设置回竖屏
            WebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // Undoes onShowCustomView in reverse: detach the view, clear the marker, hide the
            // container, tell the page, then show the web view again.
            xCustomView.setVisibility(View.GONE);
            video_fullView.removeView(xCustomView);
            xCustomView = null;
            video_fullView.setVisibility(View.GONE);
            xCustomViewCallback.onCustomViewHidden();
            WebViewActivity.this.mWebview.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }


        //          用于显示网页的标题
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The page's own title replaces the one passed in the intent whenever the page reports
            // one.
            mTitle.setTitle(title);
        }

        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            Log.i("Walker", "onShowFileChooser");
            // 拍照，视频，图片
            if (fileChooserParams.getAcceptTypes().length > 0) {
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;
                if (fileChooserParams.getAcceptTypes()[0].contains("image")) {
                    photoClick(WebViewActivity.this);
                } else {
                    videoClick();
                }
            }
            return true;
        }

        /**
         * Single-Uri path. Like onShowFileChooser, it answers any older pending callback with
         * null, then picks the dialog by whether the accept type contains "image".
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);

            }
            mUploadMessage = uploadMsg;
            if (acceptType.contains("image")) {
                photoClick(WebViewActivity.this);
            } else {
                videoClick();
            }
        }

        /**
         * The capture hint is ignored; only the accept type matters.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg, acceptType);

        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            // No accept type passes "", which does not contain "image", so the video dialog opens.
            openFileChooser(uploadMsg, "");
        }
    }

    @Override
    public void setTitleBarVisible(String serviceName, Boolean visible, IAsyncComplete<FunctionResult> finishCallback) {
        // Hides only the title bar; setTitleBarVisibleV2 also hides the status bar spacer. Both
        // report code 0 with an empty message.
        if (visible) {
            mTitle.setVisibility(View.VISIBLE);
        } else {
            mTitle.setVisibility(View.GONE);
        }
        finishCallback.onComplete(new FunctionResult(0, ""));
    }

    @Override
    public void setTitleBarVisibleV2(String s, Boolean visible, IAsyncComplete<FunctionResult> finishCallback) {
        if (visible) {
            mTitle.setVisibility(View.VISIBLE);
            mStatusBar.setVisibility(View.VISIBLE);
        } else {
            mTitle.setVisibility(View.GONE);
            mStatusBar.setVisibility(View.GONE);
        }
        finishCallback.onComplete(new FunctionResult(0, ""));
    }

    @Override
    public void setTitleBarText(String serviceName, String message, IAsyncComplete<FunctionResult> finishCallback) {
        mTitle.setTitle(message);
        finishCallback.onComplete(new FunctionResult(0));
    }

    public String cmdSeq;

    @Override
    public void close(String reserved) {
        finish();
    }

    @Override
    public void onDownloadStart(String url, String s1, String s2, String mimetype, long l) {
        // Downloads are not saved here. The URL is handed to whatever app handles ACTION_VIEW, and
        // the mime type and length are ignored.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * 选择图片
     */
    protected void photoClick(final Activity activity) {
        // Menu order defines the index x in the listener: 0 takes a photo, 1 opens the album.
        // Cancelling answers both pending callbacks with null.
        List<String> popuMenuList = new ArrayList<String>();
        popuMenuList.add(ResourceHelper.getString(com.welnoto.ischool.R.string.take_photos));
        popuMenuList.add(ResourceHelper.getString(com.welnoto.ischool.R.string.choose_photos));
        showDialog((p, v, x, y) -> {
            switch (x) {
                case 0:
                    takePicture(activity);
                    break;
                case 1:
                    selectPhotoFromAlbum();
                    break;
            }
        }, o -> {
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
                mFilePathCallback = null;
            }
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
        }, popuMenuList);
    }

    /**
     * 显示警告性的信息
     */
    public void showWarningDialog(int resId) {
        new AlertDialog(this).builder()
                .setCancelable(true)
                .setTitle("提示")
                .setMsg(getString(resId))
                .setPositiveButton("好的", v -> {
                })
                .show();
    }

    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, SelectDialog.SelectDialogCancelListener cancelListener, List<String> data) {
        SelectDialog dialog = new SelectDialog(
                this, com.welnoto.ischool.R.style.transparentFrameWindowStyle, listener, cancelListener, data);
        // The dialog is shown only while canUpdateUI allows it, but it is returned either way.
        if (canUpdateUI()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * 拍照
     */
    protected void takePicture(final Activity activity) {
        // Camera permission is requested when the user taps. On grant, tempUri comes from
        // PhotoUtil.camera for the code-50 branch; on denial, a warning explains why.
        rxPermissions.request(Manifest.permission.CAMERA)
                .subscribe(granted -> {
                    if (granted) {
                        tempUri = PhotoUtil.camera(activity);
                    } else {
                        showWarningDialog(com.welnoto.ischool.R.string.permission_camera);
                    }
                });
    }

    /**
     * Upper limit for album picks; subclasses can change it.
     */
    protected int maxImgCount = 9;

    /**
     * 从相册中选择
     */
    protected void selectPhotoFromAlbum() {
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        // The soft keyboard is hidden before the picker covers the page.
                        KeyboardUtils.hideSoftInput(this);
                        // JPEG and PNG only, numbered selection, no in-picker camera, a size
                        // filter, up to maxImgCount items. Results return under
                        // REQUEST_CODE_CHOOSE_PICTURE.
                        Matisse.from(this)
                                .choose(EnumSet.of(MimeType.JPEG, MimeType.PNG))
                                .countable(true)
                                .capture(false)
                                .addFilter(new JPEGSizeFilter(10485760))
                                .captureStrategy(
                                        new CaptureStrategy(false, "com.hkyc.shouxinteacher.ischool.provider"))
                                .maxSelectable(maxImgCount)
                                .imageEngine(new GlideEngine())
                                .forResult(REQUEST_CODE_CHOOSE_PICTURE);
                    } else {
                        showWarningDialog(com.welnoto.ischool.R.string.permission_storage);
                    }
                });
    }

    public void videoClick() {
        // Same shape as photoClick: index 0 records, index 1 picks from the album, and cancelling
        // answers the pending callbacks with null.
        List<String> popuMenuList = new ArrayList<String>();
        popuMenuList.add(ResourceHelper.getString(com.welnoto.ischool.R.string.take_videos));
        popuMenuList.add(ResourceHelper.getString(com.welnoto.ischool.R.string.choose_photos));
        showDialog((p, v, x, y) -> {
            switch (x) {
                case 0:
                    getVideoByRecoding();
                    break;
                case 1:
                    getVideoFromAlbum();
                    break;
            }
        }, o -> {
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
                mFilePathCallback = null;
            }
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
        }, popuMenuList);
    }

    /**
     * 录小视频
     */
    private void getVideoByRecoding() {
        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .subscribe(granted -> {
                    if (granted) {
                        // Video-only capture. Its result comes back under
                        // REQUEST_CODE_VIDEO_RECORDING and is read through media_type and
                        // files_uri.
                        CameraActivity.startOnlyVideo(this, REQUEST_CODE_VIDEO_RECORDING);
                    } else {
                        showWarningDialog(com.welnoto.ischool.R.string.permission_camera_audio);
                    }
                });
    }

    /**
     * 选择视频
     */
    private void getVideoFromAlbum() {
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        KeyboardUtils.hideSoftInput(this);
                        // Any video type, at most one item, returned under
                        // REQUEST_CODE_CHOOSE_VIDEO.
                        Matisse.from(this)
                                .choose(MimeType.ofVideo())
                                .countable(true)
                                .maxSelectable(1)
                                .imageEngine(new GlideEngine())
                                .forResult(REQUEST_CODE_CHOOSE_VIDEO);
                    } else {
                        showWarningDialog(com.welnoto.ischool.R.string.permission_storage);
                    }
                });
    }

    /**
     * 播放直播视频
     */
    @Override
    public void playLiveVideo(String serviceName, String url, IAsyncComplete<FunctionResult> finishCallback) {
        // Shows the overlay player sized from the screen width: 30% wide, height three quarters of
        // that, and a top margin that grows by 50 for each whole 320 px. Example: width 1080 gives
        // 324 by 243 and margin (1080/320)*50+2 = 3*50+2 = 152.
        mLiveVideoView.setVisibility(View.VISIBLE);
        mLiveVideoView.setVideoURI(Uri.parse(url));

        int width = ScreenUtil.getScreenWidth(this);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLiveVideoView.getLayoutParams();
        params.width = (int) (width * 0.3);
        params.height = (int) (params.width * 0.75);
        params.topMargin = (width / 320)*50 + 2;
        mLiveVideoView.setLayoutParams(params);

        mLiveVideoView.requestFocus();
        mLiveVideoView.start();

        // Success is reported right after start, without waiting for playback to begin.
        finishCallback.onComplete(new FunctionResult(0));

    }

    /**
     * 播放视频
     */
    @Override
    public void playVOB(String serviceName, String url, IAsyncComplete<FunctionResult> finishCallback) {
        // The URL is converted by AttachHelper.getMp4Url and played on another screen through
        // IntentUtil.
        IntentUtil.playVideo(this, AttachHelper.getMp4Url(url));
        finishCallback.onComplete(new FunctionResult(0));
    }

    @Override
    protected int getContentViewLayoutID() {
        return com.welnoto.ischool.R.layout.activity_webview;
    }

    @Override
    protected boolean translucentStatusBar() {
        // Makes the window draw under the status bar, which is why bindViews sizes the spacer.
        return true;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Marks login as done. The home-screen choice defaults to true when the extra is
            // missing, and clickBack reads both values.
            if (TextUtils.equals(intent.getAction(),
                    "com.welnoto.ischool.mvp.module.login.NewLoginActivity.AD_CLICK_ACTION")) {
                loginSuccess = true;
                isToHome = intent.getBooleanExtra("com.welnoto.ischool.mvp.module.login.NewLoginActivity.IS_TO_HOME",
                        true);
            }
        }
    };
}
