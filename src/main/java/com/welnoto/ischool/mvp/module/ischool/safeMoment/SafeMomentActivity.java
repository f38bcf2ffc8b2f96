/*
 * Reads a numeric type from the launching intent's command argument and maps 1 or 2 to a title and
 * a data-type string. It then shows that title and hosts a CategoryFragment built from the data
 * type, while the title bar's right button opens SafeMomentSettingsActivity. init depends on the
 * title and dataType fields that beforeInit fills.
 */
package com.welnoto.ischool.mvp.module.ischool.safeMoment;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.mvp.module.ischool.CategoryFragment;
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.view.TitleView;

public class SafeMomentActivity extends ActivityBase {


    @BindView(R.id.safe_moment_title)
    TitleView mTitleView;
    @BindView(R.id.safe_moment_content)
    FrameLayout mFrameLayout;

    private int type = 0;
    private String title;
    private String dataType;
    @Override
    protected void beforeInit() {
        super.beforeInit();
        CommandArgument commandArgument = (CommandArgument) getIntent().getSerializableExtra("command_argument");
        if (commandArgument != null) {
            // A missing argument leaves type at 0, and getArg's default is also 0, so an absent
            // key closes the screen below.
            type = commandArgument.getArg("type", 0).intValue();
        }
        if (type == 0) {
            // finish() does not return here, so the switch still runs, and with type 0 it leaves
            // title and dataType null.
            finish();
        }
        switch (type) {
            case 1:
                title = "校园安全";
                dataType = "safety";
                break;
            case 2:
                title = "精彩瞬间";
                dataType = "moment";
                break;
            // Any value other than 0, 1 or 2 keeps the screen open with title and dataType still
            // null.
            default:
                break;
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_safe_moment;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setTitle(title);
        mTitleView.setRightButtonText(getResourceString(R.string.icon_notify));
        mTitleView.setRightButtonOnClickListener(view -> {
            Intent intent = new Intent(SafeMomentActivity.this, SafeMomentSettingsActivity.class);
            startActivity(intent);
        });

        // newInstance receives "safety" for type 1 or "moment" for type 2.
        getSupportFragmentManager().beginTransaction().add(R.id.safe_moment_content, CategoryFragment.newInstance(dataType)).commit();
    }
}
