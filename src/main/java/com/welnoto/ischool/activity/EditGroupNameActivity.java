/*
 * Renames a chat group. The current name from the intent fills the field, and the title's right
 * button trims the input, rejects an empty result and sends it with the group id to the server. On
 * success, the group the server returns goes into the result intent and the screen closes. On any
 * failure the screen stays open and shows an error toast.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.im.model.ChatGroup;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

/**
 * 讨论组改名：extra "GroupName" 为原名，"GroupId"（long）为 gid；保存后返回改好的讨论组（"Group"）
 */
public class EditGroupNameActivity extends ActivityBase {
    private EditText mName;
    private long mGid;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_edit_group_name;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Defaults to 0 when the extra is absent, and that value is sent to the server unchanged.
        mGid = getIntent().getLongExtra("GroupId", 0);
        mName = findViewById(R.id.edit_group_name);
        mName.setText(getIntent().getStringExtra("GroupName"));
        TitleView titleView = findViewById(R.id.edit_group_name_title);
        titleView.setTitle(getString(R.string.edit_group_name_title));
        titleView.setLeftButtonAsFinish(this);
        titleView.setRightButtonText(getString(R.string.edit_group_name_save));
        titleView.setRightButtonOnClickListener(v -> save());
    }

    private void save() {
        String name = mName.getText().toString().trim();
        // Whitespace-only input trims to empty, so it is rejected here without any request.
        if (name.isEmpty()) {
            ToastyUtil.showWarning(getString(R.string.edit_group_name_empty));
            return;
        }
        AppService.getInstance().setGroupChatNameAsync(mGid, name, new AsyncCallbackWrapper<ApiDataResult<ChatGroup>>() {
            @Override
            public void onComplete(ApiDataResult<ChatGroup> result) {
                // A nonzero code and a missing group are both treated as failure, so a RESULT_OK
                // always carries a non-null group.
                if (result.resultCode != 0 || result.data == null) {
                    ToastyUtil.showError(result.resultMsg);
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra("Group", result.data));
                finish();
            }

            @Override
            public void onError(ErrorInfo error) {
                ToastyUtil.showError(error.error.getMessage());
            }
        });
    }
}
