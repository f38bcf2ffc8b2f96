package com.welnoto.ischool.mvp.base;

/**
 * MVP 的 Presenter：随界面订阅与退订
 */
public interface BasePresenter {
    void subscribe();

    void unSubscribe();
}
