package com.solsano.teacher;

import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.webview.SchoolWebView;

/**
 * Receives the pay results that WeChat sends back to this app and hands them to the web page that
 * asked for the payment (SchoolWebView.submitPayOrder). It shows no content of its own.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        //支付回调
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent(SchoolWebView.ACTION_WXPAY_RESULT);
            intent.putExtra("errCode", resp.errCode);
            intent.putExtra("errStr", resp.errStr);
            BroadcastUtil.sendBroadcast(intent);
        }
        finish();
    }
}
