/*
 * Drives the app's custom views and dialogs inside a Robolectric activity the way a user would,
 * with clicks, item clicks and touch drags. It checks the callbacks they fire and the state they
 * leave behind: dialogs closing, the wheel's selected index, the order of the photo grid's events,
 * the image viewer intent, the circle menu's click data and the footer's load-more rule.
 */
package com.welnoto.ischool.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ImagesActivity;
import com.welnoto.ischool.model.AttachV2;
import com.welnoto.ischool.view.photolayout.BGASortableNinePhotoLayout;
import com.welnoto.ischool.view.wheel.WheelView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /**
     * A set-up plain Activity per test instance; it serves as context and as the host whose
     * started activities are checked.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void selectDialogHandsThePickedIndexOnAndCloses() {
        // One-element arrays let the lambdas record results, since lambdas can capture only
        // effectively final locals.
        int[] picked = {-1};
        int[] cancelled = {0};
        SelectDialog dialog = new SelectDialog(activity, R.style.WidgetDialog,
                (parent, view, position, id) -> picked[0] = position, v -> cancelled[0]++,
                Arrays.asList("拍照", "从相册选择"));
        dialog.show();
        ListView list = dialog.findViewById(R.id.select_list);
        // Clicking row 1 must pass position 1 to the item listener and dismiss the dialog.
        shadowOf(list).performItemClick(1);
        assertEquals(1, picked[0]);
        assertFalse(dialog.isShowing());

        // The same dialog is shown again after that dismissal to check the cancel path.
        dialog.show();
        dialog.findViewById(R.id.select_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, cancelled[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void alertDialogButtonCallsItsListenerAndCloses() {
        boolean[] confirmed = {false};
        new AlertDialog(activity).builder().setTitle("警告").setMsg("确定删除吗？")
                .setPositiveButton("", v -> confirmed[0] = true).show();
        // The shown dialog is not returned by the builder, so it is taken from ShadowDialog as the
        // latest one.
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        View positive = shown.findViewById(R.id.alert_positive);
        assertEquals("确定", ((android.widget.Button) positive).getText().toString());
        assertEquals(View.GONE, shown.findViewById(R.id.alert_negative).getVisibility());
        positive.performClick();
        assertTrue(confirmed[0]);
        assertFalse(shown.isShowing());
    }

    @Test
    public void wheelPicksTheItemDraggedToTheMiddle() {
        WheelView wheel = new WheelView(activity);
        activity.setContentView(wheel);
        List<String> years = new ArrayList<>();
        for (int i = 1950; i <= 2050; i++) {
            years.add(String.valueOf(i));
        }
        wheel.setItems(years);
        // Index 74 is the year 2024, since the list starts at 1950.
        wheel.setCurrentItem(2024 - 1950);
        // One row is taken as 40 dp in pixels; the drags below move by whole multiples of it.
        int item = (int) (40 * activity.getResources().getDisplayMetrics().density);
        // dragging up by three rows shows later years
        drag(wheel, 300, 300 - 3 * item);
        // Three rows up must move the selection from 74 to 77, the year 2027.
        assertEquals(2027 - 1950, wheel.getCurrentItem());
        // Dragging down by 100 rows from 77 goes past the first item, and the selection must stop
        // at index 0.
        drag(wheel, 0, 100 * item);
        assertEquals(0, wheel.getCurrentItem());
    }

    /**
     * Sends one down, one move and one up event straight to onTouchEvent, 10 ms apart at x 10, so
     * the move is a single jump.
     */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, toY, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    @Test
    public void ninePhotoGridReportsClickIndexAndDataChanges() {
        BGASortableNinePhotoLayout layout = new BGASortableNinePhotoLayout(activity);
        List<String> events = new ArrayList<>();
        layout.setDelegate(new BGASortableNinePhotoLayout.Delegate() {
            @Override
            public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout l, View v, int position, ArrayList<String> models) {
                events.add("add " + position);
            }

            @Override
            public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout l, View v, int position, String model, ArrayList<String> models) {
                events.add("delete " + position + " " + model);
            }

            @Override
            public void onClickNinePhotoItem(BGASortableNinePhotoLayout l, View v, int position, String model, ArrayList<String> models) {
                events.add("open " + position + " " + model);
            }

            @Override
            public void onLongClickNinePhotoItem(BGASortableNinePhotoLayout l, View v, int position, String model, ArrayList<String> models) {
            }
        });
        layout.setCheckDataListener(() -> events.add("changed"));
        // With a maximum of three and two photos there is room left, so an add tile follows the
        // photos as a third child.
        layout.setMaxItemCount(3);
        // setData must fire the check-data listener once, which is why the events start with
        // changed.
        layout.setData(new ArrayList<>(Arrays.asList("/a.jpg", "/b.jpg")));
        assertEquals(3, layout.getChildCount()); // two photos and "+"
        // Child 1 is the second photo and opens it; child 1 inside child 0 is the first photo's
        // delete control; child 2 is the add tile, reported at position 2.
        layout.getChildAt(1).performClick();
        ((android.view.ViewGroup) layout.getChildAt(0)).getChildAt(1).performClick();
        layout.getChildAt(2).performClick();
        // removeItem fires the listener again and leaves one photo plus the add tile.
        layout.removeItem(0);
        assertEquals(Arrays.asList("changed", "open 1 /b.jpg", "delete 0 /a.jpg", "add 2", "changed"), events);
        assertEquals(2, layout.getChildCount());
    }

    @Test
    public void attachedPhotoTapOpensTheViewerAtThatPhoto() throws Exception {
        View row = activity.getLayoutInflater().inflate(R.layout.layout_item_homework, null);
        // The AttachLayout comes from the homework row layout, so it is built from that XML.
        AttachLayout attach = row.findViewById(R.id.circle_item_attach);
        // Both urls carry the ".." template ending; the viewer intent must carry them unchanged.
        attach.create(activity, AttachV2.parseForJsonArray(new JSONArray(
                "[{\"type\":\"image\",\"url\":\"/a/1..\"},{\"type\":\"image\",\"url\":\"/a/2..\"}]")));
        // Tapping the second photo must start ImagesActivity with image_index 1 and the whole list
        // in extra_images.
        attach.mPhotoLayout.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagesActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("image_index", -1));
        assertEquals(Arrays.asList("/a/1..", "/a/2.."), started.getStringArrayListExtra("extra_images"));
    }

    @Test
    public void circleMenuClickGivesPositionAndName() {
        CircleMenuView menu = new CircleMenuView(activity);
        String[] picked = {null};
        // Two items, both with icon id 0; the listener gets the position and the name, which the
        // test joins into one string.
        menu.initData(new String[]{"班圈", "作业"}, new int[]{0, 0});
        menu.setItemClickListener((position, name) -> picked[0] = position + name);
        menu.getChildAt(1).performClick();
        assertEquals("1作业", picked[0]);
    }

    @Test
    public void footerAllowsLoadMoreOnlyWhenIdleOrAfterAnError() {
        LoadMoreFooterView footer = new LoadMoreFooterView(activity);
        // A new footer allows loading, LOADING and THE_END block it, and ERROR allows a retry.
        assertTrue(footer.canLoadMore());
        footer.setStatus(LoadMoreFooterView.Status.LOADING);
        assertFalse(footer.canLoadMore());
        footer.setStatus(LoadMoreFooterView.Status.ERROR);
        assertTrue(footer.canLoadMore());
        footer.setStatus(LoadMoreFooterView.Status.THE_END);
        assertFalse(footer.canLoadMore());
    }
}
