/*
 * Shows an activation prompt with two choices. "Activate now" starts SetPasswordActivity for a
 * result with the current user's mobile number. On an OK result with data, the returned password
 * is stored on the current user and saved in AppConfig as the last login password, then the home
 * screen opens and this screen finishes. "Later" opens the home screen directly, and Back exits
 * the program instead of returning.
 */
package com.welnoto.ischool.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.OnClick;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.config.FlavorConfigKt;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.mvp.module.password.SetPasswordActivity;
import com.welnoto.ischool.util.IntentUtil;

public class ActivatedNoticeActivity extends ActivityBase {
    /**
     * Request code that tags the SetPasswordActivity launch so onActivityResult can recognise its
     * answer.
     */
    public static final int RESULT_CODE_RESET_PASSWORD = 1001;

    @Override
    protected void init(Bundle savedInstanceState) {

    }

    protected int getContentViewLayoutID() {
        return R.layout.dialog_activited_new;
    }

    @OnClick({R.id.activate_now, R.id.activate_later})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activate_now:
                String phone = AppService.getInstance().getCurrentUser().mobile;
                SetPasswordActivity.Companion.startForResult(this, ActivatedNoticeActivity.RESULT_CODE_RESET_PASSWORD, phone, SetPasswordActivity.Source.INIT);
                break;
            // As the last case it needs no break; the prompt finishes after opening the home
            // screen.
            case R.id.activate_later:
                IntentUtil.newIntent(this, FlavorConfigKt.getHomeClass());
                finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never returns to a previous screen; it calls exitProgram.
        exitProgram();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the password request, and only when it finished with RESULT_OK and returned
        // data; other results leave this screen open.
        if (requestCode == RESULT_CODE_RESET_PASSWORD && resultCode == Activity.RESULT_OK & data != null) {
            String set_password_password = data.getStringExtra("set_password.password");
            LoginUser currentUser = AppService.getInstance().getCurrentUser();
            // Without a current user the password is not stored, but the home screen still opens.
            if (currentUser != null) {
                currentUser.password = set_password_password;
                AppConfig.getInstance().setLastLoginUserPwd(set_password_password);
                // save() persists the updated last-login password held by AppConfig.
                AppConfig.getInstance().save();
            }
            IntentUtil.newIntent(this, FlavorConfigKt.getHomeClass());
            finish();
        }
    }
}
