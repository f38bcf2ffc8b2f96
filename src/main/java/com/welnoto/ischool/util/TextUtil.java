/*
 * Regex checks for Chinese-only text and mobile numbers, plus a host check that tells whether a
 * URL belongs to the domain from DeployHelper.
 */
package com.welnoto.ischool.util;

import android.net.Uri;
import android.text.TextUtils;

/**
 * 文本校验
 */
public class TextUtil {

    /**
     * 非空且全部是汉字
     */
    public static boolean isChinese(String s) {
        return s != null && s.matches("[\\u4e00-\\u9fa5]+");
    }

    /**
     * 11 位、以 1 开头的手机号
     */
    public static boolean isMobile(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    /**
     * 地址的主机是部署域名或其子域名
     */
    public static boolean isiSchoolDomainUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        String domain = DeployHelper.getDomain();
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(domain)) {
            return false;
        }
        host = host.toLowerCase();
        domain = domain.toLowerCase();
        // Requiring the dot keeps look-alike hosts out: with domain "example.com", "a.example.com"
        // matches but "myexample.com" does not.
        return host.equals(domain) || host.endsWith("." + domain);
    }
}
