/*
 * Leaves onComplete abstract while ignoring errors unless a subclass overrides onError.
 */
package com.welnoto.ischool.common;

/**
 * 异步任务的回调，onError 默认不处理
 */
public abstract class AsyncTaskCallback<T> implements IAsyncCallback<T> {

    @Override
    public void onError(ErrorInfo error) {
    }
}
