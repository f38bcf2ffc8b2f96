/*
 * Embeds a WebView that loads school pages and answers the page's native requests. URLs that
 * ISchoolUtil.isSchool recognizes are never loaded; an ISchoolParser runs them and calls back into
 * this view's ISchoolFunction methods. Each method reports through an
 * IAsyncComplete<FunctionResult>. Requests that wait on another activity, a permission prompt, an
 * upload or a WeChat broadcast keep their callback in the single shared mLastFunctionCallback slot
 * until onActivityResult, an upload callback or a receiver completes and clears it. setActivity
 * must run before any request that asks for permission or starts an activity, and the host
 * activity must forward its onActivityResult here.
 */
package com.welnoto.ischool.webview;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dtr.zxing.activity.CaptureActivity;
import com.google.gson.Gson;
import com.nanchen.compresshelper.CompressHelper;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vincent.videocompressor.VideoCompress;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.activity.CameraActivity;
import com.welnoto.ischool.activity.SendCircleActivity;
import com.welnoto.ischool.activity.SendTopicBaseActivity;
import com.welnoto.ischool.activity.ShareActivity;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.api.UploadAttachResult;
import com.welnoto.ischool.common.CachedThreadPool;
import com.welnoto.ischool.common.CrashReportException;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncComplete;
import com.welnoto.ischool.common.LongitudeLatitude;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.model.ChildRadar;
import com.welnoto.ischool.model.ChildSemesterInfo;
import com.welnoto.ischool.model.ImageItem;
import com.welnoto.ischool.model.SSOModel;
import com.welnoto.ischool.model.ServiceChatMessage;
import com.welnoto.ischool.mvp.module.mychild.list.MyChildListActivity;
import com.welnoto.ischool.mvp.module.voice_homework.VoiceHomeworkActivity;
import com.welnoto.ischool.pay.PayResult;
import com.welnoto.ischool.scheme.FunctionResult;
import com.welnoto.ischool.scheme.ISchoolFunction;
import com.welnoto.ischool.scheme.ISchoolParser;
import com.welnoto.ischool.scheme.ISchoolUtil;
import com.welnoto.ischool.scheme.IWebViewContainer;
import com.welnoto.ischool.scheme.SchemeParserManager;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.DeployHelper;
import com.welnoto.ischool.util.DownloadFile;
import com.welnoto.ischool.util.FileHelper;
import com.welnoto.ischool.util.FileUtils;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.JPEGSizeFilter;
import com.welnoto.ischool.util.LocalStorageHelper;
import com.welnoto.ischool.util.LogUtils;
import com.welnoto.ischool.util.OSUtil;
import com.welnoto.ischool.util.PhotoUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.StringHelper;
import com.welnoto.ischool.util.TextUtil;
import com.welnoto.ischool.util.WXShareUtil;
import com.welnoto.ischool.util.compresimage.BitmapCompresUtil;
import com.welnoto.ischool.util.compresimage.LowMemoryException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpCookie;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 自定义WebView, 作为WebView的子类
 *
 */
public class SchoolWebView extends WebView implements ISchoolFunction{
    public final static String TAG = "SchoolWebView";


    /**
     * Context given to the constructor. It is used for assets, scheme handling, the WeChat API and
     * toasts; the one-argument constructor assigns the same value again after delegating.
     */
    private Context mContext;
    /**
     * Host activity set by setActivity. Every startActivityForResult and picker launch goes
     * through it, so its onActivityResult must forward results to this view.
     */
    private Activity mParentActivity;
    /**
     * Receives title-bar, close and playback requests; while it is null those requests are dropped
     * and their callbacks are not completed.
     */
    private IWebViewContainer mWebViewContainer;

    private Dialog mDialog;

    /**
     * Created in setActivity and null until then, so every permission-gated request needs
     * setActivity to have run first.
     */
    private RxPermissions rxPermissions;

    /**
     * 是否是第一次加载
     */
    private boolean isFistload = true;
    /**
     * 是否在显示红包后，等待支付结果消息
     */
    private boolean mWaitingRedPackPayResult = false;
    /**
     * The one pending callback for a request that waits on another activity, an upload or a
     * broadcast. A new request overwrites it, and each completion path in this class sets it back
     * to null after calling it; onActivityResult and both broadcast receivers do nothing while it
     * is null.
     */
    private IAsyncComplete<FunctionResult> mLastFunctionCallback;

    /**
     * 要打开的网址
     */
    private String mUrl;

    /**
     * Client certificate chain and key, filled by loadCertificateAndPrivateKey and handed to a
     * server's client-certificate request; a successful load leaves a chain of exactly one
     * certificate.
     */
    private X509Certificate[] mCertificates;
    private PrivateKey mPrivateKey;

    /**
     * Optional listener that gets a copy of each WebViewClient event; when it is null the events
     * are only logged.
     */
    private IWebViewClientCallback webViewClientCallback;
    /**
     * Message code that getLocate sends to mUIHandler. It has the same value 3 as
     * REQUEST_CODE_REC_VIDEO_CODE, but the two never meet, because one goes to a Handler and the
     * other to onActivityResult.
     */
    private static final int MSG_WHAT_GET_LOCATION = 3;

    /**
     * Request codes for startActivityForResult and the pickers. onActivityResult branches on them,
     * so each must stay distinct and match what the host activity forwards.
     */
    public static final int REQUEST_CODE_PUBLISH_TOPIC = 1;
    public static final int REQUEST_CODE_SCAN_GRAPHIC_CODE   = 2;
    public static final int REQUEST_CODE_REC_VIDEO_CODE  = 3;
    public static final int REQUEST_CODE_SHARE_CIRCLE_CODE = 4;
    public static final int REQUEST_CODE_CHOOSE_CHILD    = 13;
    public static final int REQUEST_CODE_SHOW_REDPACK    = 12;
    public static final int REQUEST_CODE_TAKE_PHOTO    = 15;
    public static final int REQUEST_CODE_CHOOSE_PHOTO    = 14;
    public static final int REQUEST_CODE_CAPTURE_VIDEO_CODE    = 16;
    public static final int REQUEST_CODE_CHOOSE_VIDEO_CODE    = 17;
    public static final int REQUEST_CODE_RECORD_VOICE_CODE    = 18;

    public final static int PERMISSION_REQUEST_REC_1 = 9;
    public final static int PERMISSION_REQUEST_REC_2 = 10;
    public final static int PERMISSION_REQUEST_REC_3 = 11;

    /**
     * Broadcast actions that carry WeChat pay and share results to mWxPayMsgReceive and
     * mWxShareMsgReceiver; the sender must use exactly these strings.
     */
    public static final String ACTION_WXPAY_RESULT =
            "com.welnoto.ischool.webview.ShouxinerWebView.wxpay_result";
    public static final String ACTION_WXSHARE_RESULT =
            "com.welnoto.ischool.webview.ShouxinerWebView.wxshare_result";


    /**
     * Photo compressor built in setActivity: output at most 1040 by 1040, JPEG at quality 80,
     * written to the directory from FileUtils.getDir. Only the photo-picker path uses it.
     */
    private CompressHelper mCompressor;

    /**
     *WebView构造方法
     */
    public SchoolWebView(Context context) {
        // Delegates to the two-argument form, which supplies the platform webViewStyle attribute.
        this(context, null);
        mContext = context;
    }


    /**
     *WebView基本构造方法
     */
    public SchoolWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    /**
     * initView runs before setCookie, so settings and the client are in place before the cookie
     * manager is filled. mContext is assigned last, so nothing called from initView or setCookie
     * may read it.
     */
    public SchoolWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        setCookie(context);
        mContext = context;
    }

    public void setWebViewClientCallback(IWebViewClientCallback callback) {
        this.webViewClientCallback = callback;
    }

    public void setWebViewContainer(IWebViewContainer container) {
        mWebViewContainer = container;
    }

    /**
     * Binds RxPermissions to the activity and builds the photo compressor. It must precede any
     * request that opens an activity or asks for a permission, and calling it again replaces both
     * objects.
     */
    public void setActivity(Activity activity) {
        mParentActivity = activity;
        rxPermissions = new RxPermissions(mParentActivity);

        mCompressor = new CompressHelper.Builder(mParentActivity)
            .setMaxHeight(1040.0f)
            .setMaxWidth(1040.0f)
            .setQuality(80)
            .setCompressFormat(Bitmap.CompressFormat.JPEG)
            .setDestinationDirectoryPath(FileUtils.getDir(App.getAppContext()))
            .build();
    }

    /**
     * Output URI of the last camera launch in capturePic. onActivityResult reads it for
     * REQUEST_CODE_TAKE_PHOTO and clears it once the photo is accepted.
     */
    private Uri mPicUri;

    /**
     * webview 初始化
     */
    private void initView() {
        isFistload = true;
        // JavaScript is needed by the pages and by execJavascript, which runs script inside the
        // loaded page.
        getSettings().setJavaScriptEnabled(true);
        // 设置WebView支持大视图，部分机型上可能抛出异常
        try {
            getSettings().setUseWideViewPort(true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        getSettings().setPluginState(WebSettings.PluginState.ON);

        // DOM storage, plus database storage on API 19 and up, lets pages keep local data;
        // LOAD_DEFAULT uses the cache according to HTTP caching headers.
        getSettings().setDomStorageEnabled(true);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getSettings().setDatabaseEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 兼容模式加载 http 资源
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Lets pages use file: URLs. getSemesterList and getChildsImpress answer only when the
        // current URL starts with file:.
        getSettings().setAllowFileAccess(true);

        // 设置自适应屏幕
        getSettings().setLoadWithOverviewMode(true);

        // 设置排版方式
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        // 取消密码保存
        getSettings().setSavePassword(false);

        // The user agent string comes from AppService.getUA instead of the WebView default.
        getSettings().setUserAgentString(AppService.getUA());

        // A fixed 100 percent text zoom stops page text from following the system font scale.
        getSettings().setTextZoom(100);
        setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // The client intercepts command URLs and telephone links and passes every page event on to
        // webViewClientCallback.
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e(TAG,"shouldOverrideUrlLoading: " + url);
                // The outer callback is told about every URL first; anything it returns plays no
                // part in the decision below.
                if (webViewClientCallback!=null){
                    //将事件通知给外部回调
                    webViewClientCallback.shouldOverrideUrlLoading(view,url);
                }
                // A new parser is made for each command URL and wired to this view so it can call
                // the ISchoolFunction methods. Returning true keeps the WebView from navigating to
                // the command URL.
                if (ISchoolUtil.isSchool(url)) {
                    ISchoolParser parser = ISchoolParser.Factory.newInstance();
                    parser.setFunctionImpl(SchoolWebView.this);
                    parser.execute(url);
                    return true;
                }
                // For tel: links the four-character scheme is cut off and the rest is dialled,
                // e.g. tel:123456 passes 123456 to IntentUtil.call; the page does not navigate.
                if ( !TextUtils.isEmpty(url)
                        && url.startsWith("tel:") ) {
                    IntentUtil.call(getContext(), url.substring(4, url.length()));
                    return true;
                }

                // Every other URL gets the default decision, which lets the WebView load it.
                return super.shouldOverrideUrlLoading(view, url);
            }


            // This and the next three overrides keep the default behaviour, log the event and pass
            // it to webViewClientCallback when one is set.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.e(TAG,"onReceivedError: " + description);
                if (webViewClientCallback!=null){
                    webViewClientCallback.onReceivedError(view,errorCode,description,failingUrl);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.e(TAG,"onPageFinished: " + url);
                if (webViewClientCallback!=null){
                    webViewClientCallback.onPageFinished(view,url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e(TAG,"onPageStarted: " + url);
                if (webViewClientCallback!=null){
                    webViewClientCallback.onPageStarted(view,url,favicon);
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                Log.e(TAG,"onLoadResource: " + url);
                if (webViewClientCallback!=null){
                    webViewClientCallback.onLoadResource(view,url);
                }
            }

            // The keystore is read again on every client-certificate request. The request then
            // proceeds with whatever the two fields hold; if loading fails they keep their
            // previous values.
            @Override
            public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
                Log.w(TAG, "onReceivedClientCertRequest");

                // 加载客户端数字证书
                loadCertificateAndPrivateKey();


                request.proceed(mPrivateKey, mCertificates);
            }

            // The default implementation cancels the load on any certificate error; this override
            // only adds a log line.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                Log.w(TAG, "onReceivedSslError");
            }

        });
    }

    /**
     * Reads the PKCS12 asset client.p12 with a password formed as the MD5 string of a fixed
     * literal and uses its first alias. The key and a one-element chain are stored only when that
     * entry holds a PrivateKey; any exception is printed and leaves both fields unchanged.
     */
    private void loadCertificateAndPrivateKey() {
        try {
            InputStream inputStream = mContext.getResources().getAssets().open("client.p12");
            KeyStore keystore = KeyStore.getInstance("PKCS12");
            keystore.load(inputStream, StringHelper.getMD5String("KEYSTORE_PASSWORD_PLACEHOLDER").toCharArray());

            // Only the first alias is used. nextElement throws on an empty keystore, and the catch
            // below absorbs that.
            String alias = keystore.aliases().nextElement();
            Key key = keystore.getKey(alias, (StringHelper.getMD5String("KEYSTORE_PASSWORD_PLACEHOLDER").toCharArray()));
            if (key instanceof PrivateKey) {
                mPrivateKey = (PrivateKey) key;

                Certificate cert = keystore.getCertificate(alias);
                mCertificates = new X509Certificate[1];
                mCertificates[0] = (X509Certificate) cert;
            }

            inputStream.close();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The WeChat pay and share receivers are registered when the view finishes inflating from XML.
     * The framework calls onFinishInflate only for views inflated from a layout.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        BroadcastUtil.registerReceiver(mWxPayMsgReceive, new IntentFilter(ACTION_WXPAY_RESULT));
        BroadcastUtil.registerReceiver(mWxShareMsgReceiver, new IntentFilter(ACTION_WXSHARE_RESULT));
    }

    /**
     * Unregistering on detach pairs with the registration in onFinishInflate, so the receivers
     * stop completing callbacks for a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BroadcastUtil.unregisterReceiver(mWxPayMsgReceive);
        BroadcastUtil.unregisterReceiver(mWxShareMsgReceiver);

    }

    /**
     * Header sent with each openUrl request: Channel-Type holds DeployHelper.getChannel turned
     * into a string by concatenating it with an empty string. The map is built once, when the view
     * is constructed.
     */
    private Map<String, String> mCustomHeaders = new HashMap<String, String>(){
        {
            put("Channel-Type", DeployHelper.getChannel() +"");
        }
    };

    /**
     * Records the target URL, installs a fresh default WebChromeClient, and loads with the custom
     * headers. loadUrl applies those headers only to this request, not to later navigation inside
     * the page.
     */
    public void openUrl(String url) {
        mUrl = url;
        setWebChromeClient(new WebChromeClient());

        loadUrl(url, mCustomHeaders);
    }

    /**
     * The activity argument is not used; this behaves exactly like openUrl(url).
     */
    public void openUrl(ActivityBase activity, String url) {
        openUrl(url);
    }


    /**
     * 设置Cookie
     */
    private void setCookie(Context context) {
        // Copies every cookie from AppService's cookie store into the WebView's CookieManager with
        // rewritten attributes, then syncs.
        List<HttpCookie> cookies = AppService.getInstance().getCookieStore().getCookies();
        // CookieSyncManager has to be created before the getInstance().sync() call at the end of
        // the method.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (int i = 0; i < cookies.size(); i++) {
            // Only a cookie named NIRVANA whose domain starts with classlist is skipped. Cookies
            // with a null name or domain fail the outer test and are still copied.
            if (cookies.get(i).getName() != null && cookies.get(i).getDomain() != null) {
                if (cookies.get(i).getDomain().startsWith("classlist")) {
                    if (cookies.get(i).getName().equals("NIRVANA")) {
                        continue;
                    }
                }
            }

            // Every copied cookie is set on the deploy domain, whatever its own domain was. The
            // string is the cookie's toString form plus Max-Age=360000 (100*60*60 seconds, that is
            // 100 hours), a Domain with a leading dot so subdomains match, and Path=/.
            String domain = DeployHelper.getDomain();
            Log.e(TAG,"setCookie: 当前domain:" + domain);
            String cookiestring = cookies.get(i)
                    + ";Max-Age=" + 100 * 60 * 60 + ";Domain=." + domain + ";Path = " + "/";
            cookieManager.setCookie(domain, cookiestring);
        }
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Tears the view down in two steps. History is cleared and the view hidden now; after the
     * zoom-controls timeout it is removed from the given parent and destroyed. setActivity must
     * have run, and a destroyed WebView cannot be used again.
     */
    public void clean(final RelativeLayout mWebviewparent) {
        clearHistory(mParentActivity);
        setVisibility(View.GONE);
        long delayTime = ViewConfiguration.getZoomControlsTimeout();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                destroyWebView(mParentActivity, mWebviewparent);
            }
        }, delayTime);
    }

    /**
     * 清除历史
     * @param activity activity
     */
     void clearHistory(Activity activity) {
        // Posted to the UI thread because WebView methods must be called on it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clearHistory();
            }
        });
    }

    /**
     * 销毁WebView
     *
     * @param activity activity
     * @param root     view group
     */
    private void destroyWebView(final Activity activity, RelativeLayout root) {
        // The view is removed from its parent before the UI-thread teardown ends in destroy. Any
        // exception is printed, not rethrown.
        try {
            root.removeView(this);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopLoading();
                    removeAllViews();
                    destroyDrawingCache();
                    destroy();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns an activity result into a FunctionResult for mLastFunctionCallback, and does nothing
     * when no callback is pending or the code is not handled. Codes used are 0 for success, 100
     * for a user cancel, 3 for failure and 2 for a failed upload or publish. The video, photo and
     * voice branches hand off to an upload and return, leaving the upload callback to answer and
     * clear the slot.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mLastFunctionCallback != null) {
            if (requestCode == REQUEST_CODE_PUBLISH_TOPIC) {
                FunctionResult result = null;
                if(data != null) {
                    // A topic id above zero means the topic was published. A missing extra
                    // defaults to 0 and gives code 2, and a null intent gives code 3.
                    long topicId = data.getLongExtra("extra_topic_id", 0);
                    result = new FunctionResult(0, null);
                    if(topicId > 0) {
                        result.setArg("topicId", topicId);
                    }
                    else {
                        result.setResultCode(2);
                        result.setResultMsg("发布失败");
                    }
                }
                else {
                    result = new FunctionResult(3, "操作失败");
                }
                mLastFunctionCallback.onComplete(result);
                mLastFunctionCallback = null;
            }
            else if(requestCode == REQUEST_CODE_SCAN_GRAPHIC_CODE) {
                FunctionResult result = null;
                // The scanner returns its text under the extra key result. RESULT_OK without
                // extras falls through to code 3.
                Bundle bundle = (data != null) ? data.getExtras() : null;
                if (resultCode == Activity.RESULT_OK && bundle != null) {
                    String content = bundle.getString("result");
                    result = new FunctionResult(0);
                    result.setArg("content", content);
                }
                else if(resultCode == Activity.RESULT_CANCELED) {
                    result = new FunctionResult(100);
                }
                else {
                    result = new FunctionResult(3, "操作失败");
                }

                mLastFunctionCallback.onComplete(result);
                mLastFunctionCallback = null;
            }
            else if(requestCode == REQUEST_CODE_REC_VIDEO_CODE) {
                // The recorded file path comes from the files_path extra. compressVideo then
                // uploads it with isGetUrl true, so the page receives a url argument.
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = (data != null) ? data.getExtras() : null;
                    if (bundle != null){
                        File file = new File((String) bundle.get("files_path"));
                        String destVideoPath = LocalStorageHelper.createTempFile(".mp4").getAbsolutePath();
                        compressVideo(file.getAbsolutePath(), true);
                        return;
                    }
                }
                if(resultCode == Activity.RESULT_CANCELED) {
                    FunctionResult result = new FunctionResult(100, "用户取消操作");
                    mLastFunctionCallback.onComplete(result);
                    mLastFunctionCallback = null;
                }
                else {
                    FunctionResult result = new FunctionResult(3, "操作失败");
                    mLastFunctionCallback.onComplete(result);
                    mLastFunctionCallback = null;
                }
            }
            else if(requestCode == REQUEST_CODE_CAPTURE_VIDEO_CODE) {
                // Same flow as the recorded-video branch, but isGetUrl is false, so the upload's
                // raw JSON is returned as attachInfo.
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = (data != null) ? data.getExtras() : null;
                    if (bundle != null){
                        File file = new File((String) bundle.get("files_path"));
                        compressVideo(file.getAbsolutePath(), false);
                        return;
                    }
                }
                if(resultCode == Activity.RESULT_CANCELED) {
                    FunctionResult result = new FunctionResult(100, "用户取消操作");
                    mLastFunctionCallback.onComplete(result);
                    mLastFunctionCallback = null;
                }
                else {
                    FunctionResult result = new FunctionResult(3, "操作失败");
                    mLastFunctionCallback.onComplete(result);
                    mLastFunctionCallback = null;
                }
            }
            else if(requestCode == REQUEST_CODE_CHOOSE_VIDEO_CODE) {
                // Paths are collected for every picked URI, but only the first is compressed and
                // uploaded; selectVideo limits the picker to one item. An empty list gives code 3.
                List<String> paths = new ArrayList<String>();

                if (resultCode == Activity.RESULT_OK) {
                    // With RESULT_OK and a null intent, uris stays null and control reaches the
                    // final else, because the code is not RESULT_CANCELED, so the page gets code
                    // 3.
                    List<Uri> uris = data != null ? Matisse.obtainResult(data) : null;
                    if (uris != null){
                        for( Uri uri : uris) {
                            String attachUri = FileUtils.getImageUploadPath(mParentActivity, uri);
                            paths.add(attachUri);
                        }
                        File file = paths.size() > 0 ? new File(paths.get(0)) : null;
                        if(file != null) {
                            compressVideo(file.getAbsolutePath(), false);
                        }
                        else {
                            FunctionResult result = new FunctionResult(3, "视频获取失败，请重试！");
                            mLastFunctionCallback.onComplete(result);
                            mLastFunctionCallback = null;
                        }
                        return;
                    }
                }
                if(resultCode == Activity.RESULT_CANCELED) {
                    FunctionResult result = new FunctionResult(100, "用户取消操作");
                    mLastFunctionCallback.onComplete(result);
                    mLastFunctionCallback = null;
                }
                else {
                    FunctionResult result = new FunctionResult(3, "操作失败");
                    mLastFunctionCallback.onComplete(result);
                    mLastFunctionCallback = null;
                }
            }
            else if(requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
                List<String> paths = new ArrayList<String>();

                if (resultCode == Activity.RESULT_OK) {
                    List<Uri> uris = data != null ? Matisse.obtainResult(data) : null;
                    if (uris != null){
                        for( Uri uri : uris) {
                            String attachUri = FileUtils.getImageUploadPath(mParentActivity, uri);
                            paths.add(attachUri);
                        }
                        // Each picked image is compressed on its own, and a failure is counted and
                        // skipped. E.g. three picked with one failing uploads two and logs a
                        // single failure count of 1.
                        int compressErrorCount = 0;
                        List<File> files = new ArrayList<>();
                        for( int i = 0; i < paths.size(); i++) {
                            String attachUri = paths.get(i);
                            File sourceFile = new File(attachUri);
                            File lubanFile;
                            try {
                                lubanFile = mCompressor.compressToFile(sourceFile);
                                LogUtils.a(TAG, String.format(Locale.CHINA,"第%d张，压缩前Size : %s", i, SendTopicBaseActivity.getReadableFileSize(sourceFile.length())));
                                LogUtils.a(TAG, String.format(Locale.CHINA,"第%d张，压缩后Size : %s", i, SendTopicBaseActivity.getReadableFileSize(lubanFile.length())));
                                files.add(lubanFile);

                            } catch (Exception e) {
                                compressErrorCount++;
                                e.printStackTrace();
                            }

                        }
                        if (compressErrorCount != 0){
                            LogUtils.a(TAG, String.format(Locale.CHINA,"%d张图片压缩失败", compressErrorCount));
                        }
                        // The compressed copies go up in one upload and are deleted once the
                        // server answers. A nonzero resultCode gives code 2 with the server
                        // message; success returns the server data under list.
                        if (files.size() > 0){
                            AppService.getInstance().uploadAttachForSchoolAsync(files, "open", "project", new IAsyncCallback<ApiDataResult<JSONObject>>() {
                                @Override
                                public void onError(ErrorInfo error) {
                                    FunctionResult result = new FunctionResult(2, "上传照片失败");
                                    mLastFunctionCallback.onComplete(result);
                                    mLastFunctionCallback = null;
                                }

                                @Override
                                public void onComplete(ApiDataResult<JSONObject> info) {
                                    for (File f : files){
                                        if (f.exists()){
                                            f.delete();
                                        }
                                    }
                                    if (info.resultCode != 0){
                                        FunctionResult result = new FunctionResult(2, "图片上传失败：" + info.resultMsg);
                                        mLastFunctionCallback.onComplete(result);
                                        mLastFunctionCallback = null;
                                        return;
                                    }else{
                                        FunctionResult result = new FunctionResult(0, null);
                                        result.setArg("list", info.data);
                                        mLastFunctionCallback.onComplete(result);
                                        mLastFunctionCallback = null;
                                    }
                                }
                            });
                        }else{
                            // Every compression failed, so nothing is uploaded.
                            FunctionResult result = new FunctionResult(3, "图片压缩失败，请重试！");
                            mLastFunctionCallback.onComplete(result);
                            mLastFunctionCallback = null;
                        }
                        return;
                    }
                }
                if(resultCode == Activity.RESULT_CANCELED) {
                    FunctionResult result = new FunctionResult(100, "用户取消操作");
                    mLastFunctionCallback.onComplete(result);
                    mLastFunctionCallback = null;
                }
                else {
                    FunctionResult result = new FunctionResult(3, "操作失败");
                    mLastFunctionCallback.onComplete(result);
                    mLastFunctionCallback = null;
                }
            }
            else if(requestCode == REQUEST_CODE_TAKE_PHOTO) {
                if (resultCode == Activity.RESULT_OK) {
                    // A null mPicUri means this view holds no pending camera output, so code 3 is
                    // returned at once.
                    if (mPicUri == null){
                        FunctionResult result = new FunctionResult(3, "操作失败:无法获取图片URI");
                        mLastFunctionCallback.onComplete(result);
                        mLastFunctionCallback = null;
                        return;
                    }
                    // The URI is resolved to a file path; a missing path or a zero-length file
                    // gives code 3 with its own message. Otherwise the photo is wrapped as one
                    // ImageItem for UpLoadFilesAsyncTask, whose listener returns the server data
                    // as attachInfo.
                    String attachUri = PhotoUtil.getImageUrlFromActivityResult(mParentActivity, mPicUri);
                    if (!TextUtils.isEmpty(attachUri)){
                        File file = new File(attachUri);
                        if (file.length() > 0){
                            ImageItem item = new ImageItem();
                            item.ImageId = "newid";
                            item.PhotoPath = attachUri;
                            List<ImageItem> images = new ArrayList<>();
                            images.add(item);
                            // Cleared before the upload starts, so a later result for the same
                            // request code takes the null branch above.
                            mPicUri = null;
                            new UpLoadFilesAsyncTask(new onSendFileFinishListener() {
                                @Override
                                public void onFinish(JSONObject attachInfo) {
                                    FunctionResult result = new FunctionResult(0, null);
                                    result.setArg("attachInfo", attachInfo);
                                    mLastFunctionCallback.onComplete(result);
                                    mLastFunctionCallback = null;
                                    return;
                                }
                            }).execute(images);
                        }else{
                            FunctionResult result = new FunctionResult(3, "操作失败:图片size为0");
                            mLastFunctionCallback.onComplete(result);
                            mLastFunctionCallback = null;
                        }
                    }else{
                        FunctionResult result = new FunctionResult(3, "操作失败:无法获取图片URL");
                        mLastFunctionCallback.onComplete(result);
                        mLastFunctionCallback = null;
                    }

                    return;
                }
                if(resultCode == Activity.RESULT_CANCELED) {
                    FunctionResult result = new FunctionResult(100, "用户取消操作");
                    mLastFunctionCallback.onComplete(result);
                    mLastFunctionCallback = null;
                }
                else {
                    FunctionResult result = new FunctionResult(3, "操作失败");
                    mLastFunctionCallback.onComplete(result);
                    mLastFunctionCallback = null;
                }
            }
            else if(requestCode == REQUEST_CODE_RECORD_VOICE_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    if (bundle == null){
                        FunctionResult result = new FunctionResult(100, "用户取消操作");
                        mLastFunctionCallback.onComplete(result);
                        mLastFunctionCallback = null;
                        return;
                    }
                    // The recording comes back as a Serializable File under the voice activity's
                    // result key and is uploaded by itself. Success returns its raw JSON as
                    // attachInfo, a JSON parse error gives code 3 and any other failure gives code
                    // 2; missing extras count as a cancel.
                    File audio = (File) bundle.getSerializable("com.welnoto.ischool.mvp.module.voice_homework.VoiceHomeworkActivity.RESULT_AUDIO");
                    //上传音频文件
                    AppService.getInstance().uploadAttachAsync(audio, new IAsyncCallback<ApiDataResult<UploadAttachResult>>() {
                        @Override
                        public void onError(ErrorInfo error) {
                            FunctionResult result = new FunctionResult(2, "网络错误：请稍后重试");
                            mLastFunctionCallback.onComplete(result);
                            mLastFunctionCallback = null;
                        }

                        @Override
                        public void onComplete(ApiDataResult<UploadAttachResult> info) {
                            if (info != null && info.data != null && info.data.success){
                                try {
                                    FunctionResult result = new FunctionResult(0);
                                    result.setArg("attachInfo", new JSONObject(info.data.rawInfo));
                                    mLastFunctionCallback.onComplete(result);
                                    mLastFunctionCallback = null;
                                    return;
                                } catch (JSONException e) {
                                    FunctionResult result = new FunctionResult(3, "操作失败：JSON解析失败");
                                    mLastFunctionCallback.onComplete(result);
                                    mLastFunctionCallback = null;
                                }
                            }else{
                                FunctionResult result = new FunctionResult(2, "网络错误：上传失败");
                                mLastFunctionCallback.onComplete(result);
                                mLastFunctionCallback = null;
                            }
                        }
                    });

                    return;
                }
                if(resultCode == Activity.RESULT_CANCELED) {
                    FunctionResult result = new FunctionResult(100, "用户取消操作");
                    mLastFunctionCallback.onComplete(result);
                    mLastFunctionCallback = null;
                }
                else {
                    FunctionResult result = new FunctionResult(3, "操作失败");
                    mLastFunctionCallback.onComplete(result);
                    mLastFunctionCallback = null;
                }
            }
            else if(requestCode == REQUEST_CODE_SHARE_CIRCLE_CODE) {
                // Sharing and choosing a child need no upload, so the callback is answered and
                // cleared right here.
                if (resultCode == Activity.RESULT_OK) {
                    FunctionResult result = new FunctionResult(0, null);
                    mLastFunctionCallback.onComplete(result);
                    mLastFunctionCallback = null;
                }
                else {
                    if(resultCode == Activity.RESULT_CANCELED) {
                        FunctionResult result = new FunctionResult(100, "用户取消操作");
                        mLastFunctionCallback.onComplete(result);
                        mLastFunctionCallback = null;
                    }
                    else {
                        FunctionResult result = new FunctionResult(3, "操作失败");
                        mLastFunctionCallback.onComplete(result);
                        mLastFunctionCallback = null;
                    }
                }
            }
            else if(requestCode == REQUEST_CODE_CHOOSE_CHILD) {
                if (resultCode == Activity.RESULT_OK) {
                    // The chosen child's uid comes back in extra_uid, with -1 when the extra is
                    // absent.
                    long uid = data.getLongExtra("extra_uid", -1);
                    FunctionResult result = new FunctionResult(0);
                    result.setArg("uid", uid);

                    mLastFunctionCallback.onComplete(result);
                    mLastFunctionCallback = null;
                }
                else {
                    if(resultCode == Activity.RESULT_CANCELED) {
                        FunctionResult result = new FunctionResult(100, "用户取消操作");
                        mLastFunctionCallback.onComplete(result);
                        mLastFunctionCallback = null;
                    }
                    else {
                        FunctionResult result = new FunctionResult(3, "操作失败");
                        mLastFunctionCallback.onComplete(result);
                        mLastFunctionCallback = null;
                    }
                }
            }

        }
    }

    /**
     * 显示下载安装对话框
     */
    private AlertDialog noticeDialog;
    /**
     * Shows at most one download prompt at a time. Back cannot cancel it and it swallows the
     * search key, so only its two buttons close it. Each button clears noticeDialog so a later
     * call can show a new prompt.
     */
    public void showNoticeDialog(final String url) {
        if(noticeDialog != null && noticeDialog.isShowing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setIcon(ResourceHelper.getMipmapId(R.mipmap.ic_launcher))
                .setTitle(ResourceHelper.getString(R.string.download_dialog_title))
                .setMessage(ResourceHelper.getString(R.string.download_dialog_toast));
        builder.setPositiveButton(ResourceHelper.getString(R.string.download_dialog_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Nothing happens unless hasExternalStorage returns 2; in that case dismiss is
                // never reached and the dialog stays open.
                if(FileHelper.hasExternalStorage() != 2) {
                    return;
                }

                // The APK is given a new temp file, and DownloadFile receives that path along with
                // the URL. A null temp file shows a toast and leaves the dialog open.
                File file = LocalStorageHelper.createTempFile(".apk");
                if(file == null) {
                    Toast.makeText(getContext(), "error", Toast.LENGTH_SHORT).show();
                    return;
                }
                String localFilePath = file.getPath();

                DownloadFile downloadFile = new DownloadFile(mParentActivity, localFilePath);
                downloadFile.showDownloadDiaglog(url);
                dialog.dismiss();

                noticeDialog = null;
            }
        });
        builder.setNegativeButton(ResourceHelper.getString(R.string.alert_dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                noticeDialog = null;
            }
        });
        noticeDialog = builder.create();
        noticeDialog.setCancelable(false);
        noticeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog,
                                 int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        noticeDialog.show();
    }

    /**
     * Title-bar, close and playback requests go straight to the container. With no container set,
     * the callback is never completed.
     */
    @Override
    public void setTitleBarVisible(String cmdSeq, Boolean visible, IAsyncComplete<FunctionResult> callback) {
        if(mWebViewContainer != null) {
            mWebViewContainer.setTitleBarVisible(cmdSeq, visible, callback);
        }
    }

    @Override
    public void setTitleBarVisibleV2(String cmdSeq, Boolean visibleDown, IAsyncComplete<FunctionResult> callback) {
        if(mWebViewContainer != null) {
            mWebViewContainer.setTitleBarVisibleV2(cmdSeq, visibleDown, callback);
        }
    }

    @Override
    public void setTitleBarText(String cmdSeq, String text, IAsyncComplete<FunctionResult> callback) {
        if(mWebViewContainer != null) {
            mWebViewContainer.setTitleBarText(cmdSeq, text, callback);
        }
    }

    @Override
    public void close(String cmdSeq) {
        if(mWebViewContainer != null) {
            mWebViewContainer.close(cmdSeq);
        }
    }

    @Override
    public void playLiveVideo(String cmdSeq, String url, IAsyncComplete<FunctionResult> callback) {
        if(mWebViewContainer != null) {
            mWebViewContainer.playLiveVideo(cmdSeq, url, callback);
        }
    }

    @Override
    public void playVOB(String cmdSeq, String url, IAsyncComplete<FunctionResult> callback) {
        if(mWebViewContainer != null) {
            mWebViewContainer.playVOB(cmdSeq, url, callback);
        }
    }

    @Override
    public void playMedia(String cmdSeq, String type, int vid, String title, String vurl, IAsyncComplete<FunctionResult> callback) {
    }

    /**
     * Answers at once from the location cached in AppConfig, using 0 and 0 when none is stored.
     * MSG_WHAT_GET_LOCATION is sent to mUIHandler after the callback has run.
     */
    @Override
    public void getLocate(String cmdSeq, IAsyncComplete<FunctionResult> callback) {
        //获取位置
        LongitudeLatitude lon = AppConfig.getInstance().getLocation();

        FunctionResult result = new FunctionResult(0, null);
        if (lon != null) {
            result.setArg("longitude", lon.longitude);
            result.setArg("latitude", lon.latitude);
        } else {
            result.setArg("longitude", 0);
            result.setArg("latitude", 0);
        }

        callback.onComplete(result);

        mUIHandler.sendEmptyMessage(MSG_WHAT_GET_LOCATION);
    }

    /**
     * Only channel 4 opens SendCircleActivity; any other channel returns without completing the
     * callback. The title must be a decimal number because Long.parseLong throws
     * NumberFormatException otherwise. showImg 1 shows images and any other value hides them.
     */
    @Override
    public void publishTopic(String cmdSeq, String title, String summary, String content, int channelId, int showImg, IAsyncComplete<FunctionResult> callback) {
        boolean imgShow = (showImg == 1);
        if (channelId == 4) {

            mLastFunctionCallback = callback;

            Intent intent = new Intent(mParentActivity, SendCircleActivity.class);

            intent.putExtra("extra_activity_id", Long.parseLong(title));
            intent.putExtra("extra_activity_content", content);
            intent.putExtra("extra_show_img", imgShow);

            mParentActivity.startActivityForResult(intent, REQUEST_CODE_PUBLISH_TOPIC);
        }
    }

    /**
     * Values 0 and above are used as given, -2 means WRAP_CONTENT, and any other negative leaves
     * that dimension unchanged. E.g. width 300 and height -2 give a 300-pixel width and
     * WRAP_CONTENT height, while width -1 keeps the current width.
     */
    @Override
    public void setWebViewSize(String cmdSeq, int width, int height,
                               IAsyncComplete<FunctionResult> callback) {
        ViewGroup.LayoutParams params = this.getLayoutParams();
        if(width >= 0) {
            params.width = width;
        }
        else if(width == -2) {
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        if(height >= 0) {
            params.height = height;
        }
        else if(height == -2) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        this.setLayoutParams(params);
        callback.onComplete(new FunctionResult(0, null));
    }

    /**
     * The URL goes to SchemeParserManager and success is reported right away, without waiting for
     * what the scheme opens.
     */
    @Override
    public void open(String cmdSeq, String url, IAsyncComplete<FunctionResult> callback) {
        SchemeParserManager.showScheme(mContext, url);
        callback.onComplete(new FunctionResult(0));
    }

    /**
     * Only URLs accepted by TextUtil.isiSchoolDomainUrl reach the download prompt; others get code
     * 1. Either way the callback completes immediately, before the user answers the dialog.
     */
    @Override
    public void installApp(String cmdSeq, String url, IAsyncComplete<FunctionResult> callback) {
        FunctionResult result = new FunctionResult(0, null);

        if(TextUtil.isiSchoolDomainUrl(url)) {
            showNoticeDialog(url);
        } else {
            result.setResultCode(1);
            result.setResultMsg("非法请求！");
        }

        callback.onComplete(result);
    }

    /**
     * Completes the pending callback from a WeChat pay result broadcast. errCode 0 gives 0 and -2
     * gives 101; anything else gives 2 with the code and errStr, and a missing errCode counts as
     * -1. While mWaitingRedPackPayResult is true the broadcast is ignored and the callback stays
     * pending.
     */
    private BroadcastReceiver mWxPayMsgReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(mLastFunctionCallback != null) {
                if(!mWaitingRedPackPayResult) {
                    int errCode = intent.getIntExtra("errCode", -1);
                    String errStr = intent.getStringExtra("errStr");
                    if(errCode == 0) {
                        mLastFunctionCallback.onComplete(new FunctionResult(0));
                    }
                    else if(errCode == -2) {
                        mLastFunctionCallback.onComplete(new FunctionResult(101));
                    }
                    else {
                        // 其它支付消息
                        mLastFunctionCallback.onComplete(new FunctionResult(2, "errCode=" + errCode + ", errStr=" + errStr));
                    }
                    mLastFunctionCallback = null;
                }
            }
        }
    };

    /**
     * Same mapping for WeChat share results, without the red-packet wait check.
     */
    private BroadcastReceiver mWxShareMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(mLastFunctionCallback != null) {

                int errCode = intent.getIntExtra("errCode", -1);
                String errStr = intent.getStringExtra("errStr");
                if(errCode == 0) {
                    mLastFunctionCallback.onComplete(new FunctionResult(0));
                }
                else if(errCode == -2) {
                    mLastFunctionCallback.onComplete(new FunctionResult(101));
                }
                else {
                    mLastFunctionCallback.onComplete(new FunctionResult(2, "errCode=" + errCode + ", errStr=" + errStr));
                }
                mLastFunctionCallback = null;
            }
        }
    };

    // 支付宝 / 微信支付
    @Override
    public void submitPayOrder(String cmdSeq, int sourceChannelId, final Map<String, String> channelParams, final IAsyncComplete<FunctionResult> callback) {
        {
            // Logs the channel and every parameter before dispatch; the braces only limit the
            // builder's scope.
            StringBuilder buff = new StringBuilder("");
            buff.append("submitPayOrder: cmdSeq=" + cmdSeq + ", channelId=" + sourceChannelId);
            for(Map.Entry<String, String> entry : channelParams.entrySet()) {
                buff.append(", " + entry.getKey() + "=" + entry.getValue());
            }
            Log.d("i-school", buff.toString());
        }

        // Channel 1 builds an AsyncTask and hands it to CachedThreadPool. doInBackground calls
        // PayTask.payV2 with the payInfo parameter and maps resultStatus to a code, and
        // onPostExecute completes the callback argument directly, leaving mLastFunctionCallback
        // alone.
        if(sourceChannelId == 1) {

            CachedThreadPool.getInstance().execute(new AsyncTask<Void, Void, FunctionResult>()
            {
                @Override
                protected FunctionResult doInBackground(Void... params) {
                    try {
                        PayTask alipay = new PayTask(mParentActivity);

                        String orderInfo = channelParams.get("payInfo");
                        Map<String, String> result = alipay.payV2(orderInfo, true);

                        PayResult payResult = new PayResult(result);
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            return new FunctionResult(0, "支付成功");
                        } else if (TextUtils.equals(resultStatus, "8000")) {
                            // 支付结果待确认
                            return new FunctionResult(100, null);
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            // 用户点击了取消
                            return new FunctionResult(101, "操作已取消");
                        } else if (TextUtils.equals(resultStatus, "4000")) {
                            // Status 4000 maps to 102 with the SDK memo as the message. Unknown
                            // statuses give 2 with status, result and memo joined, and any
                            // exception gives 3 with its message.
                            return new FunctionResult(102, payResult.getMemo());
                        } else { // 其它错误，返回支付失败
                            return new FunctionResult(2, "resultStatus=" + resultStatus
                                    + ", resultInfo=" + payResult.getResult()
                                    + ", memo=" + payResult.getMemo());
                        }
                    } catch (Exception e) {
                        return new FunctionResult(3, e.getMessage());
                    }
                }

                @Override
                protected void onPostExecute(FunctionResult result)  {
                    callback.onComplete(result);
                }
            });

        }
        else if(sourceChannelId == 2) {

            // Channel 2 uses the WeChat open SDK, and without the app installed it answers 102 at
            // once. Otherwise a PayReq is filled from the keys appid, partnerid, prepayid,
            // package, noncestr, timestamp and sign, and the callback is stored so
            // mWxPayMsgReceive can complete it when the result broadcast arrives.
            IWXAPI eMsgApi = WXAPIFactory.createWXAPI(mContext, null);
            if (!eMsgApi.isWXAppInstalled()) {
                callback.onComplete(new FunctionResult(102));
                return;
            }

            PayReq request = new PayReq();
            request.appId = channelParams.get("appid");
            request.partnerId = channelParams.get("partnerid");
            request.prepayId = channelParams.get("prepayid");
            request.packageValue = channelParams.get("package");
            request.nonceStr = channelParams.get("noncestr");
            request.timeStamp = channelParams.get("timestamp");


            List<BasicNameValuePair> signParams = new LinkedList<BasicNameValuePair>();
            signParams.add(new BasicNameValuePair("appid", request.appId));
            signParams.add(new BasicNameValuePair("noncestr", request.nonceStr));
            signParams.add(new BasicNameValuePair("package", request.packageValue));
            signParams.add(new BasicNameValuePair("partnerid", request.partnerId));
            signParams.add(new BasicNameValuePair("prepayid", request.prepayId));
            signParams.add(new BasicNameValuePair("timestamp", request.timeStamp));

            request.sign = channelParams.get("sign");

            // The app id must be registered before sendReq, and the callback is stored before
            // sending so an early broadcast still finds it.
            eMsgApi.registerApp(channelParams.get("appid"));
            mLastFunctionCallback = callback;
            // A false return from sendReq reports code 3 right away through the callback argument.
            if(!eMsgApi.sendReq(request)) {
                callback.onComplete(new FunctionResult(3, "操作失败！"));
            }

        }
        else {
            // Any channel other than 1 or 2 returns code 2.
            callback.onComplete(new FunctionResult(2, "不支持的操作"));
        }
    }

    @Override
    public void showRedpack(String cmdSeq, int uid, int billId, String token, IAsyncComplete<FunctionResult> callback) {
    }

    /**
     * Runs script in the page, with evaluateJavascript on API 19 and up and a javascript: URL load
     * before that; both paths add the javascript: prefix. A null script is ignored and a
     * NullPointerException from the WebView is swallowed.
     */
    @Override
    public void execJavascript(String jsScript) {
        if(jsScript != null) {
            try {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    evaluateJavascript("javascript:" + jsScript, null);
                }
                else {
                    loadUrl("javascript:" + jsScript);
                }
            }
            catch(NullPointerException e) {
            }
        }
    }


    /**
     * 扫描二维码/条码
     *
     */
    @Override
    public void scanGraphicCode(String cmdSeq, IAsyncComplete<FunctionResult> callback) {
        // The callback is stored before the camera permission prompt, so either the deny branch or
        // onActivityResult can answer it. A denial gives code 3 with the camera permission
        // message.
        mLastFunctionCallback = callback;

        rxPermissions
            .request(Manifest.permission.CAMERA)
            .subscribe(grant -> {
                if (grant) {
                    scanGraphicCode();
                }else{

                    FunctionResult result = new FunctionResult(3, getContext().getString(R.string.permission_camera));
                    mLastFunctionCallback.onComplete(result);
                    mLastFunctionCallback = null;
                }
            });
    }

    /**
     * Launches the scanner; its text comes back in onActivityResult under
     * REQUEST_CODE_SCAN_GRAPHIC_CODE.
     */
    public void scanGraphicCode(){
        Intent intent  = new Intent(mParentActivity, CaptureActivity.class);
        mParentActivity.startActivityForResult(intent, REQUEST_CODE_SCAN_GRAPHIC_CODE);
    }

    /**
     * Each top-level key of the stored user-profile JSON becomes a result argument with the same
     * name and value. E.g. a profile {"uid":5,"name":"x"} yields the arguments uid=5 and name=x; a
     * missing profile or a parse error gives code 3.
     */
    @Override
    public void getSelfInfo(String cmdSeq, IAsyncComplete<FunctionResult> callback) {
        FunctionResult result = new FunctionResult(0, null);

        if(UserConfig.getCurrentUserInstance() != null
                && UserConfig.getCurrentUserInstance().getUserProfile() != null) {
            String userProfile = UserConfig.getCurrentUserInstance().getUserProfile();
            try {
                JSONObject json = new JSONObject(userProfile);
                Iterator<String> keys = json.keys();
                while(keys.hasNext()) {
                    String key = keys.next();
                    result.setArg(key, json.get(key));
                }
            }
            catch (JSONException e) {
                result.setResultCode(3);
                result.setResultMsg("解析用户个人信息失败");
            }
        }
        else {
            result.setResultCode(3);
            result.setResultMsg("未获取到用户个人信息");
        }

        callback.onComplete(result);
    }

    /**
     * The callback is stored for mWxShareMsgReceiver and also handed to WXShareUtil together with
     * the share fields.
     */
    @Override
    public void shareToMM(String cmdSeq, int channelId, int shareType, String summary, String url, String title,
                          String image, String callbackScheme, IAsyncComplete<FunctionResult> callback) {
        mLastFunctionCallback = callback;

        //创建分享对象
        WXShareUtil.getInstance(mContext).wechatShare(App.getAppContext(), channelId, url, title, summary, image, shareType, callbackScheme, callback);
    }

    /**
     * The first argument is not used; the id comes from OSUtil.getDeviceId.
     */
    @Override
    public void getDeviceId(String url, IAsyncComplete<FunctionResult> callback) {
        FunctionResult result = new FunctionResult(0, null);
        result.setArg("deviceId", OSUtil.getDeviceId());
        callback.onComplete(result);
    }

    /**
     * Builds a share message from the page's fields, with the numeric message id turned into a
     * string and isShareCircle set, then opens ShareActivity. The outcome returns under
     * REQUEST_CODE_SHARE_CIRCLE_CODE.
     */
    @Override
    public void shareToCircle(String cmdSeq, String url, String title,
                              String summary, String image, int messageType,
                              long messageId, IAsyncComplete<FunctionResult> callback) {
        mLastFunctionCallback = callback;

        ServiceChatMessage.Message message = new ServiceChatMessage.Message();
        message.mid = messageId + "";
        message.url = url;
        message.title = title;
        message.image = image;
        message.summary = summary;
        message.type = messageType;
        message.isShareCircle = true;

        Intent intent = new Intent(mParentActivity, ShareActivity.class);
        intent.putExtra("share_data", message);

        mParentActivity.startActivityForResult(intent, REQUEST_CODE_SHARE_CIRCLE_CODE);
    }

    @Override
    public void getSemesterList(String cmdSeq, final IAsyncComplete<FunctionResult> callback) {
        // Refused with code 4 unless the current page URL starts with file:. On success the server
        // list is converted to JSON through Gson and returned as childs; a nonzero server code,
        // null data or a conversion error each give code 3.
        final FunctionResult result = new FunctionResult(0, null);
        String currentUrl = getUrl();
        if(currentUrl == null || !currentUrl.startsWith("file:")) {
            result.setResultCode(4);
            result.setResultMsg("调用未授权");
            callback.onComplete(result);
            return;
        }

        AppService.getInstance().getSemesterListAsync(new IAsyncCallback<ApiDataResult<List<ChildSemesterInfo>>>() {
            @Override
            public void onError(ErrorInfo error) {
                result.setResultCode(3);
                result.setResultMsg("获取网络数据失败");
                callback.onComplete(result);
            }

            @Override
            public void onComplete(ApiDataResult<List<ChildSemesterInfo>> info) {
                if(info.resultCode != 0) {
                    result.setResultCode(3);
                    result.setResultMsg(info.resultMsg);
                }
                else if(info.data == null) {
                    result.setResultCode(3);
                    result.setResultMsg("网络数据为空");
                }
                else {
                    try {
                        Gson gson = new Gson();
                        JSONArray childs = new JSONArray(gson.toJson(info.data));
                        result.setArg("childs", childs);
                    }
                    catch (JSONException e) {
                        result.setResultCode(3);
                        result.setResultMsg("数据转换失败");
                    }
                }
                callback.onComplete(result);
            }
        });
    }

    @Override
    public void getChildsImpress(String cmdSeq, int childUid, String semesterId, final IAsyncComplete<FunctionResult> callback) {
        // Same file: check as getSemesterList. Afterwards a childUid of -1 or an empty semesterId
        // gives code 1 before any network call.
        final FunctionResult result = new FunctionResult(0, null);
        String currentUrl = getUrl();
        if(currentUrl == null || !currentUrl.startsWith("file:")) {
            result.setResultCode(4);
            result.setResultMsg("调用未授权");
            callback.onComplete(result);
            return;
        }

        if(childUid == -1 || TextUtils.isEmpty(semesterId)) {
            result.setResultCode(1);
            result.setResultMsg("存在非法参数");
            callback.onComplete(result);
            return;
        }
        AppService.getInstance().getChildsImpressAsync(childUid, semesterId, new IAsyncCallback<ApiDataResult<ChildRadar>>() {
            @Override
            public void onError(ErrorInfo error) {
                result.setResultCode(3);
                result.setResultMsg("获取网络数据失败");
                callback.onComplete(result);
            }

            @Override
            public void onComplete(ApiDataResult<ChildRadar> info) {
                if(info.resultCode != 0) {
                    result.setResultCode(3);
                    result.setResultMsg(info.resultMsg);
                }
                else if(info.data == null) {
                    result.setResultCode(3);
                    result.setResultMsg("网络数据为空");
                }
                else {
                    try {
                        Gson gson = new Gson();
                        // Gson writes each part as a string that org.json parses back, so the page
                        // receives JSON objects and arrays. The child object then has icon renamed
                        // to avatar and userName to username, e.g. {icon:a,userName:b} becomes
                        // {avatar:a,username:b}; a missing field stays absent, since put with null
                        // removes the name.
                        JSONObject child = new JSONObject(gson.toJson(info.data.childInfo));
                        JSONArray impressions1 = new JSONArray(gson.toJson(info.data.impressions1));
                        JSONArray impressions2 = new JSONArray(gson.toJson(info.data.impressions2));

                        // 调整字段名
                        Object icon = child.remove("icon");
                        Object userName = child.remove("userName");
                        child.put("avatar", icon);
                        child.put("username", userName);

                        result.setArg("childInfo", child);
                        result.setArg("impressions1", impressions1);
                        result.setArg("impressions2", impressions2);
                    }
                    catch (JSONException e) {
                        result.setResultCode(3);
                        result.setResultMsg("数据转换失败");
                    }
                }
                callback.onComplete(result);
            }
        });
    }

    /**
     * Stores the callback and the maximum duration, then asks for camera and microphone;
     * RxPermissions reports a grant only when both are granted. A denial gives code 3 and resets
     * mMaxDuration to 0.
     */
    @Override
    public void recVideo(String cmdSeq, int maxDuration, IAsyncComplete<FunctionResult> callback) {
        mLastFunctionCallback = callback;
        mMaxDuration = maxDuration;
        rxPermissions
                .request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .subscribe(grant -> {
                    if (grant) {
                        recVideo();
                    }else{
                        FunctionResult result = new FunctionResult(3, getContext().getString(R.string.permission_camera_audio));
                        mLastFunctionCallback.onComplete(result);
                        mLastFunctionCallback = null;
                        mMaxDuration = 0;
                    }
                });
    }

    /**
     * Maximum duration that the last recVideo or captureVideo call passes to
     * CameraActivity.startOnlyVideo.
     */
    private int mMaxDuration;

    /**
     * The recording returns under REQUEST_CODE_REC_VIDEO_CODE and is reported to the page as a
     * url.
     */
    public void recVideo(){
        CameraActivity.startOnlyVideo(mParentActivity, REQUEST_CODE_REC_VIDEO_CODE, mMaxDuration);
    }

    /**
     * Same permission flow as recVideo. The result returns under REQUEST_CODE_CAPTURE_VIDEO_CODE
     * and is reported as attachInfo.
     */
    @Override
    public void captureVideo(String cmdSeq, int maxDuration, IAsyncComplete<FunctionResult> callback) {
        mLastFunctionCallback = callback;
        mMaxDuration = maxDuration;
        rxPermissions
                .request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .subscribe(grant -> {
                    if (grant) {
                        captureVideo();
                    }else{
                        FunctionResult result = new FunctionResult(3, getContext().getString(R.string.permission_camera_audio));
                        mLastFunctionCallback.onComplete(result);
                        mLastFunctionCallback = null;
                        mMaxDuration = 0;
                    }
                });
    }

    public void captureVideo(){
        CameraActivity.startOnlyVideo(mParentActivity, REQUEST_CODE_CAPTURE_VIDEO_CODE, mMaxDuration);
    }

    /**
     * Needs storage write permission before the picker opens; a denial gives code 3 with the
     * storage message.
     */
    @Override
    public void selectVideo(String cmdSeq, IAsyncComplete<FunctionResult> callback){
        mLastFunctionCallback = callback;
        rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(grant -> {
                    if (grant) {
                        selectVideo();
                    }else{
                        FunctionResult result = new FunctionResult(3, getContext().getString(R.string.permission_storage));
                        mLastFunctionCallback.onComplete(result);
                        mLastFunctionCallback = null;
                    }
                });
    }

    /**
     * Picker limit for selectPic, set from the page's maxCount and reset to 0 when permission is
     * denied.
     */
    private int mMaxCount;

    /**
     * Single-video picker with capture enabled inside it; the choice returns under
     * REQUEST_CODE_CHOOSE_VIDEO_CODE.
     */
    public void selectVideo(){
        Matisse.from(mParentActivity)
                .choose(MimeType.ofVideo())
                .countable(true)
                .capture(true)
                .captureStrategy(new CaptureStrategy(false, "com.hkyc.shouxinteacher.ischool.provider"))
                .maxSelectable(1)
                .imageEngine(new GlideEngine())
                .forResult(REQUEST_CODE_CHOOSE_VIDEO_CODE);
    }

    /**
     * The page's duration goes to VoiceHomeworkActivity under the extra key type. The recording
     * returns under REQUEST_CODE_RECORD_VOICE_CODE and is uploaded in onActivityResult.
     */
    @Override
    public void recordVoice(String cmdSeq, final int duration, IAsyncComplete<FunctionResult> callback){
        mLastFunctionCallback = callback;
        rxPermissions
                .request(Manifest.permission.RECORD_AUDIO)
                .subscribe(grant -> {
                    if (grant) {
                        Intent intent = new Intent(mParentActivity, VoiceHomeworkActivity.class);
                        intent.putExtra("type", duration);
                        mParentActivity.startActivityForResult(intent, REQUEST_CODE_RECORD_VOICE_CODE);

                    }else{
                        FunctionResult result = new FunctionResult(3, getContext().getString(R.string.permission_audio));
                        mLastFunctionCallback.onComplete(result);
                        mLastFunctionCallback = null;
                    }
                });
    }

    /**
     * Camera permission first, then capturePic(); a denial gives code 3 with the camera message.
     */
    @Override
    public void capturePic(String cmdSeq, IAsyncComplete<FunctionResult> callback) {
        mLastFunctionCallback = callback;
        rxPermissions
                .request(Manifest.permission.CAMERA)
                .subscribe(grant -> {
                    if (grant) {
                        capturePic();
                    }else{
                        FunctionResult result = new FunctionResult(3, getContext().getString(R.string.permission_camera));
                        mLastFunctionCallback.onComplete(result);
                        mLastFunctionCallback = null;
                    }
                });
    }

    /**
     * 相机拍照
     */
    public void capturePic() {
        // The returned output URI must be kept, because onActivityResult reads the photo through
        // mPicUri, not through the returned intent.
        mPicUri = PhotoUtil.camera(mParentActivity, REQUEST_CODE_TAKE_PHOTO);

    }

    /**
     * Stores the callback and limit, then asks for storage write permission before opening the
     * photo picker.
     */
    @Override
    public void selectPic(String cmdSeq, int maxCount, IAsyncComplete<FunctionResult> callback) {
        mLastFunctionCallback = callback;
        mMaxCount = maxCount;
        rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(grant -> {
                    if (grant) {
                        selectPic();
                    }else{
                        FunctionResult result = new FunctionResult(3, getContext().getString(R.string.permission_storage));
                        mLastFunctionCallback.onComplete(result);
                        mLastFunctionCallback = null;
                        mMaxCount = 0;
                    }
                });
    }

    /**
     * JPEG and PNG only, capture off, at most mMaxCount items; the size filter receives
     * 1*1024*1024*10 = 10485760. Picked images return under REQUEST_CODE_CHOOSE_PHOTO.
     */
    public void selectPic(){
        Matisse.from(mParentActivity)
                .choose(EnumSet.of(MimeType.JPEG, MimeType.PNG))
                .countable(true)
                .capture(false)
                .addFilter(new JPEGSizeFilter(1 * 1024 * 1024 * 10))
                .captureStrategy(new CaptureStrategy(false, "com.hkyc.shouxinteacher.ischool.provider"))
                .maxSelectable(mMaxCount)
                .imageEngine(new GlideEngine())
                .forResult(REQUEST_CODE_CHOOSE_PHOTO);
    }

    /**
     * Compresses to a new temp .mp4 at medium quality. On success the compressed file is uploaded,
     * and on failure the original is uploaded instead, so a compression error alone does not fail
     * the request; isGetUrl passes through to uploadVideo.
     */
    private void compressVideo(final String videoPath,final boolean isGetUrl){
        final String destVideoPath = LocalStorageHelper.createTempFile(".mp4").getAbsolutePath();
        VideoCompress.compressVideoMedium(videoPath,destVideoPath, new VideoCompress.CompressListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess() {
                uploadVideo(new File(destVideoPath), isGetUrl);
            }

            @Override
            public void onFail() {
                uploadVideo(new File(videoPath), isGetUrl);
            }

            @Override
            public void onProgress(float percent) {
            }
        });
    }

    /**
     * Uploads one file. On success that file is deleted (the original recording on the fallback
     * path), and the result carries either url or the raw upload JSON as attachInfo. Network
     * errors and unsuccessful uploads give code 2, and a JSON parse error gives code 3.
     */
    private void uploadVideo(final File videoFile, final boolean isUrlFormat){
        AppService.getInstance().uploadAttachAsync(videoFile, new IAsyncCallback<ApiDataResult<UploadAttachResult>>() {
            @Override
            public void onError(ErrorInfo error) {
                FunctionResult result = new FunctionResult(2, "网络错误：请稍后重试");
                mLastFunctionCallback.onComplete(result);
                mLastFunctionCallback = null;
            }

            @Override
            public void onComplete(ApiDataResult<UploadAttachResult> info) {
                if (info != null && info.data != null && info.data.success){
                    try {
                        // 上传成功删除视频文件
                        if (videoFile.exists()){
                            videoFile.delete();
                        }

                        FunctionResult result = new FunctionResult(0);
                        if (isUrlFormat){
                            result.setArg("url", info.data.url);
                        }else{
                            result.setArg("attachInfo", new JSONObject(info.data.rawInfo));
                        }
                        mLastFunctionCallback.onComplete(result);
                        mLastFunctionCallback = null;
                        return;
                    } catch (JSONException e) {
                        FunctionResult result = new FunctionResult(3, "操作失败：JSON解析失败");
                        mLastFunctionCallback.onComplete(result);
                        mLastFunctionCallback = null;
                    }
                }else{
                    FunctionResult result = new FunctionResult(2, "网络错误：上传失败");
                    mLastFunctionCallback.onComplete(result);
                    mLastFunctionCallback = null;
                }
            }
        });
    }

    /**
     * The url argument is not used. A zero server code returns the token from the server data, a
     * nonzero code gives 3 with the server message, and a network error gives 3.
     */
    @Override
    public void getSSOToken(final String url, final IAsyncComplete<FunctionResult> callback) {
        final FunctionResult result = new FunctionResult(0, null);
        AppService.getInstance().getSSOTokenAsync( new IAsyncCallback<ApiDataResult<SSOModel>>(){
            @Override
            public void onError(ErrorInfo error) {
                result.setResultCode(3);
                result.setResultMsg("账号绑定失败");
                callback.onComplete(result);
            }

            @Override
            public void onComplete(ApiDataResult<SSOModel> info) {
                if (info.resultCode!=0){
                    result.setResultCode(3);
                    result.setResultMsg(info.resultMsg);
                }else{
                    result.setArg("token", info.data.token);
                }

                callback.onComplete(result);
            }
        });
    }


    /**
     * Binds with the given key. Success shows a toast and returns 0, while a server or network
     * failure returns 3; the url argument is not used.
     */
    @Override
    public void bindTv(final String url, String key, final IAsyncComplete<FunctionResult> callback) {
        final FunctionResult result = new FunctionResult(0, null);

        AppService.getInstance().bindTvAsync(key, new IAsyncCallback<ApiResult>() {
            @Override
            public void onError(ErrorInfo error) {
                result.setResultCode(3);
                result.setResultMsg("账号绑定失败");
                callback.onComplete(result);
            }

            @Override
            public void onComplete(ApiResult info) {
                if(info.resultCode != 0) {
                    result.setResultCode(3);
                    result.setResultMsg(info.resultMsg);
                }
                else {
                    Toast.makeText(mContext, "账号绑定成功", Toast.LENGTH_SHORT).show();
                }
                callback.onComplete(result);
            }
        });

    }


    /**
     * Passes the current uid to MyChildListActivity; the chosen uid returns under
     * REQUEST_CODE_CHOOSE_CHILD.
     */
    @Override
    public void chooseChild(String cmdSeq, long uid, IAsyncComplete<FunctionResult> callback) {
        mLastFunctionCallback = callback;

        Intent intent = new Intent(mParentActivity, MyChildListActivity.class);
        intent.putExtra("extra_uid", uid);
        mParentActivity.startActivityForResult(intent, REQUEST_CODE_CHOOSE_CHILD);
    }


    /**
     * Answers at once with the group id that the current user last selected.
     */
    @Override
    public void chooseGroup(String cmdSeq, IAsyncComplete<FunctionResult> callback) {
        FunctionResult result = new FunctionResult(0, null);
        result.setArg("groupId", UserConfig.getCurrentUserInstance().getLastSelectedGroupId());
        callback.onComplete(result);
    }


    /**
     * Answers at once with the school id that the current user last selected.
     */
    @Override
    public void chooseSchool(String cmdSeq, IAsyncComplete<FunctionResult> callback) {
        FunctionResult result = new FunctionResult(0, null);
        result.setArg("schoolId", UserConfig.getCurrentUserInstance().getLastSelectedSchoolId());
        callback.onComplete(result);
    }


    /**
     *
     *发送文件完成监听接口
     */
    interface onSendFileFinishListener{
        /**
         * Receives the server data after UpLoadFilesAsyncTask's upload succeeds; failures bypass
         * it and complete mLastFunctionCallback directly.
         */
        void onFinish(JSONObject attachInfo);
    }

    /**
     *
     *发送文件到服务器的异步任务
     */
    class UpLoadFilesAsyncTask extends AsyncTask<List<ImageItem>, Void, List<File>>
    {
        /**
         * Resizes each ImageItem's photo with BitmapCompresUtil in the background, then uploads
         * all resized files in one call from onPostExecute. As an inner class it reads
         * mParentActivity and clears the enclosing view's mLastFunctionCallback.
         */
        private onSendFileFinishListener finishListener;

        public UpLoadFilesAsyncTask(onSendFileFinishListener listener){
            this.finishListener = listener;
        }

        @Override
        protected List<File> doInBackground(List<ImageItem>... params)
        {
            List<File> files = new ArrayList<File>();
            // Any resize exception, or a null resized path, aborts the whole batch with null after
            // a report to CrashReport, so one bad photo fails them all. A null input list yields
            // an empty list.
            if (params[0] != null){
                BitmapCompresUtil bitmapCompresUtil = new BitmapCompresUtil(mParentActivity);
                for (ImageItem item : params[0]){
                    String reSizeFilePath = null;
                    File file = null;
                    try {
                        reSizeFilePath = bitmapCompresUtil.reSizeBitmap2File(item.PhotoPath, mParentActivity);
                        file = reSizeFilePath != null ? new File(reSizeFilePath) : null;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        CrashReport.postCatchedException(new CrashReportException("FileNotFoundException", e));
                        return null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        CrashReport.postCatchedException(new CrashReportException("IOException", e));
                        return null;
                    } catch (LowMemoryException e) {
                        e.printStackTrace();
                        CrashReport.postCatchedException(new CrashReportException("LowMemoryException", e));
                        return null;
                    }
                    if (file != null){
                        files.add(file);
                    }else{
                        CrashReport.postCatchedException(new CrashReportException("File is null, path: " + reSizeFilePath));
                        return null;
                    }
                }
            }
            return files;
        }

        @Override
        protected void onPostExecute(final List<File> files)
        {
            super.onPostExecute(files);
            // Null from the background step means resizing failed. A toast suggests fewer images
            // and the page gets code 2.
            if (files == null){
                Toast.makeText(mParentActivity, "提示：由于设备限制，请减少图片数量，多次上传", Toast.LENGTH_SHORT).show();
                FunctionResult result = new FunctionResult(2, "图片压缩失败");
                mLastFunctionCallback.onComplete(result);
                mLastFunctionCallback = null;
                return;
            }
            // The resized files are deleted after the server answers, on error and on completion
            // alike. A nonzero resultCode gives code 2 with the server message, and success goes
            // to finishListener.
            AppService.getInstance().uploadAttachForSchoolAsync(files, "open", "project", new IAsyncCallback<ApiDataResult<JSONObject>>() {
                @Override
                public void onError(ErrorInfo error) {
                    Toast.makeText(mParentActivity,"上传附件失败", Toast.LENGTH_SHORT).show();
                    FunctionResult result = new FunctionResult(2, "图片上传失败");
                    mLastFunctionCallback.onComplete(result);
                    mLastFunctionCallback = null;
                    for (File f : files){
                        if (f.exists()){
                            f.delete();
                        }
                    }
                }

                @Override
                public void onComplete(ApiDataResult<JSONObject> info) {
                    if (info.resultCode != 0){
                        Toast.makeText(mParentActivity,"上传附件失败", Toast.LENGTH_SHORT).show();
                        FunctionResult result = new FunctionResult(2, "图片上传失败：" + info.resultMsg);
                        mLastFunctionCallback.onComplete(result);
                        mLastFunctionCallback = null;
                    }else{
                        finishListener.onFinish(info.data);
                    }
                    for (File f : files){
                        if (f.exists()){
                            f.delete();
                        }
                    }
                }
            });
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view;
     * getLocate sends MSG_WHAT_GET_LOCATION to it.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

          switch (msg.what) {
            }
        }
    };
}
