/*
 * Lets callers add optional values and chain the calls without handling JSONException. The checked
 * exception, which JSONObject raises for example for a NaN or infinite double, is rethrown as
 * IllegalArgumentException, and the same object is returned.
 */
package com.welnoto.ischool.net.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject 的便捷方法
 */
public class JSONObjectExtensions {

    /**
     * 同 JSONObject.putOpt（null 不写），但不抛出受检异常
     */
    public static JSONObject putOpt(JSONObject obj, String key, Object value) {
        try {
            obj.putOpt(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return obj;
    }
}
