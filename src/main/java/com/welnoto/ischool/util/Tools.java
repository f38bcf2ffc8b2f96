/*
 * Builds full web page URLs from the API host and joins string lists with commas.
 */
package com.welnoto.ischool.util;

import android.text.TextUtils;

import java.util.List;

/**
 * 杂项工具
 */
public class Tools {

    /**
     * 网页地址：接口主机 + 路径
     */
    public static String getWebViewUrl(String path) {
        return DeployHelper.getAPI() + path;
    }

    /**
     * "1,3,4"
     */
    public static String getListStr(List<String> list) {
        // An empty list gives an empty string. Items that contain commas are joined as they are,
        // without escaping.
        return TextUtils.join(",", list);
    }
}
