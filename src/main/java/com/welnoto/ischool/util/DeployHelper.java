/*
 * Reads the API host, domain and channel of the current deployment from the AppConfig singleton on
 * every call. Any change in AppConfig is seen at once.
 */
package com.welnoto.ischool.util;

import com.welnoto.ischool.config.AppConfig;

/**
 * 当前部署（主机与渠道），取自 AppConfig
 */
public class DeployHelper {

    /**
     * 接口主机，无结尾的 "/"
     */
    public static String getAPI() {
        return AppConfig.getInstance().getDeployApi();
    }

    public static String getDomain() {
        return AppConfig.getInstance().getDeployDomain();
    }

    public static int getChannel() {
        return AppConfig.getInstance().getDeployChannel();
    }
}
