package com.welnoto.ischool.scheme;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * scheme 的参数（uri 的 query），页面通过 Intent extra "command_argument" 拿到它
 */
public class CommandArgument implements Serializable {
    private static final long serialVersionUID = 1L;
    /** 网页调用功能时带的序号，结果回调时原样带回 */
    public static final String CMD_SEQ = "cmdSeq";

    private final HashMap<String, String> args = new HashMap<>();

    public CommandArgument(Map<String, String> args) {
        this.args.putAll(args);
    }

    public String getCmdSeq() {
        return args.get(CMD_SEQ);
    }

    /**
     * 取参数，按默认值的类型转换；没有该参数或转换失败时返回默认值
     */
    @SuppressWarnings("unchecked")
    public <T> T getArg(String key, T defaultValue) {
        String v = args.get(key);
        if (v == null || defaultValue == null || defaultValue instanceof String) {
            return v == null ? defaultValue : (T) v;
        }
        try {
            if (defaultValue instanceof Integer) {
                return (T) Integer.valueOf(v.trim());
            } else if (defaultValue instanceof Long) {
                return (T) Long.valueOf(v.trim());
            } else if (defaultValue instanceof Boolean) {
                return (T) Boolean.valueOf("1".equals(v.trim()) || "true".equalsIgnoreCase(v.trim()));
            } else if (defaultValue instanceof Double) {
                return (T) Double.valueOf(v.trim());
            }
        } catch (NumberFormatException e) {
            return defaultValue;
        }
        return defaultValue;
    }

    @Override
    public String toString() {
        return args.toString();
    }
}
