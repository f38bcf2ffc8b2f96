/*
 * Robolectric tests that drive the honor screens by clicking real views and polling with until()
 * for asynchronous results. Each test first stores the first class from the group list as the last
 * selected group and then builds the activities it needs. The chooser tests share the poster and
 * chooser fields set by choose(), so the recipient chooser's result can be delivered back into
 * that same SendHonorActivity. Helpers read server-side state back through AppService callbacks,
 * collecting each answer in a one-element list that until() waits on. Rows are read only after an
 * explicit measure and layout, so that view holders exist for the positions asked for.
 */
package com.welnoto.ischool.mvp.module.honor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ChooseHonorActivity;
import com.welnoto.ischool.activity.CircleDetailActivity;
import com.welnoto.ischool.activity.InteractiveTestBase;
import com.welnoto.ischool.activity.SendHonorActivity;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.model.CreateTopicResult;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.HonorGroup;
import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.view.TitleView;
import com.yanzhenjie.recyclerview.SwipeMenuView;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Honor feeds, the time filter, choosing recipients and editing honor groups, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class HonorTest extends InteractiveTestBase {

    /**
     * The SendHonorActivity built by choose(); tests later feed the chooser's result into it and
     * read its students row.
     */
    private SendHonorActivity poster;
    /**
     * The intent the poster started for result. receiveResult is given this same intent so the
     * result matches the poster's pending request.
     */
    private Intent chooser;

    /** The honor post of the teacher's class and the recipient chooser that its students row opens. */
    private HonorChooseStudentActivity choose() throws Exception {
        selectClass();
        // setup() runs create, start and resume, so the views exist before they are clicked.
        poster = Robolectric.buildActivity(SendHonorActivity.class).setup().get();
        poster.findViewById(R.id.send_topic_students).performClick();
        // This pops the recorded start, so a second call would return the next started activity
        // instead of this one.
        chooser = shadowOf(poster).getNextStartedActivityForResult().intent;
        // Building with the poster's intent lets the chooser see whatever extras the poster passed
        // to it.
        return Robolectric.buildActivity(HonorChooseStudentActivity.class, chooser).setup().get();
    }

    /**
     * Returns the first attached fragment of the given type and fails with its class name when
     * none is attached, for example when the pager has not added that page.
     */
    private static <F extends Fragment> F page(HonorChooseStudentActivity a, Class<F> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type.getName());
    }

    /** Row i of a list, laid out first. */
    private static View row(RecyclerView rv, int i) {
        // Exact 1080 by 4000 specs give room for every row these tests use.
        // findViewHolderForAdapterPosition returns null for a position that was not laid out, and
        // .itemView would then throw.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Fetches the honor groups of class 1001 and returns them once the callback has delivered
     * them. The list only carries the result out of the anonymous callback.
     */
    private static List<HonorGroup> groups() throws Exception {
        List<List<HonorGroup>> out = new ArrayList<>();
        AppService.getInstance().getHonorGroup(1001, new AsyncCallbackWrapper<ApiDataResult<List<HonorGroup>>>() {
            @Override
            public void onComplete(ApiDataResult<List<HonorGroup>> r) {
                out.add(r.data);
            }
        });
        // This blocks until the callback has run. Without it, out.get(0) could fail on an empty
        // list.
        until(() -> !out.isEmpty());
        return out.get(0);
    }

    /**
     * The ids are sorted, so comparisons with lists such as 30001, 30003 do not depend on the
     * order in which the server lists members.
     */
    private static List<Long> uids(HonorGroup g) {
        List<Long> l = new ArrayList<>();
        for (User u : g.members) l.add(u.uid);
        Collections.sort(l);
        return l;
    }

    /** The first of the teacher's classes, chosen after login as the home screen chooses it. */
    private static void selectClass() throws Exception {
        List<List<Group>> out = new ArrayList<>();
        AppService.getInstance().getGroupListAsync(new AsyncCallbackWrapper<ApiDataResult<List<Group>>>() {
            @Override
            public void onComplete(ApiDataResult<List<Group>> r) {
                out.add(r.data);
            }
        });
        until(() -> !out.isEmpty());
        // The first group of the first answer is used, and this throws if the list is empty. The
        // honor screens then act on that class.
        RuntimeConfig.getInstance().setLastSelectedGroup(out.get(0).get(0));
    }

    /**
     * Returns the topic's data, which can be null. The delete step relies on that null once the
     * topic is gone.
     */
    private static TopicV2 topic(long id) throws Exception {
        List<ApiDataResult<TopicV2>> out = new ArrayList<>();
        AppService.getInstance().getTopicInfoAsync(id, new AsyncCallbackWrapper<ApiDataResult<TopicV2>>() {
            @Override
            public void onComplete(ApiDataResult<TopicV2> r) {
                out.add(r);
            }
        });
        until(() -> !out.isEmpty());
        return out.get(0).data;
    }

    /**
     * The tab index is used directly as an index into the fragment manager's list, so this assumes
     * fragments were added in tab order.
     */
    private static RecyclerView feed(HonorActivity a, int tab) {
        Fragment f = a.getSupportFragmentManager().getFragments().get(tab);
        return f.requireView().findViewById(R.id.recyclerView);
    }

    @Test
    public void theTodayTabListsTodaysHonorsToPraiseCommentAndDelete() throws Exception {
        selectClass();
        // A one-element array lets the callback write the new topic id. Zero means the id has not
        // arrived yet.
        long[] id = {0};
        // Posts one topic to class 1001 with the content text shown later. The remaining arguments
        // are zeros, empty strings, nulls and false.
        AppService.getInstance().createTopicAsync(Collections.singletonList(1001L), 4, 0, "", "张小明 乐于助人", null, "", false, false,
                0, 0, 0, null, null, new AsyncCallbackWrapper<ApiDataResult<CreateTopicResult>>() {
                    @Override
                    public void onComplete(ApiDataResult<CreateTopicResult> r) {
                        id[0] = r.data.topicid;
                    }
                });
        until(() -> id[0] != 0);
        HonorActivity a = this.<HonorActivity>openPage("ischool://page/HonorActivity").get();
        // The pager has four tabs; tab 0 and tab 3 are both checked below.
        assertEquals(4, ((ViewPager) a.findViewById(R.id.honor_viewPager)).getAdapter().getCount());
        RecyclerView today = feed(a, 0), year = feed(a, 3);
        // Waits until the new topic shows both in tab 0 and in tab 3.
        until(() -> today.getAdapter().getItemCount() == 1 && year.getAdapter().getItemCount() == 1);
        View row = row(today, 0);
        assertEquals("张小明 乐于助人", ((TextView) row.findViewById(R.id.circle_item_content_text)).getText().toString());

        row.findViewById(R.id.circle_item_content_text).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(CircleDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The topic id travels under this full string key, so the key must match what the row puts
        // into the intent.
        assertEquals(id[0], detail.getLongExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", 0));
        row.findViewById(R.id.circle_item_avatar).performClick();
        // The avatar click starts a page carrying uid 10001 under EXTRA_DATA_UID.
        assertEquals(10001, shadowOf(a).getNextStartedActivity().getLongExtra("EXTRA_DATA_UID", 0));
        row.findViewById(R.id.circle_item_content_text).performLongClick();
        ListView copy = ShadowDialog.getLatestDialog().findViewById(R.id.select_list);
        // The first item of the long-press list copies the text, which is then read back from the
        // clipboard.
        copy.performItemClick(copy.getChildAt(0), 0, 0);
        assertEquals("张小明 乐于助人", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        row.findViewById(R.id.honor_item_like_button).performClick();
        // Waits for the like count shown in the row to become 1, then confirms through topic()
        // that the server marks it praised.
        until(() -> "1".equals(((TextView) row.findViewById(R.id.circle_item_like_num)).getText().toString()));
        assertTrue(topic(id[0]).isIPraised);

        EditText comment = row.findViewById(R.id.honor_comment_edit);
        comment.setText("真棒");
        // The send action triggers posting the comment. The edit box empties once that is done,
        // which is what the next line waits for.
        comment.onEditorAction(EditorInfo.IME_ACTION_SEND);
        until(() -> comment.getText().length() == 0);
        assertEquals(1, topic(id[0]).commentCount);

        row.findViewById(R.id.circle_item_other).performClick();
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.select_list);
        // The first item of the row's more menu leads to a confirmation dialog, whose positive
        // button deletes the topic.
        items.performItemClick(items.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
        until(() -> today.getAdapter().getItemCount() == 0);
        // After the delete, topic() finds no data.
        assertEquals(null, topic(id[0]));

        a.findViewById(R.id.send_button).performClick();
        assertEquals(SendHonorActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.title_right_into).performClick();
        // The title's right item opens a web page whose url extra ends with the list page path.
        assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("url").endsWith("moralEducation?page=list"));
    }

    @Test
    public void theTimeFilterRefusesAStartAfterTheEnd() throws Exception {
        selectClass();
        HonorActivity h = this.<HonorActivity>openPage("ischool://page/HonorActivity").get();
        h.findViewById(R.id.title_right).performClick();
        // The filter activity is built from the intent HonorActivity started, so it receives that
        // intent's extras.
        HonorTimeFilterActivity a = Robolectric.buildActivity(HonorTimeFilterActivity.class, shadowOf(h).getNextStartedActivity()).setup().get();
        View panel = a.findViewById(R.id.time_filter_layout);
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // DatePickerDialog months are zero-based, so 10 is November. The start is set to the 30th
        // and the end to the 1st, which the filter refuses with a toast while keeping the panel
        // open.
        pick(a, R.id.start_text, 2023, 10, 30);
        pick(a, R.id.end_text, 2023, 10, 1);
        assertEquals("结束时间应大于开始时间", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, panel.getVisibility());
        // With the start moved to the 1st the panel closes. Picking the 30th as end then loads
        // four items into the list.
        pick(a, R.id.start_text, 2023, 10, 1);
        assertEquals(View.GONE, panel.getVisibility());
        pick(a, R.id.end_text, 2023, 10, 30);
        until(() -> list.getAdapter().getItemCount() == 4);
    }

    /**
     * Opens the field's date dialog, sets the date and presses OK. Idling the main looper lets
     * posted work from the date listener run before the caller asserts.
     */
    private static void pick(Activity a, int field, int year, int month, int day) {
        a.findViewById(field).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month, day);
        d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchedAndAllSelectedStudentsReturnToThePostAndGoWithIt() throws Exception {
        HonorChooseStudentActivity a = choose();
        HonorStudentFragment f = page(a, HonorStudentFragment.class);
        // Two students are listed at first; the search text "liu" narrows them to one.
        until(() -> f.getSortedUsers().size() == 2);
        ((EditText) a.findViewById(R.id.student_search_edit)).setText("liu");
        until(() -> f.getSortedUsers().size() == 1);
        // Select all acts on the filtered list, so only the one found student is chosen.
        f.requireView().findViewById(R.id.select_all).performClick();
        f.requireView().findViewById(R.id.next_btn).performClick();
        assertEquals(100, shadowOf(a).getResultCode());
        // Delivers the chooser's result code and intent to the poster under its original request
        // intent, as the system would.
        shadowOf(poster).receiveResult(chooser, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertEquals("刘小刚", ((TextView) poster.findViewById(R.id.send_topic_students)).getText().toString());

        // Simulates ChooseHonorActivity's answer: the honor text returned under
        // result_honor_content with its own result code.
        Intent honor = new Intent().putExtra("result_honor_content", "荣誉:乐于助人");
        poster.findViewById(R.id.send_topic_honor).performClick();
        shadowOf(poster).receiveResult(shadowOf(poster).getNextStartedActivity(), ChooseHonorActivity.RESULT_CODE_HONOR, honor);
        ((EditText) poster.findViewById(R.id.send_topic_edit)).setText("运动会");
        ((TitleView) poster.findViewById(R.id.titleBar)).getRightTextView().performClick();
        // The poster finishes once the topic is sent. The stored topic then maps class 1001 to the
        // single student id 30003.
        until(poster::isFinishing);
        assertTrue(server.stored("topics").contains("\"checked\":{\"1001\":[30003]}"));
    }

    @Test
    public void aChosenGroupReturnsItsMembersToThePost() throws Exception {
        HonorChooseStudentActivity a = choose();
        HonorGroupFragment f = page(a, HonorGroupFragment.class);
        RecyclerView list = f.requireView().findViewById(R.id.group_list_recycler);
        // One group exists before the test starts.
        until(() -> f.getFilterGroups().size() == 1);
        row(list, 0).findViewById(R.id.item_group_select).performClick();
        f.requireView().findViewById(R.id.next_btn).performClick();
        Intent data = shadowOf(a).getResultIntent();
        assertEquals(100, shadowOf(a).getResultCode());
        // The result carries the chosen group's id and its members' ids, 30001 and 30003.
        assertEquals(Collections.singletonList(1L), data.getSerializableExtra("extra_group_ids"));
        assertEquals(Arrays.asList(30001L, 30003L), data.getSerializableExtra("extra_student_ids"));
        shadowOf(poster).receiveResult(chooser, 100, data);
        // The poster joins the members' names with a comma in the students row.
        assertEquals("张小明,刘小刚", ((TextView) poster.findViewById(R.id.send_topic_students)).getText().toString());
    }

    @Test
    public void groupsAreCreatedEditedAndDeletedFromTheGroupTab() throws Exception {
        HonorChooseStudentActivity a = choose();
        HonorGroupFragment f = page(a, HonorGroupFragment.class);
        SwipeRecyclerView list = f.requireView().findViewById(R.id.group_list_recycler);
        until(() -> f.getFilterGroups().size() == 1);

        // create: the footer row's name and arrow open the editor; one child picked, saved
        View footer = row(list, 1);
        ((EditText) footer.findViewById(R.id.item_group_name)).setText("三好学生");
        // With one group, row 1 is the footer. Its arrow starts the group editor for a result,
        // using the name typed above.
        footer.findViewById(R.id.action_arrow).performClick();
        // Reads the editor's intent so the editor can be built with it and its result returned
        // under the same intent.
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        HonorGroupEditActivity e = Robolectric.buildActivity(HonorGroupEditActivity.class, edit).setup().get();
        RecyclerView children = e.findViewById(R.id.contact_list_recycler);
        // Two children are listed; picking the first makes the save button count one chosen.
        until(() -> children.getAdapter().getItemCount() == 2);
        row(children, 0).findViewById(R.id.item_contact_select).performClick();
        assertEquals("保存（已选择1人）", ((TextView) e.findViewById(R.id.next_text)).getText().toString());
        e.findViewById(R.id.next_btn).performClick();
        until(e::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
        // Returns the editor's RESULT_OK to the chooser by hand. The group tab then reloads and
        // shows two groups.
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, new Intent());
        until(() -> f.getFilterGroups().size() == 2);
        assertEquals("三好学生", f.getFilterGroups().get(1).name);
        assertEquals(1, f.getFilterGroups().get(1).members.size());

        // edit: the row's arrow opens the group with its members picked; all picked, saved
        row(list, 1).findViewById(R.id.action_arrow).performClick();
        // The same variable now holds the intent for the second editor, so its result would match
        // this new request.
        edit = shadowOf(a).getNextStartedActivityForResult().intent;
        HonorGroupEditActivity e2 = Robolectric.buildActivity(HonorGroupEditActivity.class, edit).setup().get();
        // Waits until the group's saved member shows as picked before pressing select all.
        until(() -> "保存（已选择1人）".equals(((TextView) e2.findViewById(R.id.next_text)).getText().toString()));
        e2.findViewById(R.id.select_all).performClick();
        assertEquals("保存（已选择2人）", ((TextView) e2.findViewById(R.id.next_text)).getText().toString());
        e2.findViewById(R.id.next_btn).performClick();
        until(e2::isFinishing);
        // Reads the saved groups from the server: the edited group now holds both children.
        assertEquals(Arrays.asList(30001L, 30003L), uids(groups().get(1)));

        // delete: swipe row 0 open and press its menu
        row(list, 0);
        // The row call just before lays out row 0 so its holder exists. Then its right swipe menu
        // opens, and the menu's first child deletes the group.
        list.smoothOpenRightMenu(0);
        ((SwipeMenuView) row(list, 0).findViewById(R.id.swipe_right)).getChildAt(0).performClick();
        until(() -> f.getFilterGroups().size() == 1);
        assertEquals(1, groups().size());
        // Only the group created in this test remains, now at index 0.
        assertEquals("三好学生", groups().get(0).name);
    }

    @Test
    public void aMemberTakenOutOfAGroupStaysOutAfterASearch() throws Exception {
        HonorChooseStudentActivity a = choose();
        HonorGroupFragment f = page(a, HonorGroupFragment.class);
        SwipeRecyclerView list = f.requireView().findViewById(R.id.group_list_recycler);
        until(() -> f.getFilterGroups().size() == 1);
        // Row 0's arrow opens the existing group in the editor with both members picked, as the
        // next wait checks.
        row(list, 0).findViewById(R.id.action_arrow).performClick();
        HonorGroupEditActivity e = Robolectric.buildActivity(HonorGroupEditActivity.class, shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView children = e.findViewById(R.id.contact_list_recycler);
        until(() -> "保存（已选择2人）".equals(((TextView) e.findViewById(R.id.next_text)).getText().toString()));

        // 刘小刚 (row 0) taken out, then searched for: the refilled list keeps him out
        row(children, 0).findViewById(R.id.item_contact_select).performClick();
        // Set by the observer below once the adapter reports a full data change.
        boolean[] refilled = {false};
        // The observer is registered after the deselect, so only the refill caused by the search
        // sets the flag.
        children.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refilled[0] = true;
            }
        });
        ((EditText) e.findViewById(R.id.student_search_edit)).setText("刘");
        until(() -> refilled[0]);
        // The counter still shows one chosen after the refill, and the save keeps only 30001.
        assertEquals("保存（已选择1人）", ((TextView) e.findViewById(R.id.next_text)).getText().toString());
        e.findViewById(R.id.next_btn).performClick();
        until(e::isFinishing);
        assertEquals(Collections.singletonList(30001L), uids(groups().get(0)));
    }
}
