/*
 * Shows one score report in a tab pager and, for teachers, offers deleting it or sending it to a
 * group. beforeInit reads the report id and teacher flag from the intent. init builds the analysis
 * page, plus a detail page for teachers, then calls checkPermission. checkPermission asks the
 * server whether access is allowed and calls getData only on success; getData hands the loaded
 * report to every page listener. The shared mReport field stays null until that load succeeds, so
 * groupSendScore and deleteReport check it before use.
 */
package com.welnoto.ischool.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.welnoto.ischool.R;
import com.welnoto.ischool.adapter.MyPagerAdapter;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.event.SendScoreEvent;
import com.welnoto.ischool.fragment.CircleFragment;
import com.welnoto.ischool.fragment.ScoreAnalysisFragment;
import com.welnoto.ischool.fragment.ScoreDetailFragment;
import com.welnoto.ischool.listener.ScoreUpdateListener;
import com.welnoto.ischool.model.Score;
import com.welnoto.ischool.model.ScoreReport;
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.TitleView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 课程成绩详情
 */
public class ScoreDetailsActivity extends ActivityBase {

    /**
     * Intent key for the report id, read as a long when no command argument is passed; a missing
     * value falls back to -1, which closes the screen.
     */
    public static final String EXTRA_ID = "extra_id";

    @BindView(R.id.score_tabLayout)
    TabLayout mTabLayout;
    @BindView(R.id.score_appbar)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.score_viewPager)
    ViewPager mViewPager;
    @BindView(R.id.score_title)
    TitleView mTitleView;
    @BindView(R.id.teacher_layout)
    LinearLayout mTeacherBottomLayout;
    @BindView(R.id.delete_btn)
    Button mDeleteReportBtn;
    @BindView(R.id.group_send_btn)
    Button mSendReportBtn;

    /**
     * Set only by getData after a successful, complete load; null before that.
     */
    private ScoreReport mReport;
    /**
     * Report id; -1 means none was supplied.
     */
    private long mId;
    private boolean mIsTeacher;
    private MyPagerAdapter mMyPagerAdapter;
    private List<Fragment> mFragments;
    private List<String> mTitles;
    /**
     * Pages to notify when the report loads, in the same order as mFragments; it must stay in step
     * with the fragments added in init.
     */
    private List<ScoreUpdateListener> mUpdataListener;
    /**
     * Indicator margin in dip, passed to setIndicator for both the left and the right side.
     */
    private static int TAB_MARGIN_DIP = 55;



    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_score_details;
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        // A command argument, when present, takes precedence over the plain intent extras.
        CommandArgument arument = (CommandArgument) getIntent().getSerializableExtra("command_argument");
        if(arument != null){
            mId = arument.getArg("id", -1L);
            // The teacher flag arrives as an int where 1 means teacher; if it is absent, the
            // default is built from ProjectVersion.isTeacher(), so the result matches the app-wide
            // setting.
            mIsTeacher = arument.getArg("isTeacher", ProjectVersion.isTeacher() ? 1 : 0) == 1;
        }else{
            mId = getIntent().getLongExtra(EXTRA_ID, -1L);
            mIsTeacher = ProjectVersion.isTeacher();
        }
        // Without an id there is nothing to load, so the screen is closed.
        if(mId == -1L){
            finish();
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        mTitleView.setTitle(R.string.score_details);
        mTitleView.setLeftButtonText(getResourceString(R.string.icon_back));
        mTitleView.setLeftButtonOnClickListener(v -> finish());
        mFragments = new ArrayList<>();
        mTitles = new ArrayList<>();
        mUpdataListener =  new ArrayList<>();
        mTitles.add(ResourceHelper.getString(R.string.score_analysis));
        // Index 0 is always the analysis page; the cast requires the fragment to implement
        // ScoreUpdateListener, otherwise a ClassCastException is thrown here.
        mFragments.add(ScoreAnalysisFragment.newInstance(mId, mIsTeacher));
        mUpdataListener.add((ScoreUpdateListener) mFragments.get(0));
        // Only teachers get the second detail page, so the pager has one page for others and two
        // for teachers.
        if(mIsTeacher) {
            mTitles.add(ResourceHelper.getString(R.string.score_detail));
            mFragments.add(new ScoreDetailFragment());
            mUpdataListener.add((ScoreUpdateListener) mFragments.get(1));
        }
        mMyPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), mTitles, mFragments);
        mViewPager.setAdapter(mMyPagerAdapter);
        // A limit equal to the page count keeps every page held rather than destroyed when the
        // user swipes between them.
        mViewPager.setOffscreenPageLimit(mTitles.size());
        mTabLayout.setupWithViewPager(mViewPager);
        // Deferred with post so that the tab children created by setupWithViewPager exist when
        // setIndicator walks them.
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                setIndicator(ScoreDetailsActivity.this, mTabLayout, TAB_MARGIN_DIP, TAB_MARGIN_DIP);
            }
        });

        // Non-teachers see only one page, so the tab bar is hidden; teachers instead get the
        // bottom bar with the delete and group-send buttons.
        if(!mIsTeacher) {
            mTabLayout.setVisibility(View.GONE);
        }else{
            mTeacherBottomLayout.setVisibility(View.VISIBLE);
            mDeleteReportBtn.setOnClickListener(v->{
                // 删除成绩单
                confirmDeleteReport();
            });
            mSendReportBtn.setOnClickListener(v->{
                //组发成绩
                groupSendScore();
            });
        }

        // The report is loaded only after the permission check succeeds.
        checkPermission();
    }

    /**
     * Spaces tabs evenly by reaching the TabLayout's private field named slidingTabIndicator
     * through reflection and giving each child tab view equal weight plus side margins. If the
     * field is not found, the exception is printed and nothing changes.
     */
    public static void setIndicator(Context context, TabLayout tabs, int leftDip, int rightDip) {
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField("slidingTabIndicator");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        if (tabStrip != null) {
            tabStrip.setAccessible(true);
            LinearLayout llTab = null;
            try {
                llTab = (LinearLayout) tabStrip.get(tabs);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            // Converts dip to pixels by screen density; for example, 55 dip at density 3.0 gives
            // 165 px, truncated toward zero by the int cast.
            int left = (int) (CircleFragment.getDisplayMetrics(context).density * leftDip);
            int right = (int) (CircleFragment.getDisplayMetrics(context).density * rightDip);

            for (int i = 0; i < llTab.getChildCount(); i++) {
                View child = llTab.getChildAt(i);
                child.setPadding(0, 0, 0, 0);
                // Width 0 with weight 1 and height MATCH_PARENT (-1) makes all tabs share the
                // strip's width equally.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,-1, 1);
                params.leftMargin = left;
                params.rightMargin = right;
                child.setLayoutParams(params);
                child.invalidate();
            }
        }
    }

    /**
     * Asks the server whether the current user may view report mId. A non-zero resultCode shows
     * the server's message and closes the screen, and a network error also closes it; only a zero
     * code goes on to getData.
     */
    private void checkPermission(){
        // 检查权限
        AppService.getInstance().checkIsAuthAsync(mId, new AsyncCallbackWrapper<ApiResult>(){
            @Override
            public void onComplete(ApiResult data) {
                if(data.resultCode != 0){
                    ToastyUtil.showWarning(data.resultMsg);
                    finish();
                }else{
                    getData();
                }
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo error) {
                ToastyUtil.showWarning(ResourceHelper.getString(R.string.net_error));
                finish();
            }
        });
    }

    /**
     * Loads the report and pushes it to every listener in mUpdataListener. The report is stored
     * and passed on only when resultCode is 0, data is present and ScoreReport.isDataIntegrity
     * accepts it. A report it rejects is dropped without a message, while a non-zero code shows
     * the server message.
     */
    private void getData() {

        AppService.getInstance().getScoreReportDetailAsync(mId, new AsyncCallbackWrapper<ApiDataResult<ScoreReport>>(){

            @Override
            public void onComplete(ApiDataResult<ScoreReport> data) {
                if (data.resultCode == 0 && data.data != null) {
                    // 通知刷新
                    if(ScoreReport.isDataIntegrity(data.data)) {
                        mReport = data.data;
                        for(ScoreUpdateListener listener : mUpdataListener) {
                            listener.update(mReport);
                        }

                        //是本人的删除按钮显示
                        if(AppService.getInstance().getCurrentUser().uid == mReport.ownerUser.uid){
                            mDeleteReportBtn.setVisibility(View.VISIBLE);
                        }else{
                            // INVISIBLE rather than GONE keeps the button's space, so the bottom
                            // bar layout does not shift.
                            mDeleteReportBtn.setVisibility(View.INVISIBLE);
                        }
                    }
                } else if (data.resultCode != 0) {
                    ToastyUtil.showWarning(data.resultMsg);
                }
            }
        });
    }

    /**
     * 组发成绩
     */
    private void groupSendScore(){
        // Group send needs a loaded report with a score list; otherwise the prompt_8 message is
        // shown.
        if(mReport == null || mReport.scores == null) {
            ToastyUtil.showInfo(getString(R.string.prompt_8));
            return;
        }
        // A score counts only if it is greater than 0. A list such as [0, -1, 0] blocks sending,
        // while [0, 85] allows it.
        boolean hasSocre = false;
        for(Score score : mReport.scores){
            // 是否输入了有效的成绩
            if(score.score > 0){
                hasSocre = true;
                break;
            }
        }
        // 如果所有成绩都是0，不能组发
        if(!hasSocre){
            ToastyUtil.showInfo(getString(R.string.prompt_8));
            return;
        }
        // The whole report is passed to ScoreMassActivity under its EXTRA_REPORT_DATA key, which
        // that screen reads back with getSerializableExtra.
        HashMap<String, Object> map = new HashMap<>(1);
        map.put(ScoreMassActivity.EXTRA_REPORT_DATA, mReport);
        IntentUtil.newIntent(this, ScoreMassActivity.class, map);
    }

    /**
     * 询问删除信息
     */
    private void confirmDeleteReport(){
        // Deletion happens only through the positive button; the negative button's handler is
        // empty.
        AlertDialog dialog = new AlertDialog(this).builder();
        dialog.setTitle("警告")
                .setMsg("是否删除当前成绩单？")
                .setPositiveButton("确认删除", view -> deleteReport())
                .setNegativeButton("取消", view -> {});
        dialog.show();
    }

    /**
     * 删除接口
     */
    private void deleteReport() {
        // Nothing to delete until getData has stored a report.
        if(mReport == null){
            return;
        }
        AppService.getInstance().deleteScoreReport(mReport.id, new AsyncCallbackWrapper<ApiResult>(){
            @Override
            public void onComplete(ApiResult data) {
                // A null response is treated the same as success: SendScoreEvent is posted so
                // EventBus subscribers can react, and then the screen closes.
                if(data == null || data.resultCode == 0){
                    // 成功
                    EventBus.getDefault().post(new SendScoreEvent());
                    finish();
                }else{
                    ToastyUtil.showError("删除失败："  + data.resultMsg);
                }
            }
            @Override
            public void onError(IAsyncCallback.ErrorInfo error) {
                ToastyUtil.showError("删除失败，请稍后再试");
            }
        });
    }
}
