/*
 * Sends text, image or web page messages to WeChat through one IWXAPI, created once from the
 * application context and registered under APP_ID. wechatShare picks the message type and the chat
 * or timeline scene from numeric codes, then attaches a 120-pixel thumbnail when an image was
 * decoded. It then fires the request. The callback is called only when WeChat is not installed
 * (code 1) or sendReq returns false (code 2).
 */
package com.welnoto.ischool.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welnoto.ischool.R;
import com.welnoto.ischool.common.IAsyncComplete;
import com.welnoto.ischool.scheme.FunctionResult;

/**
 * 分享到微信。分享结果由 WXEntryActivity 以广播送回网页；这里只回报无法发起的情况。
 * channelId：2 朋友圈，其余为好友会话。shareType：2 文字，3 图片，其余为网页。
 * image 为 Base64 的图片数据（网页分享的缩略图或要分享的图片）。
 */
public class WXShareUtil {

    /** 与 WXEntryActivity 相同的微信应用 id */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final int THUMB_SIZE = 120;

    private static WXShareUtil sInstance;
    private final IWXAPI mApi;

    public static synchronized WXShareUtil getInstance(Context context) {
        if (sInstance == null) {
            // The application context is stored rather than the caller's, so the singleton does
            // not hold an activity.
            sInstance = new WXShareUtil(context.getApplicationContext());
        }
        return sInstance;
    }

    private WXShareUtil(Context context) {
        mApi = WXAPIFactory.createWXAPI(context, APP_ID, false);
        mApi.registerApp(APP_ID);
    }

    public void wechatShare(Context context, int channelId, String url, String title, String summary, String image,
                            int shareType, String callbackScheme, IAsyncComplete<FunctionResult> callback) {
        if (!mApi.isWXAppInstalled()) {
            callback.onComplete(new FunctionResult(1, context.getString(R.string.wx_not_installed)));
            return;
        }
        // ImageUtil decodes the Base64 text into a Bitmap; an empty string skips decoding and
        // leaves bmp null.
        Bitmap bmp = TextUtils.isEmpty(image) ? null : ImageUtil.decodeString(image, Base64.DEFAULT);
        WXMediaMessage msg = new WXMediaMessage();
        msg.title = title;
        msg.description = summary;
        if (shareType == 2) {
            msg.mediaObject = new WXTextObject(summary);
        } else if (shareType == 3 && bmp != null) {
            // An image share whose image could not be decoded falls through to a web page share of
            // url.
            msg.mediaObject = new WXImageObject(bmp);
        } else {
            msg.mediaObject = new WXWebpageObject(url);
        }
        if (bmp != null) {
            // The bitmap is scaled to 120x120 whatever its aspect ratio, so a non-square image is
            // stretched.
            msg.setThumbImage(Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction string travels with the request. It is the callback scheme when one is
        // given, otherwise the current time in milliseconds.
        req.transaction = TextUtils.isEmpty(callbackScheme) ? String.valueOf(System.currentTimeMillis()) : callbackScheme;
        req.message = msg;
        req.scene = channelId == 2 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        if (!mApi.sendReq(req)) {
            callback.onComplete(new FunctionResult(2, "sendReq failed"));
        }
    }
}
