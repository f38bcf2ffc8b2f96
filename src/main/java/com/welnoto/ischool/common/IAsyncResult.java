/*
 * Single-method handle through which a pending asynchronous operation can be cancelled.
 */
package com.welnoto.ischool.common;

/**
 * 异步调用的句柄，用于取消
 */
public interface IAsyncResult {
    void cancel();
}
