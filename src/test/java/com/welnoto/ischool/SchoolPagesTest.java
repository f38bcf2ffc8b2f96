package com.welnoto.ischool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nanchen.compresshelper.CompressHelper;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.activity.InteractiveTestBase;
import com.welnoto.ischool.activity.ChooseHonorActivity;
import com.welnoto.ischool.model.TopicV2List;
import com.welnoto.ischool.mvp.module.attendance.detail.AttendanceClassDetailActivity;
import com.welnoto.ischool.mvp.module.attendance.detail.AttendanceDetailActivity;
import com.welnoto.ischool.mvp.module.schoolmanage.home.SchoolManageActivity;
import com.welnoto.ischool.mvp.module.schoolmanage.release.SendSchoolManageActivity;
import com.welnoto.ischool.mvp.module.schoolmanage.release.success.RecognitionSuccessActivity;
import com.welnoto.ischool.scheme.SchemeParserManager;
import com.welnoto.ischool.view.TitleView;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.Before;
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
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/** School page, school-style posts with face recognition, congestion checks and attendance, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SchoolPagesTest extends InteractiveTestBase {
    /**
     * The test application, used to grant permissions and to hold the photo files in its cache and
     * files directories.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Butter Knife's click debounce is static: a re-enable left queued by an earlier test never runs
        Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        // Reflection sets the static flag back to true before every test, so each test's first
        // click reaches its listener. This depends on the library's internal class and field
        // names.
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    /** Opens a page the way a home menu item does, and starts the screen it asks for. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Activity from, String uri) throws Exception {
        // The URI must make the scheme handler start an activity from the given one, because the
        // next started intent is what gets launched and returned.
        SchemeParserManager.showScheme(from, uri, null);
        return (T) start(shadowOf(from).getNextStartedActivity());
    }

    private Activity home() {
        // A bare activity that serves only as the starting context.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** All texts shown under a view (the list laid out first). */
    private static String texts(View v) {
        // A RecyclerView creates no item views until it is measured and laid out. A fixed 1080 ×
        // 4000 pass is forced here so rows are bound before they are read.
        if (v instanceof RecyclerView) {
            v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 1080, 4000);
        }
        StringBuilder sb = new StringBuilder();
        // A hidden view drops its whole subtree. Each TextView adds its text and a '|', depth
        // first, so assertions can match neighbouring texts, such as a name followed by a time.
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    private static void pick(Dialog d, int position) {
        // Clicks the row at position in the first ListView found in the dialog's window, passing
        // no row view and the position as the id.
        ListView list = find(d.getWindow().getDecorView(), ListView.class);
        list.performItemClick(null, position, position);
    }

    /** The next screen that a started for a result, once it is the given one (others are passed over). */
    private static ShadowActivity.IntentForResult started(Activity a, Class<?> screen) throws Exception {
        until(() -> {
            // Each poll drops one intent for another screen from the head of the queue. The loop
            // waits until the wanted screen is first and then pops it.
            ShadowActivity.IntentForResult r = shadowOf(a).peekNextStartedActivityForResult();
            if (r != null && !r.intent.getComponent().getClassName().equals(screen.getName())) shadowOf(a).getNextStartedActivityForResult();
            return r != null && r.intent.getComponent().getClassName().equals(screen.getName());
        });
        return shadowOf(a).getNextStartedActivityForResult();
    }

    private static void clickRight(Activity a, int titleId) {
        ((TitleView) a.findViewById(titleId)).getRightTextView().performClick();
    }

    @Test
    public void schoolPageShowsTheSchoolSwitchesAndOpensTiles() throws Exception {
        // Logs in as a second user, whose school data the rest of the test expects.
        login("teacher2", "teacher234");
        Activity a = open(home(), "ischool://page/SchoolActivity");
        TextView name = a.findViewById(R.id.school_name_text);
        // The school name arrives asynchronously, so the other texts are checked only once it is
        // filled.
        until(() -> name.getText().length() > 0);
        assertEquals("阳光小学", name.getText().toString());
        assertEquals("快乐学习，健康成长", ((TextView) a.findViewById(R.id.school_motto)).getText().toString());
        assertEquals("校风管理", ((TextView) a.findViewById(R.id.dynamic_text)).getText().toString());

        a.findViewById(R.id.imgbtn_news).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        // The intro tile opens a web page whose URL is the server base plus a fixed path.
        assertEquals(base + "/deploy/html/school", web.getStringExtra("url"));
        assertEquals("学校简介", web.getStringExtra("title"));
        a.findViewById(R.id.imgbtn_dynamic).performClick();
        assertEquals("SchoolManageActivity", shadowOf(a).getNextStartedActivity().getStringExtra("command_name"));

        name.performClick();
        // Picks the second school in the switch dialog. Its name and motto replace the first
        // school's, and the first tile becomes INVISIBLE.
        pick(ShadowDialog.getLatestDialog(), 1);
        assertEquals("星光中学", name.getText().toString());
        assertEquals("求真务实", ((TextView) a.findViewById(R.id.school_motto)).getText().toString());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.item1).getVisibility());
    }

    @Test
    public void schoolStylePostWithRecognitionShowsInTheList() throws Exception {
        // Granted up front so the page's permission checks pass without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // a photo of a pupil, and the same picture (as the app sends it) registered as his face
        File photo = new File(app.getCacheDir(), "pupil.png");
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File face = new CompressHelper.Builder(app).setMaxWidth(1040).setMaxHeight(1040).setQuality(80)
                .setCompressFormat(Bitmap.CompressFormat.JPEG).setDestinationDirectoryPath(app.getFilesDir() + "/faces").build().compressToFile(photo);
        // Registers the compressed file as the face of uid 30001. Result code 0 is what the
        // assertion takes as success.
        assertEquals(0, this.<ApiResult>fetch(cb -> AppService.getInstance().uploadIdentifyImageAsync(face, "30001", 13, cb)).resultCode);

        Activity manage = open(home(), "ischool://page/SchoolManageActivity");
        // Waits for the service to point at the local server before using the page's title button.
        until(() -> AppService.getInstance().getAddress().startsWith("http://127.0.0.1"));
        clickRight(manage, R.id.titleView);
        // The title's right button requests the posting screen for a result. That request is kept
        // so a result can be returned to it later.
        ShadowActivity.IntentForResult toSend = started(manage, SendSchoolManageActivity.class);
        SendSchoolManageActivity send = (SendSchoolManageActivity) start(toSend.intent);

        pick(ShadowDialog.getLatestDialog(), 1);   // album
        ShadowActivity.IntentForResult album = started(send, MatisseActivity.class);
        ArrayList<Uri> chosen = new ArrayList<>();
        chosen.add(Uri.fromFile(photo));
        // Answers the album request as the picker would, with the photo's URI as the selection.
        shadowOf(send).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION, chosen));

        ShadowActivity.IntentForResult toConfirm = started(send, RecognitionSuccessActivity.class);
        // Recognising the photo leads to a confirmation screen that carries the matched uid.
        assertEquals("30001", toConfirm.intent.getStringExtra(RecognitionSuccessActivity.EXTRA_UIDS));
        RecognitionSuccessActivity confirm = (RecognitionSuccessActivity) start(toConfirm.intent);
        RecyclerView people = confirm.findViewById(R.id.recyclerView);
        until(() -> people.getAdapter().getItemCount() == 1);
        assertTrue(texts(people).contains("张小明"));
        clickRight(confirm, R.id.titleView);
        // The confirmation screen's result is relayed by hand to the posting screen, which then
        // shows the pupil's name.
        shadowOf(send).receiveResult(toConfirm.intent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        assertEquals("张小明", ((TextView) send.findViewById(R.id.tv_person)).getText().toString());

        send.findViewById(R.id.layout_honor).performClick();
        // Result code 100 with the honor's id, text and an empty image URL stands for a chosen
        // honor.
        shadowOf(send).receiveResult(started(send, ChooseHonorActivity.class).intent, 100, new Intent()
                .putExtra("result_honor_id", 1L).putExtra("result_honor_content", "荣誉:乐于助人").putExtra("result_honor_url", ""));
        ((EditText) send.findViewById(R.id.editText)).setText("升旗仪式站得笔直");
        clickRight(send, R.id.titleView);
        until(send::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());

        TopicV2List stored = this.<ApiDataResult<TopicV2List>>fetch(cb -> AppService.getInstance().getTopicListAsync(501, 55, 0, 20, -1, 0, 1, 0, cb)).data;
        assertEquals(1, stored.topics.size());
        // The stored content joins the honor's quoted name with the typed text, so both reached
        // the server. The first attached image must also have a URL.
        assertEquals("恭喜获得\"乐于助人\"!    升旗仪式站得笔直", stored.topics.get(0).content);
        assertNotNull(stored.topics.get(0).getAttach().images.get(0).url);

        // Giving the list page the posting screen's OK result makes it reload and show the new
        // entry.
        shadowOf(manage).receiveResult(toSend.intent, Activity.RESULT_OK, null);
        RecyclerView list = manage.findViewById(R.id.recyclerView);
        until(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(texts(list).contains("升旗仪式站得笔直"));
    }

    @Test
    public void leavingTheSchoolStyleListWhileItReloadsAnswersNothing() throws Exception {
        ActivityController<SchoolManageActivity> c = openPage("ischool://page/SchoolManageActivity");
        until(() -> AppService.getInstance().getAddress().startsWith("http://127.0.0.1"));
        // Starts a load-more and a refresh, then tears the page down before their answers arrive.
        // The test passes as long as nothing fails when those answers come back to the destroyed
        // page.
        c.get().onLoadMore(null);
        c.get().onRefresh(null);
        c.pause().stop().destroy();
        long end = System.currentTimeMillis() + 2000;
        until(() -> System.currentTimeMillis() > end);   // the load-more's answer would arrive meanwhile
        AppService.getInstance().setAddress("");   // later tests wait for their own server's address
    }

    @Test
    public void congestionRecordsShowTextAndImageRowsWithDays() throws Exception {
        Activity a = open(home(), "ischool://page/CongestionCheckActivity");
        RecyclerView list = a.findViewById(R.id.recyclerView);
        until(() -> list.getAdapter().getItemCount() == 2);
        String rows = texts(list);
        // Each row reads day, month, text and time in order. The second row's leading '|' ties it
        // to the text before it.
        assertTrue(rows, rows.contains("15日|11月|校门口车辆较多|07:50:00|"));
        assertTrue(rows, rows.contains("|14日|11月|放学高峰|17:30:00|"));
    }

    @Test
    public void aCongestionImageOpensTheViewerOnTheImagesAlone() throws Exception {
        Activity a = open(home(), "ischool://page/CongestionCheckActivity");
        RecyclerView list = a.findViewById(R.id.recyclerView);
        until(() -> list.getAdapter().getItemCount() == 2);
        // Called only for its layout, so that a view holder exists for position 1.
        texts(list);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_check_image).performClick();
        Intent shown = shadowOf(a).getNextStartedActivity();
        // The viewer gets only the record's image path and starts at index 0.
        assertEquals(Collections.singletonList("/deploy/files/gate.jpg"), shown.getStringArrayListExtra("extra_images"));
        assertEquals(0, shown.getIntExtra("image_index", -1));
    }

    @Test
    public void attendanceStepsDaysAndOpensAStudent() throws Exception {
        // Noon, parsed in the default time zone, is turned into epoch seconds for the date
        // parameter. Noon keeps the instant inside the intended day if the page reads it in a
        // nearby zone.
        long day = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse("2023-11-15 12:00").getTime() / 1000;
        AttendanceClassDetailActivity a = open(home(), "ischool://page/AttendanceClassDetailActivity?gid=1001&date=" + day);
        RecyclerView list = a.findViewById(R.id.attendance_detail_recycler);
        TextView date = a.findViewById(R.id.attendance_detail_center);
        until(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("2023-11-15", date.getText().toString());
        assertTrue(texts(list).contains("张小明|07:45 入校|"));

        a.findViewById(R.id.attendance_detail_left).performClick();
        // The left arrow steps one day back. That day has no records, so the list empties and the
        // no-content layout shows.
        until(() -> list.getAdapter().getItemCount() == 0);
        assertEquals("2023-11-14", date.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.attendance_detail_no_content_layout).getVisibility());
        a.findViewById(R.id.attendance_detail_date_right).performClick();
        until(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("2023-11-15", date.getText().toString());

        texts(list);
        // A row click opens a popup, held in the private popupWindow field and read by reflection.
        // It shows the record's remark and a phone button that starts a dial intent.
        list.getChildAt(0).performClick();
        Field f = AttendanceClassDetailActivity.class.getDeclaredField("popupWindow");
        f.setAccessible(true);
        View more = ((PopupWindow) f.get(a)).getContentView();
        assertEquals("07:45 入校", ((TextView) more.findViewById(R.id.attendance_detail_more_remark)).getText().toString());
        more.findViewById(R.id.attendance_detail_more_phone).performClick();
        assertEquals(Uri.parse("tel:13900000001"), shadowOf(a).getNextStartedActivity().getData());
        // A second click reopens the popup. Its OK button opens the student's own attendance for
        // the month.
        list.getChildAt(0).performClick();
        ((PopupWindow) f.get(a)).getContentView().findViewById(R.id.attendance_detail_more_ok).performClick();
        Activity student = start(shadowOf(a).getNextStartedActivity());
        assertTrue(student instanceof AttendanceDetailActivity);
        RecyclerView month = student.findViewById(R.id.attendance_detail_recycler);
        until(() -> month.getAdapter().getItemCount() == 1);
        assertEquals("2023-11", ((TextView) student.findViewById(R.id.attendance_detail_center)).getText().toString());
        assertTrue(texts(month).contains("2023-11-15|07:45 入校|"));
    }
}
