// Stands in for Webtrends' WTDataCollector: keeps the collector settings in memory.
package com.webtrends.mobile.analytics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WTDataCollector {
    private static final WTDataCollector INSTANCE = new WTDataCollector();
    final Map<String, String> settings = new ConcurrentHashMap<>();

    public static WTDataCollector getInstance() {
        return INSTANCE;
    }

    public void setConfigSetting(String key, String value, boolean persist) {
        if (value == null) settings.remove(key);
        else settings.put(key, value);
    }
}
