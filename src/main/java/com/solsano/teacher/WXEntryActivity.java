/*
 * Receives a result from the WeChat SDK, turns its error code into a message, broadcasts the raw
 * code and text, and then closes. onCreate and onNewIntent each pass the incoming intent to the
 * SDK's IWXAPI, which calls back onResp on this instance, while onReq ignores requests. The api
 * field is set in onCreate and must exist before onNewIntent uses it.
 */
package com.solsano.teacher;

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

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private String appid = "YOUR_WECHAT_APP_ID";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set right after super.onCreate and before any content is added, since a theme affects
        // only views created after it.
        setTheme(R.style.Transparent);

        api = WXAPIFactory.createWXAPI(this,appid,false);
        api.handleIntent(getIntent(),this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it instead of the one that first
        // launched the activity.
        setIntent(intent);
        api.handleIntent(intent,this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        String s;
        // The three known codes map to string resources; any other code falls to the default
        // branch, which formats the raw code and errStr into the message.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                s = ResourceHelper.getString(R.string.errcode_success);
                //分享成功
                toWeb();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                s = ResourceHelper.getString(R.string.errcode_cancel);
                //用户取消
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                s = ResourceHelper.getString(R.string.errcode_deny);
                //是拒绝授权
                break;
            default:
                s = String.format("未知错误：%s, %s", resp.errCode, resp.errStr);
                break;
        }

        //分享回调
        Intent intent = new Intent("com.welnoto.ischool.webview.ShouxinerWebView.wxshare_result");
        intent.putExtra("errCode",resp.errCode);
        intent.putExtra("errStr",resp.errStr);
        // Sent for every outcome, not just success, so a receiver of this action can read errCode
        // and errStr itself.
        BroadcastUtil.sendBroadcast(intent);

        ToastyUtil.showInfo(s);
        // Closes the activity once one response has been reported.
        finish();
    }

    private void toWeb() {
    }
}
