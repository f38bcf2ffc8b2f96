/*
 * Changes the user's phone number, reusing the name-edit layout with a phone input type and hint.
 * Saving trims the input, checks it with TextUtil.isMobile, and sends it as the only non-null
 * field of setUserInfoAsync. The new number is returned in the "phone" extra only after the server
 * replies with code 0.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.util.TextUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

/**
 * 更换手机号：extra "phone" 为原号码；保存到后台后把新号码放在 "phone" 里返回
 */
public class EditMobileActivity extends ActivityBase {
    private EditText mPhone;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_edit_name;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mPhone = findViewById(R.id.edit_name);
        // The phone input type only affects the keyboard; the text is still validated in save.
        mPhone.setInputType(InputType.TYPE_CLASS_PHONE);
        mPhone.setHint(R.string.edit_mobile_hint);
        mPhone.setText(getIntent().getStringExtra("phone"));
        TitleView titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle(getString(R.string.edit_mobile_title));
        titleBar.setLeftButtonAsFinish(this);
        titleBar.setRightButtonText(getString(R.string.edit_group_name_save));
        titleBar.setRightButtonOnClickListener(v -> save());
    }

    private void save() {
        // Final because the callback puts it into the result intent.
        final String phone = mPhone.getText().toString().trim();
        if (!TextUtil.isMobile(phone)) {
            ToastyUtil.showWarning(getString(R.string.set_password_mobile_error));
            return;
        }
        // The phone number is the fourth argument; every other profile field is passed as null.
        AppService.getInstance().setUserInfoAsync(null, null, null, phone, null, null, null, new AsyncCallbackWrapper<ApiResult>() {
            @Override
            public void onComplete(ApiResult result) {
                if (result.resultCode != 0) {
                    ToastyUtil.showError(result.resultMsg);
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra("phone", phone));
                finish();
            }

            @Override
            public void onError(ErrorInfo error) {
                // A network failure shows a fixed message, whereas server errors show resultMsg.
                ToastyUtil.showError(getString(R.string.bind_moblie_toast4));
            }
        });
    }
}
