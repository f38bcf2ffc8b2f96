/*
 * Drives posting and reading topics through real activities under Robolectric, and checks the
 * server's state through AppService calls and server.stored. Before each test selectClass makes
 * group 1001 the last selected class, and after each test logOut clears the current user. Answer
 * turns an async AppService callback into a blocking get; serverTopics uses it to read one type of
 * a class's topic list. send fills a composer's text box and taps its title bar's right button.
 * texts collects the texts shown under a given id, so the feed and detail screens can be checked
 * by their content.
 */
package com.welnoto.ischool.mvp.module.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.RadioButton;

import androidx.viewpager.widget.ViewPager;

import com.welnoto.ischool.activity.CameraActivity;
import com.welnoto.ischool.activity.ImagesActivity;
import com.welnoto.ischool.activity.ScoreBaseInfoActivity;
import com.welnoto.ischool.activity.SendHonorActivity;
import com.welnoto.ischool.activity.SendNoticeActivity;
import com.welnoto.ischool.activity.SmsSettingActivity;
import com.welnoto.ischool.model.CreateTopicResult;
import com.welnoto.ischool.mvp.module.sendTopic.SendTopicMenuActivity;
import com.welnoto.ischool.mvp.module.signed.SignedActivity;
import com.welnoto.ischool.view.photolayout.BGANinePhotoLayout;
import com.zhihu.matisse.ui.MatisseActivity;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.CircleDetailActivity;
import com.welnoto.ischool.activity.InteractiveTestBase;
import com.welnoto.ischool.activity.SendCircleActivity;
import com.welnoto.ischool.activity.SendHomeworkActivity;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.model.TopicV2List;
import com.welnoto.ischool.mvp.module.sendTopic.preview.NewImagePreviewActivity;
import com.welnoto.ischool.view.TitleView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Posting, the typed feeds, the topic detail and the image preview, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class TopicFlowTest extends InteractiveTestBase {
    /**
     * Prefix of the detail screen's intent extra keys, which are built as this string plus
     * TOPIC_ID, TOPIC_POS or TOPIC_TYPE.
     */
    private static final String DETAIL = "com.welnoto.ischool.mvp.config.GlobalConfig.";
    private final AppService service = AppService.getInstance();

    /**
     * get waits while result is null, so it returns only after onComplete has delivered a non-null
     * value.
     */
    private static class Answer<T> implements IAsyncCallback<T> {
        T result;

        @Override
        public void onComplete(T r) {
            result = r;
        }

        @Override
        public void onError(ErrorInfo info) {
            // An error fails the test right in the callback instead of leaving get waiting.
            throw new AssertionError(info.error);
        }

        T get() throws Exception {
            until(() -> result != null);
            return result;
        }
    }

    @Before
    public void selectClass() {
        Group group = new Group();
        group.gid = 1001;
        group.nickName = "一年级1班";
        RuntimeConfig.getInstance().setLastSelectedGroup(group);
    }

    @After
    public void logOut() {
        service.setCurrentUser(null);
    }

    /**
     * Fetches the given type's topic list for class 1001 and waits for it; the tests read entry 0
     * as the post they just made.
     */
    private List<TopicV2> serverTopics(int type) throws Exception {
        Answer<ApiDataResult<TopicV2List>> a = new Answer<>();
        service.getTopicListAsync(1001, type, 0, 50, -1, 0, 1, 0, a);
        return a.get().data.topics;
    }

    /**
     * Typing the text and then tapping the title bar's right text sets off the composer's send
     * action.
     */
    private static void send(Activity composer, String text) {
        ((EditText) composer.findViewById(R.id.send_topic_edit)).setText(text);
        ((TitleView) composer.findViewById(R.id.titleBar)).getRightTextView().performClick();
    }

    /** Texts of all TextViews with the given id under the view. */
    private static List<String> texts(View v, int id) {
        // Depth-first walk: the view itself counts if its id matches and it is a TextView, then
        // every child is searched in tree order. A view with a matching id that is not a TextView
        // adds nothing.
        List<String> out = new ArrayList<>();
        if (v.getId() == id && v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i), id));
        }
        return out;
    }

    /**
     * Opens the feed with CIRCLE_TYPE in its intent and returns only once at least one topic flag
     * label is shown, so callers see a loaded list.
     */
    private static Activity feed(int type) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewCircleBaseActivity.class)
                .putExtra(NewCircleBaseActivity.CIRCLE_TYPE, type);
        Activity feed = Robolectric.buildActivity(NewCircleBaseActivity.class, intent).setup().get();
        View root = feed.getWindow().getDecorView();
        until(() -> !texts(root, R.id.circle_item_flag_name).isEmpty());
        return feed;
    }

    @Test
    public void postedHomeworkIsHomeworkOnTheServerAndInTheHomeworkFeed() throws Exception {
        // A homework post must finish the composer with RESULT_OK and reach the server as type 2,
        // first in that type's list.
        SendHomeworkActivity composer = Robolectric.buildActivity(SendHomeworkActivity.class).setup().get();
        send(composer, "背诵第三课");
        until(composer::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(composer).getResultCode());
        TopicV2 posted = serverTopics(2).get(0);
        assertEquals("背诵第三课", posted.content);
        assertEquals(2, posted.topicType);

        // the homework feed (type 2) lists it flagged as homework, and no notice; its send button posts homework
        Activity homeworkFeed = feed(2);
        // The title's right button must start SendHomeworkActivity, so posting from this feed
        // makes homework.
        View homework = homeworkFeed.getWindow().getDecorView();
        ((TitleView) homework.findViewById(R.id.titleView)).getRightTextView().performClick();
        assertEquals(SendHomeworkActivity.class.getName(), shadowOf(homeworkFeed).getNextStartedActivity().getComponent().getClassName());
        assertTrue(texts(homework, R.id.circle_item_content).contains("背诵第三课"));
        // Every shown flag must end with the homework word; on failure the flag's text is the
        // message.
        for (String flag : texts(homework, R.id.circle_item_flag_name)) assertTrue(flag, flag.endsWith("作业"));
        // the notice feed (type 1) shows the seed's notice as a notice
        View notice = feed(1).getWindow().getDecorView();
        // Exactly one flag is shown, and it is the notice label.
        assertEquals(Arrays.asList("通知"), texts(notice, R.id.circle_item_flag_name));
    }

    @Test
    public void anEmptyPostIsRefused() throws Exception {
        // Count taken before, to compare with the count after the refused post.
        int before = serverTopics(0).size();
        SendCircleActivity composer = Robolectric.buildActivity(SendCircleActivity.class).setup().get();
        // The text is only spaces.
        send(composer, "   ");
        // Runs the queued main-thread work, so any reaction to the send has happened before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        // The composer stays open and the server's count is unchanged.
        assertFalse(composer.isFinishing());
        assertEquals(before, serverTopics(0).size());
    }

    @Test
    public void praiseAndCommentOnTheDetailCountAndReturnTheCounts() throws Exception {
        // seed topic 3: praised by two others, one comment
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleDetailActivity.class)
                .putExtra(DETAIL + "TOPIC_ID", 3L).putExtra(DETAIL + "TOPIC_POS", 0);
        // Opened on topic 3 at list position 0, as a feed row would open it.
        CircleDetailActivity detail = Robolectric.buildActivity(CircleDetailActivity.class, intent).setup().get();
        View root = detail.getWindow().getDecorView();
        // Waits for the two existing praises before tapping, so the next count is 3, which is 2
        // plus the user's own praise.
        until(() -> texts(root, R.id.circle_item_like_num).contains("2"));

        root.findViewById(R.id.circle_item_like).performClick();
        until(() -> texts(root, R.id.circle_item_like_num).contains("3"));
        ((EditText) detail.findViewById(R.id.circle_detail_comment_full)).setText("真棒");
        // Sending a comment raises the count from 1 to 2.
        detail.findViewById(R.id.circle_detail_btn_send).performClick();
        until(() -> texts(root, R.id.circle_item_comment_num).contains("2"));

        // The back press sets the result intent a feed reads to update its row: 3 praises, 2
        // comments, and praised by the user.
        detail.onBackPressed();
        Intent result = shadowOf(detail).getResultIntent();
        assertEquals(3, result.getIntExtra(NewCircleBaseActivity.EXTRA_TOPIC_PRAISE_COUNT, 0));
        assertEquals(2, result.getIntExtra(NewCircleBaseActivity.EXTRA_TOPIC_COMMENT_COUNT, 0));
        assertTrue(result.getBooleanExtra(NewCircleBaseActivity.EXTRA_TOPIC_IS_PRAISE, false));
        Answer<ApiDataResult<TopicV2>> info = new Answer<>();
        // The server's own counts must match what the screen returned.
        service.getTopicInfoAsync(3, info);
        assertEquals(3, info.get().data.praiseCount);
        assertEquals(2, info.get().data.commentCount);
    }

    @Test
    public void theAuthorRemindsParentsFiveTimesAndTheSixthIsRefused() throws Exception {
        Answer<ApiDataResult<CreateTopicResult>> created = new Answer<>();
        // A type-2 topic of class 1001 is created through the service as the logged-in user.
        service.createTopicAsync(1001, 2, 0, "", "明天带尺子", new ArrayList<>(), "", false, false, 0, 0, created);
        // TOPIC_ID comes from the create result, so the detail opens the topic just made.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleDetailActivity.class)
                .putExtra(DETAIL + "TOPIC_ID", created.get().data.topicid).putExtra(DETAIL + "TOPIC_TYPE", 2);
        CircleDetailActivity detail = Robolectric.buildActivity(CircleDetailActivity.class, intent).setup().get();
        View other = detail.getWindow().getDecorView().findViewById(R.id.circle_item_other);
        // Waits until the item's other button is shown before using it.
        until(() -> other.getVisibility() == View.VISIBLE);
        // Six rounds, each opening the item's menu, picking its first entry and waiting for a new
        // toast. Rounds 1 to 5 must report the reminder as sent, and round 6 must report the limit
        // of five.
        for (int i = 1; i <= 6; i++) {
            // The toast count taken before the click lets the wait notice a new toast even when
            // its text repeats.
            int toasts = ShadowToast.shownToastCount();
            other.performClick();
            ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.select_list);
            menu.performItemClick(null, 0, 0);
            until(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals(i <= 5 ? "提醒已发送" : "已提醒超过5次，无法再次发送提醒", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void thePreviewDeletesTheShownImageAndReturnsTheRest() throws Exception {
        // Two paths with position 1 selected, so the shown image is b.jpg.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewImagePreviewActivity.class)
                .putStringArrayListExtra("EXTRA_IMAGE_PATH", new ArrayList<>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg")))
                .putExtra("EXTRA_SELECTED_IMAGE_POSITION", 1);
        // The right title button deletes the shown image, and the left one leaves with the rest,
        // here only a.jpg.
        NewImagePreviewActivity preview = Robolectric.buildActivity(NewImagePreviewActivity.class, intent).setup().get();
        ((TitleView) preview.findViewById(R.id.preview_title)).getRightTextView().performClick();
        preview.findViewById(R.id.preview_title).findViewById(R.id.title_left).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertEquals(Arrays.asList("/sdcard/a.jpg"), shadowOf(preview).getResultIntent().getStringArrayListExtra("EXTRA_IMAGE_PATH"));
    }

    @Test
    public void theMenuOpensTheFivePostScreens() throws Exception {
        // Clicking each child in layout order and recording the activity it starts must give five
        // screens in order: circle, homework, honor, notice and score; the menu then finishes.
        SendTopicMenuActivity menu = this.<SendTopicMenuActivity>openPage("ischool://page/SendTopicMenuActivity").get();
        ViewGroup items = menu.findViewById(R.id.send_topic_menu_circleMenuView);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            items.getChildAt(i).performClick();
            opened.add(shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(Arrays.asList(SendCircleActivity.class.getName(), SendHomeworkActivity.class.getName(), SendHonorActivity.class.getName(),
                SendNoticeActivity.class.getName(), ScoreBaseInfoActivity.class.getName()), opened);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void theNoticeTakesItsSmsOptionsFromTheSettingsAndPostsThem() throws Exception {
        SendNoticeActivity notice = Robolectric.buildActivity(SendNoticeActivity.class).setup().get();
        // Tapping the SMS option starts SmsSettingActivity for a result, and the test runs that
        // screen from the same intent.
        notice.findViewById(R.id.send_topic_sms).performClick();
        Intent asked = shadowOf(notice).getNextStartedActivityForResult().intent;
        // The next two lines uncheck the student signature and choose timed sending, which the
        // notice's label later shows as teacher signature and timed sending.
        SmsSettingActivity sms = Robolectric.buildActivity(SmsSettingActivity.class, asked).setup().get();
        ((CheckBox) sms.findViewById(R.id.sms_set_check_student_sign)).setChecked(false);
        ((RadioButton) sms.findViewById(R.id.sms_set_radio_send_time)).setChecked(true);
        sms.findViewById(R.id.sms_set_date).performClick();
        // Lets the date click's dialog show before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 0 means January and the date is 2030-01-15, the prefix the
        // stored sendTime is checked against.
        picker.updateDate(2030, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Leaving through the title's left button sets RESULT_CODE_SMS along with the chosen
        // options.
        sms.findViewById(R.id.sms_set_title).findViewById(R.id.title_left).performClick();
        assertEquals(SmsSettingActivity.RESULT_CODE_SMS, shadowOf(sms).getResultCode());

        // Hands the SMS screen's result back to the notice composer as a returning activity would,
        // so its SMS label shows the chosen options.
        shadowOf(notice).receiveResult(asked, shadowOf(sms).getResultCode(), shadowOf(sms).getResultIntent());
        assertEquals("教师签名 定时发送", ((TextView) notice.findViewById(R.id.send_topic_sms)).getText().toString());
        send(notice, "明天停课");
        until(notice::isFinishing);
        String stored = server.stored("topics");
        // The stored topic JSON must hold the content and a sendTime that starts with the picked
        // day; the time after the day is not checked.
        assertTrue(stored, stored.contains("\"content\":\"明天停课\"") && stored.contains("\"sendTime\":\"2030-01-15 "));
    }

    @Test
    public void postedImagesAreUploadedAndTheDetailOpensThemFullScreen() throws Exception {
        // Write permission is granted before the album picker is used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ArrayList<Uri> chosen = new ArrayList<>();
        for (String name : Arrays.asList("a.png", "b.png")) {
            File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                // Two real 32x24 PNG files, so the upload has image bytes to send.
                Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            chosen.add(Uri.fromFile(photo));
        }
        SendCircleActivity composer = Robolectric.buildActivity(SendCircleActivity.class).setup().get();
        composer.findViewById(R.id.send_topic_pics).performClick();
        Intent album = shadowOf(composer).getNextStartedActivityForResult().intent;
        assertEquals(MatisseActivity.class.getName(), album.getComponent().getClassName());
        // Returns the two file URIs as the album picker's selection.
        shadowOf(composer).receiveResult(album, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION, chosen));
        send(composer, "春游照片");
        until(composer::isFinishing);
        TopicV2 posted = serverTopics(0).get(0);
        assertEquals("春游照片", posted.content);
        assertEquals(2, posted.getAttach().images.size());
        // Uploaded images get URLs under the server's files path.
        assertTrue(posted.getAttach().images.get(1).url.startsWith(base + "/files/"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleDetailActivity.class).putExtra(DETAIL + "TOPIC_ID", posted.id);
        CircleDetailActivity detail = Robolectric.buildActivity(CircleDetailActivity.class, intent).setup().get();
        BGANinePhotoLayout photos = find(detail.getWindow().getDecorView(), BGANinePhotoLayout.class);
        // Waits for the nine-photo layout to show both images, then taps the second one.
        until(() -> photos.getChildCount() == 2);
        photos.getChildAt(1).performClick();
        Intent shown = shadowOf(detail).getNextStartedActivity();
        // The full-screen viewer receives both URLs in the order they were posted.
        assertEquals(Arrays.asList(posted.getAttach().images.get(0).url, posted.getAttach().images.get(1).url), shown.getStringArrayListExtra("extra_images"));
        ImagesActivity images = Robolectric.buildActivity(ImagesActivity.class, shown).setup().get();
        // Index 1 opens on the second page, and the counter reads 2/2.
        assertEquals(1, ((ViewPager) images.findViewById(R.id.images_pager)).getCurrentItem());
        assertEquals("2/2", ((TextView) images.findViewById(R.id.images_index)).getText().toString());
    }

    @Test
    public void theSignInListAndDialogSignInAndShowTheCounts() throws Exception {
        Answer<ApiDataResult<CreateTopicResult>> created = new Answer<>();
        // A type-12 topic is created directly, so the sign-in list has exactly this post to show.
        service.createTopicAsync(1001, 12, 0, "", "今天也要加油", new ArrayList<>(), "", false, false, 0, 0, created);
        created.get();
        SignedActivity signed = this.<SignedActivity>openPage("ischool://page/SignedActivity").get();
        View root = signed.getWindow().getDecorView();
        until(() -> texts(root, R.id.circle_item_content_text).contains("今天也要加油"));
        // Exactly one content text, so the list shows only that post.
        assertEquals(1, texts(root, R.id.circle_item_content_text).size());

        ((TitleView) signed.findViewById(R.id.titleView)).getRightTextView().performClick();
        // The title's right button opened this dialog; it fills in its counts after the server
        // answers, so the wait is on the monthly count.
        Dialog dialog = ShadowDialog.getLatestDialog();
        until(() -> "本月签到1次".equals(((TextView) dialog.findViewById(R.id.dialog_week)).getText().toString()));
        assertEquals("今日签到成功", ((TextView) dialog.findViewById(R.id.dialog_return)).getText().toString());
        assertEquals("总签到1次", ((TextView) dialog.findViewById(R.id.dialog_total)).getText().toString());
        // The server must record a sign-in for user 10001.
        assertTrue(server.stored("signins").contains("\"uid\":10001"));
    }

    @Test
    public void theCameraReturnsThePhotoAndTheVideo() {
        // In the default photo mode, one shutter tap must finish with RESULT_OK, the photo media
        // type, and the path and URI of a file that exists.
        CameraActivity photo = Robolectric.buildActivity(CameraActivity.class).setup().get();
        photo.findViewById(R.id.camera_shutter).performClick();
        Intent taken = shadowOf(photo).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());
        assertEquals(CameraActivity.MEDIA_TYPE_PHOTO, taken.getIntExtra("media_type", -1));
        File file = new File(taken.getStringExtra("files_path"));
        assertTrue(file.exists());
        assertEquals(Uri.fromFile(file), taken.getParcelableExtra("files_uri"));

        // With EXTRA_ONLY_VIDEO set, two shutter taps must give a video result whose path ends in
        // .mp4.
        Intent onlyVideo = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class).putExtra(CameraActivity.EXTRA_ONLY_VIDEO, true);
        CameraActivity video = Robolectric.buildActivity(CameraActivity.class, onlyVideo).setup().get();
        video.findViewById(R.id.camera_shutter).performClick();
        video.findViewById(R.id.camera_shutter).performClick();
        Intent recorded = shadowOf(video).getResultIntent();
        assertEquals(CameraActivity.MEDIA_TYPE_VIDEO, recorded.getIntExtra("media_type", -1));
        assertTrue(recorded.getStringExtra("files_path").endsWith(".mp4"));
    }
}
