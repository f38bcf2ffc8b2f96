/*
 * Operations a page screen offers to web content; each takes the cmdSeq of the scheme call, and
 * all but close report back through an IAsyncComplete callback with a FunctionResult.
 */
package com.welnoto.ischool.scheme;

import com.welnoto.ischool.common.IAsyncComplete;

/**
 * 承载网页的界面：网页通过 scheme 调整标题栏、关闭页面、播放视频
 */
public interface IWebViewContainer {
    void setTitleBarVisible(String cmdSeq, Boolean visible, IAsyncComplete<FunctionResult> callback);

    void setTitleBarVisibleV2(String cmdSeq, Boolean visible, IAsyncComplete<FunctionResult> callback);

    void setTitleBarText(String cmdSeq, String text, IAsyncComplete<FunctionResult> callback);

    void close(String cmdSeq);

    void playLiveVideo(String cmdSeq, String url, IAsyncComplete<FunctionResult> callback);

    void playVOB(String cmdSeq, String url, IAsyncComplete<FunctionResult> callback);
}
