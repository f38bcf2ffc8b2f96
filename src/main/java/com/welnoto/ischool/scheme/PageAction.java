package com.welnoto.ischool.scheme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.welnoto.ischool.App;

import java.io.Serializable;
import java.util.Map;

/**
 * 打开 ischool://page/名称 登记的界面，参数放在 extra "command_name" / "command_argument"
 */
public class PageAction extends ISchoolActioin {
    private Context mContext;
    private Map<String, Object> mExtras;

    public PageAction(String commandName, CommandArgument commandArgs) {
        this.actionName = "page";
        this.commandName = commandName;
        this.commandArgs = commandArgs;
    }

    /** 从哪个界面打开、另带哪些 extra（如 "title"）；不设时从 App 打开 */
    public PageAction from(Context context, Map<String, Object> extras) {
        mContext = context;
        mExtras = extras;
        return this;
    }

    @Override
    public void execute() {
        // When from was never called, the application context is used, which is why the new-task
        // flag below may be needed.
        Context ctx = mContext != null ? mContext : App.getAppContext();
        Class<?> page = ISchoolPage.Factory.getInstance().getPage(commandName);
        // A name not registered in ISchoolPage is logged and shown as a short toast, and nothing
        // starts.
        if (page == null) {
            Log.w("PageAction", "unknown page: " + commandName);
            Toast.makeText(ctx, "不支持的页面: " + commandName, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(ctx, page);
        putExtras(intent, mExtras);
        // These are put after the caller extras, so the two keys overwrite any caller extra of the
        // same name.
        intent.putExtra("command_name", commandName);
        intent.putExtra("command_argument", commandArgs);
        if (!(ctx instanceof Activity)) {
            // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
            // an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    static void putExtras(Intent intent, Map<String, Object> extras) {
        if (extras == null) {
            return;
        }
        for (Map.Entry<String, Object> e : extras.entrySet()) {
            // String is tested first because it is also Serializable; values that are neither,
            // null included, are dropped without notice.
            if (e.getValue() instanceof String) {
                intent.putExtra(e.getKey(), (String) e.getValue());
            } else if (e.getValue() instanceof Serializable) {
                intent.putExtra(e.getKey(), (Serializable) e.getValue());
            }
        }
    }
}
