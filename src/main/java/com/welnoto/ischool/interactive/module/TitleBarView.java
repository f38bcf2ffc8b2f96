/*
 * Shows the class title centered on a colored bar. It registers for no events, so the type 262144
 * in its ModuleCore is only recorded.
 */
package com.welnoto.ischool.interactive.module;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.util.UnitUtil;

/** 标题栏模块：课堂标题。 */
public class TitleBarView extends TextView implements Module {
    public ModuleCore mModuleCore = null;

    public TitleBarView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // Size 18 is in sp, the default unit of this setter, so it follows the user's font scale.
        setTextSize(18);
        setTextColor(getResources().getColor(R.color.white1));
        setBackgroundColor(getResources().getColor(R.color.main_color));
    }

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        mModuleCore = new ModuleCore(262144L, metadata.message_filter);
        // A null title leaves the bar empty, since TextView treats null text as empty.
        setText(metadata.title);
    }

    @Override
    public void destroyModule() {
    }

    public static int getViewHeight() {
        return UnitUtil.dip2px(48);
    }
}
