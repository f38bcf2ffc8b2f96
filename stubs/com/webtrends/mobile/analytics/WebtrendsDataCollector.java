// Stands in for Webtrends' WebtrendsDataCollector: no collector service here; events go to the log.
package com.webtrends.mobile.analytics;

import android.util.Log;

import java.util.Map;

public class WebtrendsDataCollector {
    private static final WebtrendsDataCollector INSTANCE = new WebtrendsDataCollector();
    private String visitorId;

    public static WebtrendsDataCollector getInstance() {
        return INSTANCE;
    }

    public void setCustomVisitorId(String id) {
        visitorId = id;
    }

    public void onCustomEvent(String path, String description, Map<String, String> params) {
        Log.d("WebtrendsDataCollector", path + " " + description + " visitor=" + visitorId + " " + params);
    }
}
