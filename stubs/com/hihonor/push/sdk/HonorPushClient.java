// Stands in for the Honor push SDK's HonorPushClient: init with auto init gives this device a token, made
// from the package and device id, and hands it to the app's HonorMessageServices (those its manifest
// declares) through onNewToken on the main thread.
package com.hihonor.push.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.util.UUID;

public class HonorPushClient {
    private static final HonorPushClient INSTANCE = new HonorPushClient();

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, boolean autoInit) {
        if (!autoInit) return;
        Context app = context.getApplicationContext();
        String device = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        String token = UUID.nameUUIDFromBytes(("honor/" + app.getPackageName() + "/" + device).getBytes()).toString();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                ServiceInfo[] services = app.getPackageManager()
                        .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
                for (ServiceInfo info : services == null ? new ServiceInfo[0] : services) {
                    Class<?> type = Class.forName(info.name);
                    if (HonorMessageService.class.isAssignableFrom(type)) {
                        ((HonorMessageService) type.getDeclaredConstructor().newInstance()).onNewToken(token);
                    }
                }
            } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
                Log.w("HonorPushClient", "token not delivered", e);
            }
        });
    }
}
