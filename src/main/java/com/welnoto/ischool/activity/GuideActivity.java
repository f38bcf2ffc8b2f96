/*
 * Shows the guide screen. Tapping start records the current guide version in AppConfig, saves the
 * config, and closes with RESULT_OK.
 */
package com.welnoto.ischool.activity;

import android.os.Bundle;

import com.welnoto.ischool.R;
import com.welnoto.ischool.config.AppConfig;

/**
 * 首次启动的引导页；进入后记下当前引导版本，下次启动不再显示
 */
public class GuideActivity extends ActivityBase {

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_guide;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        findViewById(R.id.guide_start).setOnClickListener(v -> {
            AppConfig config = AppConfig.getInstance();
            config.updateLastIntroduceVersionCode();
            config.save();
            setResult(RESULT_OK);
            finish();
        });
    }
}
