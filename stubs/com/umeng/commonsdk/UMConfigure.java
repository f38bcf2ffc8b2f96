// Stands in for the Umeng common SDK's UMConfigure: no analytics service here; init is logged.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.d("UMConfigure", "init channel=" + channel + " deviceType=" + deviceType);
    }
}
