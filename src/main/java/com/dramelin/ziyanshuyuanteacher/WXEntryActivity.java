/*
 * Relays the result that the WeChat client returns after a request made through the WeChat
 * OpenSDK. onCreate, or onNewIntent when the activity is reused, hands the incoming intent to the
 * SDK, which then calls onResp on this handler. onResp maps the error code to a message,
 * broadcasts the raw code and text, shows the message as a toast and closes the activity.
 */
package com.dramelin.ziyanshuyuanteacher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welnoto.ischool.R;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;

/**
 * 微信客户端回调接口
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

    private IWXAPI api;
    private String appid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set right after super.onCreate and before any content, so the activity
        // stays transparent while it handles the response.
        setTheme(R.style.Transparent);
        appid = "WECHAT_APP_ID_PLACEHOLDER";
        api = WXAPIFactory.createWXAPI(this, appid, false);
        // The SDK parses the launching intent here and dispatches to onReq or onResp.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, later getIntent calls would still return the first intent that
        // started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) { }

    @Override
    public void onResp(BaseResp resp) {
        String result;
        // ERR_OK, ERR_USER_CANCEL and ERR_AUTH_DENIED map to resource strings. Every other code
        // builds its message from the code and errStr.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = ResourceHelper.getString(R.string.errcode_success);
                toWeb();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = ResourceHelper.getString(R.string.errcode_cancel);
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = ResourceHelper.getString(R.string.errcode_deny);
                break;
            default:
                result = String.format("未知错误：%s, %s", resp.errCode, resp.errStr);
                break;
        }

        // Sent in all cases, including failures, with the unmodified errCode and errStr as extras.
        Intent intent = new Intent("com.welnoto.ischool.webview.ShouxinerWebView.wxshare_result");
        intent.putExtra("errCode", resp.errCode);
        intent.putExtra("errStr", resp.errStr);
        BroadcastUtil.sendBroadcast(intent);

        ToastyUtil.showInfo(result);
        // Closing here returns the user to the screen that was open before WeChat responded.
        finish();
    }

    private void toWeb() {

    }
}
