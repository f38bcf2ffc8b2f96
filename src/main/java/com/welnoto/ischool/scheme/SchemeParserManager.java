package com.welnoto.ischool.scheme;

import android.content.Context;
import android.content.Intent;
import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import java.util.Locale;
import java.util.Map;

/**
 * 打开一个 uri：网页链接用 WebViewActivity 打开，ischool://page/… 打开登记的界面
 */
public class SchemeParserManager {
    /** The web page screen (activity.WebViewActivity) and its extras "url" and "title" */
    private static final String WEB_PAGE = "com.welnoto.ischool.activity.WebViewActivity";

    public static void showScheme(Context ctx, String uri) {
        showScheme(ctx, uri, null);
    }

    /**
     * @param extras 交给界面的 extra，如 {"title": 标题}
     */
    public static void showScheme(Context ctx, String uri, Map<String, Object> extras) {
        // A null or empty uri is ignored silently.
        if (uri == null || uri.isEmpty()) {
            return;
        }
        String lower = uri.toLowerCase(Locale.ROOT);
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            // The screen is named by class name, so it is resolved only when the intent is
            // started.
            Intent intent = new Intent().setClassName(ctx, WEB_PAGE);
            PageAction.putExtras(intent, extras);
            // This is added after the caller extras, so it replaces any "url" among them.
            intent.putExtra("url", uri);
            if (!(ctx instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ctx.startActivity(intent);
        } else if (ISchoolUtil.isSchoolPage(uri)) {
            ((PageAction) ISchoolParser.Factory.newInstance().parse(uri)).from(ctx, extras).execute();
        } else {
            // 功能调用只能来自网页（SchoolWebView），其它 uri 不认识
            Log.w("SchemeParserManager", "unsupported uri: " + uri);
            Toast.makeText(ctx, "不支持的uri: " + uri, Toast.LENGTH_SHORT).show();
        }
    }
}
