/*
 * Closes a Closeable quietly, doing nothing for null. Only IOException is swallowed; runtime
 * exceptions still propagate.
 */
package com.welnoto.ischool.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * 流工具
 */
public class CoderHelper {

    /**
     * 关闭流，忽略 null 与关闭时的错误
     */
    public static void close(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
