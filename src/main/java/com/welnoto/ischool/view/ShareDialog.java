/*
 * Builds the whole sheet in its constructor from the select-dialog layouts, with three fixed
 * choices. Position 0 opens ShareActivity with the message as the "share_data" extra. Positions 1
 * and 2 go to shareToWeChat with the chat or moments scene. That method sends the message's url,
 * title and summary as a web page through the WeChat SDK, or shows a toast when WeChat is not
 * installed. Every choice dismisses the sheet first.
 */
package com.welnoto.ischool.view;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ShareActivity;
import com.welnoto.ischool.model.ServiceChatMessage;

import java.util.Arrays;

/**
 * Bottom sheet to share a page: to a class circle (ShareActivity with "share_data"), to a WeChat
 * friend or to WeChat moments.
 */
public class ShareDialog extends android.app.Dialog {

    public ShareDialog(final Activity activity, final ServiceChatMessage.Message message) {
        super(activity, R.style.WidgetDialog);
        setContentView(R.layout.widget_select_dialog);
        ListView list = findViewById(R.id.select_list);
        // The order of these three strings fixes the positions that the click handler below tests.
        list.setAdapter(new ArrayAdapter<>(activity, R.layout.widget_select_item, Arrays.asList(
                activity.getString(R.string.widget_share_circle),
                activity.getString(R.string.widget_share_wechat),
                activity.getString(R.string.widget_share_timeline))));
        list.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            if (position == 0) {
                Intent intent = new Intent(activity, ShareActivity.class);
                intent.putExtra("share_data", message);
                activity.startActivity(intent);
            } else {
                // Position 1 shares to a chat (WXSceneSession), position 2 to moments
                // (WXSceneTimeline).
                shareToWeChat(activity, message, position == 1
                        ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline);
            }
        });
        // Cancel only dismisses; nothing else is told.
        findViewById(R.id.select_cancel).setOnClickListener(v -> dismiss());
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private static void shareToWeChat(Activity activity, ServiceChatMessage.Message message, int scene) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, null);
        // Checks for the WeChat app on each share, before any message is built.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(activity, R.string.widget_no_wechat, Toast.LENGTH_SHORT).show();
            return;
        }
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(message.url));
        msg.title = message.title;
        msg.description = message.summary;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds makes each request's transaction tag distinct.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }
}
