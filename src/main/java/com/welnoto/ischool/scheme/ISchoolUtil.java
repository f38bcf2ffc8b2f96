/*
 * Recognises the app's own scheme by prefix and decodes query strings into ordered maps.
 */
package com.welnoto.ischool.scheme;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * App 自己的 scheme：ischool://function/名称?cmdSeq=1&参数=值 调用功能，ischool://page/名称?参数=值 打开页面
 */
public class ISchoolUtil {
    public static final String SCHEME = "ischool://";
    public static final String FUNCTION = SCHEME + "function/";
    public static final String PAGE = SCHEME + "page/";

    public static boolean isSchool(String url) {
        return startsWith(url, SCHEME);
    }

    public static boolean isSchoolFunction(String uri) {
        return startsWith(uri, FUNCTION);
    }

    public static boolean isSchoolPage(String uri) {
        return startsWith(uri, PAGE);
    }

    private static boolean startsWith(String uri, String prefix) {
        // Only the uri is lowercased, so matching ignores case because the prefixes are all
        // lower-case; null never matches.
        return uri != null && uri.toLowerCase(Locale.ROOT).startsWith(prefix);
    }

    /**
     * "a=1&b=2" 转为 {a=1, b=2}，值经 URL 解码
     */
    public static Map<String, String> urlParamsToMap(String query) {
        // A LinkedHashMap keeps the query's order; a repeated key keeps its first position but
        // takes its last value.
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            // Only the first '=' splits, so "a=b=c" maps a to "b=c"; a pair with no '=' maps to
            // "".
            String key = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            map.put(decode(key), decode(value));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            // This also turns '+' into a space, so "a%20b+c" becomes "a b c"; a broken %-escape
            // makes it throw, and the raw text is kept.
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
