/*
 * Shows a summary of one score report and, for teachers, a count of students per grade level. The
 * report arrives through update from ScoreUpdateListener, and the views are created in
 * onCreateView. Both paths call show, which returns early until both are present and then
 * recomputes everything from mReport.scores.
 */
package com.welnoto.ischool.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.welnoto.ischool.R;
import com.welnoto.ischool.listener.ScoreUpdateListener;
import com.welnoto.ischool.model.Score;
import com.welnoto.ischool.model.ScoreBasicReport;
import com.welnoto.ischool.model.ScoreReport;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 成绩分析：成绩单的基本信息，有成绩的人数、平均分、最高分、最低分；老师另看各等级的人数。
 */
public class ScoreAnalysisFragment extends Fragment implements ScoreUpdateListener {

    /**
     * Argument keys written by newInstance; only the teacher flag is read back in this class.
     */
    private static final String ARG_ID = "reportId";
    private static final String ARG_TEACHER = "isTeacher";

    private ScoreReport mReport;
    private TextView mTvInfo;
    private TextView mTvSummary;
    private TextView mTvLevels;

    public static Fragment newInstance(long reportId, boolean isTeacher) {
        ScoreAnalysisFragment f = new ScoreAnalysisFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_ID, reportId);
        args.putBoolean(ARG_TEACHER, isTeacher);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_score_analysis, container, false);
        mTvInfo = v.findViewById(R.id.tv_analysis_info);
        mTvSummary = v.findViewById(R.id.tv_analysis_summary);
        mTvLevels = v.findViewById(R.id.tv_analysis_levels);
        // The levels view is hidden for non-teachers, but show still fills it.
        mTvLevels.setVisibility(requireArguments().getBoolean(ARG_TEACHER) ? View.VISIBLE : View.GONE);
        show();
        return v;
    }

    @Override
    public void update(ScoreReport report) {
        mReport = report;
        show();
    }

    /** The report may come before or after the views. */
    private void show() {
        if (mReport == null || mTvInfo == null) {
            return;
        }
        ScoreBasicReport info = mReport.reportInfo;
        // info.date is read as epoch milliseconds and shown as year-month-day in the device
        // locale.
        mTvInfo.setText(info.name + "\n" + ScoreBasicReport.courseTypeToString(info.courseType) + " · "
                + ScoreBasicReport.testTypeToString(info.testType) + " · 满分" + info.maxScore + " · "
                + new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(info.date)));
        int n = 0;
        float sum = 0, max = 0, min = 0;
        Map<String, Integer> levels = new LinkedHashMap<>();
        for (Score s : mReport.scores) {
            // -1: no score entered
            if (s.score < 0) {
                continue;
            }
            // max and min start from the first valid score, so their starting zeros never enter
            // the result.
            max = n == 0 ? s.score : Math.max(max, s.score);
            min = n == 0 ? s.score : Math.min(min, s.score);
            sum += s.score;
            n++;
            // Grade names come from the report's own levels when it has them; otherwise they come
            // from the score measured against maxScore.
            String name = info.levels != null ? ScoreBasicReport.getScoreName(s.score, info.levels) : ScoreBasicReport.getScoreName(info.maxScore, s.score);
            // The LinkedHashMap keeps grades in the order they are first met among the scores.
            levels.put(name, levels.containsKey(name) ? levels.get(name) + 1 : 1);
        }
        // Example: scores 80, -1 and 60 give n = 2, so 参考人数：2/3 with average 70.0, highest 80.0
        // and lowest 60.0. With no valid score only the count 0 is shown, which also avoids
        // dividing by n.
        mTvSummary.setText(n == 0 ? "参考人数：0" : String.format(Locale.getDefault(),
                "参考人数：%d/%d\n平均分：%.1f\n最高分：%.1f\n最低分：%.1f", n, mReport.scores.size(), sum / n, max, min));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Integer> e : levels.entrySet()) {
            // A newline goes only between entries, and each entry is the grade, the count and 人.
            sb.append(sb.length() > 0 ? "\n" : "").append(e.getKey()).append("：").append(e.getValue()).append("人");
        }
        mTvLevels.setText(sb);
    }
}
