package com.welnoto.ischool.mvp.module.honor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.InteractiveTestBase;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.model.HonorGroup;
import com.welnoto.ischool.model.User;
import com.yanzhenjie.recyclerview.SwipeMenuView;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Honor feeds, the time filter, choosing recipients and editing honor groups, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class HonorTest extends InteractiveTestBase {

    /** The recipient chooser for class 1001, started from a host screen as the post screen starts it. */
    private HonorChooseStudentActivity choose(List<Long> groupIds) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HonorChooseStudentActivity.Companion.startChoose(host, 7, 1001, new ArrayList<>(), groupIds);
        return (HonorChooseStudentActivity) Robolectric.buildActivity(HonorChooseStudentActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private static <F extends Fragment> F page(HonorChooseStudentActivity a, Class<F> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type.getName());
    }

    /** Row i of a list, laid out first. */
    private static View row(RecyclerView rv, int i) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static List<HonorGroup> groups() throws Exception {
        List<List<HonorGroup>> out = new ArrayList<>();
        AppService.getInstance().getHonorGroup(1001, new AsyncCallbackWrapper<ApiDataResult<List<HonorGroup>>>() {
            @Override
            public void onComplete(ApiDataResult<List<HonorGroup>> r) {
                out.add(r.data);
            }
        });
        until(() -> !out.isEmpty());
        return out.get(0);
    }

    private static List<Long> uids(HonorGroup g) {
        List<Long> l = new ArrayList<>();
        for (User u : g.members) l.add(u.uid);
        Collections.sort(l);
        return l;
    }

    @Test
    public void searchedAndAllSelectedStudentsReturnToThePoster() throws Exception {
        HonorChooseStudentActivity a = choose(null);
        HonorStudentFragment f = page(a, HonorStudentFragment.class);
        until(() -> f.getSortedUsers().size() == 2);
        ((EditText) a.findViewById(R.id.student_search_edit)).setText("liu");
        until(() -> f.getSortedUsers().size() == 1);
        f.requireView().findViewById(R.id.select_all).performClick();
        f.requireView().findViewById(R.id.next_btn).performClick();
        assertEquals(100, shadowOf(a).getResultCode());
        Intent data = shadowOf(a).getResultIntent();
        assertEquals("刘小刚", data.getStringExtra("extra_student_name"));
        assertEquals(Collections.singletonList(30003L), data.getSerializableExtra("extra_student_ids"));
    }

    @Test
    public void aChosenGroupReturnsItsMembers() throws Exception {
        HonorChooseStudentActivity a = choose(Collections.singletonList(1L));
        HonorGroupFragment f = page(a, HonorGroupFragment.class);
        until(() -> f.getSelectGroups().size() == 1);
        f.requireView().findViewById(R.id.next_btn).performClick();
        Intent data = shadowOf(a).getResultIntent();
        assertEquals(100, shadowOf(a).getResultCode());
        assertEquals(Collections.singletonList(1L), data.getSerializableExtra("extra_group_ids"));
        assertEquals(Arrays.asList(30001L, 30003L), data.getSerializableExtra("extra_student_ids"));
        assertEquals("张小明,刘小刚", data.getStringExtra("extra_student_name"));
    }

    @Test
    public void groupsAreCreatedEditedAndDeletedFromTheGroupTab() throws Exception {
        HonorChooseStudentActivity a = choose(null);
        HonorGroupFragment f = page(a, HonorGroupFragment.class);
        SwipeRecyclerView list = f.requireView().findViewById(R.id.group_list_recycler);
        until(() -> f.getFilterGroups().size() == 1);

        // create: the footer row's name and arrow open the editor; one child picked, saved
        View footer = row(list, 1);
        ((EditText) footer.findViewById(R.id.item_group_name)).setText("三好学生");
        footer.findViewById(R.id.action_arrow).performClick();
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        HonorGroupEditActivity e = Robolectric.buildActivity(HonorGroupEditActivity.class, edit).setup().get();
        RecyclerView children = e.findViewById(R.id.contact_list_recycler);
        until(() -> children.getAdapter().getItemCount() == 2);
        row(children, 0).findViewById(R.id.item_contact_select).performClick();
        assertEquals("保存（已选择1人）", ((TextView) e.findViewById(R.id.next_text)).getText().toString());
        e.findViewById(R.id.next_btn).performClick();
        until(e::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, new Intent());
        until(() -> f.getFilterGroups().size() == 2);
        assertEquals("三好学生", f.getFilterGroups().get(1).name);
        assertEquals(1, f.getFilterGroups().get(1).members.size());

        // edit: the row's arrow opens the group with its members picked; all picked, saved
        row(list, 1).findViewById(R.id.action_arrow).performClick();
        edit = shadowOf(a).getNextStartedActivityForResult().intent;
        HonorGroupEditActivity e2 = Robolectric.buildActivity(HonorGroupEditActivity.class, edit).setup().get();
        until(() -> "保存（已选择1人）".equals(((TextView) e2.findViewById(R.id.next_text)).getText().toString()));
        e2.findViewById(R.id.select_all).performClick();
        assertEquals("保存（已选择2人）", ((TextView) e2.findViewById(R.id.next_text)).getText().toString());
        e2.findViewById(R.id.next_btn).performClick();
        until(e2::isFinishing);
        assertEquals(Arrays.asList(30001L, 30003L), uids(groups().get(1)));

        // delete: swipe row 0 open and press its menu
        row(list, 0);
        list.smoothOpenRightMenu(0);
        ((SwipeMenuView) row(list, 0).findViewById(R.id.swipe_right)).getChildAt(0).performClick();
        until(() -> f.getFilterGroups().size() == 1);
        assertEquals(1, groups().size());
        assertEquals("三好学生", groups().get(0).name);
    }
}
