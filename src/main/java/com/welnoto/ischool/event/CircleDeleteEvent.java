package com.welnoto.ischool.event;

/**
 * EventBus 事件：一条动态被删除后发出，列表收到后刷新
 */
public class CircleDeleteEvent {
}
