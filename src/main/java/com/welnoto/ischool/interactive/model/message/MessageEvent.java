package com.welnoto.ischool.interactive.model.message;

/**
 * Base of the class messages on the EventBus. filter: the module types that may take it (-1 all);
 * type: the message kind or the sending module; time: when it was sent (ms); pos: replay position (ms).
 */
public abstract class MessageEvent {
    public long filter;
    public long type;
    public long time;
    public long pos;

    public MessageEvent(long filter, long type, long time, long pos) {
        this.filter = filter;
        this.type = type;
        this.time = time;
        this.pos = pos;
    }
}
