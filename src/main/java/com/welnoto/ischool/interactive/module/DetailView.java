/*
 * Shows a class's title and description as one scrollable text block. It registers for no events,
 * so its ModuleCore only records the type code 512.
 */
package com.welnoto.ischool.interactive.module;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.util.UnitUtil;

/** 详情模块：课堂的标题与介绍。 */
public class DetailView extends TextView implements Module {
    public ModuleCore mModuleCore = null;

    public DetailView(Context context) {
        super(context);
        int p = UnitUtil.dip2px(12);
        setPadding(p, p, p, p);
        setTextColor(getResources().getColor(R.color.black));
        setBackgroundColor(getResources().getColor(R.color.white1));
        // Lets text taller than the view scroll inside it rather than being cut off.
        setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        mModuleCore = new ModuleCore(512L, metadata.message_filter);
        // A null title adds nothing, and a present title is followed by one blank line. For title
        // "Week 3" and null content, the text is "Week 3" followed by two line breaks.
        setText((metadata.title == null ? "" : metadata.title + "\n\n") + (metadata.content == null ? "" : metadata.content));
    }

    @Override
    public void destroyModule() {
    }

    public static int getViewHeight() {
        return UnitUtil.dip2px(150);
    }
}
