package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;

/**
 * Posts an honor to the class circle: the chosen honor (ChooseHonorActivity) heads the text, as
 * the school-style post writes it.
 */
public class SendHonorActivity extends SendCircleActivity {
    private static final int REQUEST_CODE_HONOR = 4352;

    private TextView mHonorView;
    private long mHonorId;
    private String mHonorContent;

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
    }

    @Override
    protected void sendToGroup(long groupId) {
        if (mHonorContent == null) {
            isClicked = true;
            ToastyUtil.showWarning("请选择荣誉");
            return;
        }
        String[] s = mHonorContent.split(":");
        String prefix = s[0].equals(ResourceHelper.getString(R.string.honor_type1))
                ? ResourceHelper.getString(R.string.honor_create_1_prefix) : ResourceHelper.getString(R.string.honor_create_2_prefix);
        content = prefix + "\"" + s[1] + "\"!    " + content;
        super.sendToGroup(groupId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_HONOR && resultCode == ChooseHonorActivity.RESULT_CODE_HONOR && data != null) {
            mHonorId = data.getLongExtra("result_honor_id", 0);
            mHonorContent = data.getStringExtra("result_honor_content");
            mHonorView.setText(mHonorContent);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
