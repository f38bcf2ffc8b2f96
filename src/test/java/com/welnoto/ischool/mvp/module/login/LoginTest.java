/*
 * Drives the login module through Robolectric against a BackendServer that each test starts on a
 * free local port and stops afterwards. setUp points AppConfig's deploy API at that server and
 * clears the saved user name, SSO token, privacy flag and current user, so each test starts logged
 * out. Tests type into NewLoginActivity's fields and click its buttons. waitFor then pumps the
 * main looper while replies arrive, and waitForStart takes the activity the app asked to start.
 * Started activities are not run by themselves, so tests build them from the recorded intent with
 * launch and hand results back with receiveResult.
 */
package com.welnoto.ischool.mvp.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivatedNoticeActivity;
import com.welnoto.ischool.activity.GuideActivity;
import com.welnoto.ischool.activity.SettingActivity;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.config.FlavorConfigKt;
import com.welnoto.ischool.mvp.module.home.HomeActivity;
import com.welnoto.ischool.mvp.module.home.LogoutReceiver;
import com.welnoto.ischool.mvp.module.password.CheckPasswordActivity;
import com.welnoto.ischool.mvp.module.password.SetPasswordActivity;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.view.PrivacyDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.IntentFilter;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/** Start, log in, passwords and log out, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The shadow of this application records every startActivity call, and the tests read started
     * intents from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick any free port, which getPort reads back, so tests never need
        // a fixed port.
        server = BackendServer.start(0);
        AppConfig c = AppConfig.getInstance();
        c.setDeployApi("http://127.0.0.1:" + server.getPort());
        // An empty user name and token leave nothing for the login page to log in with by itself,
        // so no home start appears in a test unless it logs in.
        c.setLastLoginUserName("");
        c.setSSOToken("");
        // With the privacy flag off, the login button works without the agree step;
        // loginIsRefusedUntilPrivacyIsAgreed turns it back on.
        c.setPrivacyDisplay(false);
        // Records the current introduce version, so the guide stays away unless a test clears it,
        // as firstStartShowsGuideThenPrivacy does.
        c.updateLastIntroduceVersionCode();
        c.save();
        // AppService is a single shared instance, so a user logged in by an earlier test would
        // otherwise still be here.
        AppService.getInstance().setCurrentUser(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper (and its clock) until cond holds; network answers arrive meanwhile. */
    private void waitFor(BooleanSupplier cond) throws InterruptedException {
        // Each of at most 300 rounds sleeps 10 ms of real time so network threads can answer, then
        // moves the looper clock 100 ms. A false condition runs about 3 s real and 30 s of looper
        // time, then returns without error and leaves the failure to the caller's asserts.
        // waitFor(() -> false) uses this to let any late reply land before a test asserts that
        // nothing happened.
        for (int i = 0; i < 300 && !cond.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private Intent waitForStart() throws InterruptedException {
        // peek leaves the intent in place; get then removes it, so a later call only sees a start
        // made after this one.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Clicks, then lets Butter Knife's click debounce (one static flag) re-enable itself. */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NewLoginActivity open(boolean firstIn) {
        // IS_FIRST_IN selects the first-start path that can open the guide; login passes false.
        Intent i = new Intent(app, NewLoginActivity.class).putExtra(NewLoginActivity.IS_FIRST_IN, firstIn);
        // setup takes the activity through create, start and resume, so the views exist and the
        // work begun there is queued on the looper.
        return Robolectric.buildActivity(NewLoginActivity.class, i).setup().get();
    }

    /**
     * Returns as soon as the click has run; the login reply has not arrived yet, so callers wait
     * for a toast or a start.
     */
    private NewLoginActivity login(String name, String password) {
        NewLoginActivity a = open(false);
        ((EditText) a.findViewById(R.id.edit_username)).setText(name);
        ((EditText) a.findViewById(R.id.edit_password)).setText(password);
        click(a, R.id.btn_login);
        return a;
    }

    /**
     * The activity is built from the recorded intent, so it gets the same extras the app gave it.
     */
    private <T extends Activity> T launch(Class<T> cls, Intent started) {
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    @Test
    public void emptyPasswordIsRefusedBeforeAnyRequest() throws Exception {
        // A password of two spaces counts as empty, so the toast must show without any request
        // being sent.
        login("teacher", "  ");
        // All 300 rounds run, so a home start from a reply would have been recorded by now.
        waitFor(() -> false);
        assertEquals("喂喂，帐号密码没输完就想进去？", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(AppService.getInstance().isLogined());
    }

    @Test
    public void loginIsRefusedUntilPrivacyIsAgreed() throws Exception {
        AppConfig.getInstance().setPrivacyDisplay(true);
        // With the privacy flag on, the first click stops at the privacy tip and starts nothing.
        NewLoginActivity a = login("teacher", "teacher123");
        assertEquals(app.getString(R.string.privacy_confirm_tip), ShadowToast.getTextOfLatestToast());
        click(a, R.id.btn_tips_agree);
        click(a, R.id.btn_login);
        // Agreeing and clicking again logs in and starts the home class that FlavorConfigKt
        // returns.
        assertEquals(FlavorConfigKt.getHomeClass().getName(), waitForStart().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        login("teacher", "nope");
        // The failed login shows its answer as a toast, so the first toast ends the wait.
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("登录失败：用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loginOpensHomeAndTheNextStartLogsInByItself() throws Exception {
        login("teacher", "teacher123");
        assertEquals(FlavorConfigKt.getHomeClass().getName(), waitForStart().getComponent().getClassName());
        // 10001 is the uid the server gives the teacher account.
        assertEquals(10001, AppService.getInstance().getCurrentUser().uid);
        assertEquals("teacher", AppConfig.getInstance().getLastLoginUserName());
        // Only the in-memory user is dropped; the saved name and token stay, and open logs in
        // again on its own.
        AppService.getInstance().setCurrentUser(null);
        NewLoginActivity a = open(false);
        // Six asterisks stand in the password box while the saved login is used.
        assertEquals("******", ((EditText) a.findViewById(R.id.edit_password)).getText().toString());
        assertEquals(FlavorConfigKt.getHomeClass().getName(), waitForStart().getComponent().getClassName());
        assertTrue(AppService.getInstance().isLogined());
    }

    @Test
    public void firstStartShowsGuideThenPrivacy() throws Exception {
        // Setting the stored introduce version to 0 makes the first start open GuideActivity.
        AppConfig.getInstance().setProperty("introduce_version_code", 0);
        NewLoginActivity a = open(true);
        Intent guide = waitForStart();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        GuideActivity g = launch(GuideActivity.class, guide);
        click(g, R.id.guide_start);
        assertEquals(AppConfig.CURRENT_INTRODUCE_VERSION_CODE, AppConfig.getInstance().getLastIntroduceVersionCode());
        // The guide's result code goes back to the login page by hand, and the page then shows the
        // PrivacyDialog.
        shadowOf(a).receiveResult(guide, shadowOf(g).getResultCode(), null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PrivacyDialog);
    }

    @Test
    public void unactivatedUserIsOfferedToSetAPassword() throws Exception {
        // The server keeps the parent account unactivated, so logging in leads to
        // ActivatedNoticeActivity rather than home.
        login("parent", "parent123");
        Intent notice = waitForStart();
        assertEquals(ActivatedNoticeActivity.class.getName(), notice.getComponent().getClassName());
        ActivatedNoticeActivity n = launch(ActivatedNoticeActivity.class, notice);
        click(n, R.id.activate_now);
        // The click starts SetPasswordActivity at once, so no wait is needed before reading the
        // start.
        Intent set = shadowOf(app).getNextStartedActivity();
        assertEquals(SetPasswordActivity.Source.INIT, set.getSerializableExtra(SetPasswordActivity.EXTRA_SOURCE));
        assertEquals("13900000001", set.getStringExtra(SetPasswordActivity.EXTRA_MOBILE));
        // Choosing later skips activation and goes home.
        click(n, R.id.activate_later);
        assertEquals(FlavorConfigKt.getHomeClass().getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // activated by a password set with the SMS code: the next login goes straight home
        SetPasswordActivity s = launch(SetPasswordActivity.class, set);
        // The password set through the SMS code also activates the account, so the next login goes
        // straight home.
        setBySms(s, "13900000001", "parent456");
        AppService.getInstance().setCurrentUser(null);
        login("parent", "parent456");
        assertEquals(FlavorConfigKt.getHomeClass().getName(), waitForStart().getComponent().getClassName());
    }

    /** Asks for the SMS code, types it and the new password twice, and submits. */
    private void setBySms(SetPasswordActivity s, String mobile, String password) throws InterruptedException {
        // Asking for a code makes the server record it for this mobile, where lastSmsCode reads
        // it.
        click(s, R.id.send_sms_btn);
        // Waits until the server holds a code for this mobile and the page's getId is no longer
        // empty.
        waitFor(() -> server.lastSmsCode(mobile) != null && !s.getId().isEmpty());
        String code = server.lastSmsCode(mobile);
        int[] boxes = {R.id.sms_01, R.id.sms_02, R.id.sms_03, R.id.sms_04, R.id.sms_05, R.id.sms_06};
        // The code fills six boxes, one character each; for a code "482913", sms_01 gets "4" and
        // sms_06 gets "3".
        for (int i = 0; i < 6; i++) ((EditText) s.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        ((EditText) s.findViewById(R.id.new_pwd_edit)).setText(password);
        ((EditText) s.findViewById(R.id.confirm_new_pwd_edit)).setText(password);
        // The page finishes once the server accepts the new password, and that finishing ends the
        // wait.
        click(s, R.id.title_right);
        waitFor(s::isFinishing);
    }

    @Test
    public void forgottenPasswordIsResetBySms() throws Exception {
        NewLoginActivity a = open(false);
        ((EditText) a.findViewById(R.id.edit_username)).setText("13800000001");
        click(a, R.id.btn_forgot_pwd);
        Intent forget = shadowOf(app).getNextStartedActivity();
        assertEquals(SetPasswordActivity.Source.FORGET, forget.getSerializableExtra(SetPasswordActivity.EXTRA_SOURCE));
        SetPasswordActivity s = launch(SetPasswordActivity.class, forget);
        setBySms(s, "13800000001", "newpass1");
        // The result intent carries the mobile back, and the login page writes it into the user
        // name field.
        shadowOf(a).receiveResult(forget, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertEquals("13800000001", ((EditText) a.findViewById(R.id.edit_username)).getText().toString());
        ((EditText) a.findViewById(R.id.edit_password)).setText("newpass1");
        click(a, R.id.btn_login);
        assertEquals(FlavorConfigKt.getHomeClass().getName(), waitForStart().getComponent().getClassName());
    }

    @Test
    public void passwordIsChangedFromSettings() throws Exception {
        login("teacher", "teacher123");
        waitForStart();
        SettingActivity set = launch(SettingActivity.class, new Intent(app, SettingActivity.class));
        click(set, R.id.setting_change_pwd);
        CheckPasswordActivity c = launch(CheckPasswordActivity.class, shadowOf(app).getNextStartedActivity());
        ((EditText) c.findViewById(R.id.new_pwd_edit)).setText("wrong");
        click(c, R.id.title_right);
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        // A wrong current password shows a toast and opens nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        ((EditText) c.findViewById(R.id.new_pwd_edit)).setText("teacher123");
        click(c, R.id.title_right);
        Intent change = waitForStart();
        assertEquals(SetPasswordActivity.Source.CHANGE, change.getSerializableExtra(SetPasswordActivity.EXTRA_SOURCE));
        // The correct password opens SetPasswordActivity in CHANGE mode with the teacher's mobile.
        assertEquals("13800000001", change.getStringExtra(SetPasswordActivity.EXTRA_MOBILE));
    }

    @Test
    public void closingThePasswordCheckWhileItRunsOpensNothing() throws Exception {
        login("teacher", "teacher123");
        waitForStart();
        ActivityController<CheckPasswordActivity> c = Robolectric.buildActivity(CheckPasswordActivity.class).setup();
        ((EditText) c.get().findViewById(R.id.new_pwd_edit)).setText("teacher123");
        // The click runs without idling, so the check request is still pending when the page is
        // destroyed.
        c.get().findViewById(R.id.title_right).performClick();
        c.pause().stop().destroy();
        // The reply has every chance to arrive, yet the destroyed page must start nothing.
        waitFor(() -> false);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void logoutClosesHomeAndShowsTheLastUser() throws Exception {
        login("teacher", "teacher123");
        waitForStart();
        // A one-element array lets the listener lambda set the flag.
        boolean[] homeClosed = {false};
        LogoutReceiver home = new LogoutReceiver();
        home.setLogoutListener(() -> homeClosed[0] = true);
        // A LogoutReceiver registered for LOGOUT_ACTION plays the part of an open home page.
        BroadcastUtil.registerReceiver(home, new IntentFilter(HomeActivity.LOGOUT_ACTION));
        SettingActivity set = launch(SettingActivity.class, new Intent(app, SettingActivity.class));
        click(set, R.id.setting_logout);
        // The logout broadcast has reached the receiver by the time the click has idled the
        // looper.
        assertTrue(homeClosed[0]);
        assertFalse(AppService.getInstance().isLogined());
        Intent back = shadowOf(app).getNextStartedActivity();
        NewLoginActivity a = launch(NewLoginActivity.class, back);
        assertEquals("teacher", ((TextView) a.findViewById(R.id.edit_username)).getText().toString());
        // The password box is empty, so the login page does not log in again; the drain below
        // confirms nothing is started.
        assertEquals("", ((TextView) a.findViewById(R.id.edit_password)).getText().toString());
        waitFor(() -> false);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
