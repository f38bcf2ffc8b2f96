package com.welnoto.ischool.scheme;

import android.content.Intent;

import com.welnoto.ischool.common.IAsyncComplete;

import java.util.Map;

/**
 * 网页通过 scheme 调用的本地功能（由 SchoolWebView 实现），结果经 callback 回给网页
 */
public interface ISchoolFunction extends IWebViewContainer {
    void playMedia(String cmdSeq, String type, int vid, String title, String vurl, IAsyncComplete<FunctionResult> callback);

    void getLocate(String cmdSeq, IAsyncComplete<FunctionResult> callback);

    void publishTopic(String cmdSeq, String title, String summary, String content, int channelId, int showImg, IAsyncComplete<FunctionResult> callback);

    void setWebViewSize(String cmdSeq, int width, int height, IAsyncComplete<FunctionResult> callback);

    void open(String cmdSeq, String url, IAsyncComplete<FunctionResult> callback);

    void installApp(String cmdSeq, String url, IAsyncComplete<FunctionResult> callback);

    void submitPayOrder(String cmdSeq, int sourceChannelId, Map<String, String> channelParams, IAsyncComplete<FunctionResult> callback);

    void showRedpack(String cmdSeq, int uid, int billId, String token, IAsyncComplete<FunctionResult> callback);

    void execJavascript(String jsScript);

    void scanGraphicCode(String cmdSeq, IAsyncComplete<FunctionResult> callback);

    void getSelfInfo(String cmdSeq, IAsyncComplete<FunctionResult> callback);

    void shareToMM(String cmdSeq, int channelId, int shareType, String summary, String url, String title, String image, String callbackScheme, IAsyncComplete<FunctionResult> callback);

    void getDeviceId(String cmdSeq, IAsyncComplete<FunctionResult> callback);

    void shareToCircle(String cmdSeq, String url, String title, String summary, String image, int messageType, long messageId, IAsyncComplete<FunctionResult> callback);

    void getSemesterList(String cmdSeq, IAsyncComplete<FunctionResult> callback);

    void getChildsImpress(String cmdSeq, int childUid, String semesterId, IAsyncComplete<FunctionResult> callback);

    void recVideo(String cmdSeq, int maxDuration, IAsyncComplete<FunctionResult> callback);

    void captureVideo(String cmdSeq, int maxDuration, IAsyncComplete<FunctionResult> callback);

    void selectVideo(String cmdSeq, IAsyncComplete<FunctionResult> callback);

    void recordVoice(String cmdSeq, int duration, IAsyncComplete<FunctionResult> callback);

    void capturePic(String cmdSeq, IAsyncComplete<FunctionResult> callback);

    void selectPic(String cmdSeq, int maxCount, IAsyncComplete<FunctionResult> callback);

    void getSSOToken(String cmdSeq, IAsyncComplete<FunctionResult> callback);

    void bindTv(String cmdSeq, String key, IAsyncComplete<FunctionResult> callback);

    void chooseChild(String cmdSeq, long uid, IAsyncComplete<FunctionResult> callback);

    void chooseGroup(String cmdSeq, IAsyncComplete<FunctionResult> callback);

    void chooseSchool(String cmdSeq, IAsyncComplete<FunctionResult> callback);

    /** 页面结果（拍照、选图等）转交给功能实现 */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
