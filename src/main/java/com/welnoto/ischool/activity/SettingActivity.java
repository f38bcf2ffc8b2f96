/*
 * Wires the settings screen's two rows: one opens CheckPasswordActivity, and the other signs out
 * and returns to NewLoginActivity.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.im.NettyPushService;
import com.welnoto.ischool.mvp.module.home.HomeActivity;
import com.welnoto.ischool.mvp.module.login.NewLoginActivity;
import com.welnoto.ischool.mvp.module.password.CheckPasswordActivity;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.view.TitleView;

/**
 * 设置：修改密码、退出登录
 */
public class SettingActivity extends ActivityBase {

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_setting;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        TitleView title = findViewById(R.id.setting_title);
        title.setTitle(getString(R.string.setting_title));
        title.setLeftButtonAsFinish(this);
        findViewById(R.id.setting_change_pwd).setOnClickListener(v -> CheckPasswordActivity.Companion.start(this));
        findViewById(R.id.setting_logout).setOnClickListener(v -> logout());
    }

    /**
     * 清掉登录凭据和本用户的设置，断开聊天连接，关闭首页，回到登录页（填好上次的用户名）
     */
    private void logout() {
        AppConfig config = AppConfig.getInstance();
        // The token is blanked and saved right away, so it is cleared in storage and not only in
        // memory.
        config.setSSOToken("");
        config.save();
        // The push connection stops, then the API client drops its user and all cookies, so later
        // requests carry no session.
        NettyPushService.stop(this);
        AppService.getInstance().setCurrentUser(null);
        AppService.getInstance().getCookieStore().removeAll();
        // Per-user and runtime settings are reset so the next login starts from fresh instances.
        UserConfig.resetInstance();
        RuntimeConfig.resetInstance();
        // Receivers of LOGOUT_ACTION get the broadcast before the login screen starts and this one
        // finishes.
        BroadcastUtil.sendBroadcast(new Intent(HomeActivity.LOGOUT_ACTION));
        Intent intent = new Intent(this, NewLoginActivity.class);
        // IS_FIRST_IN is passed as false.
        intent.putExtra(NewLoginActivity.IS_FIRST_IN, false);
        startActivity(intent);
        finish();
    }
}
