/*
 * Listener for a WebView's page events, using WebViewClient's signatures. Its
 * shouldOverrideUrlLoading returns void, so an implementer only learns the URL.
 */
package com.welnoto.ischool.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * SchoolWebView 把网页加载的各个事件转告给外部
 */
public interface IWebViewClientCallback {
    void shouldOverrideUrlLoading(WebView view, String url);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    void onPageFinished(WebView view, String url);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onLoadResource(WebView view, String url);
}
