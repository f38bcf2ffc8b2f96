/*
 * Single-method callback that receives only a result and has no error path.
 */
package com.welnoto.ischool.common;

/**
 * 只关心完成结果的回调
 */
public interface IAsyncComplete<T> {
    void onComplete(T result);
}
