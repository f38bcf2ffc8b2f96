/*
 * Splits a score report's students into grade buckets A, B, C, D and F, and lets a teacher send
 * results to everyone, to one bucket or to a custom selection. init reads the report from the
 * intent. initData fills the five bucket lists from the report's level thresholds and shows the
 * head counts. onClick forwards the chosen list to ScoreSendActivity or ScoreSelectUserActivity. A
 * registered broadcast receiver closes this screen when a send succeeds, and onDestroy unregisters
 * it.
 */
package com.welnoto.ischool.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnoto.ischool.R;
import com.welnoto.ischool.common.Toasty;
import com.welnoto.ischool.model.Score;
import com.welnoto.ischool.model.ScoreReport;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.view.CompositeButtonView;
import com.welnoto.ischool.view.TitleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 成绩组发
 */
public class ScoreMassActivity extends ActivityBase {

    /**
     * Extra key under which the caller puts the ScoreReport; ScoreDetailsActivity uses this same
     * constant, so the string must match exactly on both sides.
     */
    public static final String EXTRA_REPORT_DATA = " ScoreReportData";

    @BindView(R.id.btn_mass_all)
    CompositeButtonView btnMassAll;
    @BindView(R.id.btn_mass_a)
    CompositeButtonView btnMassA;
    @BindView(R.id.btn_mass_b)
    CompositeButtonView btnMassB;
    @BindView(R.id.btn_mass_c)
    CompositeButtonView btnMassC;
    @BindView(R.id.btn_mass_d)
    CompositeButtonView btnMassD;
    @BindView(R.id.btn_mass_f)
    CompositeButtonView btnMassF;
    @BindView(com.hkyc.shouxinteacher.ischool.R.id.titleBar)
    TitleView titleBar;

    private ScoreReport mScoreReport;
    /**
     * Bucket lists for grades A to F, filled once by initData; each one stays empty if no report
     * was supplied.
     */
    private List<Score> aList = new ArrayList<>();
    private List<Score> bList = new ArrayList<>();
    private List<Score> cList = new ArrayList<>();
    private List<Score> dList = new ArrayList<>();
    private List<Score> fList = new ArrayList<>();
    /**
     * Null until registerReceiver runs, which happens only when a report was supplied.
     */
    private SendGradeReceiver sendGradeReceiver;
    @BindView(R.id.btn_mass_custom)
    CompositeButtonView btnMassCustom;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_score_mass;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        titleBar.setTitle(R.string.mass);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mScoreReport = (ScoreReport) getIntent().getSerializableExtra(EXTRA_REPORT_DATA);
        // Without a report, neither the buckets nor the receiver are set up, and every button then
        // only shows the prompt_7 message.
        if(mScoreReport == null) {
            return;
        }
        initData();
        registerReceiver();
    }

    @OnClick({R.id.btn_mass_a, R.id.btn_mass_all, R.id.btn_mass_b, R.id.btn_mass_c, R.id.btn_mass_d,R.id.btn_mass_f, R.id.btn_mass_custom})
    public void onClick(View view) {
        switch (view.getId()) {
            // All and custom send the full score list, including entries that initData skipped.
            // All goes straight to ScoreSendActivity with the report id, while custom passes the
            // whole report to ScoreSelectUserActivity for picking recipients.
            case R.id.btn_mass_all:
                if (mScoreReport == null || mScoreReport.scores == null || mScoreReport.scores.size() == 0) {
                    Toast.makeText(this, getString(R.string.prompt_7), Toast.LENGTH_SHORT).show();
                } else {
                    HashMap<String, Object> mapAll = new HashMap<>();
                    mapAll.put("send_data", (Serializable) mScoreReport.scores);
                    mapAll.put("reportId", mScoreReport.id);
                    IntentUtil.newIntent(this, ScoreSendActivity.class, mapAll);
                }
                break;
            case R.id.btn_mass_custom://自定义
                if (mScoreReport == null || mScoreReport.scores == null || mScoreReport.scores.size() == 0) {
                    Toast.makeText(this, getString(R.string.prompt_7), Toast.LENGTH_SHORT).show();
                } else {
                    HashMap<String, Object> mapAll = new HashMap<>();
                    mapAll.put("send_data", (Serializable) mScoreReport.scores);
                    mapAll.put("report", mScoreReport);
                    IntentUtil.newIntent(this, ScoreSelectUserActivity.class, mapAll);
                }
                break;
            // Each level button sends only its bucket plus the level letter. mScoreReport is
            // non-null whenever a bucket is non-empty, because buckets are filled only by initData
            // on a supplied report.
            case R.id.btn_mass_a:
                if (aList.size() == 0) {
                    Toasty.warning(this, ResourceHelper.getString(R.string.prompt_7), Toast.LENGTH_SHORT, true).show();
                } else {
                    HashMap<String, Object> mapAll = new HashMap<>();
                    mapAll.put("send_data", (Serializable) aList);
                    mapAll.put("send_data_level", "A");
                    mapAll.put("reportId", mScoreReport.id);
                    IntentUtil.newIntent(this, ScoreSendActivity.class, mapAll);
                }
                break;
            case R.id.btn_mass_b:
                if (bList.size() == 0) {
                    Toasty.warning(this, ResourceHelper.getString(R.string.prompt_7), Toast.LENGTH_SHORT, true).show();
                } else {
                    HashMap<String, Object> mapAll = new HashMap<>();
                    mapAll.put("send_data", (Serializable) bList);
                    mapAll.put("send_data_level", "B");
                    mapAll.put("reportId", mScoreReport.id);
                    IntentUtil.newIntent(this, ScoreSendActivity.class, mapAll);
                }
                break;
            case R.id.btn_mass_c:
                if (cList.size() == 0) {
                    Toasty.warning(this, ResourceHelper.getString(R.string.prompt_7), Toast.LENGTH_SHORT, true).show();
                } else {
                    HashMap<String, Object> mapAll = new HashMap<>();
                    mapAll.put("send_data", (Serializable) cList);
                    mapAll.put("send_data_level", "C");
                    mapAll.put("reportId", mScoreReport.id);
                    IntentUtil.newIntent(this, ScoreSendActivity.class, mapAll);
                }
                break;
            case R.id.btn_mass_d:
                if (dList.size() == 0) {
                    Toasty.warning(this, ResourceHelper.getString(R.string.prompt_7), Toast.LENGTH_SHORT, true).show();
                } else {
                    HashMap<String, Object> mapAll = new HashMap<>();
                    mapAll.put("send_data", (Serializable) dList);
                    mapAll.put("send_data_level", "D");
                    mapAll.put("reportId", mScoreReport.id);
                    IntentUtil.newIntent(this, ScoreSendActivity.class, mapAll);
                }
                break;
            case R.id.btn_mass_f:
                if (fList.size() == 0) {
                    Toasty.warning(this, ResourceHelper.getString(R.string.prompt_7), Toast.LENGTH_SHORT, true).show();
                } else {
                    HashMap<String, Object> mapAll = new HashMap<>();
                    mapAll.put("send_data", (Serializable) fList);
                    mapAll.put("send_data_level", "F");
                    mapAll.put("reportId", mScoreReport.id);
                    IntentUtil.newIntent(this, ScoreSendActivity.class, mapAll);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Buckets each score by the report's five levels, tested from the top down. The first of
     * levels 0 to 3 whose min the score reaches wins; otherwise the score goes to F only if it is
     * below levels.get(4).max. With mins 90, 80, 70 and 60 and an F max of 60, a score of 75 fails
     * 90 and 80 but reaches 70, so it lands in C, and 55 lands in F. A score matching no test is
     * left out of every bucket.
     */
    private void initData() {
        if (mScoreReport.scores == null) {
            return;
        }
        for (int i = 0; i < mScoreReport.scores.size(); i++) {
            // A score of -1 is kept out of every bucket but still counts in the All total below,
            // which uses the full list size.
            if (mScoreReport.scores.get(i).score == -1) {
                continue;
            }
            // Requires reportInfo and at least five levels; fewer entries throw once a lower test
            // is reached.
            if (mScoreReport.scores.get(i).score >= mScoreReport.reportInfo.levels.get(0).min) {
                aList.add(mScoreReport.scores.get(i));
            } else if (mScoreReport.scores.get(i).score >= mScoreReport.reportInfo.levels.get(1).min) {
                bList.add(mScoreReport.scores.get(i));
            }  else if (mScoreReport.scores.get(i).score >= mScoreReport.reportInfo.levels.get(2).min) {
                cList.add(mScoreReport.scores.get(i));
            } else if (mScoreReport.scores.get(i).score >= mScoreReport.reportInfo.levels.get(3).min) {
                dList.add(mScoreReport.scores.get(i));
            } else if (mScoreReport.scores.get(i).score < mScoreReport.reportInfo.levels.get(4).max) {
                fList.add(mScoreReport.scores.get(i));
            }
        }
        // Counts are shown as a number followed by the 人 suffix, for example 12人.
        btnMassAll.setContentText(mScoreReport.scores.size() + "人");
        btnMassA.setContentText(aList.size() + "人");
        btnMassB.setContentText(bList.size() + "人");
        btnMassC.setContentText(cList.size() + "人");
        btnMassD.setContentText(dList.size() + "人");
        btnMassF.setContentText(fList.size() + "人");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is null when init returned early, so it is unregistered only if it was
        // registered.
        if (sendGradeReceiver != null) {
            BroadcastUtil.unregisterReceiver(sendGradeReceiver);
        }
    }

    private void registerReceiver() {
        sendGradeReceiver = new SendGradeReceiver();
        // Listens for the grades-send-succeeded action; onReceive checks the same action string
        // again.
        IntentFilter intentFilter = new IntentFilter("com.idtechinfo.shouxiner.action.grades_send_succeed");
        BroadcastUtil.registerReceiver(sendGradeReceiver, intentFilter);
    }

    /**
     * Closes the mass-send screen once a send reports success, so the bucket screen does not stay
     * open after sending.
     */
    class SendGradeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits deliveries to this action; this check repeats it before
            // finishing.
            if ("com.idtechinfo.shouxiner.action.grades_send_succeed".equals(intent.getAction())) {
                finish();
            }
        }
    }
}
