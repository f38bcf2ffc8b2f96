/*
 * Extends the circle composer with two pickers: an honor picker that fills mHonorId and
 * mHonorContent, and a student picker for the selected class. Sending is refused until an honor is
 * chosen. The honor's name then heads the text. The chosen students are passed keyed by the class
 * id, or null when none are chosen. Both pickers answer through onActivityResult; any other result
 * goes to the parent.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.mvp.module.honor.HonorChooseStudentActivity;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Posts an honor to the class circle: the chosen honor (ChooseHonorActivity) heads the text, as
 * the school-style post writes it.
 */
public class SendHonorActivity extends SendCircleActivity {
    /**
     * These request codes tell the honor and student picker results apart in onActivityResult.
     */
    private static final int REQUEST_CODE_HONOR = 4352;
    private static final int REQUEST_CODE_STUDENTS = 4353;
    /** HonorChooseStudentActivity answers with this code */
    private static final int RESULT_CODE_STUDENTS = 100;

    private TextView mHonorView;
    /**
     * Passed back to the honor picker so it opens on the current choice; 0 before any choice is
     * made.
     */
    private long mHonorId;
    /**
     * Picker text of the form type:name, used as the button label and split when sending; null
     * until an honor is chosen.
     */
    private String mHonorContent;
    private TextView mStudentsView;
    /** The chosen students and groups; none chosen: the whole class */
    private List<Long> mStudentIds;
    private List<Long> mGroupIds;

    @Override
    protected String getScreenTitle() {
        return "发荣誉";
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        mHonorView = findViewById(R.id.send_topic_honor);
        mHonorView.setVisibility(View.VISIBLE);
        mHonorView.setOnClickListener(v -> ChooseHonorActivity.startSelectHonor(this, mHonorId, REQUEST_CODE_HONOR));
        mStudentsView = findViewById(R.id.send_topic_students);
        mStudentsView.setVisibility(View.VISIBLE);
        mStudentsView.setOnClickListener(v -> {
            Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
            if (group == null) {
                ToastyUtil.showWarning("请先选择好班级！");
                return;
            }
            // With no earlier choice an empty list is passed; the earlier group ids are passed as
            // they stand.
            HonorChooseStudentActivity.Companion.startChoose(this, REQUEST_CODE_STUDENTS, group.gid,
                    mStudentIds == null ? new ArrayList<>() : mStudentIds, mGroupIds);
        });
    }

    @Override
    protected void sendToGroup(long groupId) {
        // send() has already cleared isClicked, so it is set again here to let the user retry
        // after choosing an honor.
        if (mHonorContent == null) {
            isClicked = true;
            ToastyUtil.showWarning("请选择荣誉");
            return;
        }
        String[] s = mHonorContent.split(":");
        // The part before the colon picks the prefix: the first honor type gets one prefix string,
        // and every other type gets the second.
        String prefix = s[0].equals(ResourceHelper.getString(R.string.honor_type1))
                ? ResourceHelper.getString(R.string.honor_create_1_prefix) : ResourceHelper.getString(R.string.honor_create_2_prefix);
        // For type:name and typed text t, the post becomes the prefix, the name in double quotes,
        // an exclamation mark, four spaces, then t.
        content = prefix + "\"" + s[1] + "\"!    " + content;
        // Null leaves the target as the whole class; otherwise the class id maps to the chosen
        // student ids.
        HashMap<Long, List<Long>> checked = null;
        if (mStudentIds != null) {
            checked = new HashMap<>();
            checked.put(groupId, mStudentIds);
        }
        // Unlike the circle screen's send, the activity id passed here is 0.
        tryDecodeSmallImg2(Collections.singletonList(groupId), getTopicType(), 0, "", content, "", false, false,
                0, 0, signType, msgSendTime, checked);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a matching code with data replaces the choice; a cancelled picker keeps the
        // previous honor.
        if (requestCode == REQUEST_CODE_HONOR && resultCode == ChooseHonorActivity.RESULT_CODE_HONOR && data != null) {
            mHonorId = data.getLongExtra("result_honor_id", 0);
            mHonorContent = data.getStringExtra("result_honor_content");
            mHonorView.setText(mHonorContent);
            return;
        }
        if (requestCode == REQUEST_CODE_STUDENTS && resultCode == RESULT_CODE_STUDENTS && data != null) {
            mStudentIds = (List<Long>) data.getSerializableExtra(HonorChooseStudentActivity.EXTRA_STUDENT_IDS);
            mGroupIds = (List<Long>) data.getSerializableExtra(HonorChooseStudentActivity.EXTRA_GROUP_IDS);
            mStudentsView.setText(data.getStringExtra(HonorChooseStudentActivity.EXTRA_STUDENT_NAME));
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
