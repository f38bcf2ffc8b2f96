/*
 * Robolectric tests of the learning bag, each starting with a parent login, write-storage
 * permission and registered free space on external storage. The home tests choose a child through
 * the picker, wait for that child's three files, download one into learn_bag under base and open
 * it through a chooser. The record-list tests write files into learn_bag and temp themselves, then
 * open and delete them through the list. Opening is matched against a viewer registered for the
 * exact intent OpenFileUtil.openFile builds: on the home screen for the temp copy, in the record
 * list for the learn_bag copy.
 */
package com.welnoto.ischool.mvp.module.learn_bag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.InteractiveTestBase;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.mvp.module.learn_bag.record.LearnBagRecordListActivity;
import com.welnoto.ischool.mvp.module.mychild.list.MyChildListActivity;
import com.welnoto.ischool.util.FileUtils;
import com.welnoto.ischool.util.OpenFileUtil;
import com.welnoto.ischool.view.TitleView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The learning bag as the parent of two children: the chosen child's files download and open; the download list opens and deletes them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class LearnBagTest extends InteractiveTestBase {
    /**
     * The application whose package manager and started activities the tests inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The root under which downloads go to learn_bag and copies to temp, as the tests check.
     */
    private final File base = new File(Environment.getExternalStorageDirectory(), FileUtils.getFileBasePath());

    @Before
    public void asParent() throws Exception {
        // Holds the login result code; -1 means the callback has not run yet.
        int[] code = {-1};
        AppService.getInstance().loginAsync("parent", "parent123", false, new AsyncCallbackWrapper<ApiResult>() {
            @Override
            public void onComplete(ApiResult result) {
                code[0] = result.resultCode;
            }
        });
        until(() -> code[0] != -1);
        // Write permission is granted before any download writes to external storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);   // free space on the phone's storage
    }

    /** A viewer app on the phone for the file. */
    private void viewerFor(File f) {
        // The package and class names only need to be non-empty. The entry is registered for the
        // exact intent OpenFileUtil.openFile builds for this path, so the package manager resolves
        // that intent.
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "viewer";
        ri.activityInfo.name = "viewer.View";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(OpenFileUtil.openFile(f.getAbsolutePath()), ri);
    }

    /**
     * Lays the list out at a fixed size so holders exist for the wanted position; an unlaid
     * position would make itemView throw.
     */
    private static View row(RecyclerView rv, int i) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The learning bag with its first child chosen, once the child's three files are listed. */
    private LearnBagHomeActivity firstChildsFiles() throws Exception {
        // openPage comes from InteractiveTestBase.
        LearnBagHomeActivity home = this.<LearnBagHomeActivity>openPage("ischool://page/LearnBagHomeActivity").get();
        ShadowActivity.IntentForResult[] pick = new ShadowActivity.IntentForResult[1];
        // The assignment inside the condition keeps the last popped intent. Each call pops one
        // start, so any earlier starts are skipped until the child picker's start appears.
        until(() -> (pick[0] = shadowOf(home).getNextStartedActivityForResult()) != null
                && pick[0].intent.getComponent().getClassName().equals(MyChildListActivity.class.getName()));   // the child picker
        // Answers the picker with child 30001, which makes the home screen list that child's
        // files.
        shadowOf(home).receiveResult(pick[0].intent, Activity.RESULT_OK, new Intent().putExtra("extra_uid", 30001L));
        RecyclerView rv = home.findViewById(R.id.recyclerView);
        until(() -> rv.getAdapter().getItemCount() == 3);
        return home;
    }

    @Test
    public void theChosenChildsFileDownloadsAndOpensWithAChooser() throws Exception {
        LearnBagHomeActivity home = firstChildsFiles();
        RecyclerView rv = home.findViewById(R.id.recyclerView);
        assertEquals("数学练习.txt", text(row(rv, 0), R.id.tv_name));
        row(rv, 0).performClick();
        // The row is fetched again on each poll because its holder may be rebound while the
        // download runs.
        until(() -> row(rv, 0).findViewById(R.id.layout_downloaded).getVisibility() == View.VISIBLE);
        File got = new File(base, "learn_bag/数学练习.txt");
        String content = new String(Files.readAllBytes(got.toPath()), StandardCharsets.UTF_8);
        // The assertion message is the whole content, so a failure shows what was actually
        // written.
        assertTrue(content, content.startsWith("数学练习（第三单元）") && content.endsWith("56 ÷ 8 = \n"));

        // Opening from the home screen goes through the temp copy, so the viewer is registered for
        // that path.
        viewerFor(new File(base, "temp/数学练习.txt"));
        row(rv, 0).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());   // a file: Uri can't leave the app

        ((TitleView) home.findViewById(R.id.titleView)).getRightTextView().performClick();
        // The title's right text opens the record list, which counts the one finished download.
        LearnBagRecordListActivity records = Robolectric.buildActivity(LearnBagRecordListActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("全部完成(1)", ((TextView) records.findViewById(R.id.tv_category)).getText().toString());
    }

    @Test
    public void aRowScrolledAwayWhileItDownloadsLeavesItsRecycledHolderToTheNextRow() throws Exception {
        RecyclerView rv = firstChildsFiles().findViewById(R.id.recyclerView);
        // h is the height of one row, used below to make the list exactly one row tall.
        int h = row(rv, 0).getHeight();
        rv.setItemViewCacheSize(0);   // as in a long list: a row scrolled away gives its holder to the next
        rv.getLayoutParams().height = h;   // and the phone shows one row at a time
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, h);
        // Emptying the pool makes the scroll below reuse the first holder rather than one left
        // over from the earlier layout.
        rv.getRecycledViewPool().clear();
        RecyclerView.ViewHolder first = rv.findViewHolderForAdapterPosition(0);
        first.itemView.performClick();
        // Scrolling by two rows in a one-row viewport recycles the first holder and rebinds it to
        // position 2, which the next assertion checks.
        rv.scrollBy(0, 2 * h);
        assertEquals(2, first.getAdapterPosition());
        until(() -> new File(base, "learn_bag/数学练习.txt").exists());
        // Idling runs the UI updates posted when the download ended, before the recycled holder is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, first.itemView.findViewById(R.id.layout_downloaded).getVisibility());
        assertEquals(View.VISIBLE, first.itemView.findViewById(R.id.iv_status).getVisibility());   // its own row's download button, not the other row's progress
        until(() -> {   // scrolled back once the download has wholly ended, the row shows it downloaded
            // Forces row 0 to rebind on the next layout, so the check reads freshly bound state.
            rv.getAdapter().notifyItemChanged(0);
            return row(rv, 0).findViewById(R.id.layout_downloaded).getVisibility() == View.VISIBLE;
        });
    }

    @Test
    public void theDownloadListOpensAFileAndDeletesOneAfterConfirming() throws Exception {
        // what two finished downloads leave: each file in learn_bag and in temp
        for (String dir : new String[]{"learn_bag", "temp"}) {
            // Writes two files into each directory, so the list shows two entries, each with a
            // temp copy.
            new File(base, dir).mkdirs();
            Files.write(new File(base, dir + "/a.txt").toPath(), "a".getBytes());
            Files.write(new File(base, dir + "/b.txt").toPath(), "b".getBytes());
        }
        LearnBagRecordListActivity a = Robolectric.buildActivity(LearnBagRecordListActivity.class).setup().get();
        // Idling lets the list's loading finish before the counter is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView count = a.findViewById(R.id.tv_category);
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        assertEquals("全部完成(2)", count.getText().toString());
        View first = row(rv, 0);
        // The displayed name is used rather than a fixed one, so the test does not depend on the
        // list's order.
        String name = text(first, R.id.tv_name);

        viewerFor(new File(base, "learn_bag/" + name));
        first.performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());

        first.findViewById(R.id.layout_delete).performClick();
        // Confirming deletes both copies of the file, lowers the counter and leaves one row.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
        assertEquals("全部完成(1)", count.getText().toString());
        assertFalse(new File(base, "learn_bag/" + name).exists());
        assertFalse(new File(base, "temp/" + name).exists());
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    @Test
    public void aDownloadWithoutATempCopyIsDeletedFromTheList() throws Exception {
        new File(base, "learn_bag").mkdirs();
        Files.write(new File(base, "learn_bag/a.txt").toPath(), "a".getBytes());
        // The controller is kept so the activity can be taken through its lifecycle again later.
        ActivityController<LearnBagRecordListActivity> c = Robolectric.buildActivity(LearnBagRecordListActivity.class).setup();
        LearnBagRecordListActivity a = c.get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        row(rv, 0).findViewById(R.id.layout_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
        // Deleting the only file leaves zero entries, and the empty view shows.
        assertEquals("全部完成(0)", ((TextView) a.findViewById(R.id.tv_category)).getText().toString());
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.emptyView).getVisibility());

        // a download made meanwhile shows when the list comes back, and the empty view goes
        Files.write(new File(base, "learn_bag/b.txt").toPath(), "b".getBytes());
        // Taking the activity through stop and restart makes it read the directory again, so the
        // new file appears and the empty view hides.
        c.pause().stop().restart().start().resume();
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, a.findViewById(R.id.emptyView).getVisibility());
    }
}
