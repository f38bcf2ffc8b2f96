/*
 * Edits the user's signature using the shared name-edit layout. Saving trims the text and sends it
 * as the second argument of setUserInfoAsync, with every other field null. After a code-0 reply,
 * the cached current user gets the new signature, a success toast appears, and the text is
 * returned in the "Signature" extra.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

/**
 * 个性签名：extra "Signature" 为原签名；保存到后台后把新签名放在 "Signature" 里返回
 */
public class EditSignActivity extends ActivityBase {
    private EditText mSign;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_edit_name;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mSign = findViewById(R.id.edit_name);
        mSign.setHint(R.string.edit_sign_hint);
        mSign.setText(getIntent().getStringExtra("Signature"));
        TitleView titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle(getString(R.string.edit_sign_title));
        titleBar.setLeftButtonAsFinish(this);
        titleBar.setRightButtonText(getString(R.string.edit_group_name_save));
        titleBar.setRightButtonOnClickListener(v -> save());
    }

    private void save() {
        // There is no empty check, so a blank signature is sent as an empty string.
        final String sign = mSign.getText().toString().trim();
        AppService.getInstance().setUserInfoAsync(null, sign, null, null, null, null, null, new AsyncCallbackWrapper<ApiResult>() {
            @Override
            public void onComplete(ApiResult result) {
                if (result.resultCode != 0) {
                    ToastyUtil.showError(result.resultMsg);
                    return;
                }
                // Keeps the in-memory current user matching the server without another request.
                AppService.getInstance().getCurrentUser().signature = sign;
                ToastyUtil.showSuccess(getString(R.string.modification_toast));
                setResult(RESULT_OK, new Intent().putExtra("Signature", sign));
                finish();
            }

            @Override
            public void onError(ErrorInfo error) {
                // A network failure shows a fixed message, and the screen stays open for a retry.
                ToastyUtil.showError(getString(R.string.modification_error));
            }
        });
    }
}
