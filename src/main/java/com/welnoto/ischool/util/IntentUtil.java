/*
 * Starts activities with optional extras taken from a map, and opens the system video player or
 * dialler. A start from a context that is not an activity adds FLAG_ACTIVITY_NEW_TASK, which
 * Android requires outside an activity task.
 */
package com.welnoto.ischool.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Map;

/**
 * 页面跳转
 */
public class IntentUtil {

    public static void newIntent(Context ctx, Class<?> cls) {
        newIntent(ctx, cls, null);
    }

    public static void newIntent(Context ctx, Class<?> cls, Map<String, ?> extras) {
        Intent intent = build(ctx, cls, extras);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    /**
     * NEW_TASK is never added, since the caller is an activity. When forResult is false,
     * requestCode is ignored.
     */
    public static void newIntent(Activity act, Class<?> cls, Map<String, ?> extras, int requestCode, boolean forResult) {
        Intent intent = build(act, cls, extras);
        if (forResult) {
            act.startActivityForResult(intent, requestCode);
        } else {
            act.startActivity(intent);
        }
    }

    public static void newIntentForResult(Activity act, Class<?> cls, int requestCode) {
        newIntent(act, cls, null, requestCode, true);
    }

    /**
     * 用系统播放器播放视频
     */
    public static void playVideo(Context ctx, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    /**
     * 打开拨号盘
     */
    public static void call(Context ctx, String phone) {
        // ACTION_DIAL only fills in the dialler; the user places the call, so no call permission
        // is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    /**
     * A value that is neither Parcelable nor Serializable throws ClassCastException at the cast. A
     * null value passes the cast and is stored as a null extra.
     */
    private static Intent build(Context ctx, Class<?> cls, Map<String, ?> extras) {
        Intent intent = new Intent(ctx, cls);
        if (extras != null) {
            for (Map.Entry<String, ?> e : extras.entrySet()) {
                Object v = e.getValue();
                if (v instanceof Parcelable) {
                    intent.putExtra(e.getKey(), (Parcelable) v);
                } else {
                    // String, boxed numbers and models are all Serializable; Bundle reads them back by type.
                    intent.putExtra(e.getKey(), (Serializable) v);
                }
            }
        }
        return intent;
    }
}
