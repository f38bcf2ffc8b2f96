// Stands in for the vivo push SDK's PushClient: initializing gives this device a registration id, made
// from the package and device id; turning push on answers the listener on the main thread.
package com.vivo.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.UUID;

public class PushClient {
    private static PushClient instance;
    private final Context context;
    private String regId;

    private PushClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) instance = new PushClient(context);
        return instance;
    }

    public void initialize() {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        regId = UUID.nameUUIDFromBytes(("vivo/" + context.getPackageName() + "/" + device).getBytes()).toString();
    }

    public void turnOnPush(IPushActionListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onStateChanged(regId != null ? 0 : 1));
    }

    public String getRegId() {
        return regId;
    }
}
