package com.welnoto.ischool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.model.CreateVoteResult;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.Question;
import com.welnoto.ischool.model.QuestionAnswer;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.view.photolayout.BGASortableNinePhotoLayout;
import com.zhihu.matisse.ui.MatisseActivity;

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
import java.util.ArrayList;
import java.util.Collections;

/** Asking a question and replying to an answer, picking an activity tag, the activity and micro-course detail screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class QAAndTagsTest extends InteractiveTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void release(Activity a) {
        ((TitleView) a.findViewById(R.id.titleBar)).getRightTextView().performClick();
    }

    private static View row(RecyclerView rv, int i) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 6000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    @Test
    public void aQuestionNeedsACategoryAndTextThenReachesTheBackendWithItsPhoto() throws Exception {
        Group g = new Group();
        g.gid = 1001;
        RuntimeConfig.getInstance().setLastSelectedGroup(g);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        QAQuestionActivity a = this.<QAQuestionActivity>openPage("ischool://page/QAQuestionActivity?groupId=1001").get();
        until(() -> !a.mLoadingDialog.isShowing());
        EditText text = a.findViewById(R.id.question_edit);
        text.setText("孩子作业太多怎么办？");
        release(a);
        assertEquals(app.getString(R.string.prompt_20), ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.btn_choice_category).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
        assertEquals("学习", ((TextView) a.findViewById(R.id.tv_question_category)).getText().toString());
        text.setText(" ");
        release(a);
        assertEquals(app.getString(R.string.prompt_18), ShadowToast.getTextOfLatestToast());

        File photo = new File(app.getCacheDir(), "homework.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BGASortableNinePhotoLayout photos = a.findViewById(R.id.snpl_moment_add_photos);
        photos.getChildAt(photos.getChildCount() - 1).performClick();
        Intent album = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MatisseActivity.class.getName(), album.getComponent().getClassName());
        ArrayList<Uri> chosen = new ArrayList<>(Collections.singletonList(Uri.fromFile(photo)));
        shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION, chosen));
        assertEquals(2, photos.getChildCount());

        text.setText("孩子作业太多怎么办？");
        release(a);
        until(a::isFinishing);
        String stored = server.stored("questions");
        assertTrue(stored, stored.contains("\"content\":\"孩子作业太多怎么办？\"") && stored.contains("\"categoryId\":1") && stored.contains(base + "/files/"));
    }

    @Test
    public void aReplyReachesTheBackendAddressedToTheAnswersSender() throws Exception {
        ApiDataResult<CreateVoteResult>[] created = new ApiDataResult[1];
        AppService.getInstance().createQuestionAsync("1001", "怎么背古诗？", new ArrayList<>(), 1, new AsyncCallbackWrapper<ApiDataResult<CreateVoteResult>>() {
            @Override
            public void onComplete(ApiDataResult<CreateVoteResult> result) {
                created[0] = result;
            }
        });
        until(() -> created[0] != null);
        Question q = new Question();
        q.id = 1;
        QuestionAnswer answer = new QuestionAnswer();
        answer.sender = new User();
        answer.sender.uid = 10002;
        answer.sender.userName = "李老师";
        answer.content = "多读几遍";
        QAReplyActivity a = Robolectric.buildActivity(QAReplyActivity.class, new Intent(app, QAReplyActivity.class)
                .putExtra("qa_answer_reply", answer).putExtra("qa_question", q)).setup().get();
        assertEquals("多读几遍", ((TextView) a.findViewById(R.id.tv_question)).getText().toString());
        release(a);
        assertEquals("回答内容不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.answer_edit)).setText("谢谢李老师");
        release(a);
        until(a::isFinishing);
        String stored = server.stored("answers");
        assertTrue(stored, stored.contains("\"questionId\":1") && stored.contains("\"content\":\"谢谢李老师\"") && stored.contains("\"toUid\":10002"));
    }

    @Test
    public void aPickedActivityTagIsReturned() throws Exception {
        ActTagActivity a = this.<ActTagActivity>openPage("ischool://page/ActTagActivity").get();
        RecyclerView rv = a.findViewById(R.id.act_recycler);
        until(() -> rv.getAdapter().getItemCount() == 3);   // refresh row, the one activity, load-more row
        View item = row(rv, 1);
        assertEquals("读书月", ((TextView) item.findViewById(R.id.act_name)).getText().toString());
        assertEquals("0人参与", ((TextView) item.findViewById(R.id.act_person)).getText().toString());
        item.performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(1L, shadowOf(a).getResultIntent().getLongExtra(ActTagActivity.RESULT_ID, 0));
        assertEquals("读书月", shadowOf(a).getResultIntent().getStringExtra(ActTagActivity.RESULT_NAME));

        ActDetailActivity detail = this.<ActDetailActivity>openPage("ischool://page/ActDetailActivity").get();
        RecyclerView list = detail.findViewById(R.id.act_detail_recycler);
        assertTrue(((TextView) row(list, 2).findViewById(R.id.test_text)).getText().toString().startsWith("数据位置0--"));
    }

    @Test
    public void theMicroCourseDetailShows() throws Exception {
        WeiKeDetialActivity a = this.<WeiKeDetialActivity>openPage("ischool://page/WeiKeDetialActivity").get();
        assertEquals("微课详情", ((TextView) a.findViewById(R.id.title_text)).getText().toString());
        assertEquals(a.mEtComment.getParent(), a.mBottomLayout);
        a.findViewById(R.id.title_left).performClick();
        assertTrue(a.isFinishing());
    }
}
