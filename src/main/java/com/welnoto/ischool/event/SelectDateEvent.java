package com.welnoto.ischool.event;

/**
 * EventBus 事件：请求打开日期选择
 */
public class SelectDateEvent {
}
