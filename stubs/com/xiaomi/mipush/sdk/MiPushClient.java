// Stands in for the Xiaomi push SDK's MiPushClient: registering gives this device a registration id,
// made from the app id, package and device id, and hands it to the app's PushMessageReceivers (those its
// manifest declares) through onReceiveRegisterResult on the main thread.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    public static void registerPush(Context context, String appId, String appKey) {
        final Context app = context.getApplicationContext();
        String device = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        String regId = UUID.nameUUIDFromBytes((appId + "/" + app.getPackageName() + "/" + device).getBytes()).toString();
        final MiPushCommandMessage result = new MiPushCommandMessage(COMMAND_REGISTER, Collections.singletonList(regId), 0, null);
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                ActivityInfo[] receivers = app.getPackageManager()
                        .getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS).receivers;
                for (ActivityInfo info : receivers == null ? new ActivityInfo[0] : receivers) {
                    Class<?> type = Class.forName(info.name);
                    if (PushMessageReceiver.class.isAssignableFrom(type)) {
                        ((PushMessageReceiver) type.getDeclaredConstructor().newInstance()).onReceiveRegisterResult(app, result);
                    }
                }
                if (Logger.logger != null) Logger.logger.log("registered " + regId);
            } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
                if (Logger.logger != null) Logger.logger.log("register failed", e);
            }
        });
    }
}
