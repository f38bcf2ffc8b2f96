/*
 * Lists the passed scores as a checklist of student name and score, and collects the checked ones
 * in mSelected. On 下一步 it opens ScoreSendActivity with that selection and the report's id, then
 * closes. The next step is refused while no student is checked.
 */
package com.welnoto.ischool.activity;

import android.os.Bundle;
import android.widget.CheckBox;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.model.Score;
import com.welnoto.ischool.model.ScoreReport;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 自定义发送：从 "send_data" 里勾选学生，再到 ScoreSendActivity 发送成绩单 "report" 的成绩。
 */
public class ScoreSelectUserActivity extends ActivityBase {

    /**
     * Checked scores in the order they were ticked. The adapter reads it to restore each row's
     * box, and the next button hands it on as send_data.
     */
    private final ArrayList<Score> mSelected = new ArrayList<>();

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_score_select_user;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void init(Bundle savedInstanceState) {
        List<Score> scores = (List<Score>) getIntent().getSerializableExtra("send_data");
        ScoreReport report = (ScoreReport) getIntent().getSerializableExtra("report");
        TitleView titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle("选择学生");
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonOnClickListener(v -> finish());
        titleBar.setRightButtonText("下一步");
        titleBar.setRightButtonOnClickListener(v -> {
            if (mSelected.isEmpty()) {
                ToastyUtil.showInfo("请选择学生");
                return;
            }
            HashMap<String, Object> map = new HashMap<>();
            map.put("send_data", mSelected);
            // Only the report's id goes on; ScoreSendActivity reads it as the long extra reportId.
            map.put("reportId", report.id);
            IntentUtil.newIntent(this, ScoreSendActivity.class, map);
            finish();
        });
        RecyclerView recycler = findViewById(R.id.score_select_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(new BaseRecyclerAdapter<Score>(this, scores, R.layout.layout_item_score_select) {
            @Override
            public void convert(BaseRecyclerHolder holder, Score score, int position, boolean isScrolling) {
                CheckBox box = holder.getView(R.id.cb_score_select);
                // Rows are recycled, so the previous row's listener is removed before setChecked.
                // Otherwise restoring this row's state would add or remove the score the row
                // showed before.
                box.setOnCheckedChangeListener(null);
                box.setChecked(mSelected.contains(score));
                // A negative score shows as a dash. For example, -1 shows "-" and 85 shows "85",
                // each after the name and two spaces.
                box.setText(score.student.userName + "  " + (score.score < 0 ? "-" : String.valueOf(score.score)));
                // Ticking adds the score to mSelected and unticking removes it. The list therefore
                // always matches the boxes the user has set, including rows scrolled out of view.
                box.setOnCheckedChangeListener((b, checked) -> {
                    if (checked) {
                        mSelected.add(score);
                    } else {
                        mSelected.remove(score);
                    }
                });
            }
        });
    }
}
