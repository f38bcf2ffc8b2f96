/*
 * Configures and feeds the analytics data collector only when ProjectVersion.isCMHSCHOOL() is
 * true; in every other build each function here returns or does nothing. initCMAnalytics hands the
 * application to the configurator and stamps the collector with the app version and name.
 * updateConfig later fetches settings from the server and copies them into the same collector
 * singleton. login reports a "/Logon" event tagged with the current user. Both later functions act
 * on the collector objects that initCMAnalytics sets up.
 */
package com.welnoto.ischool

import android.app.Application
import com.webtrends.mobile.analytics.WTDataCollector
import com.webtrends.mobile.analytics.WebtrendsConfigurator
import com.webtrends.mobile.analytics.WebtrendsDataCollector
import com.welnoto.ischool.api.ApiDataResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.AsyncCallbackWrapper
import com.welnoto.ischool.common.ProjectVersion
import com.welnoto.ischool.model.CMAnalyticsConfig
import com.welnoto.ischool.model.LoginUser
import com.welnoto.ischool.util.ResourceHelper
import java.util.Locale

fun initCMAnalytics(application: Application) {
    if (ProjectVersion.isCMHSCHOOL()) {
        // The configurator receives the application before ConfigureDC runs, and every
        // setConfigSetting call below comes after both steps.
        WebtrendsConfigurator.setApplication(application);
        WebtrendsConfigurator.ConfigureDC(application);
        var ctx = App.getAppContext();
        if (null != ctx) {
            // The version gets a fixed prefix, so versionName "3.2.1" is stored as
            // "APP_android_3.2.1". The context check guards only this line.
            WTDataCollector.getInstance().setConfigSetting("wt_dc_app_version", "APP_android_" + ctx!!.getPackageManager().getPackageInfo(ctx!!.getPackageName(), 0).versionName, true);
        }
        // The app name is written even when no app context is available, because this line sits
        // outside the null check.
        WTDataCollector.getInstance().setConfigSetting("wt_dc_app_name", ResourceHelper.getString(R.string.app_name, true), true);
    }
}

fun updateConfig() {
    if (!ProjectVersion.isCMHSCHOOL()) {
        return;
    }
    // The fetch is asynchronous. Settings are written only when a non-null result arrives with
    // resultCode 0, and any other outcome leaves the earlier settings in place.
    AppService.getInstance().getCMAnalyticsConfig(object : AsyncCallbackWrapper<ApiDataResult<CMAnalyticsConfig>>() {
        override fun onComplete(result: ApiDataResult<CMAnalyticsConfig>?) {
            result?.let {
                if (it.resultCode == 0) {
                    var cfg = it.data;
                    WTDataCollector.getInstance().setConfigSetting("wt_dc_app_category", cfg.wt_dc_app_category, true);
                    // The app name always comes from the local string resource, never from the
                    // server config, so it matches what initCMAnalytics wrote.
                    WTDataCollector.getInstance().setConfigSetting("wt_dc_app_name", ResourceHelper.getString(R.string.app_name, true), true);
                    WTDataCollector.getInstance().setConfigSetting("wt_dc_app_publisher", cfg.wt_dc_app_publisher, true);
                    WTDataCollector.getInstance().setConfigSetting("wt_dc_battery_min_charge_percent", cfg.wt_dc_battery_min_charge_percent, true);
                    WTDataCollector.getInstance().setConfigSetting("wt_dc_dcsid", cfg.wt_dc_dcsid, true);
                    // Flag values are lowercased before storing, so a server value "TRUE" is
                    // written as "true". The same applies to enabled, rcs_enabled and
                    // report_location_enabled.
                    WTDataCollector.getInstance().setConfigSetting("wt_dc_debug", cfg.wt_dc_debug.toLowerCase(Locale.getDefault()), true);
                    WTDataCollector.getInstance().setConfigSetting("wt_dc_enabled", cfg.wt_dc_enabled.toLowerCase(Locale.getDefault()), true);
                    WTDataCollector.getInstance().setConfigSetting("wt_dc_event_table_size_maximum", cfg.wt_dc_event_table_size_maximum, true);
                    WTDataCollector.getInstance().setConfigSetting("wt_dc_max_session_millis", cfg.wt_dc_max_session_millis, true);
                    WTDataCollector.getInstance().setConfigSetting("wt_dc_session_timeout_millis", cfg.wt_dc_session_timeout_millis, true);
                    WTDataCollector.getInstance().setConfigSetting("wt_dc_timezone", cfg.wt_dc_timezone, true);
                    WTDataCollector.getInstance().setConfigSetting("wt_dc_collection_url_base", cfg.wt_dc_collection_url_base, true);
                    WTDataCollector.getInstance().setConfigSetting("wt_dc_send_interval_millis", cfg.wt_dc_send_interval_millis, true);
                    WTDataCollector.getInstance().setConfigSetting("wt_dc_event_send_maximum", cfg.wt_dc_event_send_maximum, true);
                    WTDataCollector.getInstance().setConfigSetting("wt_dc_rcs_enabled", cfg.wt_dc_rcs_enabled.toLowerCase(Locale.getDefault()), true);
                    WTDataCollector.getInstance().setConfigSetting("wt_dc_rcs_url_base", cfg.wt_dc_rcs_url_base, true);
                    WTDataCollector.getInstance().setConfigSetting("wt_dc_http_connect_timeout_millis", cfg.wt_dc_http_connect_timeout_millis, true);
                    WTDataCollector.getInstance().setConfigSetting("wt_dc_auto_send_threshold_percent", cfg.wt_dc_auto_send_threshold_percent, true);
                    WTDataCollector.getInstance().setConfigSetting("wt_dc_max_events_per_request", cfg.wt_dc_max_events_per_request, true);
                    WTDataCollector.getInstance().setConfigSetting("wt_dc_report_location_enabled", cfg.wt_dc_report_location_enabled.toLowerCase(Locale.getDefault()), true);
                }
            }
        }
    });
}

fun login(mobile: String?) {
    if (!ProjectVersion.isCMHSCHOOL()) {
        return;
    }
    // Any exception in this block is swallowed, including a failed cast or a null uid, so login
    // never throws to its caller and then sends nothing.
    try {
        val user = AppService.getInstance().currentUser as LoginUser
        // A null mobile becomes "". The app id is picked from the teacher/parent build flag.
        val param = mapOf(
                "WT.uid" to user!!.uid!!.toString(),
                "WT.mobile" to (mobile ?: ""),
                "WT.appid" to (if (ProjectVersion.isTeacher()) "TEACHER_APP_ID" else "PARENT_APP_ID")
        )
        // The visitor id is the same uid string that is sent in the event parameters.
        WebtrendsDataCollector.getInstance().setCustomVisitorId(param["WT.uid"])
        WebtrendsDataCollector.getInstance().onCustomEvent("/Logon", "Logon", param);
    } catch (ex: Exception) {
    }
}
