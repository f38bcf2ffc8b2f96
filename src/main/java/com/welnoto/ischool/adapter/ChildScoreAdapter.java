/*
 * Binds a child's score messages to RecyclerView rows. Each row shows the report name, a line with
 * the subject and date, and a score line with the score, the full mark and a grade name.
 * ScoreBasicReport turns the course type into the subject text and the score pair into the grade
 * name.
 */
package com.welnoto.ischool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.model.ScoreBasicReport;
import com.welnoto.ischool.model.StudentScoreMsg;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 孩子的成绩消息：成绩单名称、科目和日期，分数/满分与等级。
 */
public class ChildScoreAdapter extends RecyclerView.Adapter<ChildScoreAdapter.Holder> {

    private final Context mContext;
    private final List<StudentScoreMsg> mList;
    /**
     * One formatter is shared by every bind call, and RecyclerView makes all of them on the main
     * thread.
     */
    private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public ChildScoreAdapter(Context ctx, List<StudentScoreMsg> list) {
        mContext = ctx;
        mList = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.layout_item_child_score, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder h, int position) {
        // For score 85 and maxScore 100 the score view reads 85/100, two spaces, then the grade
        // name ScoreBasicReport derives from that pair; any negative score, not only -1, shows a
        // lone dash.
        StudentScoreMsg m = mList.get(position);
        h.name.setText(m.name);
        // The date is read as epoch milliseconds and printed as yyyy-MM-dd in the device's locale
        // and time zone.
        h.info.setText(ScoreBasicReport.courseTypeToString(m.courseType) + "  " + mFormat.format(new Date(m.date)));
        // -1: no score entered
        h.score.setText(m.score < 0 ? "-" : m.score + "/" + m.maxScore + "  " + ScoreBasicReport.getScoreName(m.maxScore, m.score));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView info;
        final TextView score;

        Holder(View v) {
            super(v);
            name = v.findViewById(R.id.tv_child_score_name);
            info = v.findViewById(R.id.tv_child_score_info);
            score = v.findViewById(R.id.tv_child_score_score);
        }
    }
}
