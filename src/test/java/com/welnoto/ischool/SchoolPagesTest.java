package com.welnoto.ischool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.os.Looper;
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
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.activity.ChooseHonorActivity;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.model.TopicV2List;
import com.welnoto.ischool.mvp.module.attendance.detail.AttendanceClassDetailActivity;
import com.welnoto.ischool.mvp.module.attendance.detail.AttendanceDetailActivity;
import com.welnoto.ischool.mvp.module.schoolmanage.release.SendSchoolManageActivity;
import com.welnoto.ischool.mvp.module.schoolmanage.release.success.RecognitionSuccessActivity;
import com.welnoto.ischool.scheme.SchemeParserManager;
import com.welnoto.ischool.view.TitleView;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import server.BackendServer;

/** School page, school-style posts with face recognition, congestion checks, attendance and class pickers, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SchoolPagesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        AppConfig.getInstance().setDeployApi("http://127.0.0.1:" + server.getPort());
        // Butter Knife's click debounce is static: a re-enable left queued by an earlier test never runs
        Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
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

    /** Opens a page the way a home menu item does, and starts the screen it asks for. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Activity from, String uri) throws Exception {
        SchemeParserManager.showScheme(from, uri, null);
        return (T) start(shadowOf(from).getNextStartedActivity());
    }

    private static Activity start(Intent i) throws Exception {
        return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
    }

    private Activity home() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** All texts shown under a view (the list laid out first). */
    private static String texts(View v) {
        if (v instanceof RecyclerView) {
            v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 1080, 4000);
        }
        StringBuilder sb = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = find(((ViewGroup) root).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static void pick(Dialog d, int position) {
        ListView list = find(d.getWindow().getDecorView(), ListView.class);
        list.performItemClick(null, position, position);
    }

    /** The next screen that a started for a result, once it is the given one (others are passed over). */
    private static ShadowActivity.IntentForResult started(Activity a, Class<?> screen) throws Exception {
        waitFor(() -> {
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
        login("teacher2", "teacher234");
        Activity a = open(home(), "ischool://page/SchoolActivity");
        TextView name = a.findViewById(R.id.school_name_text);
        waitFor(() -> name.getText().length() > 0);
        assertEquals("阳光小学", name.getText().toString());
        assertEquals("快乐学习，健康成长", ((TextView) a.findViewById(R.id.school_motto)).getText().toString());
        assertEquals("校风管理", ((TextView) a.findViewById(R.id.dynamic_text)).getText().toString());

        a.findViewById(R.id.imgbtn_news).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals("http://127.0.0.1:" + server.getPort() + "/deploy/html/school", web.getStringExtra("url"));
        assertEquals("学校简介", web.getStringExtra("title"));
        a.findViewById(R.id.imgbtn_dynamic).performClick();
        assertEquals("SchoolManageActivity", shadowOf(a).getNextStartedActivity().getStringExtra("command_name"));

        name.performClick();
        pick(ShadowDialog.getLatestDialog(), 1);
        assertEquals("星光中学", name.getText().toString());
        assertEquals("求真务实", ((TextView) a.findViewById(R.id.school_motto)).getText().toString());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.item1).getVisibility());
    }

    @Test
    public void schoolStylePostWithRecognitionShowsInTheList() throws Exception {
        login("teacher", "teacher123");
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
        assertEquals(0, this.<ApiResult>fetch(cb -> AppService.getInstance().uploadIdentifyImageAsync(face, "30001", 13, cb)).resultCode);

        Activity manage = open(home(), "ischool://page/SchoolManageActivity");
        waitFor(() -> AppService.getInstance().getAddress().startsWith("http://127.0.0.1"));
        clickRight(manage, R.id.titleView);
        ShadowActivity.IntentForResult toSend = started(manage, SendSchoolManageActivity.class);
        SendSchoolManageActivity send = (SendSchoolManageActivity) start(toSend.intent);

        pick(ShadowDialog.getLatestDialog(), 1);   // album
        ShadowActivity.IntentForResult album = started(send, MatisseActivity.class);
        ArrayList<Uri> chosen = new ArrayList<>();
        chosen.add(Uri.fromFile(photo));
        shadowOf(send).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION, chosen));

        ShadowActivity.IntentForResult toConfirm = started(send, RecognitionSuccessActivity.class);
        assertEquals("30001", toConfirm.intent.getStringExtra(RecognitionSuccessActivity.EXTRA_UIDS));
        RecognitionSuccessActivity confirm = (RecognitionSuccessActivity) start(toConfirm.intent);
        RecyclerView people = confirm.findViewById(R.id.recyclerView);
        waitFor(() -> people.getAdapter().getItemCount() == 1);
        assertTrue(texts(people).contains("张小明"));
        clickRight(confirm, R.id.titleView);
        shadowOf(send).receiveResult(toConfirm.intent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        assertEquals("张小明", ((TextView) send.findViewById(R.id.tv_person)).getText().toString());

        send.findViewById(R.id.layout_honor).performClick();
        shadowOf(send).receiveResult(started(send, ChooseHonorActivity.class).intent, 100, new Intent()
                .putExtra("result_honor_id", 1L).putExtra("result_honor_content", "荣誉:乐于助人").putExtra("result_honor_url", ""));
        ((EditText) send.findViewById(R.id.editText)).setText("升旗仪式站得笔直");
        clickRight(send, R.id.titleView);
        waitFor(send::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());

        TopicV2List stored = this.<ApiDataResult<TopicV2List>>fetch(cb -> AppService.getInstance().getTopicListAsync(501, 55, 0, 20, -1, 0, 1, 0, cb)).data;
        assertEquals(1, stored.topics.size());
        assertEquals("恭喜获得\"乐于助人\"!    升旗仪式站得笔直", stored.topics.get(0).content);
        assertNotNull(stored.topics.get(0).getAttach().images.get(0).url);

        shadowOf(manage).receiveResult(toSend.intent, Activity.RESULT_OK, null);
        RecyclerView list = manage.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(texts(list).contains("升旗仪式站得笔直"));
    }

    @Test
    public void congestionRecordsShowTextAndImageRowsWithDays() throws Exception {
        login("teacher", "teacher123");
        Activity a = open(home(), "ischool://page/CongestionCheckActivity");
        RecyclerView list = a.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        String rows = texts(list);
        assertTrue(rows, rows.contains("15日|11月|校门口车辆较多|07:50:00|"));
        assertTrue(rows, rows.contains("|14日|11月|放学高峰|17:30:00|"));
    }

    @Test
    public void attendanceStepsDaysAndOpensAStudent() throws Exception {
        login("teacher", "teacher123");
        long day = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse("2023-11-15 12:00").getTime() / 1000;
        AttendanceClassDetailActivity a = open(home(), "ischool://page/AttendanceClassDetailActivity?gid=1001&date=" + day);
        RecyclerView list = a.findViewById(R.id.attendance_detail_recycler);
        TextView date = a.findViewById(R.id.attendance_detail_center);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("2023-11-15", date.getText().toString());
        assertTrue(texts(list).contains("张小明|07:45 入校|"));

        a.findViewById(R.id.attendance_detail_left).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals("2023-11-14", date.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.attendance_detail_no_content_layout).getVisibility());
        a.findViewById(R.id.attendance_detail_date_right).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("2023-11-15", date.getText().toString());

        texts(list);
        list.getChildAt(0).performClick();
        Field f = AttendanceClassDetailActivity.class.getDeclaredField("popupWindow");
        f.setAccessible(true);
        View more = ((PopupWindow) f.get(a)).getContentView();
        assertEquals("07:45 入校", ((TextView) more.findViewById(R.id.attendance_detail_more_remark)).getText().toString());
        more.findViewById(R.id.attendance_detail_more_phone).performClick();
        assertEquals(Uri.parse("tel:13900000001"), shadowOf(a).getNextStartedActivity().getData());
        list.getChildAt(0).performClick();
        ((PopupWindow) f.get(a)).getContentView().findViewById(R.id.attendance_detail_more_ok).performClick();
        Activity student = start(shadowOf(a).getNextStartedActivity());
        assertTrue(student instanceof AttendanceDetailActivity);
        RecyclerView month = student.findViewById(R.id.attendance_detail_recycler);
        waitFor(() -> month.getAdapter().getItemCount() == 1);
        assertEquals("2023-11", ((TextView) student.findViewById(R.id.attendance_detail_center)).getText().toString());
        assertTrue(texts(month).contains("2023-11-15|07:45 入校|"));
    }

    @Test
    public void classPickerRefusesAClassWithoutRights() throws Exception {
        login("parent", "parent123");
        Activity a = open(home(), "ischool://page/SelectGroupActivity");
        ListView list = a.findViewById(R.id.mLV_DataList);
        waitFor(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        assertEquals("您在该班级没有发布权限", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void classListPickerNeedsAClassAndReturnsTheChoice() throws Exception {
        login("teacher", "teacher123");
        Activity a = open(home(), "ischool://page/SelectGroupListActivity");
        RecyclerView list = a.findViewById(R.id.group_list_recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        clickRight(a, R.id.select_group_title);
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        texts(list);
        list.getChildAt(1).findViewById(R.id.item_group_item).performClick();
        clickRight(a, R.id.select_group_title);
        assertTrue(a.isFinishing());
        assertEquals("一年级二班", shadowOf(a).getResultIntent().getStringExtra("select_group_name"));
        assertEquals("[1002]", String.valueOf(shadowOf(a).getResultIntent().getSerializableExtra("select_group_ids")));
    }
}
