/*
 * Receives MiPush SDK callbacks for this app and keeps the registration id for later upload.
 * onReceiveRegisterResult stores the id in a static field, and the static getToken and setToken
 * read that field, so setToken only uploads a meaningful value after registration has reported.
 * Notification clicks, arrivals, pass-through messages and other command results are only written
 * to the log under TAG, and none of them change state or contact the server.
 */
package com.welnoto.ischool.receiver;

import android.content.Context;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.welnoto.ischool.api.AppService;

/**
 * 小米推送消息接收
 */
public class MIPushReceiver extends PushMessageReceiver {
	
	/**
	 * Static, so the id written by onReceiveRegisterResult on a receiver instance is visible to
	 * the static getToken and setToken. It stays empty until a registration result carries at
	 * least one argument.
	 */
	private static String token = ""; // 注册成功后分配的regId
	
	private static final String TAG = "MIPushReceiver";
	
	public MIPushReceiver(){
		super(); 
	}
	
	/**
	 * 获取注册成功后分配的regId
	 * @return
	 */
	public static String getToken(){
		return token;
	}
	
	/**
	 * 判断用户是否登录，成功登录后将此regId上传到指定的服务器，以便允许这台设备接收此推送消息
	 */
	public static void setToken(){
		// With no logged-in user nothing is sent and nothing is queued, so this has to be called
		// again after login for the server to learn the regId.
		if (AppService.getInstance().isLogined()) { // 已登录
			AppService.getInstance().setPushToken(token, null);
		}
	}

	/**
	 * The click, arrival and pass-through callbacks below log every field of the message and do
	 * nothing else.
	 */
	@Override
	public void onNotificationMessageClicked(Context context,
			MiPushMessage message) {
		Log.i(TAG, "onNotificationMessageClicked: " + "messageType: "
				+ message.getMessageType() + ", alias: " + message.getAlias()
				+ ", topic: " + message.getTopic() + ", passThrough: "
				+ message.getPassThrough() + ", isNotified: "
				+ message.isNotified() + ", messageId: "
				+ message.getMessageId() + ", content: "
				+ message.getContent() + ", notifyType: "
				+ message.getNotifyType() + ", description: "
				+ message.getDescription() + ", title: " + message.getTitle()
				+ ", extra: " + message.getExtra());
	}

	@Override
	public void onNotificationMessageArrived(Context context,
			MiPushMessage message) {
		Log.i(TAG, "onNotificationMessageArrived: " + "messageType: "
				+ message.getMessageType() + ", alias: " + message.getAlias()
				+ ", topic: " + message.getTopic() + ", passThrough: "
				+ message.getPassThrough() + ", isNotified: "
				+ message.isNotified() + ", messageId: "
				+ message.getMessageId() + ", content: "
				+ message.getContent() + ", notifyType: "
				+ message.getNotifyType() + ", description: "
				+ message.getDescription() + ", title: " + message.getTitle()
				+ ", extra: " + message.getExtra());
	}
	
	@Override
	public void onReceivePassThroughMessage(Context context,
			MiPushMessage message) {
		Log.i(TAG, "onReceivePassThroughMessage: " + "messageType: "
				+ message.getMessageType() + ", alias: " + message.getAlias()
				+ ", topic: " + message.getTopic() + ", passThrough: "
				+ message.getPassThrough() + ", isNotified: "
				+ message.isNotified() + ", messageId: "
				+ message.getMessageId() + ", content: "
				+ message.getContent() + ", notifyType: "
				+ message.getNotifyType() + ", description: "
				+ message.getDescription() + ", title: " + message.getTitle()
				+ ", extra: " + message.getExtra());
	}
	
	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		Log.i(TAG, "onCommandResult: " + "command: "
				+ message.getCommand() + ", arguments: "
				+ message.getCommandArguments() + ", resultCode: "
				+ message.getResultCode() + ", reason: "
				+ message.getReason());
	}

	@Override
	public void onReceiveRegisterResult(Context context,
			MiPushCommandMessage message) {
		// The regId is taken from the first command argument. An empty argument list resets token
		// rather than keeping a previously stored value.
		token = message.getCommandArguments().size() > 0 ? message.getCommandArguments().get(0) : "";
		Log.i(TAG, "onReceiveRegisterResult: " + "command: " + message.getCommand()
				+ ", arguments: " + message.getCommandArguments()
				+ ", resultCode: " + message.getResultCode() + ", reason: "
				+ message.getReason());
	}
}
