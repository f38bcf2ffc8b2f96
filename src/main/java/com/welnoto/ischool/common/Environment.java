/*
 * Reads the version name of the app's own package from the package manager, turning both a missing
 * package and a null versionName into an empty string.
 */
package com.welnoto.ischool.common;

import android.content.Context;
import android.content.pm.PackageManager;

import com.welnoto.ischool.App;

/**
 * 应用运行环境信息
 */
public class Environment {

    /**
     * 安装包的版本名，取不到时为 ""
     */
    public static String getPackageVersionName() {
        Context context = App.getAppContext();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
