/*
 * Loads the user's classes into a single-choice list beside a preview of the shared message. On
 * send it posts the message as a forward attachment to the checked class's circle through
 * createTopicAsync. The topic title is the message title and its text is the typed comment.
 * Success returns RESULT_OK and closes; failure shows share_failed and keeps the screen open for
 * another try.
 */
package com.welnoto.ischool.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.api.UploadAttachResult;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.model.CreateTopicResult;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.ServiceChatMessage;
import com.welnoto.ischool.net.json.JSONObjectExtensions;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 分享到班级圈：extra "share_data"（ServiceChatMessage.Message）作为转发卡片发到所选班级的班级圈，发出后 RESULT_OK
 */
public class ShareActivity extends ActivityBase {
    /** 班级圈的话题类型（Topic.TOPIC_TYPE_LIFE） */
    private static final int TOPIC_TYPE_CIRCLE = 4;
    /**
     * Null when the extra is absent; the preview then stays blank and send always refuses.
     */
    private ServiceChatMessage.Message mMessage;
    /**
     * Filled once the class list arrives, in the same order as the list rows, so a checked
     * position indexes it directly.
     */
    private final List<Group> mGroups = new ArrayList<>();
    private ListView mGroupList;
    private EditText mComment;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_share;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mMessage = (ServiceChatMessage.Message) getIntent().getSerializableExtra("share_data");
        com.welnoto.ischool.view.TitleView title = findViewById(R.id.share_title);
        title.setTitle(R.string.share_to_circle);
        title.setLeftButtonAsFinish(this);
        title.setRightButtonText(getString(R.string.share_send));
        title.setRightButtonOnClickListener(v -> send());
        mComment = findViewById(R.id.share_comment);
        mGroupList = findViewById(R.id.share_groups);
        ((TextView) findViewById(R.id.share_card)).setText(mMessage == null ? "" : mMessage.title + "\n" + mMessage.summary);
        // Until this reply arrives the list has no rows. A reply with a nonzero code or no data
        // leaves it that way, so send keeps asking for a class.
        AppService.getInstance().getGroupListAsync(new AsyncCallbackWrapper<ApiDataResult<List<Group>>>() {
            @Override
            public void onComplete(ApiDataResult<List<Group>> result) {
                if (result == null || result.resultCode != 0 || result.data == null) {
                    return;
                }
                mGroups.addAll(result.data);
                List<String> names = new ArrayList<>();
                for (Group g : mGroups) {
                    names.add(g.nickName);
                }
                mGroupList.setAdapter(new ArrayAdapter<>(ShareActivity.this, android.R.layout.simple_list_item_single_choice, names));
            }
        });
    }

    private void send() {
        // A negative position means no row is checked. The upper bound also guards against the
        // rows and mGroups differing in size.
        int pos = mGroupList.getCheckedItemPosition();
        if (mMessage == null || pos < 0 || pos >= mGroups.size()) {
            ToastyUtil.showInfo(getString(R.string.share_choose_group));
            return;
        }
        // 转发卡片作为附件：{type: forward, avatar, title, summary, uri}
        JSONObject forward = new JSONObject();
        JSONObjectExtensions.putOpt(forward, "type", "forward");
        JSONObjectExtensions.putOpt(forward, "avatar", mMessage.image);
        JSONObjectExtensions.putOpt(forward, "title", mMessage.title);
        JSONObjectExtensions.putOpt(forward, "summary", mMessage.summary);
        JSONObjectExtensions.putOpt(forward, "uri", mMessage.url);
        // The card is wrapped as an attachment marked successful, with its JSON as the raw info,
        // for example {"type":"forward","title":…,"uri":…}.
        UploadAttachResult attach = new UploadAttachResult();
        attach.success = true;
        attach.rawInfo = forward.toString();
        showLoading(this);
        // The target is the checked class's gid and the topic type is the circle type 4; the
        // message title, the comment and the single attachment follow, and the remaining flags and
        // zeros are passed as they stand.
        AppService.getInstance().createTopicAsync(mGroups.get(pos).gid, TOPIC_TYPE_CIRCLE, 0, mMessage.title,
                mComment.getText().toString(), Collections.singletonList(attach), "", false, false, 0, 0,
                new AsyncCallbackWrapper<ApiDataResult<CreateTopicResult>>() {
                    @Override
                    public void onComplete(ApiDataResult<CreateTopicResult> result) {
                        stopLoading();
                        // A null result counts as a failure, the same as a nonzero code.
                        if (result != null && result.resultCode == 0) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastyUtil.showError(ResourceHelper.getString(R.string.share_failed));
                        }
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        stopLoading();
                        ToastyUtil.showError(ResourceHelper.getString(R.string.share_failed));
                    }
                });
    }
}
