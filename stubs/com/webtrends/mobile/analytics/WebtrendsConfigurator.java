// Stands in for Webtrends' WebtrendsConfigurator: no collector service here; it keeps the application.
package com.webtrends.mobile.analytics;

import android.app.Application;
import android.content.Context;

public class WebtrendsConfigurator {
    static Application application;

    public static void setApplication(Application app) {
        application = app;
    }

    public static void ConfigureDC(Context context) {
    }
}
