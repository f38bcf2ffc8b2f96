/*
 * Lists the students whose scores will be sent, with an optional level label, and on 发送 posts
 * their user ids and the report id through sendScoresAsync. A loading view covers the request. On
 * resultCode 0 it toasts, broadcasts ACTION_SEND_SUCCEED and closes. Otherwise it shows the
 * server's message or a network error and stays open for another try.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.Score;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 发送成绩：把 "send_data" 里的学生成绩（成绩单 "reportId"，可带等级 "send_data_level"）发给家长；
 * 成功后发广播 ACTION_SEND_SUCCEED 并关闭。
 */
public class ScoreSendActivity extends ActivityBase {

    /**
     * Action of the broadcast sent after a successful send; receivers must register for this exact
     * string.
     */
    public static final String ACTION_SEND_SUCCEED = "com.idtechinfo.shouxiner.action.grades_send_succeed";

    /**
     * Read once from send_data and shared by the list and send(), which sends every entry.
     */
    private List<Score> mScores;
    private long mReportId;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_score_send;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void init(Bundle savedInstanceState) {
        mScores = (List<Score>) getIntent().getSerializableExtra("send_data");
        // Falls back to -1 when the extra is absent; the value goes to the server unchanged.
        mReportId = getIntent().getLongExtra("reportId", -1L);
        // Null when the caller chose no level; then the header has no level part and every grade
        // cell is blank. With level A and 12 scores, the header reads "A等 · 发送给12位学生的家长".
        String level = getIntent().getStringExtra("send_data_level");
        TitleView titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle("发送成绩");
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonOnClickListener(v -> finish());
        titleBar.setRightButtonText("发送");
        titleBar.setRightButtonOnClickListener(v -> send());
        ((TextView) findViewById(R.id.tv_score_send_to)).setText((level == null ? "" : level + "等 · ")
                + "发送给" + mScores.size() + "位学生的家长");
        RecyclerView recycler = findViewById(R.id.score_send_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(new BaseRecyclerAdapter<Score>(this, mScores, R.layout.layout_item_score) {
            @Override
            public void convert(BaseRecyclerHolder holder, Score score, int position, boolean isScrolling) {
                if (score.student.icon != null) {
                    holder.setCircleAvatarByUrl(R.id.iv_score_avatar, score.student.icon);
                }
                holder.setText(R.id.tv_score_name, score.student.userName);
                holder.setText(R.id.tv_score_score, score.score < 0 ? "-" : String.valueOf(score.score));
                holder.setText(R.id.tv_score_grade, level == null ? "" : level);
                // The shared row layout's modify and send actions are hidden, because this screen
                // only previews the rows.
                holder.setViewVisible(R.id.tv_score_modify, View.GONE);
                holder.setViewVisible(R.id.tv_score_send, View.GONE);
            }
        });
    }

    private void send() {
        List<Long> uids = new ArrayList<>();
        for (Score s : mScores) {
            // A score's own uid is used unless it is 0, in which case the student's uid stands in.
            uids.add(s.uid != 0 ? s.uid : s.student.uid);
        }
        showLoading(this);
        AppService.getInstance().sendScoresAsync(mReportId, uids, new AsyncCallbackWrapper<ApiResult>() {
            @Override
            public void onComplete(ApiResult result) {
                // Loading stops first on both the success and failure paths, so the send button
                // works again after a failure.
                stopLoading();
                if (result.resultCode == 0) {
                    ToastyUtil.showSuccess("发送成功");
                    // Screens registered for ACTION_SEND_SUCCEED learn of the send before this one
                    // closes.
                    BroadcastUtil.sendBroadcast(new Intent(ACTION_SEND_SUCCEED));
                    finish();
                } else {
                    ToastyUtil.showWarning(result.resultMsg);
                }
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo error) {
                stopLoading();
                // A transport error shows the generic network message, not result text, since
                // there is no result to read.
                ToastyUtil.showError(ResourceHelper.getString(R.string.net_error));
            }
        });
    }
}
