// Stands in for Umeng's MobclickAgent: no analytics service here; sign-ins and events go to the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public enum PageMode {
        AUTO
    }

    public static void onProfileSignIn(String userId) {
        Log.d(TAG, "sign in " + userId);
    }

    public static void setPageCollectionMode(PageMode mode) {
        Log.d(TAG, "page mode " + mode);
    }

    public static void onEventObject(Context context, String eventId, Map<String, ?> properties) {
        Log.d(TAG, "event " + eventId + " " + properties);
    }
}
