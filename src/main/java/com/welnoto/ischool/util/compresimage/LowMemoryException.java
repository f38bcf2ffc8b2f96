/*
 * Checked wrapper for an OutOfMemoryError raised while decoding an image, so callers are made to
 * handle it.
 */
package com.welnoto.ischool.util.compresimage;

/**
 * 内存不足，无法解码图片
 */
public class LowMemoryException extends Exception {

    public LowMemoryException(Throwable cause) {
        super(cause);
    }
}
