/*
 * Lists each student of a score report with the score and grade for teachers, in a RecyclerView
 * built in code. update stores the report and refills the one list the adapter was created with,
 * so a report that arrives before the view is still shown once the adapter is built. Tapping any
 * row opens OldScoreDetailsActivity with the whole report.
 */
package com.welnoto.ischool.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.OldScoreDetailsActivity;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.listener.ScoreUpdateListener;
import com.welnoto.ischool.model.Score;
import com.welnoto.ischool.model.ScoreBasicReport;
import com.welnoto.ischool.model.ScoreReport;
import com.welnoto.ischool.util.IntentUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 成绩明细（老师）：每个学生的分数和等级；点一行打开可修改、单发的成绩页。
 */
public class ScoreDetailFragment extends Fragment implements ScoreUpdateListener {

    /**
     * Shared with the adapter by reference; it is cleared and refilled in place and never
     * replaced.
     */
    private final List<Score> mScores = new ArrayList<>();
    private ScoreReport mReport;
    private BaseRecyclerAdapter<Score> mAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recycler = new RecyclerView(requireContext());
        recycler.setLayoutManager(new LinearLayoutManager(requireContext()));
        mAdapter = new BaseRecyclerAdapter<Score>(requireContext(), mScores, R.layout.layout_item_score) {
            @Override
            public void convert(BaseRecyclerHolder holder, Score score, int position, boolean isScrolling) {
                // The avatar is set only when the student has an icon URL.
                if (score.student.icon != null) {
                    holder.setCircleAvatarByUrl(R.id.iv_score_avatar, score.student.icon);
                }
                holder.setText(R.id.tv_score_name, score.student.userName);
                // A negative score means no value was entered and shows as a dash, in the grade
                // column as well.
                holder.setText(R.id.tv_score_score, score.score < 0 ? "-" : String.valueOf(score.score));
                // The report's own levels where it has them, as the analysis page reads them.
                ScoreBasicReport info = mReport.reportInfo;
                holder.setText(R.id.tv_score_grade, score.score < 0 ? "-" : info.levels != null
                        ? ScoreBasicReport.getScoreName(score.score, info.levels) : ScoreBasicReport.getScoreName(info.maxScore, score.score));
                // The per-row modify and send actions stay hidden in this list.
                holder.setViewVisible(R.id.tv_score_modify, View.GONE);
                holder.setViewVisible(R.id.tv_score_send, View.GONE);
            }
        };
        mAdapter.setOnItemClickListener((parent, view, position) -> {
            HashMap<String, Object> map = new HashMap<>(1);
            // The clicked position is not passed; the next screen receives the full report under
            // the key report.
            map.put("report", mReport);
            IntentUtil.newIntent(requireContext(), OldScoreDetailsActivity.class, map);
        });
        recycler.setAdapter(mAdapter);
        return recycler;
    }

    @Override
    public void update(ScoreReport report) {
        mReport = report;
        mScores.clear();
        mScores.addAll(report.scores);
        // Before onCreateView the adapter is null, so only the list is refilled.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
