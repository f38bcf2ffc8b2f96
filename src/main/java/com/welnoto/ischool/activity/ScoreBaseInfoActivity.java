/*
 * Creates a score report for the last selected class. init shows the class name, or a prompt when
 * none is selected. The course and exam-type fields start at the first entry of their lists and
 * open a picker on tap. create validates the name and full score, maps the shown course and type
 * names back to codes, stamps the current time, and sends the report while a loading indicator
 * shows. On success the returned report goes to OldScoreDetailsActivity under "report" and this
 * screen closes; on failure it stays open.
 */
package com.welnoto.ischool.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.ScoreBasicReport;
import com.welnoto.ischool.model.ScoreReport;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.SelectDialog;
import com.welnoto.ischool.view.TitleView;

import java.util.HashMap;
import java.util.List;

/**
 * 发成绩：在当前班级建成绩单（名称、满分、科目、考试类型），建好后到成绩页录入分数。
 */
public class ScoreBaseInfoActivity extends ActivityBase {

    private EditText mEtName;
    private EditText mEtMax;
    private TextView mTvCourse;
    private TextView mTvTest;
    private Group mGroup;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_score_base_info;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Read once, so a later change of the selected class does not affect this screen.
        mGroup = RuntimeConfig.getInstance().getLastSelectedGroup();
        TitleView titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle("成绩单信息");
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonOnClickListener(v -> finish());
        titleBar.setRightButtonText("创建");
        titleBar.setRightButtonOnClickListener(v -> create());
        ((TextView) findViewById(R.id.tv_score_base_class)).setText(mGroup == null ? getString(R.string.prompt_1) : mGroup.nickName);
        mEtName = findViewById(R.id.et_score_base_name);
        mEtMax = findViewById(R.id.et_score_base_max);
        mTvCourse = findViewById(R.id.tv_score_base_course);
        mTvTest = findViewById(R.id.tv_score_base_test);
        choose(mTvCourse, ScoreBasicReport.getTestSubject());
        choose(mTvTest, ScoreBasicReport.getTestType());
    }

    /** The view shows the first choice; a tap opens the list. */
    private void choose(TextView view, List<String> items) {
        // items must be non-empty, because get(0) throws otherwise.
        view.setText(items.get(0));
        // The picker writes the chosen name into the field, and create later reads that text back
        // to find its code.
        view.setOnClickListener(v -> new SelectDialog(this, R.style.transparentFrameWindowStyle,
                (parent, item, position, id) -> view.setText(items.get(position)), items).show());
    }

    private void create() {
        // Without a class there is no gid to create the report under, so this stops before
        // validation.
        if (mGroup == null) {
            ToastyUtil.showWarning(getString(R.string.prompt_1));
            return;
        }
        ScoreBasicReport info = new ScoreBasicReport();
        info.name = mEtName.getText().toString().trim();
        // Non-numeric or empty text becomes 0, and the check below rejects that along with
        // negatives. For example, "100" passes, but "abc" and "-5" do not.
        try {
            info.maxScore = Integer.parseInt(mEtMax.getText().toString().trim());
        } catch (NumberFormatException e) {
            info.maxScore = 0;
        }
        if (info.name.isEmpty() || info.maxScore <= 0) {
            ToastyUtil.showWarning("请填写成绩单名称和满分");
            return;
        }
        // Codes are looked up from the displayed names, so the field text must stay one of its
        // list's entries.
        info.courseType = ScoreBasicReport.getyCourseTypeByName(mTvCourse.getText().toString());
        info.testType = ScoreBasicReport.getyTestTypeByName(mTvTest.getText().toString());
        info.date = System.currentTimeMillis();
        // Every callback path calls stopLoading first, so the indicator is cleared on success, on
        // a server error and on a network error.
        showLoading(this);
        AppService.getInstance().createScoreReportAsync(mGroup.gid, info, new AsyncCallbackWrapper<ApiDataResult<ScoreReport>>() {
            @Override
            public void onComplete(ApiDataResult<ScoreReport> result) {
                stopLoading();
                if (result.resultCode != 0 || result.data == null) {
                    ToastyUtil.showWarning(result.resultMsg);
                    return;
                }
                HashMap<String, Object> map = new HashMap<>(1);
                map.put("report", result.data);
                IntentUtil.newIntent(ScoreBaseInfoActivity.this, OldScoreDetailsActivity.class, map);
                finish();
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo error) {
                stopLoading();
                ToastyUtil.showError(ResourceHelper.getString(R.string.net_error));
            }
        });
    }
}
