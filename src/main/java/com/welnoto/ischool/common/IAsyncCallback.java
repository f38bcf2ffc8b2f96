/*
 * Callback contract for asynchronous calls; ErrorInfo wraps the Throwable behind a failure so it
 * can be passed through onError.
 */
package com.welnoto.ischool.common;

/**
 * 异步调用的回调：成功时 onComplete，失败时 onError
 */
public interface IAsyncCallback<T> {

    void onComplete(T result);

    void onError(ErrorInfo error);

    /**
     * 异步调用失败的原因
     */
    class ErrorInfo {
        public Throwable error;

        public ErrorInfo(Throwable error) {
            this.error = error;
        }
    }
}
