/*
 * Tests the children pages, card binding and face photos as the parent account, which
 * InteractiveTestBase's login signs in before each test. Each test builds a page, clicks its
 * views, waits with until for the server's answer, then checks the server's state by calling an
 * AppService async method through fetch and reading its data. next builds the activity the app
 * asked to start. takePhoto answers a camera intent with a small bitmap, and host gives a bare
 * activity to launch from.
 */
package com.welnoto.ischool.mvp.module.mychild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.InteractiveTestBase;
import com.welnoto.ischool.activity.ChatActivity;
import com.welnoto.ischool.activity.ChildInfoActivity;
import com.welnoto.ischool.activity.IschoolSettingActivity;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.IdentifyImageList;
import com.welnoto.ischool.model.IschoolRegInfo;
import com.welnoto.ischool.model.NewChildInfo;
import com.welnoto.ischool.mvp.module.leavemsg.MyChildActivity;
import com.welnoto.ischool.mvp.module.mychild.bincard_scan.BindCardScanActivity;
import com.welnoto.ischool.mvp.module.mychild.bindcard.BDFaceLivenessActivity;
import com.welnoto.ischool.mvp.module.mychild.bindcard.BindCardTakeActivity;
import com.welnoto.ischool.mvp.module.mychild.bindcard.BindCardTakeEndActivity;
import com.welnoto.ischool.mvp.module.mychild.bindcard.NewBindCardActivity;
import com.welnoto.ischool.mvp.module.mychild.info.MyChildInfoActivity;
import com.welnoto.ischool.scheme.ISchoolPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The children pages, card binding and face photos, as the parent of the seed children. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ChildPagesTest extends InteractiveTestBase {

    @Before
    public void setUp() throws Exception {
        // Each test logs in again, so nothing a page changed on the client carries over.
        login("parent", "parent123");
    }

    /** Builds the activity that the app started last; it must be of this class. */
    private static <T extends Activity> T next(Class<T> type) {
        // Reading the start removes it from the application's record. If nothing was started,
        // intent is null and the next line throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Activity host() {
        // A bare, empty activity serves as the context for the pages' static start helpers.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void clickDialog(int buttonId) {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(buttonId).performClick();
        // Idling runs what the button posted, such as closing the dialog or sending a request.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Answers the camera intent that the activity started last: a small photo at its output, else in "data". */
    private static void takePhoto(Activity a) throws Exception {
        // The camera intent was started for a result, so it is recorded on the activity rather
        // than read from the application.
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A 4 by 4 bitmap is enough for any page that only needs an image.
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (out != null) {
            // the FileProvider's "external_files" root is the app's external files folder
            File file = new File(a.getExternalFilesDir(null), out.getPath().replaceFirst("^/external_files/", ""));
            try (FileOutputStream os = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
        }
        // When the photo was written to the output file the result carries no data; otherwise the
        // bitmap goes back in the "data" extra.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, out != null ? null : new Intent().putExtra("data", photo));
    }

    @Test
    public void renameChildTakesTwoToEightChineseCharacters() throws Exception {
        ChildInfoActivity a = Robolectric.buildActivity(ChildInfoActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // The parent has two seed children, so two rows mean the list has loaded.
        until(() -> list.getChildCount() == 2);
        list.getChildAt(0).findViewById(R.id.btn_child_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.edit_dialog_input);
        // Latin letters, a single character and nine characters are each refused, and the dialog
        // stays open.
        for (String bad : new String[]{"Tom", "张", "张小明张小明张小明"}) {
            input.setText(bad);
            dialog.findViewById(R.id.edit_dialog_positive).performClick();
            assertTrue(bad, dialog.isShowing());
        }
        input.setText("张晓明");
        dialog.findViewById(R.id.edit_dialog_positive).performClick();
        until(() -> !dialog.isShowing());
        // Reading the list back from the server shows the new name on the first child.
        assertEquals("张晓明", fetch((IAsyncCallback<ApiDataResult<List<com.welnoto.ischool.model.ChildInfo>>> cb) ->
                AppService.getInstance().getChildInfoListAsync(cb)).data.get(0).username);
        // the score row opens the child's scores
        until(() -> list.getChildCount() == 2);
        list.getChildAt(0).findViewById(R.id.btn_child_score).performClick();
        Intent score = shadowOf(a).getNextStartedActivity();
        // 30001 is the first child's uid; the -1 default makes a missing extra fail the assert.
        assertEquals(30001L, score.getLongExtra("com.welnoto.ischool.activity.ChildScoreActivity.UID", -1));
    }

    @Test
    public void leaveMessageOpensTheChosenChildsChatAndTheOnlyChildsDirectly() throws Exception {
        // The page class comes from ISchoolPage's factory by name, so the built activity is cast.
        MyChildActivity a = (MyChildActivity) Robolectric.buildActivity(ISchoolPage.Factory.getInstance().getPage("MyChildActivity")).setup().get();
        RecyclerView grid = a.findViewById(R.id.child_list_recyclerView);
        until(() -> grid.getChildCount() == 2);
        // Tapping the second child opens its chat with id 30002 and leaves the page open.
        grid.getChildAt(1).findViewById(R.id.child_List_item_layout).performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("30002", chat.getStringExtra("chatid"));
        assertFalse(a.isFinishing());
        // a parent of one child: the presenter's answer opens that child's chat at once
        List<NewChildInfo> children = fetch((IAsyncCallback<ApiDataResult<List<NewChildInfo>>> cb) -> AppService.getInstance().newGetChildInfoListAsync(1, cb)).data;
        // The page's getChildSuccess is called directly with a one-child list, as the presenter
        // would call it.
        a.getChildSuccess(children.subList(0, 1));
        assertEquals("30001", shadowOf(a).getNextStartedActivity().getStringExtra("chatid"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void exitClassNeedsTwoConfirmations() throws Exception {
        MyChildInfoActivity.start(host(), 30001);
        MyChildInfoActivity a = next(MyChildInfoActivity.class);
        // The class name appears once the detail reply has arrived.
        until(() -> text(a, R.id.my_child_info_class).equals("阳光小学一年级一班"));
        assertEquals("已缴费", text(a, R.id.my_child_info_status));
        a.findViewById(R.id.my_child_info_exit_class).performClick();
        clickDialog(R.id.alert_positive);
        // After the first confirmation the server still lists one class, so one click alone
        // changes nothing.
        assertEquals(1, fetch((IAsyncCallback<ApiDataResult<com.welnoto.ischool.model.ChildInfoDetailModel>> cb) ->
                AppService.getInstance().getChildInfoDetailAsync(30001, cb)).data.school.get(0).classes.size());
        clickDialog(R.id.alert_positive);
        // The second confirmation removes the class, and the page shows its no-class view.
        until(() -> a.findViewById(R.id.my_child_info_no_class).getVisibility() == View.VISIBLE);
        assertEquals(0, fetch((IAsyncCallback<ApiDataResult<com.welnoto.ischool.model.ChildInfoDetailModel>> cb) ->
                AppService.getInstance().getChildInfoDetailAsync(30001, cb)).data.school.get(0).classes.size());
    }

    @Test
    public void cardNumberIsTenToTwelveLettersOrDigits() throws Exception {
        BindCardScanActivity.Companion.start(host(), 1001, 30002, 501, "张小红", "");
        BindCardScanActivity a = next(BindCardScanActivity.class);
        EditText number = a.findViewById(R.id.edit_text_num);
        // The hyphen makes these ten characters invalid, so the error toast shows and the page
        // stays open.
        number.setText("AB12-34567");
        a.findViewById(R.id.bind_btn).performClick();
        assertEquals(a.getString(R.string.bind_card_number_error), ShadowToast.getTextOfLatestToast());
        // Ten letters and digits pass the check.
        number.setText("AB12345678");
        a.findViewById(R.id.bind_btn).performClick();
        until(a::isFinishing);
        // The accepted number goes back to the caller in EXTRA_CARD_NUM.
        assertEquals("AB12345678", shadowOf(a).getResultIntent().getStringExtra(BindCardScanActivity.EXTRA_CARD_NUM));
        List<IschoolRegInfo> reg = fetch((IAsyncCallback<ApiDataResult<List<IschoolRegInfo>>> cb) ->
                AppService.getInstance().getIschoolRegisterAvatarAsync(cb)).data;
        // Index 1 of the registration list holds the card number of child 30002.
        assertEquals("AB12345678", reg.get(1).cardNum);
    }

    @Test
    public void facePhotoIsTakenUploadedAndShown() throws Exception {
        // With the camera already granted, the photo page can start the camera intent without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        NewBindCardActivity.Companion.start(host(), "30001");
        NewBindCardActivity start = next(NewBindCardActivity.class);
        start.findViewById(R.id.startBtn).performClick();
        BindCardTakeActivity take = next(BindCardTakeActivity.class);
        takePhoto(take);
        BindCardTakeEndActivity end = next(BindCardTakeEndActivity.class);
        end.findViewById(R.id.btn_ok).performClick();
        until(end::isFinishing);
        // Confirming the photo starts NewBindCardActivity again, and its state text then turns to
        // the captured state.
        NewBindCardActivity back = next(NewBindCardActivity.class);
        until(() -> text(back, R.id.stateTv).equals(back.getString(R.string.image_capture_yes)));
        IdentifyImageList images = fetch((IAsyncCallback<ApiDataResult<IdentifyImageList>> cb) ->
                AppService.getInstance().getIdentifyImageAsync("30001", cb)).data;
        assertEquals(13, images.list.get(0).angle);
        // The server stores the upload under a path containing "/files/".
        assertTrue(images.list.get(0).current.image.contains("/files/"));
    }

    @Test
    public void schoolAskingLivenessTakesThePhotoThroughTheFaceCheck() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        NewBindCardActivity.Companion.start(host(), "30004");
        NewBindCardActivity start = next(NewBindCardActivity.class);
        // the presenter's answer (the school asks for the check) arrives on the main looper
        java.lang.reflect.Field needBio = NewBindCardActivity.class.getDeclaredField("needBio");
        needBio.setAccessible(true);
        // The flag turns true once the presenter's reply has been handled.
        until(() -> needBio.getBoolean(start));
        start.findViewById(R.id.startBtn).performClick();
        // With needBio set, the start button opens BDFaceLivenessActivity instead of
        // BindCardTakeActivity.
        BDFaceLivenessActivity live = next(BDFaceLivenessActivity.class);
        takePhoto(live);
        // The liveness page passes its photo on to BindCardTakeEndActivity.
        Intent end = shadowOf(live).getNextStartedActivity();
        assertEquals(BindCardTakeEndActivity.class.getName(), end.getComponent().getClassName());
    }

    /** The registration page whose student number reads so. */
    private static View page(ViewPager pager, String studNo) {
        // Only pages the adapter has created are children of the pager, so a page that was never
        // created is not found.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View p = pager.getChildAt(i);
            if (((TextView) p.findViewById(R.id.stud_no)).getText().toString().equals(studNo)) return p;
        }
        // Failing with an AssertionError makes a missing page fail the test with its number.
        throw new AssertionError("no page " + studNo);
    }

    @Test
    public void studentNumberIsSetOnlyWhileEmpty() throws Exception {
        IschoolSettingActivity a = Robolectric.buildActivity(IschoolSettingActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.users_viewpager);
        // Two pages, one for each registered child, show that the adapter has loaded.
        until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        // A student number that is already set is shown disabled.
        assertFalse(page(pager, "S001").findViewById(R.id.stud_no).isEnabled());
        pager.setCurrentItem(1);
        // The second child has no student number yet, so its page matches an empty text and can be
        // edited.
        EditText studNo = page(pager, "").findViewById(R.id.stud_no);
        assertTrue(studNo.isEnabled());
        studNo.setText("S777");
        a.findViewById(R.id.save).performClick();
        // The success toast shows once the save reply has arrived.
        until(() -> "恭喜，操作已成功".equals(ShadowToast.getTextOfLatestToast()));
        List<IschoolRegInfo> reg = fetch((IAsyncCallback<ApiDataResult<List<IschoolRegInfo>>> cb) ->
                AppService.getInstance().getIschoolRegisterAvatarAsync(cb)).data;
        assertEquals("S777", reg.get(1).studNum);
        // The second child gets the new number while the first keeps its own.
        assertEquals("S001", reg.get(0).studNum);
    }
}
