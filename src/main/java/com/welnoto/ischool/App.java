package com.welnoto.ischool;

import android.app.Application;
import android.content.Context;

import com.liulishuo.okdownload.OkDownloadProvider;

/**
 * The application: holds the app context for code that has no other.
 */
public class App extends Application {
    private static App mInstance;
    /**
     * Set while an ad page opened at start-up is showing; login then hands its result to that page.
     */
    private boolean showAdH5 = false;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        CMAnalyticsKt.initCMAnalytics(this);
        // OkDownload takes its context from its provider, which not every host creates at start
        OkDownloadProvider.context = this;
    }

    public static App getInstance() {
        return mInstance;
    }

    public static Context getAppContext() {
        return mInstance == null ? null : mInstance.getApplicationContext();
    }

    public boolean isShowAdH5() {
        return showAdH5;
    }

    public void setShowAdH5(boolean showAdH5) {
        this.showAdH5 = showAdH5;
    }
}
