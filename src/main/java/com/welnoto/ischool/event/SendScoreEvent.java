package com.welnoto.ischool.event;

/**
 * EventBus 事件：成绩发送成功后发出
 */
public class SendScoreEvent {
}
