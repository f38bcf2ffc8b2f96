/*
 * Edits a name and saves it through one of two server calls, chosen by whether a non-zero child
 * uid was passed. The input is trimmed, then checked for Chinese characters and then for length.
 * Only when both checks pass does loading show and the request start. On success, the cached
 * current user is renamed only when editing one's own name, then the result is set and the screen
 * closes. Any failure keeps the screen open for another try.
 */
package com.welnoto.ischool.mvp.module.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.TextUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

/**
 * 修改姓名：extra "name" 为原名；有 "EDIT_NAME_UID" 时改该孩子的名字，否则改自己的。
 * 姓名须为 2–8 个汉字；成功后把新名字放在 "name" 里返回。
 */
public class EditNameActivity extends ActivityBase {

    private EditText mEditName;
    /**
     * 0 means no child, so the name being edited is the user's own.
     */
    private long mChildUid;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_edit_name;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // A missing extra gives 0, which selects editing the user's own name.
        mChildUid = getIntent().getLongExtra("EDIT_NAME_UID", 0);
        mEditName = findViewById(R.id.edit_name);
        mEditName.setText(getIntent().getStringExtra("name"));
        TitleView titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle("修改姓名");
        titleBar.setLeftButtonAsFinish(this);
        titleBar.setRightButtonText("保存");
        titleBar.setRightButtonOnClickListener(v -> save());
    }

    private void save() {
        // Trimming keeps outer spaces out of both checks.
        final String name = mEditName.getText().toString().trim();
        // The character check runs first, so a name that fails both checks gets only this warning.
        if (!TextUtil.isChinese(name)) {
            ToastyUtil.showWarning(ResourceHelper.getString(R.string.edit_name_activity_toast_chinese_name));
            return;
        }
        // Counted in chars: a one-character name is rejected, eight are accepted, nine are
        // rejected.
        if (name.length() < 2 || name.length() > 8) {
            ToastyUtil.showWarning(ResourceHelper.getString(R.string.edit_name_activity_toast_name_length));
            return;
        }
        showLoading(this);
        IAsyncCallback<ApiResult> callback = new IAsyncCallback<ApiResult>() {
            @Override
            public void onComplete(ApiResult result) {
                stopLoading();
                // A server refusal shows its message and leaves the screen open with the text
                // intact.
                if (result.resultCode != 0) {
                    ToastyUtil.showWarning(result.resultMsg);
                    return;
                }
                // A child's name is not the current user's, so only an edit of one's own name
                // touches the cache.
                if (mChildUid == 0) {
                    AppService.getInstance().getCurrentUser().userName = name;
                }
                ToastyUtil.showSuccess(ResourceHelper.getString(R.string.modification_toast));
                // The trimmed name is what the caller receives back.
                setResult(RESULT_OK, new Intent().putExtra("name", name));
                finish();
            }

            @Override
            public void onError(ErrorInfo error) {
                stopLoading();
                // A failed request only hides loading and warns, so the user can press save again.
                ToastyUtil.showError(ResourceHelper.getString(R.string.modification_error));
            }
        };
        // The same callback serves both requests, so they share their success and failure
        // handling.
        if (mChildUid != 0) {
            AppService.getInstance().setChildInfoAsync(mChildUid, name, null, callback);
        } else {
            AppService.getInstance().setRealNameAsync(name, callback);
        }
    }
}
