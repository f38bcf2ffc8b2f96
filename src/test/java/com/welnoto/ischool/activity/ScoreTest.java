/*
 * Covers score reports from viewing and deleting, through editing one score and sending scores by
 * band or by chosen student, to a child's paged score messages and creating a report for a class.
 * Pages are opened by scheme uri or started from intents the app itself sends, and every check of
 * stored data goes back to the server through fetch. Lists are measured and laid out by hand so
 * their rows exist before being read or clicked.
 */
package com.welnoto.ischool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.aspsine.irecyclerview.IRecyclerView;
import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.ScoreBasicReport;
import com.welnoto.ischool.model.ScoreReport;
import com.welnoto.ischool.model.StudentScoreMsgList;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.LoadMoreFooterView;
import com.welnoto.ischool.view.TitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;

/** Score reports: detail and delete, editing a score, sending by band or by choice, a child's score messages, creating a report. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ScoreTest extends InteractiveTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * After a delete the same call returns a non-zero result code.
     */
    private static ApiDataResult<ScoreReport> report(long id) throws Exception {
        return fetch(cb -> AppService.getInstance().getScoreReportDetailAsync(id, cb));
    }

    /**
     * Asks for a first page of ten, but totalRecordCount counts every message, so the result is
     * not capped at ten.
     */
    private static int msgCount(long uid) throws Exception {
        ApiDataResult<StudentScoreMsgList> r = fetch(cb -> AppService.getInstance().getStudentScoreMsgListAsync(uid, 0, 10, -1, cb));
        return r.data.totalRecordCount;
    }

    /** Row i of a list, laid out first. */
    private static View row(RecyclerView rv, int i) {
        // findViewHolderForAdapterPosition only finds rows that have been laid out; 6000 px is
        // tall enough for every row used here.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 6000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * The second child of a band button holds its head count, such as "2人".
     */
    private static String count(Activity a, int buttonId) {
        return ((TextView) ((ViewGroup) a.findViewById(buttonId)).getChildAt(1)).getText().toString();
    }

    private static void clickRight(Activity a) {
        ((TitleView) a.findViewById(R.id.titleBar)).getRightTextView().performClick();
    }

    @Test
    public void reportDetailShowsTabsAndOwnerDeletesAfterConfirming() throws Exception {
        // isTeacher=1 opens the page as the report's owner, which shows the delete button once
        // loaded.
        ScoreDetailsActivity a = this.<ScoreDetailsActivity>openPage("ischool://page/ScoreDetailsActivity?id=1&isTeacher=1").get();
        until(() -> a.findViewById(R.id.delete_btn).getVisibility() == View.VISIBLE);
        assertEquals(2, ((ViewPager) a.findViewById(R.id.score_viewPager)).getAdapter().getCount());
        until(() -> ((TextView) a.findViewById(R.id.tv_analysis_summary)).getText().toString().contains("平均分：88.5"));
        RecyclerView detail = find(a.findViewById(R.id.score_viewPager), RecyclerView.class);
        assertEquals("优秀", ((TextView) row(detail, 0).findViewById(R.id.tv_score_grade)).getText().toString());   // the report's own level, as the analysis counts it
        a.findViewById(R.id.group_send_btn).performClick();
        assertEquals(ScoreMassActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.delete_btn).performClick();
        // Deleting waits for the confirm dialog; only its positive button goes on.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
        until(a::isFinishing);
        assertNotEquals(0, report(1).resultCode);
    }

    @Test
    public void editingAScoreRefusesMoreThanFullMarkAndSavesNoScore() throws Exception {
        // The older detail page is started with the server's copy of report 1 as its extra.
        OldScoreDetailsActivity a = start(new Intent(app, OldScoreDetailsActivity.class).putExtra("report", report(1).data));
        RecyclerView rv = a.findViewById(R.id.score_details_recycler);
        until(() -> rv.getAdapter().getItemCount() == 2);
        row(rv, 0).findViewById(R.id.tv_score_modify).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit_dialog_input)).setText("101");
        d.findViewById(R.id.edit_dialog_positive).performClick();
        // 101 is above full mark and is refused with prompt_3; the same dialog stays open for the
        // next value.
        assertEquals(app.getString(R.string.prompt_3), ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.edit_dialog_input)).setText("-1");
        d.findViewById(R.id.edit_dialog_positive).performClick();
        // -1 is accepted and means no score: the row shows "-" and the server keeps -1.
        until(() -> "-".equals(((TextView) row(rv, 0).findViewById(R.id.tv_score_score)).getText().toString()));
        ScoreReport stored = report(1).data;
        assertEquals(-1f, stored.scores.get(0).score, 0);
        // The second score is left at 82 and keeps its grade.
        assertEquals(82f, stored.scores.get(1).score, 0);
        assertEquals("良好", ((TextView) row(rv, 1).findViewById(R.id.tv_score_grade)).getText().toString());

        row(rv, 1).findViewById(R.id.tv_score_send).performClick();
        // Sending from one row passes a list of just that student.
        assertEquals(1, ((List<?>) shadowOf(a).getNextStartedActivity().getSerializableExtra("send_data")).size());
    }

    @Test
    public void massSendByBandOrByChoiceReachesTheBackend() throws Exception {
        ScoreMassActivity mass = start(new Intent(app, ScoreMassActivity.class).putExtra(ScoreMassActivity.EXTRA_REPORT_DATA, report(1).data));
        // The report's two scores fall one in band A and one in band B, none in C.
        assertEquals("2人", count(mass, R.id.btn_mass_all));
        assertEquals("1人", count(mass, R.id.btn_mass_a));
        assertEquals("1人", count(mass, R.id.btn_mass_b));
        assertEquals("0人", count(mass, R.id.btn_mass_c));
        mass.findViewById(R.id.btn_mass_a).performClick();
        Intent toSend = shadowOf(mass).getNextStartedActivity();
        assertEquals("A", toSend.getStringExtra("send_data_level"));
        ScoreSendActivity send = start(toSend);
        clickRight(send);
        // A successful send finishes both the send page and the band page under it.
        until(() -> send.isFinishing() && mass.isFinishing());
        // After the band A send, child 30001 has two messages and child 30003 none.
        assertEquals(2, msgCount(30001));
        assertEquals(0, msgCount(30003));

        // custom: choose the second student only
        ScoreMassActivity mass2 = start(new Intent(app, ScoreMassActivity.class).putExtra(ScoreMassActivity.EXTRA_REPORT_DATA, report(1).data));
        mass2.findViewById(R.id.btn_mass_custom).performClick();
        ScoreSelectUserActivity select = start(shadowOf(mass2).getNextStartedActivity());
        ((CheckBox) row(select.findViewById(R.id.score_select_recycler), 1)).setChecked(true);
        clickRight(select);
        ScoreSendActivity send2 = start(shadowOf(select).getNextStartedActivity());
        clickRight(send2);
        until(send2::isFinishing);
        assertEquals(2, msgCount(30001));
        // The custom send adds one message for 30003 and leaves 30001 at two.
        assertEquals(1, msgCount(30003));
    }

    /** Sends eleven score messages to child 30001 and opens that child's score page. */
    private ChildScoreActivity childScoresOfElevenMessages() throws Exception {
        // Eleven sends, so the child's messages outgrow the first page of ten.
        for (int k = 0; k < 11; k++) {
            ScoreTest.<ApiResult>fetch(cb -> AppService.getInstance().sendScoresAsync(1, Collections.singletonList(30001L), cb));
        }
        ChildScoreActivity a = this.<ChildScoreActivity>openPage("ischool://page/ChildScoreActivity?uid=30001").get();
        return a;
    }

    @Test
    public void childScoreMessagesComeInPagesOrShowEmpty() throws Exception {
        ChildScoreActivity a = childScoresOfElevenMessages();
        IRecyclerView rv = a.findViewById(R.id.recyclerView);
        // The adapter count includes two items beyond the messages, so ten messages give a count
        // of twelve.
        until(() -> rv.getAdapter().getItemCount() - 2 == 10);
        LoadMoreFooterView footer = (LoadMoreFooterView) rv.getLoadMoreFooterView();
        assertTrue(footer.canLoadMore());
        // Laying out row 11 brings the load-more footer in; the idle scroll state then makes the
        // list ask for the next page.
        row(rv, 11);
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // Twelve messages in all: the eleven sent here plus one the server already holds for this
        // child, ten on the first page and two on the second.
        until(() -> rv.getAdapter().getItemCount() - 2 == 12);
        assertFalse(footer.canLoadMore());

        ChildScoreActivity.start(a, 30003);
        ChildScoreActivity empty = start(shadowOf(a).getNextStartedActivity());
        ListEmptyView emptyView = empty.findViewById(R.id.child_score_emptyView);
        // Child 30003 has no messages; the empty view must show and have left its loading text.
        until(() -> emptyView.getVisibility() == View.VISIBLE && !find(emptyView, TextView.class).getText().toString().equals(app.getString(R.string.widget_loading)));
    }

    @Test
    public void childScoreLoadMoreFailedOnTheNetworkAsksForTheSamePageAgain() throws Exception {
        ChildScoreActivity a = childScoresOfElevenMessages();
        IRecyclerView rv = a.findViewById(R.id.recyclerView);
        until(() -> rv.getAdapter().getItemCount() - 2 == 10);
        LoadMoreFooterView footer = (LoadMoreFooterView) rv.getLoadMoreFooterView();
        String api = AppConfig.getInstance().getDeployApi();
        // The socket takes a free port and is closed at once, so requests to that port fail to
        // connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            AppConfig.getInstance().setDeployApi("http://127.0.0.1:" + closed.getLocalPort());
        }
        row(rv, 11);
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        until(() -> footer.getVisibility() == View.VISIBLE && footer.canLoadMore());   // the error footer
        // With the address restored, the same scroll must bring exactly the two missing messages,
        // so the failed page is asked for again rather than skipped.
        AppConfig.getInstance().setDeployApi(api);
        row(rv, 11);
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        until(() -> rv.getAdapter().getItemCount() - 2 == 12);
    }

    @Test
    public void aWeeklyReportIsCreatedForTheSelectedClass() throws Exception {
        Group g = new Group();
        g.gid = 1001;
        g.nickName = "一年级一班";
        // The new report is made for the last selected class, 1001.
        RuntimeConfig.getInstance().setLastSelectedGroup(g);
        ScoreBaseInfoActivity a = start(new Intent(app, ScoreBaseInfoActivity.class));
        ((EditText) a.findViewById(R.id.et_score_base_name)).setText("第二单元测验");
        a.findViewById(R.id.tv_score_base_test).performClick();
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // Item 0 of the test type list shows text_6 and is stored as the weekly test type.
        list.performItemClick(null, 0, 0);
        assertEquals(app.getString(R.string.text_6), ((TextView) a.findViewById(R.id.tv_score_base_test)).getText().toString());
        clickRight(a);
        until(a::isFinishing);
        // Once created, the page starts the next screen with the new report, whose id reads back
        // the server's copy.
        ScoreReport created = (ScoreReport) shadowOf(a).getNextStartedActivity().getSerializableExtra("report");
        ScoreReport stored = report(created.id).data;
        assertEquals("第二单元测验", stored.reportInfo.name);
        assertEquals(ScoreBasicReport.TEST_TYPE_WEEK, stored.reportInfo.testType);
        // The class's two students each get a score row, the first with no score yet (-1).
        assertEquals(2, stored.scores.size());
        assertEquals(-1f, stored.scores.get(0).score, 0);
    }
}
