package com.welnoto.ischool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.IntentFilter;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dtr.zxing.activity.CaptureActivity;
import com.solsano.teacher.WXEntryActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.model.NewAdModel;
import com.welnoto.ischool.model.ServiceChatMessage;
import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.model.TopicV2List;
import com.welnoto.ischool.model.UserProfile;
import com.welnoto.ischool.mvp.module.qrcode.QRCodeActivity;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.DeployHelper;
import com.welnoto.ischool.util.WXShareUtil;
import com.welnoto.ischool.util.OSUtil;
import com.zhihu.matisse.ui.MatisseActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import server.BackendServer;

/** School web pages and their bridge, scanning, the school's QR code and WeChat sharing, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebPagesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private String api;
    private int seq;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        api = "http://127.0.0.1:" + server.getPort();
        AppConfig.getInstance().setDeployApi(api);
        AppConfig.getInstance().setDeployDomain("127.0.0.1");
        login("teacher", "teacher123");
    }

    @After
    public void tearDown() {
        AppService.getInstance().setCurrentUser(null);
        UserConfig.resetInstance();
        server.stop();
    }

    private void login(String name, String password) throws Exception {
        ApiResult r = fetch(cb -> AppService.getInstance().loginAsync(name, password, false, cb));
        assertEquals(0, r.resultCode);
    }

    /** Runs the main looper until the condition holds (the app calls back there). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static <T> T fetch(Consumer<IAsyncCallback<T>> call) throws Exception {
        Object[] out = new Object[1];
        call.accept(new IAsyncCallback<T>() {
            @Override
            public void onComplete(T result) {
                out[0] = result;
            }

            @Override
            public void onError(ErrorInfo error) {
                out[0] = new AssertionError(error.error);
            }
        });
        waitFor(() -> out[0] != null);
        if (out[0] instanceof AssertionError) throw (AssertionError) out[0];
        @SuppressWarnings("unchecked") T t = (T) out[0];
        return t;
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }


    private static String title(Activity a, int bar) {
        return ((TextView) a.findViewById(bar).findViewById(R.id.title_text)).getText().toString();
    }




    /** A screen started for a result answers it. */
    private static void reply(Activity a, int resultCode, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(started.intent, resultCode, data);
    }

    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private File qrImage(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bmp = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) bmp.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        File f = File.createTempFile("code", ".png", app.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** WeChat on the phone (its package with its signature), for the SDK to send to. */
    private void installWeChat() throws Exception {
        Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sig.setAccessible(true);
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[]{new Signature((String) sig.get(null))};
        shadowOf(app.getPackageManager()).installPackage(wx);
    }

    /** WeChat answers the app's entry screen (as the SDK on its side sends it), which shows and broadcasts it. */
    private void weChatAnswers(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.token = "com.tencent.mm.openapi.token";
        args.content = "weixin://sendresp?appid=wx";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        Intent fromWeChat = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", args.token);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(entry.isFinishing());
    }

    @Test
    public void scanOpensAnAppPageAnOwnPageOrTheServersPage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        String[][] routes = {
                {"ischool://page/QRCodeActivity", QRCodeActivity.class.getName(), null},
                {api + "/deploy/html/ad1", "com.welnoto.ischool.activity.WebViewActivity", api + "/deploy/html/ad1"},
                {"http://other.example/a", "com.welnoto.ischool.activity.WebViewActivity", api + "/webview/onQRScaned?qrstr=http://other.example/a"}};
        for (String[] route : routes) {
            ScanQRCodeActivity scan = Robolectric.buildActivity(ScanQRCodeActivity.class).setup().get();
            Intent capture = shadowOf(scan).getNextStartedActivityForResult().intent;
            // the capture screen reads the code from an image
            CaptureActivity c = Robolectric.buildActivity(CaptureActivity.class,
                    new Intent(capture).setData(Uri.fromFile(qrImage(route[0])))).setup().get();
            shadowOf(scan).receiveResult(capture, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
            Intent opened = shadowOf(scan).getNextStartedActivity();
            assertEquals(route[1], opened.getComponent().getClassName());
            assertEquals(route[2], opened.getStringExtra("url"));
            assertTrue(scan.isFinishing());
        }
        assertTrue(new String(download(api + "/webview/onQRScaned?qrstr=" + enc("<b>")), StandardCharsets.UTF_8).contains("&lt;b&gt;"));
    }

    @Test
    public void qrCodeShowsTheChosenSchoolsCodeAndRenewsIt() throws Exception {
        AppService.getInstance().setCurrentUser(null);
        UserConfig.resetInstance();
        login("teacher2", "teacher234");
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        try {
            QRCodeActivity a = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
            ImageView qr = a.findViewById(R.id.qrIv);
            waitFor(() -> qr.getDrawable() != null);
            assertEquals(View.VISIBLE, a.findViewById(R.id.qrcodeLayout).getVisibility());
            Bitmap first = ((BitmapDrawable) qr.getDrawable()).getBitmap();
            assertTrue(first.getWidth() > 0);
            // fetched again when it expires (15 s)
            clock.advanceTimeBy(15, TimeUnit.SECONDS);
            waitFor(() -> ((BitmapDrawable) qr.getDrawable()).getBitmap() != first);

            // the school picker switches to the other school's code
            View picker = a.findViewById(R.id.schoolSb);
            picker.performClick();
            ListView schools = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.list);
            Bitmap before = ((BitmapDrawable) qr.getDrawable()).getBitmap();
            schools.performItemClick(schools.getAdapter().getView(1, null, schools), 1, 1);
            waitFor(() -> ((BitmapDrawable) qr.getDrawable()).getBitmap() != before);
            assertEquals("星光中学", ((TextView) ((android.view.ViewGroup) picker).getChildAt(0)).getText().toString());
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void shareReachesWeChatAndItsAnswerIsShownAndBroadcast() throws Exception {
        installWeChat();
        int[] outcome = {-9};
        BroadcastUtil.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                outcome[0] = i.getIntExtra("errCode", -1);
            }
        }, new IntentFilter("com.welnoto.ischool.webview.ShouxinerWebView.wxshare_result"));
        WXShareUtil.getInstance(app).wechatShare(app, 1, api + "/deploy/html/ad1", "开学季", "新学期", "", 1, null, r -> outcome[0] = -2);
        assertEquals("com.tencent.mm", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        weChatAnswers(0);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, outcome[0]);
    }

    @Test
    public void sharingToTheClassCircleStoresAForwardCard() throws Exception {
        ServiceChatMessage.Message msg = new ServiceChatMessage.Message();
        msg.url = api + "/deploy/html/ad1";
        msg.title = "开学季";
        msg.summary = "新学期";
        ShareActivity s = Robolectric.buildActivity(ShareActivity.class, new Intent(app, ShareActivity.class).putExtra("share_data", msg)).setup().get();
        ListView classes = s.findViewById(R.id.share_groups);
        waitFor(() -> classes.getAdapter() != null);
        ((EditText) s.findViewById(R.id.share_comment)).setText("大家看看");
        classes.setItemChecked(0, true);
        s.findViewById(R.id.share_title).findViewById(R.id.title_right).performClick();
        waitFor(s::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        TopicV2 posted = this.<ApiDataResult<TopicV2List>>fetch(cb -> AppService.getInstance().getTopicListAsync(1001, 4, 0, 20, 0, 0, 0, 0, cb)).data.topics.get(0);
        assertEquals("大家看看", posted.content);
        assertEquals(msg.url, posted.getAttach().forwards.get(0).uri);
    }
}
