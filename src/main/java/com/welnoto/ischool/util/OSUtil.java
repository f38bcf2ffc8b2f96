/*
 * Identifies the phone maker by comparing a lowercase name with Build.MANUFACTURER or Build.BRAND,
 * ignoring case. It also supplies a random device id that is stored in AppConfig.
 */
package com.welnoto.ischool.util;

import android.os.Build;
import android.text.TextUtils;

import com.welnoto.ischool.config.AppConfig;

import java.util.UUID;

/**
 * 手机厂商系统判断与设备标识
 */
public class OSUtil {

    public static boolean isEmUi() {
        return is("huawei");
    }

    public static boolean isHonor() {
        return is("honor");
    }

    public static boolean isMiUi() {
        return is("xiaomi");
    }

    public static boolean isOppo() {
        return is("oppo");
    }

    public static boolean isVivo() {
        return is("vivo");
    }

    public static boolean isMeizu() {
        return is("meizu");
    }

    public static boolean isSamsung() {
        return is("samsung");
    }

    private static boolean is(String maker) {
        // A match on either field is enough, so a device whose brand and maker differ reports true
        // for both names.
        return maker.equalsIgnoreCase(Build.MANUFACTURER) || maker.equalsIgnoreCase(Build.BRAND);
    }

    /**
     * 本机标识：首次使用时生成并保存在 AppConfig
     */
    public static String getDeviceId() {
        AppConfig config = AppConfig.getInstance();
        String id = config.getDeviceId();
        if (TextUtils.isEmpty(id)) {
            // A random UUID with its dashes removed gives 32 hex characters. It is saved at once,
            // so later calls reuse it.
            id = UUID.randomUUID().toString().replace("-", "");
            config.setDeviceId(id);
            config.save();
        }
        return id;
    }
}
