/*
 * Shows the per-student scores of one score report passed in the intent and, outside parent mode,
 * lets the user edit a single score or open the send screens. init sets up the list adapter and
 * then loads data. Parent mode first finds the child whose class matches the last selected group,
 * stores its uid in child_uid, and then calls getData; other modes call getData directly. getData
 * fills dataList and stores the fetched report in scoreReport, which the single-send and mass-send
 * actions read. Each edit posts one score to the server and changes the row only after the server
 * accepts it.
 */
package com.welnoto.ischool.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.common.Toasty;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.model.ChildInfo;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.Score;
import com.welnoto.ischool.model.ScoreBasicReport;
import com.welnoto.ischool.model.ScoreReport;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.EditDialog;
import com.welnoto.ischool.view.TitleView;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 查看分数
 */
public class OldScoreDetailsActivity extends ActivityBase {

    @BindView(com.hkyc.shouxinteacher.ischool.R.id.titleBar)
    TitleView titleBar;
    @BindView(R.id.tv_score_title)
    TextView tvScoreTitle;
    @BindView(R.id.score_details_recycler)
    RecyclerView scoreDetailsRecycler;

    /**
     * Rows shown by the adapter, which is built over this same list, so getData appends to it and
     * notifies instead of replacing it. Outside parent mode it holds the same Score objects as
     * scoreReport.scores, so an accepted edit is also seen by groupSendScore.
     */
    private List<Score> dataList = new ArrayList<>();
    private BaseRecyclerAdapter<Score> mAdapter;
    /**
     * Group selected elsewhere in the app, read once in init; parent mode matches each child's
     * classes against its gid.
     */
    private Group lastGroup;
    /**
     * Report passed in the intent under "report"; its id, name, maxScore, levels and courseType
     * drive the title, the grading and the edit checks. init reads it without a null check, so the
     * extra is required.
     */
    private ScoreReport report;
    /**
     * Uid of the child whose scores a parent sees; -1 means no child matched, and getChildDataList
     * skips getData while it stays -1.
     */
    private long child_uid = -1;
    /**
     * Full report returned by getData; null until that call succeeds, and read by the send actions
     * for the report id and the score list.
     */
    private ScoreReport scoreReport;


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_old_score_details;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        lastGroup = RuntimeConfig.getInstance().getLastSelectedGroup();

        report = (ScoreReport) getIntent().getSerializableExtra("report");
        tvScoreTitle.setText(report.reportInfo.name);

        titleBar.setTitle(R.string.score_details);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only non-parent modes get the mass-send button; parent mode also hides the per-row edit
        // and send buttons below.
        if (!ProjectVersion.isParent()) {
            titleBar.setRightButtonText(getResourceString(R.string.mass));
            titleBar.setRightButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    groupSendScore();

                }
            });
        }

        mAdapter = new BaseRecyclerAdapter<Score>(this, dataList, R.layout.layout_item_score) {
            @Override
            public void convert(final BaseRecyclerHolder holder, final Score score, int position, boolean isScrolling) {
                // The avatar is set only when the student has an icon URL.
                if (score.student.icon != null) {
                    holder.setCircleAvatarByUrl(R.id.iv_score_avatar, score.student.icon);
                }

                holder.setText(R.id.tv_score_name, score.student.userName);
                // A negative score, such as the -1 the edit dialog accepts as no score, shows
                // dashes for both score and grade.
                if (score.score < 0) {

                    holder.setText(R.id.tv_score_score, "-");
                    holder.setText(R.id.tv_score_grade, "-");

                } else {

                    // The pattern keeps at most two decimals and drops trailing zeros, so 85.456
                    // shows as "85.46" and 90 as "90".
                    DecimalFormat decimalFormat = new DecimalFormat(".##");
                    holder.setText(R.id.tv_score_score, decimalFormat.format(score.score));

                    // The grade is recomputed on every bind, from the report's own levels where it
                    // has them, else from its max score, and written back onto the row.
                    score.grade = report.reportInfo.levels != null ? ScoreBasicReport.getScoreName(score.score, report.reportInfo.levels)
                            : ScoreBasicReport.getScoreName(report.reportInfo.maxScore, score.score);
                    holder.setText(R.id.tv_score_grade, score.grade);

                }

                //修改成绩
                holder.setViewOnClickListener(R.id.tv_score_modify, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new dialog is built on each tap and captures this row's Score, so a
                        // confirmed edit updates exactly the tapped row.
                        final EditDialog myDialog = new EditDialog(OldScoreDetailsActivity.this);
                        //只能输入数字
                        myDialog.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        // The dialog takes 80% of the screen width; on a screen 1080 pixels wide
                        // that is 864 pixels.
                        int width = (int) (ScreenUtil.getScreenWidth(OldScoreDetailsActivity.this) * 0.8);
                        myDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                        myDialog.setContent(score.student.userName + "的" + ScoreBasicReport.courseTypeToString(report.reportInfo.courseType) + "成绩");
                        //确认修改监听
                        myDialog.setOnPositiveListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                // Input is checked in this order: text that does not parse, a
                                // value above the report's maxScore, a negative value other than
                                // -1, then the literal "-0". Each rejection shows a toast and
                                // leaves the dialog open. With maxScore 100, "105" is too high,
                                // "-5" is rejected and "-1" passes as no score.
                                String content = myDialog.getText();
                                final float finalScoreContent;
                                try {
                                    finalScoreContent = Float.parseFloat(content);
                                } catch (NumberFormatException e) {
                                    Toast.makeText(OldScoreDetailsActivity.this, ResourceHelper.getString(R.string.prompt_4), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (finalScoreContent > report.reportInfo.maxScore) {

                                    Toast.makeText(OldScoreDetailsActivity.this, ResourceHelper.getString(R.string.prompt_3), Toast.LENGTH_SHORT).show();
                                } else if (finalScoreContent < 0 && finalScoreContent != -1) {

                                    Toast.makeText(OldScoreDetailsActivity.this, ResourceHelper.getString(R.string.prompt_4), Toast.LENGTH_SHORT).show();
                                } else {

                                    // "-0" passes the numeric checks (-0.0 is not < 0) but is no
                                    // score; "-1" is accepted as "no score".
                                    if (content.equals("-0")) {
                                        Toast.makeText(OldScoreDetailsActivity.this, ResourceHelper.getString(R.string.prompt_4), Toast.LENGTH_SHORT).show();

                                    } else {
                                        // Only the student's uid and the new value are sent, in a
                                        // one-element list, under the report's id.
                                        List<Score> newScores = new ArrayList<Score>();
                                        Score newScore = new Score();
                                        newScore.uid = score.student.uid;
                                        newScore.score = finalScoreContent;
                                        newScores.add(newScore);
                                        AppService.getInstance().setScoreOfReportAsync(report.id, newScores, true, new IAsyncCallback<ApiResult>() {
                                            @Override
                                            public void onComplete(ApiResult apiResult) {
                                                if (apiResult != null) {
                                                    if (apiResult.resultCode == 0) {
                                                        // The local row changes only when the server returns
                                                        // code 0. A null result leaves the old value in place
                                                        // with no message; an error shows a warning.
                                                        score.score = finalScoreContent;
                                                        score.grade = report.reportInfo.levels != null ? ScoreBasicReport.getScoreName(score.score, report.reportInfo.levels)
                                                                : ScoreBasicReport.getScoreName(report.reportInfo.maxScore, score.score);
                                                        mAdapter.notifyDataSetChanged();

                                                    } else {
                                                        Toasty.warning(OldScoreDetailsActivity.this, apiResult.resultMsg,
                                                                Toast.LENGTH_SHORT, true).show();
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onError(ErrorInfo error) {
                                                ToastyUtil.showWarning(ResourceHelper.getString(R.string.modification_error));
                                            }
                                        });
                                        // The dialog closes as soon as the request is sent, before
                                        // the server replies; the row changes later, in the
                                        // callback.
                                        myDialog.dismiss();
                                    }

                                }
                            }
                        });

                        myDialog.setOnNegativeListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                myDialog.dismiss();
                            }
                        });
                        myDialog.show();
                    }
                });

                //单个发送
                holder.setViewOnClickListener(R.id.tv_score_send, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Single send passes a one-item list holding this row's Score, plus the
                        // report id taken from scoreReport, which is set only after getData has
                        // succeeded.
                        List<Score> arrayList = new ArrayList<Score>();
                        arrayList.add(score);

                        HashMap<String, Object> map = new HashMap<>();
                        map.put("send_data", (Serializable) arrayList);
                        map.put("reportId", scoreReport.id);

                        IntentUtil.newIntent(OldScoreDetailsActivity.this, ScoreSendActivity.class, map);
                    }
                });

                // Visibility is set on every bind in both branches, so reused rows always match
                // the current mode.
                if (ProjectVersion.isParent()) {
                    holder.setViewVisible(R.id.tv_score_modify, View.GONE);
                    holder.setViewVisible(R.id.tv_score_send, View.GONE);
                } else {
                    holder.setViewVisible(R.id.tv_score_modify, View.VISIBLE);
                    holder.setViewVisible(R.id.tv_score_send, View.VISIBLE);
                }
            }
        };

        scoreDetailsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        scoreDetailsRecycler.setAdapter(mAdapter);

        // Parent mode needs child_uid before getData can filter, so it loads the children first
        // and calls getData from that callback.
        if (ProjectVersion.isParent()) {
            getChildDataList();
        } else {
            getData();
        }
    }

    /**
     * Fetches the report detail by the id of the report in the intent. On code 0 it appends the
     * scores to dataList, refreshes the list and keeps the whole report in scoreReport; in parent
     * mode it appends only the scores whose student uid equals child_uid. A null result, a
     * non-zero code or an error each show a warning and leave the list unchanged.
     */
    public void getData() {
        AppService.getInstance().getScoreReportDetailAsync(report.id, new IAsyncCallback<ApiDataResult<ScoreReport>>() {
            @Override
            public void onComplete(ApiDataResult<ScoreReport> apiDataResult) {
                if (apiDataResult != null) {
                    if (apiDataResult.resultCode == 0) {

                        if (ProjectVersion.isParent()) {
                            List<Score> scores = new ArrayList<Score>();
                            for (int i = 0; i < apiDataResult.data.scores.size(); i++) {
                                if (child_uid == apiDataResult.data.scores.get(i).student.uid) {
                                    scores.add(apiDataResult.data.scores.get(i));
                                }
                            }
                            dataList.addAll(scores);
                        } else {
                            dataList.addAll(apiDataResult.data.scores);
                        }

                        mAdapter.notifyDataSetChanged();
                        // Until this line runs, groupSendScore finds no report and shows its
                        // prompt.
                        scoreReport = apiDataResult.data;
                    } else {
                        Toasty.warning(OldScoreDetailsActivity.this, apiDataResult.resultMsg,
                                Toast.LENGTH_SHORT, true).show();
                    }
                } else {
                    Toasty.warning(OldScoreDetailsActivity.this,
                            ResourceHelper.getString(R.string.prompt_2),
                            Toast.LENGTH_SHORT, true).show();
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                ToastyUtil.showWarning(ResourceHelper.getString(R.string.prompt_2));
            }
        });

    }

    /**
     * 群发成绩
     */
    private void groupSendScore() {

        // Opens the mass-send screen with the whole report only if at least one score is above
        // zero. A missing report, a missing score list, or scores that are all zero or negative
        // (such as -1 for no score) show the same prompt instead. Outside parent mode dataList
        // shares its Score objects with scoreReport.scores, so edits accepted on this screen are
        // counted here.
        if (scoreReport != null && scoreReport.scores != null) {
            boolean hava = false;
            for (Score score : scoreReport.scores) {
                if (score.score > 0) {
                    hava = true;

                    break;
                }
            }

            if (hava) {
                HashMap<String, Object> map = new HashMap<>();
                // The key is used exactly as written, including its leading space.
                map.put(" ScoreReportData", scoreReport);
                IntentUtil.newIntent(OldScoreDetailsActivity.this, ScoreMassActivity.class, map);
            } else {
                Toast.makeText(this, getString(R.string.prompt_8), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.prompt_8), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取孩子
     *
     */
    private void getChildDataList() {
        // Finds the child whose own classes include lastGroup's gid, stores that child's uid, then
        // loads the report detail for that child. If no child matches, it shows a prompt and loads
        // nothing. A null result or null data, a non-zero code, or an error each show a warning.
        AppService.getInstance().getChildInfoListAsync(new AsyncCallbackWrapper<ApiDataResult<List<ChildInfo>>>() {
            @Override
            public void onComplete(ApiDataResult<List<ChildInfo>> listApiDataResult) {
                if (listApiDataResult != null && listApiDataResult.data != null) {
                    if (listApiDataResult.resultCode == 0) {

                        List<ChildInfo> data = listApiDataResult.data;

                        for (int i = 0; i < data.size(); i++) {
                            // The break leaves only this inner loop while the outer loop keeps
                            // going, so if two children are in the group, the later one in the
                            // list wins.
                            for (int j = 0; j < data.get(i).ownClasses.size(); j++) {
                                if (lastGroup.gid == data.get(i).ownClasses.get(j).gid) {
                                    child_uid = data.get(i).uid;
                                    break;
                                }
                            }
                        }

                        // -1 is the field's starting value, so if it is still -1, no child
                        // matched.
                        if (child_uid == -1) {
                            ToastyUtil.showWarning(ResourceHelper.getString(R.string.prompt_26));
                        } else {
                            getData();
                        }

                    } else {
                        ToastyUtil.showWarning(listApiDataResult.resultMsg);
                    }

                    super.onComplete(listApiDataResult);
                } else {
                    ToastyUtil.showWarning(ResourceHelper.getString(R.string.child_info_activity_unknow));
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                ToastyUtil.showWarning(ResourceHelper.getString(R.string.child_info_activity_unknow));
                super.onError(error);
            }
        });
    }

}
