// Stands in for HMS push's HmsMessaging: turning auto init on gives this device a token, made from the
// package and device id, and hands it to the app's HmsMessageServices (those its manifest declares)
// through onNewToken on the main thread.
package com.huawei.hms.push;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.util.UUID;

public class HmsMessaging {
    private final Context context;

    private HmsMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging(context);
    }

    public void setAutoInitEnabled(boolean enabled) {
        if (!enabled) return;
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String token = UUID.nameUUIDFromBytes(("hms/" + context.getPackageName() + "/" + device).getBytes()).toString();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                ServiceInfo[] services = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
                for (ServiceInfo info : services == null ? new ServiceInfo[0] : services) {
                    Class<?> type = Class.forName(info.name);
                    if (HmsMessageService.class.isAssignableFrom(type)) {
                        ((HmsMessageService) type.getDeclaredConstructor().newInstance()).onNewToken(token);
                    }
                }
            } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
                Log.w("HmsMessaging", "token not delivered", e);
            }
        });
    }
}
