/*
 * Picks the camcorder profile for video recording, testing hasProfile first so 480P is requested
 * only when the device offers it.
 */
package com.welnoto.ischool.common;

import android.media.CamcorderProfile;

/**
 * 相机相关
 */
public class CameraHelper {

    /**
     * 录像用的配置：有 480P 用 480P，否则用最高质量
     */
    public static CamcorderProfile getBestCamcorderProfile() {
        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
            return CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
        }
        return CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
    }
}
