/*
 * Runs a pushed message's uri through a new ISchoolParser, whose function calls are carried out by
 * a SchoolWebView created on the application context.
 */
package com.welnoto.ischool.activity;

import com.welnoto.ischool.App;
import com.welnoto.ischool.im.model.ShouxinerMessage;
import com.welnoto.ischool.scheme.ISchoolParser;
import com.welnoto.ischool.webview.SchoolWebView;

/**
 * 推送来的协议消息：在主线程执行它的功能 uri（ischool://function/…）
 */
public class ProtocolMsgTask implements Runnable {
    private final ShouxinerMessage mMsg;

    public ProtocolMsgTask(ShouxinerMessage msg) {
        mMsg = msg;
    }

    @Override
    public void run() {
        ISchoolParser parser = ISchoolParser.Factory.newInstance();
        // A new web view is made on each run, so nothing carries over between messages.
        parser.setFunctionImpl(new SchoolWebView(App.getAppContext()));
        parser.execute(mMsg.uri);
    }
}
