package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welnoto.ischool.R;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

import java.util.Collections;

/**
 * Posts to the class circle of the selected class: text and up to 9 images or one video. The
 * homework, notice and honor screens post the same way with their own type and extras.
 */
public class SendCircleActivity extends SendTopicBaseActivity {
    /** The circle's topic type (the detail screen's default); homework is 2, a notice 1. */
    public static final int TOPIC_TYPE_CIRCLE = 4;

    protected TitleView mTitleView;
    /** The school page's activity that the post belongs to (SchoolWebView.publishTopic), 0 if none. */
    private long mActivityId;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_send_topic;
    }

    protected String getScreenTitle() {
        return "发班圈";
    }

    protected int getTopicType() {
        return TOPIC_TYPE_CIRCLE;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTitleView = findViewById(R.id.titleBar);
        mTitleView.setTitle(getScreenTitle());
        mTitleView.setLeftButtonText(getResourceString(R.string.icon_back));
        mTitleView.setLeftButtonOnClickListener(v -> onBackPressed());
        mTitleView.setRightButtonText("发送");
        mTitleView.setRightButtonOnClickListener(v -> send());
        initData(findViewById(R.id.send_topic_photos), this);
        mTakePhoto.setOnClickListener(v -> takePicture(this));
        mImagePics.setOnClickListener(v -> selectPhotoFromAlbum());
        mSendTopicVideo.setOnClickListener(v -> videoClick());
        // A school page hands on its activity, its text and whether images may be added
        mActivityId = getIntent().getLongExtra("extra_activity_id", 0);
        mEditText.setText(getIntent().getStringExtra("extra_activity_content"));
        if (!getIntent().getBooleanExtra("extra_show_img", true)) {
            mTakePhoto.setVisibility(View.GONE);
            mImagePics.setVisibility(View.GONE);
            mSendTopicVideo.setVisibility(View.GONE);
        }
    }

    /** Nothing to post: no text, no image, no video and no voice. */
    protected boolean isEmptyPost() {
        return content.isEmpty() && selImageList.isEmpty() && mVideoView.getTag() == null && mAudioFile == null;
    }

    protected void send() {
        content = mEditText.getText().toString().trim();
        if (isEmptyPost()) {
            ToastyUtil.showWarning("请输入要发送的内容");
            return;
        }
        Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
        if (group == null) {
            ToastyUtil.showWarning("请先选择好班级！");
            return;
        }
        if (!isClicked) {
            return;
        }
        isClicked = false;
        sendToGroup(group.gid);
    }

    protected void sendToGroup(long groupId) {
        tryDecodeSmallImg2(Collections.singletonList(groupId), getTopicType(), 0, "", content, "", false, false,
                mActivityId, 0, signType, msgSendTime, null);
    }

    @Override
    protected void sendTopicSuccess(long topicId) {
        stopLoading();
        ToastyUtil.showSuccess("发送成功");
        setResult(RESULT_OK, new Intent().putExtra("extra_topic_id", topicId));
        finish();
    }
}
