// Stands in for the Heytap (OPPO) push SDK's HeytapPushManager: push is supported on OPPO-family devices;
// registering gives this device a registration id, made from the app key, package and device id, and
// answers the callback with it on the main thread.
package com.heytap.msp.push;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.Locale;
import java.util.UUID;

public class HeytapPushManager {
    private static String registerId;

    public static void init(Context context, boolean debug) {
    }

    public static boolean isSupportPush() {
        String maker = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        return maker.contains("oppo") || maker.contains("realme") || maker.contains("oneplus");
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String id = UUID.nameUUIDFromBytes((appKey + "/" + context.getPackageName() + "/" + device).getBytes()).toString();
        new Handler(Looper.getMainLooper()).post(() -> {
            registerId = id;
            if (callback != null) callback.onRegister(0, id);
        });
    }

    public static String getRegisterID() {
        return registerId;
    }
}
