/*
 * Connects the four views WebViewActivity marks with @BindView, looking each up by id under a root
 * view and failing if one is missing or of the wrong type. unbind sets them back to null.
 */
package com.welnoto.ischool.activity;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hkyc.shouxinteacher.ischool.R;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.webview.SchoolWebView;

public class WebViewActivity_ViewBinding implements Unbinder {
    private WebViewActivity target;

    public WebViewActivity_ViewBinding(WebViewActivity target) {
        // Without an explicit root, lookups run against the window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
        this.target = target;

        target.mTitle = Utils.findRequiredViewAsType(source, R.id.web_title, "field 'mTitle'", TitleView.class);
        target.mWebview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebview'", SchoolWebView.class);
        target.mLoadingLayout = Utils.findRequiredViewAsType(source, R.id.animation_layout, "field 'mLoadingLayout'", RelativeLayout.class);
        target.mStatusBar = Utils.findRequiredView(source, R.id.statusbar, "field 'mStatusBar'");
    }

    @Override
    public void unbind() {
        WebViewActivity target = this.target;
        // The target is cleared on the first unbind, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitle = null;
        target.mWebview = null;
        target.mLoadingLayout = null;
        target.mStatusBar = null;
    }
}
