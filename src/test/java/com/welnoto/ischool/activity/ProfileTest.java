/*
 * Drives the own profile page, the SMS settings page and the safe moments pages under Robolectric
 * against the backend started by the base class, checking both what the screens show and what the
 * server keeps. Each profile edit clicks a row, builds the editor activity from the exact intent
 * the profile page sent, saves, and hands the editor's result back by hand. Server state is read
 * back through AppService with fetch, so every check waits on a real answer. Screens built with
 * buildActivity are not in the base class's list of pages to tear down; only openPage adds to it.
 */
package com.welnoto.ischool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.model.SwitchStatusModel;
import com.welnoto.ischool.model.UserProfile;
import com.welnoto.ischool.mvp.module.ischool.safeMoment.SafeMomentSettingsActivity;
import com.welnoto.ischool.mvp.module.password.CheckPasswordActivity;
import com.welnoto.ischool.mvp.module.userinfo.EditNameActivity;
import com.welnoto.ischool.util.OSUtil;
import com.welnoto.ischool.view.TitleView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** The own profile, the SMS settings of a notice, and the campus safety / wonderful moments pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ProfileTest extends InteractiveTestBase {

    /** The user as the server keeps it. */
    private static JSONObject profile() throws Exception {
        // Parses the raw JSON behind the profile answer, so the checks see the server's own field
        // names (signature, userName, mobile, gender, icon) rather than the model's fields.
        return new JSONObject(fetch((IAsyncCallback<ApiDataResult<UserProfile>> cb) -> AppService.getInstance().getUserProfileAsync(cb)).data.raw);
    }

    /**
     * Collects the text of every visible TextView under v, depth first, each followed by '|'; a
     * visible group holding TextViews "A" and "B" gives "A|B|". Callers then test with contains,
     * so only what a user could see matches.
     */
    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // The visibility test comes first, so a hidden TextView and everything under a hidden
        // group add nothing.
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** Clicks a row of the profile, types text into the editor it opens, saves, and hands the answer back. */
    private static void edit(ActivityController<UserInfoActivity> c, int row, Class<? extends Activity> editor, String text) throws Exception {
        // The row must start its editor for a result; taking that request keeps the exact intent,
        // which receiveResult below needs in order to match the answer to its request.
        c.get().findViewById(row).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(c.get()).getNextStartedActivityForResult();
        assertEquals(editor.getName(), sent.intent.getComponent().getClassName());
        // Built from the intent the profile page sent, so the editor gets the same extras it would
        // get on a device.
        Activity e = Robolectric.buildActivity(editor, sent.intent).setup().get();
        ((EditText) e.findViewById(R.id.edit_name)).setText(text);
        ((TitleView) e.findViewById(R.id.titleBar)).getRightTextView().performClick();
        // until pumps the main looper so the save's answer, delivered from a worker thread, can
        // run and finish the editor; the test fails after 10 s otherwise.
        until(e::isFinishing);
        // Pausing and resuming around receiveResult follows the lifecycle of coming back from
        // another screen, so the profile page handles the result and then refreshes as it would on
        // a device.
        c.pause();
        shadowOf(c.get()).receiveResult(sent.intent, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
        c.resume();
    }

    @Test
    public void profileChangesAreStoredAndShownOnReturn() throws Exception {
        ActivityController<UserInfoActivity> c = Robolectric.buildActivity(UserInfoActivity.class).setup();
        UserInfoActivity a = c.get();
        // The mobile is shown with its middle four digits masked: first three, four stars, last
        // four, as the later check 13912345678 → "139****5678" also shows.
        assertTrue(texts(a.findViewById(R.id.btn_user_phone)).contains("138****0001"));

        edit(c, R.id.btn_user_sign, EditSignActivity.class, "新的签名");
        edit(c, R.id.btn_user_name, EditNameActivity.class, "王小明");
        edit(c, R.id.btn_user_phone, EditMobileActivity.class, "13912345678");
        a.findViewById(R.id.btn_user_gender).performClick();
        ListView genders = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // Position 2 of the gender list is male, which the server then keeps as gender 1.
        genders.performItemClick(null, 2, 2);    // male
        // The gender is saved asynchronously; waiting on the cached current user makes sure the
        // save's answer arrived before the server is read.
        until(() -> AppService.getInstance().getCurrentUser().gender == 1);

        JSONObject p = profile();
        assertEquals("新的签名", p.getString("signature"));
        assertEquals("王小明", p.getString("userName"));
        assertEquals("13912345678", p.getString("mobile"));
        assertEquals(1, p.getInt("gender"));
        // Changing the mobile also changes the name remembered for the next login.
        assertEquals("13912345678", AppConfig.getInstance().getLastLoginUserName());
        String shown = texts(a.findViewById(android.R.id.content));
        for (String s : new String[]{"新的签名", "王小明", "139****5678", "男"}) assertTrue(shown, shown.contains(s));

        // avatar: album, crop, upload
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The avatar dialog's item 1 starts the album picker for a result.
        a.findViewById(R.id.btn_user_avatar).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult album = shadowOf(a).getNextStartedActivityForResult();
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // The album answers with a file Uri to a three-byte temp file; the page then asks for a
        // crop, naming in EXTRA_OUTPUT where the cropped image is to be written.
        shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes the cropped bytes itself at that path, acting as the crop app, before
        // answering RESULT_OK.
        Files.write(new File(out.getPath()).toPath(), new byte[]{4, 5, 6});
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // The upload ends asynchronously; a non-empty icon on the current user marks its answer,
        // and the server must then hold the same value.
        until(() -> AppService.getInstance().getCurrentUser().icon != null && !AppService.getInstance().getCurrentUser().icon.isEmpty());
        assertEquals(AppService.getInstance().getCurrentUser().icon, profile().getString("icon"));

        a.findViewById(R.id.btn_user_password).performClick();
        // The password row only opens CheckPasswordActivity; nothing is changed here.
        assertEquals(CheckPasswordActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void smsSettingsGoBackToTheNoticeAndStayInAppConfig() throws Exception {
        // opened as SendNoticeActivity opens it: "" is "send now"
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SmsSettingActivity.class).putExtra(SmsSettingActivity.RESULT_TIME_SMS, "");
        SmsSettingActivity s = Robolectric.buildActivity(SmsSettingActivity.class, open).setup().get();
        // Sending now hides the date row.
        assertEquals(View.GONE, s.findViewById(R.id.sms_set_date).getVisibility());
        ((CheckBox) s.findViewById(R.id.sms_set_check_teacher_sign)).setChecked(true);
        ((CheckBox) s.findViewById(R.id.sms_set_check_student_sign)).setChecked(false);
        ((RadioButton) s.findViewById(R.id.sms_set_radio_send_time)).setChecked(true);
        // Choosing timed sending shows the date row.
        assertEquals(View.VISIBLE, s.findViewById(R.id.sms_set_date).getVisibility());
        // The month is zero based, so 2030, 0, 15 is 2030-01-15.
        s.onDateSet(null, 2030, 0, 15);
        s.onTimeSet(null, 8, 30);
        // The page hands back its result and finishes on the back key; there is no save button
        // involved.
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(s.isFinishing());

        Intent r = shadowOf(s).getResultIntent();
        // Default true is passed so a missing extra would fail too; a timed send gives false. The
        // seconds of the time are not checked, only the "2030-01-15 08:30:" prefix.
        assertFalse(r.getBooleanExtra(SmsSettingActivity.RESULT_TIME_TYPE, true));
        assertTrue(r.getStringExtra(SmsSettingActivity.RESULT_TIME_SMS).startsWith("2030-01-15 08:30:"));
        assertEquals(SmsSettingActivity.RESULT_CODE_SMS, shadowOf(s).getResultCode());
        // Type 1 here is teacher signature only, with the student signature cleared; the same type
        // is also kept in AppConfig, so it outlasts this result.
        assertEquals(1, r.getIntExtra(SmsSettingActivity.RESULT_TYPE_SMS, -1));
        assertEquals("教师签名 定时发送", r.getStringExtra(SmsSettingActivity.RESULT_STRING_SMS));
        assertEquals(1, AppConfig.getInstance().getSmsSignType());
    }

    @Test
    public void safeMomentListsItsTypeAndItsSwitchIsStored() throws Exception {
        // Type 1 must list only its own items: two titles are expected and a third title must be
        // absent.
        ActivityController<Activity> c = openPage("ischool://page/SafeMomentActivity?type=1");
        RecyclerView list = find(c.get().findViewById(R.id.safe_moment_content), RecyclerView.class);
        until(() -> list.getAdapter().getItemCount() > 0);
        // Measuring and laying out makes the RecyclerView bind child views; without it the list
        // has no children and texts would be empty. 4000 px is tall enough for all rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        String shown = texts(list);
        assertTrue(shown, shown.contains("冬季防火安全演练") && shown.contains("上下学交通安全提示") && !shown.contains("秋季运动会开幕"));

        ((TitleView) c.get().findViewById(R.id.safe_moment_title)).getRightTextView().performClick();
        // The right text of the title bar starts the settings page, which is then built from that
        // intent.
        Intent settings = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(SafeMomentSettingsActivity.class.getName(), settings.getComponent().getClassName());
        Activity s = Robolectric.buildActivity(SafeMomentSettingsActivity.class, settings).setup().get();
        CheckBox push = s.findViewById(R.id.checkBox_setting_push);
        // One click must both check the box and make the server report "on", after its
        // asynchronous save.
        push.performClick();
        until(() -> push.isChecked() && "on".equals(switchStatus()));
    }

    /** This device's push switch as the server keeps it. */
    private static String switchStatus() {
        try {
            // Reads the ischool field of the switch status for this device's id; the checked
            // exception of fetch is rethrown as an AssertionError so the method needs no throws
            // clause.
            return fetch((IAsyncCallback<ApiDataResult<SwitchStatusModel>> cb) -> AppService.getInstance().getSwitchStatus(OSUtil.getDeviceId(), cb)).data.ischool;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
