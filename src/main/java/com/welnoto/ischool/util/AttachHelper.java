/*
 * Builds attachment URLs. getAttachUri puts relative paths under the attachment host, and
 * getUrlByExtForIschool fills a template ending with a size or format. Each named getter is
 * getUrlByExtForIschool with one fixed suffix.
 */
package com.welnoto.ischool.util;

import android.text.TextUtils;

import com.welnoto.ischool.config.AppConfig;

/**
 * 附件地址。
 * 以 "/" 开头的相对地址放到附件主机（AppConfig 的 deploy att）下。
 * 以 ".." 或 "./" 结尾的地址是附件的模板地址，各个尺寸/格式由结尾补上：
 * "x.." → "x.min"，"x./" → "x./min"。其余地址原样使用。
 */
public class AttachHelper {

    /**
     * Null URLs, absolute URLs and any URL not starting with "/" are returned unchanged. The host
     * is joined to the path by plain concatenation.
     */
    public static String getAttachUri(String url) {
        if (url != null && url.startsWith("/")) {
            return AppConfig.getInstance().getDeployAtt() + url;
        }
        return url;
    }

    /**
     * The host is resolved first, so with ext "min" the template "/a/b.." becomes host +
     * "/a/b.min". Dropping one character of ".." keeps the single dot before ext. Null or empty
     * input is returned as is, and so is a URL that is not a template.
     */
    public static String getUrlByExtForIschool(String url, String ext) {
        url = getAttachUri(url);
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (url.endsWith("..")) {
            return url.substring(0, url.length() - 1) + ext;
        }
        if (url.endsWith("./")) {
            return url + ext;
        }
        return url;
    }

    public static String getBigUrl(String url) {
        return getUrlByExtForIschool(url, "big");
    }

    public static String getMiddleUrl(String url) {
        return getUrlByExtForIschool(url, "middle");
    }

    public static String getMinUrl(String url) {
        return getUrlByExtForIschool(url, "min");
    }

    public static String getMlogoUrl(String url) {
        return getUrlByExtForIschool(url, "mlogo");
    }

    public static String getMmlogoUrl(String url) {
        return getUrlByExtForIschool(url, "mmlogo");
    }

    public static String getLogomUrl(String url) {
        return getUrlByExtForIschool(url, "logom");
    }

    public static String getSlideUrl(String url) {
        return getUrlByExtForIschool(url, "slide");
    }

    public static String getMp4Url(String url) {
        return getUrlByExtForIschool(url, "mp4");
    }

    public static String getAmrUrl(String url) {
        return getUrlByExtForIschool(url, "amr");
    }

    /**
     * 视频的预览图
     */
    public static String getPreviewUrl(String videoUrl) {
        return getUrlByExtForIschool(videoUrl, "preview");
    }
}
