/*
 * Opens HomeActivity for the logged-in teacher and checks what its screens show and start. The
 * checks cover class title, menus, unread dots, class switching, menu pages, banner, drawer,
 * avatar upload, privacy dialog, push token upload and push notification taps. home() turns off
 * the privacy display, builds the activity and waits for the notice menu label; closeHome tears
 * the controller down and resets RxJava's scheduler hooks. withText and row find views by their
 * shown text, laying out RecyclerViews first so their rows exist. started idles the main looper
 * before taking the next activity the application started.
 */
package com.welnoto.ischool.mvp.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ChatPermissionActivity;
import com.welnoto.ischool.activity.InteractiveTestBase;
import com.welnoto.ischool.activity.PushNotifyActivity;
import com.welnoto.ischool.activity.RecentMessageActivity;
import com.welnoto.ischool.activity.ServiceListActivity;
import com.welnoto.ischool.activity.SettingActivity;
import com.welnoto.ischool.activity.UserInfoActivity;
import com.welnoto.ischool.activity.WebViewActivity;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.SXPacketListener;
import com.welnoto.ischool.im.model.PublishMessage;
import com.welnoto.ischool.model.NewMenuModel;
import com.welnoto.ischool.mvp.module.circle.NewCircleBaseActivity;
import com.welnoto.ischool.mvp.module.membermanage.MemberManageActivity;
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.scheme.SchemeParserManager;
import com.welnoto.ischool.view.PrivacyDialog;
import com.youth.banner.Banner;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.shadows.ShadowBuild;
import com.welnoto.ischool.receiver.HonorPushService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** The home screen after the seed teacher's login: class menus, banner, drawer, privacy, pages and push. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class HomeTest extends InteractiveTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so closeHome can pause, stop and destroy the activity home() built; it stays null in
     * tests that never call home().
     */
    private ActivityController<HomeActivity> home;

    @After
    public void closeHome() {
        if (home != null) home.pause().stop().destroy();
        // Undoes setComputationSchedulerHandler from the push token tests, so later tests get the
        // normal scheduler.
        RxJavaPlugins.reset();
    }

    /** The home screen, once its class and menus are loaded. */
    private HomeActivity home() throws Exception {
        // Set before the activity is built, so its startup reads the new value.
        AppConfig.getInstance().setPrivacyDisplay(false);
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity h = home.get();
        // The notice menu label shows once the class menus have loaded.
        until(() -> withText(h.getWindow().getDecorView(), "通知") != null);
        return h;
    }

    /** The shown TextView with this text under root (its lists laid out first), or null. */
    private static TextView withText(View root, String text) {
        // Hidden subtrees are skipped, so every view on the path to a match is VISIBLE.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof RecyclerView) {
            // A RecyclerView creates its rows only on layout, so each one is measured 1080 wide
            // and at most 8000 high, then laid out before its children are searched.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, 1080, root.getMeasuredHeight());
        }
        // contentEquals compares against any CharSequence, so styled text matches too.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            // The first match in depth-first order wins.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The list row (a grid cell, a strip entry) that shows this text. */
    private static View row(Activity a, String text) {
        // Climbs from the matched text to the child whose parent is a RecyclerView, which is the
        // clickable row; the text must sit inside a RecyclerView.
        View v = withText(a.getWindow().getDecorView(), text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    private Intent started() {
        // Idles first, so a click that posts its start has run before the read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void menusOfTheClassShowWithRedDotOnUnread() throws Exception {
        HomeActivity h = home();
        // The title shows the selected class, and the school row's red dot is hidden before any
        // message arrives.
        assertEquals("一年级一班", ((TextView) h.findViewById(R.id.tv_title)).getText().toString());
        assertNotNull(withText(h.getWindow().getDecorView(), "班级应用"));
        assertEquals(View.GONE, row(h, "学校").findViewById(R.id.menu_red).getVisibility());
        PublishMessage m = new PublishMessage();   // a message of the school's account, stored as the push connection stores it
        m.from = "1";
        m.pmsgid = "1";
        // Storing the message and then updating the recent contacts as unread must make the red
        // dot show on the school row.
        UserDbService.getCurrentUserInstance().insertPublishMessage(m);
        SXPacketListener.updateRecentContact(m, true);
        until(() -> row(h, "学校").findViewById(R.id.menu_red).getVisibility() == View.VISIBLE);
        row(h, "阳光小学").performClick();   // the recent-chat strip
        Intent service = started();
        assertEquals(ServiceListActivity.class.getName(), service.getComponent().getClassName());
        // The service list must load its news entry.
        ServiceListActivity list = Robolectric.buildActivity(ServiceListActivity.class, service).setup().get();
        until(() -> withText(list.getWindow().getDecorView(), "校园新闻") != null);
    }

    @Test
    public void theClassSwitcherSelectsAnotherClass() throws Exception {
        HomeActivity h = home();
        h.findViewById(R.id.layout_title).performClick();
        // The second entry in the class dialog is class 1002; choosing it must update the title,
        // the runtime config and the user config.
        ListView classes = ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog_list);
        shadowOf(classes).performItemClick(1);
        until(() -> "一年级二班".contentEquals(((TextView) h.findViewById(R.id.tv_title)).getText()));
        assertEquals(1002, RuntimeConfig.getInstance().getLastSelectedGroup().gid);
        assertEquals(1002, UserConfig.getCurrentUserInstance().getLastSelectedGroupId());
    }

    @Test
    public void aMenuItemOpensItsPageAndAnUnknownPageIsRefused() throws Exception {
        HomeActivity h = home();
        row(h, "通知").performClick();
        Intent page = started();
        assertEquals(NewCircleBaseActivity.class.getName(), page.getComponent().getClassName());
        // The notice menu passes type 1 in its command argument.
        assertEquals(1, (int) ((CommandArgument) page.getSerializableExtra("command_argument")).getArg("type", 0));
        // An unknown page name starts nothing, shows a toast naming the page, and leaves home
        // open.
        SchemeParserManager.showScheme(h, "ischool://page/NoSuchPage?id=1");
        assertNull(started());
        assertEquals("不支持的页面: NoSuchPage", ShadowToast.getTextOfLatestToast());
        assertFalse(h.isFinishing());
    }

    @Test
    public void everyMenuItemOfTheServerOpensAWorkingPage() throws Exception {
        home();
        List<NewMenuModel> menus = new ArrayList<>();
        // Fetches the menu list of class 1001 straight from the service.
        AppService.getInstance().getMyAppObjectAsync(1001, 1, new AsyncCallbackWrapper<ApiDataResult<List<NewMenuModel>>>() {
            @Override
            public void onComplete(ApiDataResult<List<NewMenuModel>> r) {
                menus.addAll(r.data);
            }
        });
        until(() -> !menus.isEmpty());
        for (NewMenuModel m : menus) {
            for (NewMenuModel.NewMenuItem item : m.list) {
                // Each item's go() must start an activity, and the item's uri is the failure
                // message.
                item.go();
                Intent page = started();
                assertNotNull(item.uri, page);
                // The started class is loaded by name and run through setup, to check that it
                // opens.
                ActivityController<?> c = Robolectric.buildActivity(Class.forName(page.getComponent().getClassName()).asSubclass(Activity.class), page).setup();
                // Twenty rounds of a short real sleep plus 50 ms of main looper time let a page's
                // background work post back and run before it is destroyed.
                for (int i = 0; i < 20; i++) {
                    Thread.sleep(5);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                }
                // Each page is destroyed before the next opens, so they do not pile up.
                c.pause().stop().destroy();
            }
        }
    }

    @Test
    public void theBannerOpensItsWebPage() throws Exception {
        HomeActivity h = home();
        Banner b = h.findViewById(R.id.banner);
        until(() -> b.getVisibility() == View.VISIBLE);
        ((ViewGroup) b.getChildAt(0)).getChildAt(0).performClick();
        // The banner entry opens WebViewActivity with its title and a page URL under the server
        // base.
        Intent web = started();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("开学季", web.getStringExtra("title"));
        assertEquals(base + "/deploy/html/ad1", web.getStringExtra("url"));
    }

    @Test
    public void drawerOpensProfileMembersAndSettings() throws Exception {
        HomeActivity h = home();
        h.findViewById(R.id.nav_menu_personal_info).performClick();
        assertEquals(UserInfoActivity.class.getName(), started().getComponent().getClassName());
        h.findViewById(R.id.nav_menu_member_manage).performClick();
        Intent members = started();
        assertEquals(MemberManageActivity.class.getName(), members.getComponent().getClassName());
        MemberManageActivity mm = Robolectric.buildActivity(MemberManageActivity.class, members).setup().get();
        // The members screen must load and show a known member.
        until(() -> withText(mm.getWindow().getDecorView(), "刘小刚") != null);
        h.findViewById(R.id.nav_btn_setting).performClick();
        assertEquals(SettingActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void theDrawerAvatarIsTakenCroppedAndUploaded() throws Exception {
        HomeActivity h = home();
        // Camera permission is granted before the camera entry is chosen.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        h.findViewById(R.id.nav_iv_avatar).performClick();
        ListView choice = ShadowDialog.getLatestDialog().findViewById(R.id.select_list);
        // Entry 0 of the avatar choice list starts image capture.
        shadowOf(choice).performItemClick(0);
        ShadowActivity.IntentForResult camera = shadowOf(h).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A camera result with no data is enough for the crop request to follow.
        shadowOf(h).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(h).getNextStartedActivityForResult();
        // Bytes are written to the crop output URI, so there is a file to upload.
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(out.getPath()).toPath(), new byte[]{4, 5, 6});
        shadowOf(h).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // The upload stores a files URL as the user's icon, and the stored value must equal the
        // current user's icon.
        until(() -> server.stored("users").contains("/files/"));
        assertTrue(server.stored("users").contains("\"icon\":\"" + AppService.getInstance().getCurrentUser().icon + "\""));
    }

    @Test
    public void aNewPrivacyVersionShowsThePrivacyDialogAndTheTipOpensThePermissions() throws Exception {
        // The app's privacy version is 1 while the user's network privacy version is 2, and this
        // mismatch must make home show a PrivacyDialog.
        AppConfig.getInstance().setPrivacyVersion("1");
        UserConfig u = UserConfig.getCurrentUserInstance();
        u.setDevicePrivacyVersion("1");
        u.setNetworkPrivacyVersion("2");
        // With the tip flag set, the latest dialog is the tip; its positive button opens
        // ChatPermissionActivity and clears the flag.
        AppConfig.getInstance().setShowWhiteListTip(true);
        home();
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof PrivacyDialog));
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();   // the one-time keep-alive tip
        assertEquals(ChatPermissionActivity.class.getName(), started().getComponent().getClassName());
        assertFalse(AppConfig.getInstance().getShowWhiteListTip());
    }

    @Test
    public void theVendorPushTokenReachesTheServer() throws Exception {
        // A TestScheduler replaces the computation scheduler, so advancing it 5 seconds fires the
        // delayed token upload without real waiting.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        home();
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        until(() -> server.stored("pushTokens").contains("10001"));
        // The token must be 36 characters of hex digits and dashes, the text form of a UUID.
        assertTrue(server.stored("pushTokens"), server.stored("pushTokens").matches(".*\"token\":\"[0-9a-f-]{36}\".*"));
    }

    @Test
    public void anHonorDeviceSendsItsHonorPushToken() throws Exception {
        // The manufacturer is set before home(), so the vendor check selects HonorPushService.
        ShadowBuild.setManufacturer("HONOR");
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        home();
        // Waits for that service to get a token before advancing the clock.
        until(() -> !HonorPushService.Companion.getToken().isEmpty());
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        until(() -> server.stored("pushTokens").contains(HonorPushService.Companion.getToken()));
    }

    /** A tap on a vendor push notification carrying one packet of the push connection. */
    private Intent pushClick(int target, String data) throws Exception {
        // The extra is JSON whose pack value is itself a JSON string holding target, id 7 and
        // data.
        String msg = new JSONObject().put("pack", new JSONObject().put("target", target).put("id", 7).put("data", data).toString()).toString();
        Robolectric.buildActivity(PushNotifyActivity.class, new Intent(app, PushNotifyActivity.class).putExtra("extra_msg", msg)).setup();
        // peek waits without taking the start, and get then takes it.
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aPushClickOpensTheChatThePageTheWebPageOrTheHome() throws Exception {
        // Target 1 with a chat packet opens RecentMessageActivity for the sender, 10002.
        Intent chat = pushClick(1, "{\"from\":\"10002\",\"to\":\"10001\",\"msg\":\"hi\"}");
        assertEquals(RecentMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("10002", chat.getStringExtra("chatid"));
        // Target 4 with a page URI opens that page, passing its query as command arguments, so
        // type arrives as the string 2.
        Intent page = pushClick(4, "{\"msg\":\"作业\",\"uri\":\"ischool://page/NewCircleBaseActivity?type=2\"}");
        assertEquals(NewCircleBaseActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("2", ((CommandArgument) page.getSerializableExtra("command_argument")).getArg("type", ""));
        AppConfig.getInstance().setDeployDomain("127.0.0.1");   // as the start sets it
        // A URI on the deploy domain opens in WebViewActivity unchanged.
        Intent web = pushClick(4, "{\"msg\":\"新闻\",\"uri\":\"" + base + "/deploy/html/news1\"}");
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(base + "/deploy/html/news1", web.getStringExtra("url"));
        // an outside link opens the server's page for it
        String outside = pushClick(4, "{\"msg\":\"外链\",\"uri\":\"http://other.example/a\"}").getStringExtra("url");
        // The outside link arrives as the url query value, escaped with Uri.encode.
        assertEquals(base + "/webview/outsite?url=" + Uri.encode("http://other.example/a"), outside);
        // Fetches that URL from the server and checks that the page mentions the link.
        try (java.io.InputStream in = new java.net.URL(outside).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("http://other.example/a"));
        }
        // An empty URI falls back to HomeActivity.
        Intent home = pushClick(4, "{\"msg\":\"你好\",\"uri\":\"\"}");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }
}
