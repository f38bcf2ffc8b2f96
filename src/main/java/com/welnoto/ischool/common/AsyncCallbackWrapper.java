/*
 * No-op IAsyncCallback; anything not overridden, errors included, is silently dropped.
 */
package com.welnoto.ischool.common;

/**
 * IAsyncCallback 的适配类：子类只覆写需要的方法
 */
public class AsyncCallbackWrapper<T> implements IAsyncCallback<T> {

    @Override
    public void onComplete(T result) {
    }

    @Override
    public void onError(ErrorInfo error) {
    }
}
