package com.welnoto.ischool.mvp.base;

/**
 * MVP 的 View 标记接口
 */
public interface BaseView {
}
