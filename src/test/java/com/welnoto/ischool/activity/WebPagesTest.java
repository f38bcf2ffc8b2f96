package com.welnoto.ischool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dtr.zxing.activity.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.NewAdModel;
import com.welnoto.ischool.model.ServiceChatMessage;
import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.model.TopicV2List;
import com.welnoto.ischool.mvp.module.home.HomeActivity;
import com.welnoto.ischool.mvp.module.mychild.list.MyChildListActivity;
import com.welnoto.ischool.mvp.module.qrcode.QRCodeActivity;
import com.welnoto.ischool.util.DeployHelper;
import com.welnoto.ischool.webview.SchoolWebView;
import com.welnoto.ischool.util.OSUtil;
import com.zhihu.matisse.ui.MatisseActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** School web pages and their bridge, scanning, the school's QR code and WeChat sharing, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebPagesTest extends InteractiveTestBase {
    /**
     * The Robolectric application, used as the context for intents, package-manager shadows and
     * started-activity queues.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so this counter starts at 0 in every test and the
     * first request gets cmdSeq 1.
     */
    private int seq;

    @Before
    public void setDomain() {
        AppConfig.getInstance().setDeployDomain("127.0.0.1");
    }

    private static String enc(String s) throws Exception {
        // Encodes a whole value as one query parameter, so "&" and "=" inside it survive. For
        // example, "payInfo=order-1" becomes "payInfo%3Dorder-1", and a space becomes "+".
        return URLEncoder.encode(s, "UTF-8");
    }

    private static String title(Activity a, int bar) {
        // Looks up the title text inside the given bar, because several bars reuse the inner
        // R.id.title_text id.
        return ((TextView) a.findViewById(bar).findViewById(R.id.title_text)).getText().toString();
    }

    /** A screen started for a result answers it. */
    private static void reply(Activity a, int resultCode, Intent data) {
        // Takes the oldest pending start-for-result, so replies must follow the order the screens
        // were started. With none pending, started is null and the next line throws.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(started.intent, resultCode, data);
    }

    private WebViewActivity page(String title, ServiceChatMessage.Message share) {
        // Every page built here opens ad1 on the local server. The title and share_data extras are
        // added only when given, so null exercises the screen's own defaults.
        Intent i = new Intent(app, WebViewActivity.class).putExtra("url", base + "/deploy/html/ad1");
        if (title != null) i.putExtra("title", title);
        if (share != null) i.putExtra("share_data", share);
        // setup() runs create, start and resume, so the WebView has its clients and its loaded URL
        // before the test inspects it.
        return Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
    }

    /** The page loads a scheme url, as its script does; returns the callback that its answer calls. */
    private String send(WebViewActivity a, String uri) {
        SchoolWebView w = a.findViewById(R.id.webview);
        String cmdSeq = String.valueOf(++seq);
        // Adds "?" or "&" depending on whether the URI already has a query. For example, with seq
        // 3, ".../close" becomes ".../close?cmdSeq=3" and "...?isVisible=0" becomes
        // "...?isVisible=0&cmdSeq=3".
        w.getWebViewClient().shouldOverrideUrlLoading(w, uri + (uri.contains("?") ? "&" : "?") + "cmdSeq=" + cmdSeq);
        // The trailing comma keeps sequence 1 from matching the callback of sequence 10 or 11.
        return "javascript:onShouxinerSchemeCallback(" + cmdSeq + ",";
    }

    /** The result that the page's callback gets. */
    private JSONObject answer(WebViewActivity a, String callback) throws Exception {
        SchoolWebView w = a.findViewById(R.id.webview);
        // Waits until the last evaluated javascript begins with this request's callback.
        // String.valueOf turns a null (no script yet) into "null", so the check cannot throw.
        until(() -> String.valueOf(shadowOf(w).getLastEvaluatedJavascript()).startsWith(callback));
        String js = shadowOf(w).getLastEvaluatedJavascript();
        // Cuts the prefix and the closing ")". For example,
        // "javascript:onShouxinerSchemeCallback(2,{"resultCode":0})" yields {"resultCode":0}. This
        // assumes the JSON is the last argument.
        return new JSONObject(js.substring(callback.length(), js.length() - 1));
    }

    private JSONObject call(WebViewActivity a, String uri) throws Exception {
        // Suits commands that answer by themselves. Commands that start a screen use send, then
        // reply, then answer.
        return answer(a, send(a, uri));
    }

    private static byte[] download(String url) throws Exception {
        // Makes a real HTTP request, so it checks what the local server actually serves rather
        // than what the WebView shadow recorded.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private File qrImage(String text) throws Exception {
        // Makes a 300x300 QR matrix of the text. Each set module becomes a black pixel and each
        // unset one a white pixel, in x,y order.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bmp = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) bmp.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        File f = File.createTempFile("code", ".png", app.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless and ignores the quality of 100, so the capture screen decodes
            // exactly the modules drawn.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** WeChat on the phone (its package with its signature), for the SDK to send to. */
    private void installWeChat() throws Exception {
        // Reads the SDK's private WX_APP_SIGNATURE constant by reflection, so the installed
        // package carries the signature value the SDK holds.
        Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sig.setAccessible(true);
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[]{new Signature((String) sig.get(null))};
        // where its pay screen is
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = "com.tencent.mm";
        wx.applicationInfo.metaData = new Bundle();
        // The SDK starts this class name for a payment, and weChatPayOutcomesReturnToThePage
        // asserts it.
        wx.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        // From here on, the shadowed package manager reports com.tencent.mm as installed, with
        // that signature and metadata.
        shadowOf(app.getPackageManager()).installPackage(wx);
    }

    /** WeChat answers the app's screen <package>.wxapi.<entry> (as the SDK on its side sends it), which the manifest maps to ours; it handles the answer and closes. */
    private void weChatAnswers(BaseResp resp, String entry) throws Exception {
        // Builds the message WeChat's side sends: it targets our package and the named entry
        // class, carries the token and content, and holds the response serialized into the bundle.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = "com.welnoto.ischool.wxapi." + entry;
        args.token = "com.tencent.mm.openapi.token";
        args.content = "weixin://sendresp?appid=wx";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // The wrapper reports com.tencent.mm as its package, so the send appears to come from
        // WeChat.
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        // The intent the SDK started is taken from the application's queue, and the token is set
        // on it as the wx_token_key extra.
        Intent fromWeChat = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", args.token);
        // The manifest entry for the wxapi class is an alias, so its targetActivity names the
        // screen that is actually started, with the same extras.
        ActivityInfo alias = app.getPackageManager().getActivityInfo(fromWeChat.getComponent(), 0);
        Activity screen = start(new Intent(fromWeChat).setClassName(app, alias.targetActivity));
        // Idling the main looper lets the screen handle the response and post the page callback
        // before the finishing check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bannerPageOpensWithTitleCookiesAndHeaders() throws Exception {
        // Asks the server for the banner ads of "app_object_banner" and takes the first; its title
        // and url are what the screen receives.
        NewAdModel ad = this.<ApiDataResult<java.util.List<NewAdModel>>>fetch(
                cb -> AppService.getInstance().getNewAdAsync("app_object_banner", 0, cb)).data.get(0);
        // as the home's banner opens it
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)
                .putExtra("title", ad.title).putExtra("url", ad.url)).setup().get();
        SchoolWebView w = a.findViewById(R.id.webview);
        // The ad's url resolves to the ad1 page on the local server.
        assertEquals(base + "/deploy/html/ad1", shadowOf(w).getLastLoadedUrl());
        // The load carries the deploy channel, as a decimal string, in the Channel-Type header.
        assertEquals(String.valueOf(DeployHelper.getChannel()), shadowOf(w).getLastAdditionalHttpHeaders().get("Channel-Type"));
        // The login token is set as an SSO_TOKEN cookie on the domain chosen in setDomain.
        assertTrue(CookieManager.getInstance().getCookie("127.0.0.1").contains("SSO_TOKEN="));
        // Fetches the real HTML, so the bar's title can be checked against the page's own <title>.
        assertTrue(new String(download(ad.url), StandardCharsets.UTF_8).contains("<title>开学季</title>"));
        assertEquals("开学季", title(a, R.id.web_title));

        // With no title extra, the bar starts at "详情" and is replaced by the title the page
        // reports through onReceivedTitle.
        WebViewActivity b = page(null, null);
        assertEquals("详情", title(b, R.id.web_title));
        SchoolWebView bw = b.findViewById(R.id.webview);
        shadowOf(bw).getWebChromeClient().onReceivedTitle(bw, "校园新闻");
        assertEquals("校园新闻", title(b, R.id.web_title));
        // The bar's left button closes the screen.
        b.findViewById(R.id.web_title).findViewById(R.id.title_left).performClick();
        assertTrue(b.isFinishing());
    }

    @Test
    public void bridgeAnswersThePage() throws Exception {
        // the home keeps the profile after login
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Waits until the home screen has stored the profile JSON, then tears it down so only the
        // web screen runs.
        until(() -> UserConfig.getCurrentUserInstance().getUserProfile().startsWith("{"));
        home.pause().stop().destroy();
        // Fixes school 501 and group 1001, so getCurrentSchoolId and getCurrentGroupId have known
        // answers.
        UserConfig.getCurrentUserInstance().setLastSelectedSchoolId(501);
        UserConfig.getCurrentUserInstance().setLastSelectedGroupId(1001);
        WebViewActivity a = page("校园", null);
        ShadowApplication shadowApp = shadowOf(app);

        // The check is on the serialized JSON text, so it depends on the exact key order and
        // spacing of {"cmdName":...,"cmdVer":1}.
        assertTrue(call(a, "ischool://function/getCommands").getJSONArray("list").toString().contains("{\"cmdName\":\"scanGraphicCode\",\"cmdVer\":1}"));
        assertTrue(call(a, "ischool://function/getPages").getJSONArray("list").toString().contains("\"pageName\":\"QRCodeActivity\""));
        JSONObject self = call(a, "ischool://function/getSelfInfo");
        assertEquals("王老师", self.getString("userName"));
        assertEquals(10001, self.getLong("uid"));
        assertEquals(OSUtil.getDeviceId(), call(a, "ischool://function/getDeviceId").getString("deviceId"));
        assertEquals(501, call(a, "ischool://function/getCurrentSchoolId").getLong("schoolId"));
        assertEquals(1001, call(a, "ischool://function/getCurrentGroupId").getLong("groupId"));
        // isVisible=0 answers 0 and sets the title bar to GONE.
        assertEquals(0, call(a, "ischool://function/setTitleBarVisible?isVisible=0").getInt("resultCode"));
        assertEquals(View.GONE, a.findViewById(R.id.web_title).getVisibility());
        assertTrue(call(a, "ischool://function/cmh-getSSOToken").getString("token").length() > 0);
        assertEquals(0, call(a, "ischool://function/bindTV?token=tv-42").getInt("resultCode"));
        assertEquals("账号绑定成功", ShadowToast.getTextOfLatestToast());
        // The live address is passed encoded as uri, and the answer 0 comes with the video surface
        // shown.
        assertEquals(0, call(a, "ischool://function/playMicrCourseVideo?uri=" + enc(base + "/deploy/live")).getInt("resultCode"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.surface_view).getVisibility());
        // Without mounted storage, the package cannot be saved, so the state is set before
        // installApp.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);   // the phone's storage, where the package is saved
        // A URL under base answers 0 and shows a confirm dialog; its positive button starts the
        // download.
        assertEquals(0, call(a, "ischool://function/installApp?url=" + enc(base + "/deploy/html/agreement")).getInt("resultCode"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        // The download is asynchronous, so this polls for the install intent. The one-element
        // array lets the lambda hand the intent out.
        until(() -> (install[0] = shadowApp.getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("content", install[0].getData().getScheme());   // a file: Uri can't leave the app
        // The same command with a URL outside the local server answers 1.
        assertEquals(1, call(a, "ischool://function/installApp?url=" + enc("http://other.example/app.apk")).getInt("resultCode"));

        // playVOB hands the file to an external viewer with ACTION_VIEW.
        assertEquals(0, call(a, "ischool://function/playVOB?url=" + enc(base + "/files/v1")).getInt("resultCode"));
        assertEquals(Intent.ACTION_VIEW, shadowApp.getNextStartedActivity().getAction());
        assertEquals(0, call(a, "ischool://function/open?uri=" + enc(base + "/deploy/html/ad1")).getInt("resultCode"));
        assertEquals(base + "/deploy/html/ad1", shadowApp.getNextStartedActivity().getStringExtra("url"));
        send(a, "ischool://function/open?uri=" + enc("ischool://page/QRCodeActivity"));
        assertEquals(QRCodeActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
        // close finishes the web screen itself.
        send(a, "ischool://function/close");
        assertTrue(a.isFinishing());
    }

    @Test
    public void bridgeStartsScreensAndHandsBackTheirResults() throws Exception {
        // Granted up front, so each command goes straight to its screen.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebViewActivity a = page("校园", null);

        // The callback is evaluated only after reply hands back the started screen's result, so
        // send comes now and answer comes later.
        String cb = send(a, "ischool://function/scanGraphicCode");
        Bundle scanned = new Bundle();
        scanned.putString("result", "S001");
        // peek leaves the start queued, for reply to consume.
        assertEquals(CaptureActivity.class.getName(), shadowOf(a).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        reply(a, Activity.RESULT_OK, new Intent().putExtras(scanned));
        assertEquals("S001", answer(a, cb).getString("content"));

        cb = send(a, "ischool://function/chooseChild?uid=30001");
        assertEquals(MyChildListActivity.class.getName(), shadowOf(a).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        // The chosen child's uid (30003), not the requested 30001, is what the page gets back.
        reply(a, Activity.RESULT_OK, new Intent().putExtra("extra_uid", 30003L));
        assertEquals(30003, answer(a, cb).getLong("uid"));

        // the page's post: its text filled in, no pictures, stored with its activity, its id handed back
        Group g = new Group();
        g.gid = 1001;
        // Selecting group 1001 fixes where the post goes.
        RuntimeConfig.getInstance().setLastSelectedGroup(g);
        cb = send(a, "ischool://function/publishTopic?activityId=7&title=" + enc("春游") + "&content=" + enc("照片") + "&topicType=4");
        // Runs the post screen for real, from the intent the bridge started for a result.
        SendCircleActivity post = start(shadowOf(a).peekNextStartedActivityForResult().intent);
        assertEquals("照片", ((EditText) post.findViewById(R.id.send_topic_edit)).getText().toString());
        assertEquals(View.GONE, post.findViewById(R.id.send_topic_pics).getVisibility());
        // The right title button submits. The screen finishes once the server has stored the
        // topic, and its result is then forwarded to the web screen.
        post.findViewById(R.id.titleBar).findViewById(R.id.title_right).performClick();
        until(post::isFinishing);
        reply(a, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
        // The last stored topic is the newest. Its topicTileId equals activityId 7, and its id is
        // what the page receives as topicId.
        JSONObject stored = new JSONArray(server.stored("topics")).getJSONObject(new JSONArray(server.stored("topics")).length() - 1);
        assertEquals(7, stored.getLong("topicTileId"));
        assertEquals(stored.getLong("id"), answer(a, cb).getLong("topicId"));

        // a picked photo is uploaded and its address handed to the page
        cb = send(a, "ischool://function/selectPic?maxCount=1");
        assertEquals(MatisseActivity.class.getName(), shadowOf(a).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        // Any real image file serves as a photo here; qrImage just makes one.
        File photo = qrImage("photo");
        ArrayList<Uri> picked = new ArrayList<>();
        picked.add(Uri.fromFile(photo));
        reply(a, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION, picked));
        // The answer nests a list inside a list: {"list":{"list":[{"url":...}]}}.
        String url = answer(a, cb).getJSONObject("list").getJSONArray("list").getJSONObject(0).getString("url");
        // The uploaded picture is served under base/files/ and downloads with content.
        assertTrue(url, url.startsWith(base + "/files/") && download(url).length > 0);
    }

    @Test
    public void unknownCommandOrUriAnswersAnError() throws Exception {
        WebViewActivity a = page("校园", null);
        JSONObject r = call(a, "ischool://function/noSuchCommand");
        // An unknown command answers 3, with a message that names the command.
        assertEquals(3, r.getInt("resultCode"));
        assertEquals("不支持的commandName: noSuchCommand", r.getString("resultMsg"));
        // open with an ftp URI answers 1 and starts nothing.
        assertEquals(1, call(a, "ischool://function/open?uri=" + enc("ftp://127.0.0.1/a")).getInt("resultCode"));
    }

    @Test
    public void payAnswersUnpaid() throws Exception {
        WebViewActivity a = page("缴费", null);
        // channelId 1 with an order string answers 102.
        JSONObject r = call(a, "ischool://function/submitPayOrder?channelId=1&channelParams=" + enc("payInfo=order-1"));
        assertEquals(102, r.getInt("resultCode"));
    }

    @Test
    public void weChatPayOutcomesReturnToThePage() throws Exception {
        installWeChat();
        WebViewActivity a = page("缴费", null);
        // The whole order query is encoded as one channelParams value.
        String order = enc("appid=wx1&partnerid=p1&prepayid=pre1&package=WXPay&noncestr=n1&timestamp=1700000000&sign=s1");
        // Each row maps a WeChat error code to the resultCode the page should get: ERR_OK gives 0,
        // ERR_USER_CANCEL gives 101, and ERR_COMM gives 2.
        int[][] outcomes = {{BaseResp.ErrCode.ERR_OK, 0}, {BaseResp.ErrCode.ERR_USER_CANCEL, 101}, {BaseResp.ErrCode.ERR_COMM, 2}};
        // One web screen serves all three payments; each gets its own cmdSeq, so answers from
        // earlier rounds cannot match.
        for (int[] o : outcomes) {
            String cb = send(a, "ischool://function/submitPayOrder?channelId=2&channelParams=" + order);
            // The pay request goes to the PayEntry class named in installWeChat's metadata.
            assertEquals("com.tencent.mm.PayEntry", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            PayResp resp = new PayResp();
            resp.errCode = o[0];
            weChatAnswers(resp, "WXPayEntryActivity");
            assertEquals(o[1], answer(a, cb).getInt("resultCode"));
        }
    }

    @Test
    public void shareReachesWeChatAndTheOutcomeReturnsToThePage() throws Exception {
        installWeChat();
        ServiceChatMessage.Message msg = new ServiceChatMessage.Message();
        msg.url = base + "/deploy/html/ad1";
        msg.title = "开学季";
        msg.summary = "新学期";
        msg.canForward = true;
        WebViewActivity a = page("开学季", msg);
        // The right title button opens the share choices. Item 1 starts WeChat, and item 0 starts
        // the class-circle share used in the next test.
        a.findViewById(R.id.web_title).findViewById(R.id.title_right).performClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.select_list);
        choices.performItemClick(null, 1, 1);
        assertEquals("com.tencent.mm", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        // This is the page's own share command, sent with a callback to await WeChat's reply.
        String cb = send(a, "ischool://function/shareToMM?toType=1&shareType=1&url=" + enc(msg.url) + "&title=T&desc=D");
        assertEquals("com.tencent.mm", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        // A new Resp keeps errCode 0, which is ERR_OK, so the outcome is a success toast and
        // answer 0.
        weChatAnswers(new SendMessageToWX.Resp(), "WXEntryActivity");
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, answer(a, cb).getInt("resultCode"));
    }

    @Test
    public void sharingToTheClassCircleStoresAForwardCard() throws Exception {
        ServiceChatMessage.Message msg = new ServiceChatMessage.Message();
        msg.url = base + "/deploy/html/ad1";
        msg.title = "开学季";
        msg.summary = "新学期";
        msg.canForward = true;
        WebViewActivity a = page("开学季", msg);
        a.findViewById(R.id.web_title).findViewById(R.id.title_right).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.select_list)).performItemClick(null, 0, 0);
        // Builds the share screen from the intent the web screen started.
        ShareActivity s = Robolectric.buildActivity(ShareActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ListView classes = s.findViewById(R.id.share_groups);
        // The class list comes from the server, so the test waits for its adapter before checking
        // an item.
        until(() -> classes.getAdapter() != null);
        ((EditText) s.findViewById(R.id.share_comment)).setText("大家看看");
        // Checks the first class and posts with the right title button.
        classes.setItemChecked(0, true);
        s.findViewById(R.id.share_title).findViewById(R.id.title_right).performClick();
        until(s::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        // Fetches group 1001, type 4, first page of 20. Index 0 is taken as the post just shared.
        TopicV2 posted = this.<ApiDataResult<TopicV2List>>fetch(cb -> AppService.getInstance().getTopicListAsync(1001, 4, 0, 20, 0, 0, 0, 0, cb)).data.topics.get(0);
        assertEquals("大家看看", posted.content);
        // The post's first forward attachment points at the shared page.
        assertEquals(msg.url, posted.getAttach().forwards.get(0).uri);
    }
    @Test
    public void scanOpensAnAppPageAnOwnPageOrTheServersPage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Each row is the code text, the screen it should open, and that screen's url extra. An
        // app page opens its screen with no url. A URL under base opens directly. A foreign URL
        // goes to the server's onQRScaned page, with the code encoded as qrstr.
        String[][] routes = {
                {"ischool://page/QRCodeActivity", QRCodeActivity.class.getName(), null},
                {base + "/deploy/html/ad1", "com.welnoto.ischool.activity.WebViewActivity", base + "/deploy/html/ad1"},
                {"http://other.example/join?class=3&code=A7", "com.welnoto.ischool.activity.WebViewActivity",
                        base + "/webview/onQRScaned?qrstr=http%3A%2F%2Fother.example%2Fjoin%3Fclass%3D3%26code%3DA7"}};
        for (String[] route : routes) {
            // A new scanner for each route, because each scanner finishes after one scan.
            ScanQRCodeActivity scan = Robolectric.buildActivity(ScanQRCodeActivity.class).setup().get();
            Intent capture = shadowOf(scan).getNextStartedActivityForResult().intent;
            // the capture screen reads the code from an image
            CaptureActivity c = Robolectric.buildActivity(CaptureActivity.class,
                    new Intent(capture).setData(Uri.fromFile(qrImage(route[0])))).setup().get();
            // Hands the capture screen's result back to the scanner, which then opens the route.
            shadowOf(scan).receiveResult(capture, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
            Intent opened = shadowOf(scan).getNextStartedActivity();
            assertEquals(route[1], opened.getComponent().getClassName());
            assertEquals(route[2], opened.getStringExtra("url"));
            assertTrue(scan.isFinishing());
        }
        // The server's onQRScaned page escapes qrstr, so "<b>" comes back as "&lt;b&gt;".
        assertTrue(new String(download(base + "/webview/onQRScaned?qrstr=" + enc("<b>")), StandardCharsets.UTF_8).contains("&lt;b&gt;"));
    }

    @Test
    public void qrCodeShowsTheChosenSchoolsCodeAndRenewsIt() throws Exception {
        login("teacher2", "teacher234");
        TestScheduler clock = new TestScheduler();
        // The computation scheduler becomes a TestScheduler, so the refresh timer moves only when
        // the test advances it. The reset in finally restores the real schedulers for later tests.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        try {
            QRCodeActivity a = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
            ImageView qr = a.findViewById(R.id.qrIv);
            until(() -> qr.getDrawable() != null);
            assertEquals(View.VISIBLE, a.findViewById(R.id.qrcodeLayout).getVisibility());
            Bitmap first = ((BitmapDrawable) qr.getDrawable()).getBitmap();
            assertTrue(first.getWidth() > 0);
            // fetched again when it expires (15 s)
            clock.advanceTimeBy(15, TimeUnit.SECONDS);
            // Compares by identity: a refetch sets a new Bitmap object.
            until(() -> ((BitmapDrawable) qr.getDrawable()).getBitmap() != first);

            // the school picker switches to the other school's code
            View picker = a.findViewById(R.id.schoolSb);
            picker.performClick();
            ListView schools = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.list);
            Bitmap before = ((BitmapDrawable) qr.getDrawable()).getBitmap();
            // Clicks position 1, the second school, passing a view built by the adapter as the
            // clicked view.
            schools.performItemClick(schools.getAdapter().getView(1, null, schools), 1, 1);
            until(() -> ((BitmapDrawable) qr.getDrawable()).getBitmap() != before);
            // The picker's first child shows the chosen school's name.
            assertEquals("星光中学", ((TextView) ((android.view.ViewGroup) picker).getChildAt(0)).getText().toString());
        } finally {
            RxJavaPlugins.reset();
        }
    }

}
